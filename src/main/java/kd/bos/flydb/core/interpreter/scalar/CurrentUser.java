/*
 * Evaluates to the inherited context's user whatever the input row, typed as a string.
 */
package kd.bos.flydb.core.interpreter.scalar;

import kd.bos.flydb.core.sql.type.DataTypeFactory;

public class CurrentUser extends BaseScalarEvaluation {

    public CurrentUser() {
        this.type = DataTypeFactory.instance.buildString();
    }

    @Override
    public Object eval(Object[] inputs) {
        return context.getUser();
    }
}
