/*
 * Computes the absolute value of one numeric child expression for a row. It goes through
 * BigDecimal and converts the result back to the node's type.
 */
package kd.bos.flydb.core.interpreter.scalar;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.List;

import kd.bos.flydb.core.sql.type.DataTypeFactory;

public class Abs extends BaseScalarEvaluation {
    private static final long serialVersionUID = -1895475760032209858L;

    private ScalarEvaluation child;

    public Abs(ScalarEvaluation child) {
        this.child = child;
        // The result type is what the coercion rules choose between the child's type and int.
        this.type = TYPECOERCION.higherPrecision4NumberType(child.getType(), DataTypeFactory.instance.buildInt());
    }

    @Override
    public Object eval(Object[] inputs) {
        Object result = child.eval(inputs);
        // A null child value is returned as null before the subquery check runs.
        if (result == null) return null;
        BigDecimal value = EvaluationUtil.toBigDecimal(child.getType(),result);
        this.checkScalarSubQueryValue(value);
        // BigDecimal.abs turns -3.5 into 3.5, which is then converted to the node type.
        return EvaluationUtil.convertResult(type,value.abs());
    }

    @Override
    protected List<ScalarEvaluation> getChild() {
        return Lists.newArrayList(child);
    }
}
