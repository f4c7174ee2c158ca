/*
 * Types string function calls: CONCAT returns STRING, LENGTH returns INT, and every other kind
 * returns the inferred type of operand 0. SUBSTR uses ANY operand typing; all other kinds use
 * FIRST_KNOWN.
 */
package kd.bos.flydb.core.sql.operator;

import kd.bos.flydb.core.sql.tree.SqlBasicCall;
import kd.bos.flydb.core.sql.tree.SqlKind;

/**
 * CONCAT and LENGTH return STRING and INT; LOWER, UPPER and SUBSTR return the type of operand 0.
 */
public class SqlStringFunctionOperator extends SqlFunctionOperatorImpl {

    public SqlStringFunctionOperator(String name, SqlKind kind) {
        super(name, kind, kind == SqlKind.FUNC_SUBSTR ? OperandTypeInferences.ANY : OperandTypeInferences.FIRST_KNOWN,
                (validator, scope, node) -> {
                    switch (kind) {
                        case FUNC_CONCAT:
                            return validator.getTypeFactory().buildString();
                        case FUNC_LENGTH:
                            return validator.getTypeFactory().buildInt();
                        default:
                            // LOWER, UPPER, SUBSTR and any other kind built with this class end up
                            // here.
                            return validator.inferDataType(node.cast(SqlBasicCall.class).getOperand(0), scope);
                    }
                });
    }
}
