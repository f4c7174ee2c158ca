/*
 * Converts one child expression's value to a fixed target type, given at construction, through
 * DataType.convertValue.
 */
package kd.bos.flydb.core.interpreter.scalar;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.flydb.core.sql.type.DataType;

public class Cast extends BaseScalarEvaluation{
    private static final long serialVersionUID = -2034110352547322825L;
    private ScalarEvaluation child;

    public Cast(ScalarEvaluation child, DataType type) {
        this.child = child;
        this.type = type;
    }

    @Override
    public Object eval(Object[] inputs) {
        Object value = child.eval(inputs);
        this.checkScalarSubQueryValue(value);
        // There is no null shortcut; a null child value goes straight to DataType.convertValue.
        return DataType.convertValue(type, value);
    }

    @Override
    protected List<ScalarEvaluation> getChild() {
        return Lists.newArrayList(child);
    }
}
