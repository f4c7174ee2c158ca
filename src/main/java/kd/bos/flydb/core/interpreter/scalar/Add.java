/*
 * Adds two numeric child expressions row by row. Each side is converted to BigDecimal using its
 * own type, summed exactly, and converted to the coerced result type.
 */
package kd.bos.flydb.core.interpreter.scalar;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.List;

public class Add extends BaseScalarEvaluation {
    private static final long serialVersionUID = -2441204089778201197L;
    private ScalarEvaluation left;
    private ScalarEvaluation right;

    public Add(ScalarEvaluation left, ScalarEvaluation right) {
        this.left = left;
        this.right = right;
        // The result type is the coerced number type of the two operand types.
        this.type = TYPECOERCION.higherPrecision4NumberType(left.getType(), right.getType());
    }

    @Override
    public Object eval(Object[] inputs) {
        Object leftValue = left.eval(inputs);
        Object rightValue = right.eval(inputs);
        // Both children are always evaluated; if either value is null, the sum is null.
        if (leftValue == null || rightValue == null) {
            return null;
        }
        this.checkScalarSubQueryValue(leftValue,rightValue);
        BigDecimal l = EvaluationUtil.toBigDecimal(left.getType(),leftValue);
        BigDecimal r = EvaluationUtil.toBigDecimal(right.getType(),rightValue);
        // The sum is exact in BigDecimal, so 0.1 plus 0.2 is exactly 0.3 before the final
        // conversion to the result type.
        return EvaluationUtil.convertResult(type,l.add(r));
    }

    @Override
    protected List<ScalarEvaluation> getChild() {
        return Lists.newArrayList(left, right);
    }
}
