/*
 * Literal null expression: eval returns null for every row. The constructor keeps the given type,
 * or falls back to the factory's null type when none is given.
 */
package kd.bos.flydb.core.interpreter.scalar;

import kd.bos.flydb.core.sql.type.DataType;
import kd.bos.flydb.core.sql.type.DataTypeFactory;

public class Null extends BaseScalarEvaluation {

    public Null(DataType dataType) {
        if (dataType == null) {
            this.type = DataTypeFactory.instance.buildNullType();
        } else {
            this.type = dataType;
        }
    }

    @Override
    public Object eval(Object[] input) {
        return null;
    }
}
