/*
 * Tests two operands for inequality by negating EvaluationUtil.equal on their evaluated values.
 */
package kd.bos.flydb.core.interpreter.scalar;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.flydb.core.sql.type.DataTypeFactory;

/**
 * <pre>
 * 判断值是否不相等
 * </pre>
 */
public class NotEquals extends BaseScalarEvaluation {

    private static final long serialVersionUID = -6541924991327192702L;

    private ScalarEvaluation left;

    private ScalarEvaluation right;

    public NotEquals(ScalarEvaluation left, ScalarEvaluation right) {
        this.left = left;
        this.right = right;
        this.type = DataTypeFactory.instance.buildBoolean();
    }

    @Override
    public Object eval(Object[] input) {

        Object leftValue = left.eval(input);
        Object rightValue = right.eval(input);
        checkScalarSubQueryValue(leftValue, rightValue);
        // There is no null short-circuit here. Both values, null or not, go to
        // EvaluationUtil.equal, and because its negated primitive result is returned, this
        // operator always yields a Boolean and never null.
        return !EvaluationUtil.equal(leftValue, rightValue);
    }


    @Override
    protected List<ScalarEvaluation> getChild() {
        return Lists.newArrayList(left, right);
    }
}
