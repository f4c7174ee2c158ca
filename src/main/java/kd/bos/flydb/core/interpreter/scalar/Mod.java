/*
 * Computes the remainder of two numeric operands through BigDecimal and converts it to the
 * higher-precision operand type. A null operand, a string-typed operand and a zero divisor all
 * yield null rather than an error.
 */
package kd.bos.flydb.core.interpreter.scalar;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.List;

import kd.bos.flydb.core.sql.type.SqlTypeName;

/**
 * <pre>
 * 取余
 * </pre>
 */
public class Mod extends BaseScalarEvaluation {

    private static final long serialVersionUID = 5947564064734144144L;
    private ScalarEvaluation left;
    private ScalarEvaluation right;

    public Mod(ScalarEvaluation left, ScalarEvaluation right) {
        this.left = left;
        this.right = right;
        // The result type comes from TYPECOERCION.higherPrecision4NumberType over both operand
        // types and is fixed when the node is built.
        this.type = TYPECOERCION.higherPrecision4NumberType(left.getType(), right.getType());
    }

    @Override
    public Object eval(Object[] input) {
        Object leftValue = left.eval(input);
        Object rightValue = right.eval(input);
        // Unlike LTE, checkScalarSubQueryValue runs before the null test here, so it can receive
        // null values.
        checkScalarSubQueryValue(leftValue, rightValue);
        if (leftValue == null || rightValue == null) {
            return null;
        } else if (left.getType().getTypeName() == SqlTypeName.STRING || right.getType().getTypeName() == SqlTypeName.STRING) {
            return null;
        } else {
            BigDecimal l = EvaluationUtil.toBigDecimal(left.getType(), leftValue);
            BigDecimal r = EvaluationUtil.toBigDecimal(right.getType(), rightValue);

            // 判断除数为0
            if (r.compareTo(BigDecimal.ZERO) == 0) {
                return null;
            }

            // BigDecimal.remainder keeps the sign of the dividend: -7 mod 3 gives -1, and 7.5 mod
            // 2 gives 1.5 before conversion to the result type.
            return EvaluationUtil.convertResult(type, l.remainder(r));
        }
    }

    @Override
    protected List<ScalarEvaluation> getChild() {
        return Lists.newArrayList(left, right);
    }
}
