/*
 * An immutable description of one struct field: its name, its ordinal in the struct and its type.
 * toString joins the name and the type with a colon.
 */
package kd.bos.flydb.core.sql.type;

import java.io.Serializable;

/**
 * A named field of a struct type with its position in the struct.
 */
public class DataTypeField implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;
    /**
     * The ordinal TupleDataType assigns, counted from 0 in field order;
     * TupleDataType.getField(int) looks fields up by this same number.
     */
    private final int index;
    private final DataType type;

    public DataTypeField(String name, int index, DataType type) {
        this.name = name;
        this.index = index;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public int getIndex() {
        return index;
    }

    public DataType getType() {
        return type;
    }

    @Override
    public String toString() {
        return name + ":" + type;
    }
}
