/*
 * Evaluates equality of two child expressions after the scalar-subquery check has rejected
 * collection values, and returns the Boolean produced by EvaluationUtil.equal.
 */
package kd.bos.flydb.core.interpreter.scalar;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.flydb.core.sql.type.DataTypeFactory;

/**
 * 比较两个值是否相等
 */
public class Equals extends BaseScalarEvaluation {

    private static final long serialVersionUID = 8499094300526327227L;
    private ScalarEvaluation left;
    private ScalarEvaluation right;

    public Equals(ScalarEvaluation left, ScalarEvaluation right) {
        this.left = left;
        this.right = right;
        this.type = DataTypeFactory.instance.buildBoolean();
    }

    @Override
    public Object eval(Object[] inputs) {
        Object leftValue = left.eval(inputs);
        Object rightValue = right.eval(inputs);

        checkScalarSubQueryValue(leftValue, rightValue);

        // Unlike the ordering operators, nulls do not short-circuit to null: null = null gives
        // true and null against a value gives false. Integer 1 against Long 1 is true through the
        // numeric comparison.
        return EvaluationUtil.equal(leftValue, rightValue);
    }

    @Override
    protected List<ScalarEvaluation> getChild() {
        return Lists.newArrayList(left, right);
    }
}
