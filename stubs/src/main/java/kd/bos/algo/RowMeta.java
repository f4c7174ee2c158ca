// Stand-in for the host platform's dataflow engine: field names and value types of a row.
package kd.bos.algo;

import java.io.Serializable;

public class RowMeta implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String[] names;

    private final DataType[] types;

    public RowMeta(String[] names, DataType[] types) {
        this.names = names;
        this.types = types;
    }

    public int getFieldCount() {
        return names.length;
    }

    public String[] getFieldNames() {
        return names;
    }

    public String getFieldName(int i) {
        return names[i];
    }

    public DataType[] getDataTypes() {
        return types;
    }

    public DataType getDataType(int i) {
        return types[i];
    }

    public DataType getFieldDataType(int i) {
        return types[i];
    }

    public Field getField(int i) {
        return new Field(names[i]);
    }

    /**
     * Index of the named field (exact match), or an AlgoException when there is none.
     */
    public int getFieldIndex(String name) {
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(name)) {
                return i;
            }
        }
        throw new AlgoException(new IllegalArgumentException("Unknown field: " + name));
    }
}
