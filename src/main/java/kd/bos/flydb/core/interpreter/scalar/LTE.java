/*
 * Evaluates "less than or equal" for one row. Both operands are evaluated against the same input
 * array, and a null on either side yields null. Otherwise the comparison routine is chosen from
 * the left operand's type category alone. The result type is fixed to boolean when the node is
 * built.
 */
package kd.bos.flydb.core.interpreter.scalar;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.flydb.common.exception.ErrorCode;
import kd.bos.flydb.common.exception.Exceptions;
import kd.bos.flydb.core.sql.type.DataTypeFactory;
import kd.bos.flydb.core.sql.type.SqlTypeCategory;

/**
 * <pre>
 * 比较大小
 * </pre>
 */
public class LTE extends BaseScalarEvaluation {


    private static final long serialVersionUID = -4174533632208437226L;
    private ScalarEvaluation left;

    private ScalarEvaluation right;

    public LTE(ScalarEvaluation left, ScalarEvaluation right) {
        this.left = left;
        this.right = right;
        this.type = DataTypeFactory.instance.buildBoolean();
    }


    @Override
    public Object eval(Object[] input) {

        Object leftValue = left.eval(input);
        Object rightValue = right.eval(input);
        // Nulls return before checkScalarSubQueryValue runs, so that check never receives a null
        // operand here.
        if (leftValue == null || rightValue == null) {
            return null;
        }
        checkScalarSubQueryValue(leftValue, rightValue);

        // Only the left operand's category picks the branch; the right value is cast or converted
        // to match it.
        SqlTypeCategory typeCategory = left.getType().getCategory();

        switch (typeCategory) {
            case NUMBER:
                // Both values are cast to Number and compared through
                // EvaluationUtil.compareNumber; a result of zero or below means true.
                return EvaluationUtil.compareNumber((Number) leftValue, (Number) rightValue) <= 0;
            case STRING:
                // The right value is compared by its text, so ordering is lexicographic: '10' <= 9
                // compares "10" with "9" and gives true.
                return ((String) leftValue).compareTo(rightValue.toString()) <= 0;
            case DATE:
                // Date comparison is handed to EvaluationUtil together with the left operand's
                // type name.
                return EvaluationUtil.compareByDateType(leftValue, rightValue, left.getType().getTypeName()) <= 0;
            case BOOLEAN:
                return EvaluationUtil.compareBoolean((Boolean) leftValue, (Boolean) rightValue) <= 0;
            default:
                // Any category other than number, string, date or boolean raises
                // OperatorNotSupported, naming both operand categories.
                throw Exceptions.of(ErrorCode.OperatorNotSupported, "LTE", left.getType().getCategory(), "<=", right.getType().getCategory());
        }

    }

    @Override
    protected List<ScalarEvaluation> getChild() {
        return Lists.newArrayList(left, right);
    }
}
