/*
 * Validates binary comparison operators, each instance getting its name and kind from the caller.
 * A call must have exactly two operands. Before the type checks, the validator's TypeCoercion may
 * adjust the operands through binaryComparisonCoercion. checkOperandType then requires the left
 * operand's category to belong to COMPARISON and every later operand to share that category. A
 * sub-query operand is reduced to its single column's type first. Failures raise
 * UnsupportedOperatorOperandType or ComparisonError.
 */
package kd.bos.flydb.core.sql.operator;

import kd.bos.flydb.common.exception.ErrorCode;
import kd.bos.flydb.common.exception.Exceptions;
import kd.bos.flydb.core.sql.tree.SqlBasicCall;
import kd.bos.flydb.core.sql.tree.SqlCall;
import kd.bos.flydb.core.sql.tree.SqlKind;
import kd.bos.flydb.core.sql.tree.SqlNode;
import kd.bos.flydb.core.sql.type.DataType;
import kd.bos.flydb.core.sql.type.SqlTypeCategory;
import kd.bos.flydb.core.sql.type.TupleDataType;
import kd.bos.flydb.core.sql.type.TypeCoercion;
import kd.bos.flydb.core.sql.validate.SqlValidator;
import kd.bos.flydb.core.sql.validate.SqlValidatorScope;

public class SqlComparisonOperator extends SqlOperatorImpl {

    public SqlComparisonOperator(String name, SqlKind sqlKind) {
        // Unknown operand types are inferred from the first known operand, and the result type
        // comes from the shared binary-operator inference.
        super(
                name,
                sqlKind,
                30,
                true,
                OperandTypeInferences.FIRST_KNOWN,
                OperandTypeInferences.BINARY_OPERATOR_RETURN_TYPE
        );
    }

    @Override
    public void checkOperandCount(
            SqlValidator sqlValidator,
            SqlValidatorScope scope,
            SqlNode sqlNode) {
        SqlBasicCall call = sqlNode.cast(SqlBasicCall.class);
        if (call.getOperandCount() != 2) {
            throw Exceptions.of(ErrorCode.OperatorRequireArgument, sqlNode.getPosition(), name(), 2);
        }
        super.checkOperandCount(sqlValidator, scope, sqlNode);
    }

    @Override
    public void operandTypeCoercion(SqlValidator sqlValidator, SqlValidatorScope scope, SqlNode sqlNode) {
        TypeCoercion typeCoercion = sqlValidator.getTypeCoercion();
        // Comparison coercion runs before the superclass coercion, so later checks see the
        // adjusted operands.
        typeCoercion.binaryComparisonCoercion(scope, sqlNode.cast(SqlBasicCall.class));
        super.operandTypeCoercion(sqlValidator, scope, sqlNode);
    }

    /**
     * Compares categories, not exact types, so two different types in the same category pass. A
     * sub-query with more than one column throws SubQueryHasTooManyColumn instead of returning
     * false.
     */
    private boolean isSameCategoryOperandType(
            SqlValidator sqlValidator,
            SqlValidatorScope scope, SqlNode sqlNode) {
        SqlCall call = sqlNode.cast(SqlCall.class);

        DataType type = sqlValidator.inferDataType(call.getOperand(0), scope);

        for (int i = 1; i < call.getOperandList().size(); i++) {
            DataType otherType = sqlValidator.inferDataType(call.getOperand(i), scope);
            if (otherType instanceof TupleDataType) {
                // 子查询类型
                TupleDataType tupleDataType = (TupleDataType) otherType;
                if (tupleDataType.getFieldCount() != 1) {
                    throw Exceptions.of(ErrorCode.SubQueryHasTooManyColumn);
                }
                // A one-column sub-query compares as the type of that column.
                otherType = tupleDataType.getField(0).getType();
            }
            if (type.getCategory() != otherType.getCategory()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void checkOperandType(
            SqlValidator sqlValidator,
            SqlValidatorScope scope,
            SqlNode sqlNode) {
        SqlBasicCall call = sqlNode.cast(SqlBasicCall.class);
        DataType dataType = sqlValidator.inferDataType(call.getOperand(0), scope);
        // Only the left operand is tested against COMPARISON; the right operand is covered by the
        // category-equality check that follows.
        if (!dataType.getCategory().isBelongTo(SqlTypeCategory.COMPARISON)) {
            throw Exceptions.of(ErrorCode.UnsupportedOperatorOperandType, sqlNode.getPosition(), name(), dataType.id());
        }

        boolean checked = isSameCategoryOperandType(sqlValidator, scope, call);
        if (!checked) {
            // Both sides are inferred again only to build the error message; with exactly two
            // operands, operand 1 is the one that mismatched.
            DataType left = sqlValidator.inferDataType(call.getOperand(0), scope);
            DataType right = sqlValidator.inferDataType(call.getOperand(1), scope);
            throw Exceptions.of(ErrorCode.ComparisonError, left.id(), name(), right.id());
        }
    }
}
