/*
 * Handles CAST(expr AS type_name), written in function-call syntax, as a call with exactly two
 * operands whose second is a string literal naming the target type. Validation checks the count,
 * then that operand 1 infers to STRING. The result type is whatever the validator's type factory
 * builds from that literal's text.
 */
package kd.bos.flydb.core.sql.operator;

import kd.bos.flydb.common.exception.ErrorCode;
import kd.bos.flydb.common.exception.Exceptions;
import kd.bos.flydb.core.sql.tree.SqlBasicCall;
import kd.bos.flydb.core.sql.tree.SqlKind;
import kd.bos.flydb.core.sql.tree.SqlLiteral;
import kd.bos.flydb.core.sql.tree.SqlNode;
import kd.bos.flydb.core.sql.type.DataType;
import kd.bos.flydb.core.sql.type.SqlTypeName;
import kd.bos.flydb.core.sql.unparse.SqlSyntax;
import kd.bos.flydb.core.sql.validate.SqlValidator;
import kd.bos.flydb.core.sql.validate.SqlValidatorScope;

/**
 * CAST(expr AS type_name)
 */
public class SqlCastOperator extends SqlOperatorImpl {

    public SqlCastOperator() {
        super(
                "CAST",
                SqlKind.FUNC_CAST,
                94,
                true,
                OperandTypeInferences.ANY,
                new CastReturnTypeInference()
        );
    }

    @Override
    public void checkOperandCount(
            SqlValidator sqlValidator,
            SqlValidatorScope scope,
            SqlNode sqlNode) {
        SqlBasicCall call = sqlNode.cast(SqlBasicCall.class);
        // The count is checked before delegating to super, so a wrong count reports
        // FunctionRequireArgument with the expected count 2.
        if (call.getOperandCount() != 2) {
            throw Exceptions.of(ErrorCode.FunctionRequireArgument, call.getPosition(), name(), 2);
        }
        super.checkOperandCount(sqlValidator, scope, sqlNode);
    }

    @Override
    public void checkOperandType(
            SqlValidator sqlValidator,
            SqlValidatorScope scope,
            SqlNode sqlNode) {
        SqlBasicCall call = sqlNode.cast(SqlBasicCall.class);

        // Only operand 1's type is checked here; whether its text names a type the factory can
        // build is settled later, by buildByName during return type inference.
        DataType dataType = sqlValidator.inferDataType(call.getOperand(1), scope);
        if (dataType.getTypeName() != SqlTypeName.STRING) {
            throw Exceptions.of(ErrorCode.CastFunctionRequireTypeLiteral, call.getPosition());
        }
        super.checkOperandType(sqlValidator, scope, sqlNode);
    }

    public static class CastReturnTypeInference implements ReturnTypeInference {
        @Override
        public DataType inferReturnType(SqlValidator sqlValidator, SqlValidatorScope scope, SqlNode sqlNode) {
            SqlBasicCall call = sqlNode.cast(SqlBasicCall.class);
            // Requires operand 1 to be a SqlLiteral holding a String; any other string-typed
            // expression would fail this cast.
            SqlLiteral typeName = call.getOperand(1).cast(SqlLiteral.class);
            return sqlValidator.getTypeFactory().buildByName((String)typeName.getValue());
        }
    }

    @Override
    public SqlSyntax getSyntax() {
        return SqlSyntax.FUNCTION;
    }
}
