/*
 * Types aggregate calls. Each operand is typed on its own, and a star or absent operand is marked
 * UNKNOWN. COUNT returns LONG and AVG returns the widest decimal. SUM returns the higher-precision
 * of its operand type and LONG. Any other kind returns its operand's own type. Both lambdas go to
 * the function base, whose inferReturnType first types nested calls and columns and then runs the
 * return lambda.
 */
package kd.bos.flydb.core.sql.operator;

import java.util.List;

import kd.bos.flydb.core.sql.tree.SqlBasicCall;
import kd.bos.flydb.core.sql.tree.SqlIdentifier;
import kd.bos.flydb.core.sql.tree.SqlKind;
import kd.bos.flydb.core.sql.tree.SqlNode;
import kd.bos.flydb.core.sql.type.DataTypeFactory;

/**
 * SUM, COUNT, MAX, MIN, AVG. Operand 0 of COUNT may be the star identifier or null (COUNT(*)); it
 * is never typed.
 */
public class SqlAggregateFunctionOperator extends SqlFunctionOperatorImpl {

    /**
     * Each operand keeps its own type; a star or missing operand is left UNKNOWN.
     */
    private static final OperandTypeInference OPERAND_TYPE = (validator, scope, node, returnType, operandTypes) -> {
        List<SqlNode> operands = node.cast(SqlBasicCall.class).getOperandList();
        for (int i = 0; i < operands.size(); i++) {
            SqlNode operand = operands.get(i);
            // The operand list may hold nulls, so an empty slot is marked UNKNOWN here and is
            // never handed to inferDataType.
            operandTypes[i] = isStarOrNull(operand) ? validator.getTypeFactory().buildUnknownType()
                    : validator.inferDataType(operand, scope);
        }
    };

    public SqlAggregateFunctionOperator(String name, SqlKind kind) {
        super(name, kind, OPERAND_TYPE, (validator, scope, node) -> {
            DataTypeFactory factory = validator.getTypeFactory();
            switch (kind) {
                case FUNC_COUNT:
                    return factory.buildLong();
                case FUNC_AVG:
                    return factory.getMaxPrecisionDecimal();
                default:
                    break;
            }
            // Only kinds other than COUNT and AVG reach this point. If the call has no operands,
            // getOperand(0) yields null.
            SqlNode operand = node.cast(SqlBasicCall.class).getOperand(0);
            if (kind == SqlKind.FUNC_SUM) {
                // SUM compares the operand type with LONG, so its result is never less precise
                // than LONG.
                return validator.getTypeCoercion().higherPrecision4NumberType(
                        validator.inferDataType(operand, scope), factory.buildLong());
            }
            return validator.inferDataType(operand, scope);
        });
    }

    /**
     * True for a missing operand and for any star identifier, including a qualified one such as
     * t.*, because isStar checks only the last part.
     */
    private static boolean isStarOrNull(SqlNode node) {
        return node == null || (node instanceof SqlIdentifier && ((SqlIdentifier) node).isStar());
    }
}
