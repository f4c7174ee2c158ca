/*
 * Evaluates to the row value at a fixed index, typed as given; an index past the row throws.
 */
package kd.bos.flydb.core.interpreter.scalar;

import kd.bos.flydb.core.sql.type.DataType;

public class InputRef extends BaseScalarEvaluation {

    private final int index;

    public InputRef(int index, DataType type) {
        this.index = index;
        this.type = type;
    }

    @Override
    public Object eval(Object[] inputs) {
        return inputs[index];
    }
}
