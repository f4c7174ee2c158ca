/*
 * Types math and logic function calls. AND, OR and XOR use LOGIC_KNOWN operand typing and return
 * BOOLEAN; every other kind uses FIRST_KNOWN. ABS compares operand 0 with INT and keeps the more
 * precise type. MOD takes the higher-precision of its two operand types. All remaining kinds get
 * the factory's widest decimal.
 */
package kd.bos.flydb.core.sql.operator;

import kd.bos.flydb.core.sql.tree.SqlBasicCall;
import kd.bos.flydb.core.sql.tree.SqlKind;
import kd.bos.flydb.core.sql.type.DataType;
import kd.bos.flydb.core.sql.type.DataTypeFactory;

/**
 * ABS, MOD, CEIL, FLOOR, the logic functions AND/OR/XOR and the trigonometric functions. Return
 * types follow the runtime evaluations (Abs, Mod, Ceiling, Floor, And, OR, XOR).
 */
public class SqlMathFunctionOperator extends SqlFunctionOperatorImpl {

    public SqlMathFunctionOperator(String name, SqlKind kind) {
        super(name, kind, isLogic(kind) ? OperandTypeInferences.LOGIC_KNOWN : OperandTypeInferences.FIRST_KNOWN,
                (validator, scope, node) -> {
                    DataTypeFactory factory = validator.getTypeFactory();
                    SqlBasicCall call = node.cast(SqlBasicCall.class);
                    switch (kind) {
                        case FUNC_ABS:
                            return validator.getTypeCoercion().higherPrecision4NumberType(
                                    validator.inferDataType(call.getOperand(0), scope), factory.buildInt());
                        case FUNC_MOD:
                            DataType left = validator.inferDataType(call.getOperand(0), scope);
                            DataType right = validator.inferDataType(call.getOperand(1), scope);
                            return validator.getTypeCoercion().higherPrecision4NumberType(left, right);
                        case FUNC_AND:
                        case FUNC_OR:
                        case FUNC_XOR:
                            return factory.buildBoolean();
                        default:
                            // Any kind not listed above, such as CEIL or FLOOR, falls through to
                            // here.
                            return factory.getMaxPrecisionDecimal();
                    }
                });
    }

    /**
     * Chooses LOGIC_KNOWN operand typing at construction, matching the BOOLEAN branch of the
     * return lambda.
     */
    private static boolean isLogic(SqlKind kind) {
        return kind == SqlKind.FUNC_AND || kind == SqlKind.FUNC_OR || kind == SqlKind.FUNC_XOR;
    }
}
