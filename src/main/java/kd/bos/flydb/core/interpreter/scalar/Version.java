/*
 * Evaluates to the inherited VERSION constant whatever the input row, typed as a string.
 */
package kd.bos.flydb.core.interpreter.scalar;

import kd.bos.flydb.core.sql.type.DataTypeFactory;

public class Version extends BaseScalarEvaluation {

    public Version() {
        this.type = DataTypeFactory.instance.buildString();
    }

    @Override
    public Object eval(Object[] inputs) {
        return VERSION;
    }
}
