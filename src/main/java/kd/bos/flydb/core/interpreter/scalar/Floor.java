/*
 * Computes the floor of one numeric child. The value is widened to BigDecimal by the child's
 * declared type and rounded toward negative infinity to scale 0. Any non-null result is a
 * BigDecimal, matching the fixed maximum-precision decimal type.
 */
package kd.bos.flydb.core.interpreter.scalar;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

import kd.bos.flydb.core.sql.type.DataTypeFactory;

/**
 * floor 函数，返回小于等于指定数值的最大整数。
 * 此函数的返回值类型固定为{@link DataTypeFactory#getMaxPrecisionDecimal}
 */
public class Floor extends BaseScalarEvaluation {

    private static final long serialVersionUID = 3274758991189662193L;
    private ScalarEvaluation child;

    public Floor(ScalarEvaluation child) {
        this.child = child;
        this.type = DataTypeFactory.instance.getMaxPrecisionDecimal();
    }

    @Override
    public Object eval(Object[] inputs) {
        Object value = child.eval(inputs);
        // Null returns before the subquery check, so a null input never raises an error here.
        if (value == null)
            return null;

        checkScalarSubQueryValue(value);

        BigDecimal bigDecimal = EvaluationUtil.toBigDecimal(child.getType(), value);
        // FLOOR rounds toward negative infinity: 2.7 gives 2 and -2.5 gives -3. An INT input of 7
        // comes back as BigDecimal 7.
        return bigDecimal.setScale(0, RoundingMode.FLOOR);
    }

    @Override
    protected List<ScalarEvaluation> getChild() {
        return Lists.newArrayList(child);
    }
}
