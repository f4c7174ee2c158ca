/*
 * Validates date-arithmetic functions, each instance getting its name and kind from the caller. A
 * call takes exactly two operands: a DATE-category left operand and a right operand that is either
 * NUMBER-category or any literal. The result type is always a date built by the type factory,
 * whatever the operands are. Count checking runs through checkOperandCount and type checking
 * through checkOperandType, and each finishes by delegating to the superclass.
 */
package kd.bos.flydb.core.sql.operator;

import kd.bos.flydb.common.exception.ErrorCode;
import kd.bos.flydb.common.exception.Exceptions;
import kd.bos.flydb.core.sql.tree.SqlBasicCall;
import kd.bos.flydb.core.sql.tree.SqlKind;
import kd.bos.flydb.core.sql.tree.SqlLiteral;
import kd.bos.flydb.core.sql.tree.SqlNode;
import kd.bos.flydb.core.sql.type.DataType;
import kd.bos.flydb.core.sql.type.DataTypeFactory;
import kd.bos.flydb.core.sql.type.SqlTypeCategory;
import kd.bos.flydb.core.sql.validate.SqlValidator;
import kd.bos.flydb.core.sql.validate.SqlValidatorScope;

public class SqlDateOpFunctionOperator extends SqlFunctionOperatorImpl {

    public SqlDateOpFunctionOperator(String name, SqlKind sqlKind) {
        super(
                name,
                sqlKind,
                OperandTypeInferences.FIRST_KNOWN,
                new DateOpFunctionReturnTypeInference());
    }

    @Override
    public void checkOperandCount(SqlValidator sqlValidator, SqlValidatorScope scope, SqlNode sqlNode) {
        SqlBasicCall call = sqlNode.cast(SqlBasicCall.class);
        if (call.getOperandCount() != 2) {
            throw Exceptions.of(ErrorCode.OperatorRequireArgument, sqlNode.getPosition(), name(), 2);
        }
        super.checkOperandCount(sqlValidator, scope, sqlNode);
    }

    @Override
    public void checkOperandType(
            SqlValidator sqlValidator,
            SqlValidatorScope scope,
            SqlNode sqlNode) {
        SqlBasicCall call = sqlNode.cast(SqlBasicCall.class);
        SqlNode left = call.getOperand(0);
        DataType leftType = sqlValidator.inferDataType(left, scope);
        // A null inferred type skips the DATE category test.
        if (leftType != null && leftType.getCategory() != SqlTypeCategory.DATE) {
            throw Exceptions.of(ErrorCode.OperatorRequireDateArgument, call.getOperand(0).getPosition(), name());
        }

        assert leftType != null;

        SqlNode right = call.getOperand(1);
        DataType rightType = sqlValidator.inferDataType(right, scope);
        // A literal on the right is accepted whatever its type, e.g. a string literal; a
        // non-literal expression must be in the NUMBER category.
        if (rightType != null && rightType.getCategory() != SqlTypeCategory.NUMBER && !(right instanceof SqlLiteral)) {
            throw Exceptions.of(ErrorCode.OperatorRequireNumberArgumentType, right.getPosition(), name());
        }
        assert rightType != null;
        super.checkOperandType(sqlValidator, scope, sqlNode);
    }

    /**
     * Ignores the operands and always answers the factory's date type.
     */
    private static class DateOpFunctionReturnTypeInference implements ReturnTypeInference {
        @Override
        public DataType inferReturnType(SqlValidator sqlValidator, SqlValidatorScope scope, SqlNode sqlNode) {
            DataTypeFactory typeFactory = sqlValidator.getTypeFactory();
            return typeFactory.buildDate();
        }
    }
}
