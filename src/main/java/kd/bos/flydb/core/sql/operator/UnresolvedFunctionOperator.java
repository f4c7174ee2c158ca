package kd.bos.flydb.core.sql.operator;

import kd.bos.flydb.core.sql.tree.SqlKind;

/**
 * Placeholder for a function call as parsed; the validator replaces it with the operator that
 * FunctionDefinition registers under this name.
 */
public class UnresolvedFunctionOperator extends SqlFunctionOperatorImpl {

    public UnresolvedFunctionOperator(String name) {
        super(name, SqlKind.UNRESOLVED_FUNCTION, null, null);
    }
}
