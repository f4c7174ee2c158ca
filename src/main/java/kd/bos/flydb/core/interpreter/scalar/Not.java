/*
 * Logical negation of one boolean operand, with null passed through unchanged.
 */
package kd.bos.flydb.core.interpreter.scalar;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.flydb.core.sql.type.DataTypeFactory;

/**
 * <pre>
 * 逻辑非
 * </pre>
 */
public class Not extends BaseScalarEvaluation {

    private static final long serialVersionUID = -5696506579929789118L;
    private ScalarEvaluation child;

    public Not(ScalarEvaluation child) {
        this.child = child;
        this.type = DataTypeFactory.instance.buildBoolean();
    }


    @Override
    public Object eval(Object[] input) {

        Object value = child.eval(input);
        if (value == null) {
            return null;
        } else {
            checkScalarSubQueryValue(value);
            // The value is cast to Boolean, so the operand must evaluate to a Boolean; true gives
            // false.
            return !(Boolean) value;
        }
    }

    @Override
    protected List<ScalarEvaluation> getChild() {
        return Lists.newArrayList(child);
    }
}
