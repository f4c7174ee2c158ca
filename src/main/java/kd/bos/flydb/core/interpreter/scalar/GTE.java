/*
 * Evaluates left >= right for two child expressions and returns a Boolean, or null when either
 * side is null. The comparison follows the left child's declared type category: numbers by value,
 * strings by text, temporal values by the left type name, booleans with false below true. Any
 * other category raises an OperatorNotSupported error.
 */
package kd.bos.flydb.core.interpreter.scalar;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.flydb.common.exception.ErrorCode;
import kd.bos.flydb.common.exception.Exceptions;
import kd.bos.flydb.core.sql.type.DataTypeFactory;
import kd.bos.flydb.core.sql.type.SqlTypeCategory;

/**
 * 大于等于
 */
public class GTE extends BaseScalarEvaluation {

    private static final long serialVersionUID = -8376492883935109922L;
    private ScalarEvaluation left;
    private ScalarEvaluation right;

    public GTE(ScalarEvaluation left, ScalarEvaluation right) {
        this.left = left;
        this.right = right;
        this.type = DataTypeFactory.instance.buildBoolean();
    }

    @Override
    public Object eval(Object[] inputs) {
        Object leftValue = left.eval(inputs);
        Object rightValue = right.eval(inputs);

        // Nulls return before the subquery check, so a null operand yields null rather than false.
        if (leftValue == null || rightValue == null)
            return null;

        checkScalarSubQueryValue(leftValue, rightValue);

        // 按左侧表达式的类型类别进行比较
        SqlTypeCategory typeCategory = left.getType().getCategory();
        // The right child's category is not consulted except in the error message.
        switch (typeCategory) {
            case NUMBER:
                return (EvaluationUtil.compareNumber((Number) leftValue, (Number) rightValue) >= 0);
            case STRING:
                // The right value is compared as text, so "abc" >= "abc" is true, and "5" >= 40 is
                // true because "5" sorts after "40".
                return (((String) leftValue).compareTo(rightValue.toString()) >= 0);
            case DATE:
                // For a DATE left type, a Timestamp on the same day compares equal, so >= holds
                // whatever its time.
                return (EvaluationUtil.compareByDateType(leftValue, rightValue, left.getType().getTypeName()) >= 0);
            case BOOLEAN:
                // Equal booleans give true, and true >= false is true; only false >= true is
                // false.
                return (EvaluationUtil.compareBoolean((Boolean) leftValue, (Boolean) rightValue) >= 0);
        }
        throw Exceptions.of(ErrorCode.OperatorNotSupported, "GTE", left.getType().getCategory(), ">=", right.getType().getCategory());
    }

    @Override
    protected List<ScalarEvaluation> getChild() {
        return Lists.newArrayList(left, right);
    }
}
