package kd.bos.flydb.core.sql.type;

import kd.bos.flydb.core.sql.tree.SqlBasicCall;
import kd.bos.flydb.core.sql.tree.SqlDynamicParam;
import kd.bos.flydb.core.sql.tree.SqlLiteral;
import kd.bos.flydb.core.sql.tree.SqlNode;
import kd.bos.flydb.core.sql.tree.SqlNodeList;
import kd.bos.flydb.core.sql.validate.SqlValidator;
import kd.bos.flydb.core.sql.validate.SqlValidatorScope;

/**
 * Type rules shared by the validator and the runtime evaluations.
 */
public class TypeCoercion {

    /**
     * Result type of arithmetic: DECIMAL if either side is DECIMAL, else LONG if either side is
     * LONG, else INT. Non-numeric sides (STRING, NULL, ...) are ignored.
     */
    public DataType higherPrecision4NumberType(DataType a, DataType b) {
        DataType result = DataTypeFactory.instance.buildInt();
        for (DataType type : new DataType[]{a, b}) {
            if (type == null) {
                continue;
            }
            if (type.getTypeName() == SqlTypeName.DECIMAL) {
                return type;
            }
            if (type.getTypeName() == SqlTypeName.LONG) {
                result = type;
            }
        }
        return result;
    }

    /**
     * Runs before the operand type check of a two-operand comparison: a {@code ?} or NULL side gets
     * the type of the other side, and a STRING literal compared with a DATE-category side becomes
     * a literal of that type.
     */
    public void binaryComparisonCoercion(SqlValidatorScope scope, SqlBasicCall call) {
        SqlValidator validator = scope.getSqlValidator();
        DataType left = validator.inferDataType(call.getOperand(0), scope);
        DataType right = validator.inferDataType(call.getOperand(1), scope);
        call.setOperand(1, coerce(scope, call.getOperand(1), left));
        call.setOperand(0, coerce(scope, call.getOperand(0), right));
    }

    /**
     * Same as binaryComparisonCoercion for each element of an IN value list against operand 0.
     */
    public void inListCoercion(SqlValidatorScope scope, SqlBasicCall call) {
        if (!(call.getOperand(1) instanceof SqlNodeList)) {
            return;
        }
        DataType target = scope.getSqlValidator().inferDataType(call.getOperand(0), scope);
        SqlNodeList list = (SqlNodeList) call.getOperand(1);
        for (int i = 0; i < list.size(); i++) {
            list.set(i, coerce(scope, list.get(i), target));
        }
    }

    private SqlNode coerce(SqlValidatorScope scope, SqlNode node, DataType target) {
        if (target != null && target.isStruct()) {
            // a scalar sub-query compares by its only column
            target = target.getFieldCount() == 1 ? target.getField(0).getType() : null;
        }
        if (target == null || target.getTypeName() == SqlTypeName.NULL || target.getTypeName() == SqlTypeName.UNKNOWN) {
            return node;
        }
        if (node instanceof SqlDynamicParam || isNullLiteral(node)) {
            scope.getSqlValidator().setValidateNodeType(node, target);
            return node;
        }
        if (target.getCategory() == SqlTypeCategory.DATE && node instanceof SqlLiteral
                && ((SqlLiteral) node).getDataType().getTypeName() == SqlTypeName.STRING) {
            SqlLiteral literal = (SqlLiteral) node;
            // same value classes as CAST(... AS DATE|TIME|DATETIME); bad text raises CastError
            return new SqlLiteral(literal.getPosition(), DataType.convertValue(target, literal.getValue()), target);
        }
        return node;
    }

    private boolean isNullLiteral(SqlNode node) {
        return node instanceof SqlLiteral
                && (((SqlLiteral) node).getValue() == null || ((SqlLiteral) node).getDataType().getTypeName() == SqlTypeName.NULL);
    }
}
