/*
 * Evaluates a numeric subtraction of two child expressions for one input row, returning null when
 * either side is null.
 */
package kd.bos.flydb.core.interpreter.scalar;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.List;

public class Subtract extends BaseScalarEvaluation {

    private static final long serialVersionUID = 9058873189380834464L;
    
    private ScalarEvaluation left;
    private ScalarEvaluation right;

    public Subtract(ScalarEvaluation left, ScalarEvaluation right) {
        this.left = left;
        this.right = right;

        // The result type is fixed once here from both operand types, and eval converts its exact
        // difference into this type.
        this.type = TYPECOERCION.higherPrecision4NumberType(left.getType(), right.getType());
    }

    @Override
    public Object eval(Object[] inputs) {

        Object lv = this.left.eval(inputs);
        Object rv = this.right.eval(inputs);

        if (lv == null || rv == null) {
            return null;
        }

        checkScalarSubQueryValue(lv, rv);

        // Each side is converted using its own child's type, so the subtraction runs in exact
        // decimal arithmetic: 7 and 2.5 give 4.5 before convertResult maps it to the result type.
        BigDecimal l = EvaluationUtil.toBigDecimal(this.left.getType(), lv);
        BigDecimal r = EvaluationUtil.toBigDecimal(this.right.getType(), rv);

        return EvaluationUtil.convertResult(this.type,
                l.subtract(r));
    }
    
    @Override
    protected List<ScalarEvaluation> getChild() {
        return Lists.newArrayList(left, right);
    }
}
