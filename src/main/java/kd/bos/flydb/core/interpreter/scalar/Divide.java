/*
 * Divides two numeric operands. Both are widened to BigDecimal according to each child's declared
 * type, divided with truncation, then converted back to the result type that the constructor
 * picked from the two operand types. A null operand or a zero divisor yields null rather than an
 * error.
 */
package kd.bos.flydb.core.interpreter.scalar;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

/**
 * 两个数字类型相除(必须是数字类型)
 */
public class Divide extends BaseScalarEvaluation {

    private static final long serialVersionUID = -1191430475566879825L;
    private ScalarEvaluation left;
    private ScalarEvaluation right;

    public Divide(ScalarEvaluation left, ScalarEvaluation right) {
        this.left = left;
        this.right = right;
        this.type = TYPECOERCION.higherPrecision4NumberType(left.getType(), right.getType());
    }

    @Override
    public Object eval(Object[] inputs) {
        Object leftValue = left.eval(inputs);
        Object rightValue = right.eval(inputs);

        checkScalarSubQueryValue(leftValue, rightValue);

        if (leftValue == null || rightValue == null)
            return null;

        BigDecimal l = EvaluationUtil.toBigDecimal(left.getType(), leftValue);
        BigDecimal r = EvaluationUtil.toBigDecimal(right.getType(), rightValue);
        // This uses compareTo rather than equals, so 0.00 also counts as zero.
        if (BigDecimal.ZERO.compareTo(r) == 0)
            return null;

        // divide(r, DOWN) keeps the dividend's scale and truncates: 7 / 2 gives 3, and 1.00 / 3
        // gives 0.33. An INT or LONG result type then narrows that value.
        return EvaluationUtil.convertResult(type, l.divide(r, RoundingMode.DOWN));
    }

    @Override
    protected List<ScalarEvaluation> getChild() {
        return Lists.newArrayList(left, right);
    }
}
