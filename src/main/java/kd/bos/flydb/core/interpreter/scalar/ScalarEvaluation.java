package kd.bos.flydb.core.interpreter.scalar;

import java.io.Serializable;

import kd.bos.flydb.core.Context;
import kd.bos.flydb.core.sql.type.DataType;

/**
 * A compiled expression, evaluated against one input row.
 */
public interface ScalarEvaluation extends Serializable {

    Object eval(Object[] inputs);

    DataType getType();

    void setContext(Context context);
}
