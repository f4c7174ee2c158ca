/*
 * Base for operators written as name(args): it passes both inferences up and reports FUNCTION
 * syntax.
 */
package kd.bos.flydb.core.sql.operator;

import kd.bos.flydb.core.sql.tree.SqlKind;
import kd.bos.flydb.core.sql.unparse.SqlSyntax;

/**
 * Function written as {@code name(args)}.
 */
public class SqlFunctionOperatorImpl extends SqlOperatorImpl {

    public SqlFunctionOperatorImpl(String name, SqlKind kind, OperandTypeInference operandTypeInference,
                                   ReturnTypeInference returnTypeInference) {
        // The zero precedences are never read by the base unParse, which handles FUNCTION syntax
        // before any precedence test.
        super(name, kind, 0, 0, operandTypeInference, returnTypeInference);
    }

    @Override
    public SqlSyntax getSyntax() {
        return SqlSyntax.FUNCTION;
    }
}
