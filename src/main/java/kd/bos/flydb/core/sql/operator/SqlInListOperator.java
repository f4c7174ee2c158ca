/*
 * Validates IN calls with exactly two operands. The left operand's type is the target, and the
 * right operand is either a SqlNodeList of values or a single-column sub-query. Before the type
 * check, the validator's TypeCoercion may adjust the operands through inListCoercion. For a list,
 * every element must infer a non-null type in the target's category. For a tuple-typed operand, it
 * must have exactly one field, whose type, if known, must match that category.
 */
package kd.bos.flydb.core.sql.operator;

import java.util.List;

import kd.bos.flydb.common.exception.ErrorCode;
import kd.bos.flydb.common.exception.Exceptions;
import kd.bos.flydb.core.sql.tree.SqlBasicCall;
import kd.bos.flydb.core.sql.tree.SqlKind;
import kd.bos.flydb.core.sql.tree.SqlNode;
import kd.bos.flydb.core.sql.tree.SqlNodeList;
import kd.bos.flydb.core.sql.type.DataType;
import kd.bos.flydb.core.sql.type.DataTypeField;
import kd.bos.flydb.core.sql.type.TupleDataType;
import kd.bos.flydb.core.sql.type.TypeCoercion;
import kd.bos.flydb.core.sql.validate.SqlValidator;
import kd.bos.flydb.core.sql.validate.SqlValidatorScope;

/**
 * Operator IN, whose right operand is either a value list or a single-column sub-query.
 */
public class SqlInListOperator extends SqlOperatorImpl {

    public SqlInListOperator(String name, SqlKind sqlKind) {
        super(
                name,
                sqlKind,
                32,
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
            // The error always names IN, whatever name this instance was built with.
            throw Exceptions.of(ErrorCode.OperatorRequireArgument, call.getPosition(), "IN", 2);
        }
        super.checkOperandCount(sqlValidator, scope, sqlNode);
    }

    @Override
    public void operandTypeCoercion(SqlValidator sqlValidator, SqlValidatorScope scope, SqlNode sqlNode) {
        TypeCoercion typeCoercion = sqlValidator.getTypeCoercion();
        // IN-list coercion runs before the superclass coercion, so checkOperandType sees the
        // adjusted operands.
        typeCoercion.inListCoercion(scope, sqlNode.cast(SqlBasicCall.class));
        super.operandTypeCoercion(sqlValidator, scope, sqlNode);
    }

    @Override
    public void checkOperandType(
            SqlValidator sqlValidator,
            SqlValidatorScope scope,
            SqlNode sqlNode) {
        SqlBasicCall basicCall = sqlNode.cast(SqlBasicCall.class);
        DataType targetType = sqlValidator.inferDataType(basicCall.getOperand(0), scope);
        SqlNode operand = basicCall.getOperand(1);
        if (operand instanceof SqlNodeList) {
            SqlNodeList nodeList = operand.cast(SqlNodeList.class);
            // Each element is checked on its own; an empty list passes with no checks.
            for (int i = 0; i < nodeList.size(); i++) {
                SqlNode node = nodeList.get(i);
                // Uses the scope's validator rather than the sqlValidator parameter.
                DataType dataType = scope.getSqlValidator().inferDataType(node, scope);
                if (dataType == null) {
                    throw Exceptions.of(ErrorCode.InOperatorInferDataTypeError);
                }
                // Categories are compared, not exact types, so e.g. two different types in the
                // same category match.
                if (dataType.getCategory() != targetType.getCategory()) {
                    throw Exceptions.of(ErrorCode.InOperatorRequireSameDataType);
                }
            }
        } else {
            // A right operand that is neither a node list nor tuple-typed passes without a type
            // check.
            DataType dataType = sqlValidator.inferDataType(operand, scope);
            if (dataType instanceof TupleDataType) {
                List<DataTypeField> fieldList = dataType.getFieldList();
                if (fieldList.size() != 1) {
                    throw Exceptions.of(ErrorCode.SubQueryHasTooManyColumn, operand.getPosition());
                }
                DataTypeField dataTypeField = fieldList.get(0);
                DataType type = dataTypeField.getType();
                // A null column type skips the category check.
                if (type != null && type.getCategory() != targetType.getCategory()) {
                    throw Exceptions.of(ErrorCode.InOperatorRequireSameDataType);
                }
            }
        }
        super.checkOperandType(sqlValidator, scope, sqlNode);
    }
}
