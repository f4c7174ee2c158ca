/*
 * A name and data type pair for one column; SHOW COLUMNS prints the name and the type's id.
 */
package kd.bos.flydb.core.schema.metadata;

import kd.bos.flydb.core.sql.type.DataType;

public class ColumnInfo {

    private final String name;
    private final DataType dataType;

    public ColumnInfo(String name, DataType dataType) {
        this.name = name;
        this.dataType = dataType;
    }

    public String getName() {
        return name;
    }

    public DataType getDataType() {
        return dataType;
    }
}
