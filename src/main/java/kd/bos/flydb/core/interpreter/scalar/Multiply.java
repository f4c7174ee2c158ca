/*
 * Multiplies two numeric operands in BigDecimal and converts the product to the higher-precision
 * operand type chosen at construction. A null on either side yields null.
 */
package kd.bos.flydb.core.interpreter.scalar;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.List;

/**
 * <pre>
 * 相乘
 * </pre>
 *
 */
public class Multiply extends BaseScalarEvaluation {


    private static final long serialVersionUID = 4204393064961230873L;

    private ScalarEvaluation left;

    private ScalarEvaluation right;

    public Multiply(ScalarEvaluation left, ScalarEvaluation right) {
        this.left = left;
        this.right = right;
        this.type = TYPECOERCION.higherPrecision4NumberType(left.getType(), right.getType());
    }


    @Override
    public Object eval(Object[] input) {

        Object leftValue = left.eval(input);
        Object rightValue = right.eval(input);

        checkScalarSubQueryValue(leftValue, rightValue);

        if (leftValue == null || rightValue == null) {
            return null;
        }

        // Each operand is converted according to its own declared type before multiplying.
        BigDecimal l = EvaluationUtil.toBigDecimal(left.getType(), leftValue);
        BigDecimal r = EvaluationUtil.toBigDecimal(right.getType(), rightValue);
        // The BigDecimal product itself is exact, so 2.5 * 4 gives 10.0. Only convertResult then
        // shapes it to the result type.
        return EvaluationUtil.convertResult(type, l.multiply(r));

    }

    @Override
    protected List<ScalarEvaluation> getChild() {
        return Lists.newArrayList(left, right);
    }
}
