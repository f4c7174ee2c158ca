package kd.bos.flydb.core.sql.operator;

import kd.bos.flydb.core.sql.tree.SqlBasicCall;
import kd.bos.flydb.core.sql.tree.SqlKind;

public class SqlAsOperator extends SqlOperatorImpl {

    public SqlAsOperator() {
        // The operand takes its own type; the alias (operand 1) is a name, not a column, and is never typed.
        // No return-type inference is passed.
        super("AS", SqlKind.AS, 20, true, (validator, scope, node, returnType, operandTypes) ->
                operandTypes[0] = validator.inferDataType(((SqlBasicCall) node).getOperand(0), scope), null);
    }
}
