/*
 * Logical AND of two Boolean child expressions for one row, yielding a Boolean or null.
 */
package kd.bos.flydb.core.interpreter.scalar;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.flydb.core.sql.type.DataTypeFactory;

public class And extends BaseScalarEvaluation {
    private static final long serialVersionUID = -30175606468303787L;
    private ScalarEvaluation left;
    private ScalarEvaluation right;

    public And(ScalarEvaluation left, ScalarEvaluation right) {
        this.left = left;
        this.right = right;
        this.type = DataTypeFactory.instance.buildBoolean();
    }

    @Override
    public Object eval(Object[] inputs) {
        Object leftValue = left.eval(inputs);
        // Both sides are always evaluated, so the right side runs even when the left side is
        // false.
        Object rightValue = right.eval(inputs);
        this.checkScalarSubQueryValue(leftValue, rightValue);
        // Any null operand gives null, so false AND null yields null here. A non-Boolean value
        // throws ClassCastException.
        if (leftValue != null && rightValue != null) {
            return (Boolean.class.cast(leftValue)) && (Boolean.class.cast(rightValue));
        }
        return null;
    }

    @Override
    protected List<ScalarEvaluation> getChild() {
        return Lists.newArrayList(left, right);
    }
}
