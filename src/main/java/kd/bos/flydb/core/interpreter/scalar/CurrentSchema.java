/*
 * Evaluates to the inherited context's current schema whatever the input row, typed as a string.
 */
package kd.bos.flydb.core.interpreter.scalar;

import kd.bos.flydb.core.sql.type.DataTypeFactory;

public class CurrentSchema extends BaseScalarEvaluation {

    public CurrentSchema() {
        this.type = DataTypeFactory.instance.buildString();
    }

    @Override
    public Object eval(Object[] inputs) {
        return context.getCurrentSchema();
    }
}
