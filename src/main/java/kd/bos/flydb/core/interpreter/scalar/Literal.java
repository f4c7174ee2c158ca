package kd.bos.flydb.core.interpreter.scalar;

import kd.bos.flydb.core.sql.type.DataType;

public class Literal extends BaseScalarEvaluation {

    private final Object value;

    public Literal(Object value, DataType type) {
        this.value = value;
        this.type = type;
    }

    @Override
    public Object eval(Object[] inputs) {
        return value;
    }
}
