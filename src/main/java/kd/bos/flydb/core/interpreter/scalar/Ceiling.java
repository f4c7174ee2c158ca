/*
 * Rounds one numeric child expression up to a whole number and returns a BigDecimal with scale
 * zero.
 */
package kd.bos.flydb.core.interpreter.scalar;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

import kd.bos.flydb.core.sql.type.DataTypeFactory;

public class Ceiling extends BaseScalarEvaluation {
    private static final long serialVersionUID = 5814799896641028142L;
    private ScalarEvaluation child;

    public Ceiling(ScalarEvaluation child) {
        this.child = child;
        // The declared type is the maximum-precision decimal, whatever the child's type.
        this.type = DataTypeFactory.instance.getMaxPrecisionDecimal();
    }

    @Override
    public Object eval(Object[] inputs) {
        Object value = child.eval(inputs);
        if(null == value) return null;
        this.checkScalarSubQueryValue(value);
        BigDecimal bigDecimal = EvaluationUtil.toBigDecimal(child.getType(),value);
        // CEILING rounds toward positive infinity, so 2.1 becomes 3 and -2.1 becomes -2. The
        // BigDecimal is returned without a convertResult step.
        return bigDecimal.setScale(0, RoundingMode.CEILING);
    }

    @Override
    protected List<ScalarEvaluation> getChild() {
        return Lists.newArrayList(child);
    }
}
