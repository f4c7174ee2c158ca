package kd.bos.flydb.core.schema;

import kd.bos.flydb.core.sql.type.DataType;

/**
 * One pass over a table's rows, each an Object[] laid out like {@link #getRowType()}.
 */
public interface Scanner extends AutoCloseable {

    Iterable<Object[]> scan();

    DataType getRowType();

    @Override
    void close();
}
