/*
 * A row type built from parallel lists of names and types, with fields numbered from 0 in the
 * given order. The field and name lists are frozen at construction. Lookups go by name without
 * regard to case, or by ordinal. id() and toString both return the id string, and precision and
 * scale are -1.
 */
package kd.bos.flydb.core.sql.type;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Struct (row) type. Names and types are given by position.
 */
public class TupleDataType implements DataType {

    private static final long serialVersionUID = 1L;

    private final String id;
    private final List<DataTypeField> fieldList;
    private final List<String> fieldNameList;

    public TupleDataType(String id, List<String> fieldNames, List<DataType> fieldTypes) {
        this.id = id;
        List<DataTypeField> fields = new ArrayList<>(fieldNames.size());
        // fieldTypes must be at least as long as fieldNames; extra types are ignored, and too few
        // throw IndexOutOfBoundsException.
        for (int i = 0; i < fieldNames.size(); i++) {
            fields.add(new DataTypeField(fieldNames.get(i), i, fieldTypes.get(i)));
        }
        // Unmodifiable views over lists built here, so neither the caller's lists nor callers of
        // the getters can change the fields.
        this.fieldList = Collections.unmodifiableList(fields);
        this.fieldNameList = Collections.unmodifiableList(new ArrayList<>(fieldNames));
    }

    @Override
    public String id() {
        return id;
    }

    @Override
    public SqlTypeCategory getCategory() {
        return SqlTypeCategory.STRUCT;
    }

    @Override
    public SqlTypeName getTypeName() {
        return SqlTypeName.STRUCT;
    }

    @Override
    public int precision() {
        // A struct has no precision or scale; -1 marks that, as it does for NULL.
        return -1;
    }

    @Override
    public int scale() {
        return -1;
    }

    @Override
    public boolean isStruct() {
        return true;
    }

    @Override
    public List<DataTypeField> getFieldList() {
        return fieldList;
    }

    @Override
    public List<String> getFieldNameList() {
        return fieldNameList;
    }

    @Override
    public int getFieldCount() {
        return fieldList.size();
    }

    /**
     * Case-insensitive; null when no field has that name.
     */
    @Override
    public DataTypeField getField(String name) {
        // The first match wins, so with fields id and ID both present, getField("Id") returns the
        // earlier one.
        for (DataTypeField field : fieldList) {
            if (field.getName().equalsIgnoreCase(name)) {
                return field;
            }
        }
        return null;
    }

    @Override
    public DataTypeField getField(int ordinal) {
        // An ordinal outside 0 to getFieldCount() - 1 throws IndexOutOfBoundsException rather than
        // returning null.
        return fieldList.get(ordinal);
    }

    @Override
    public String toString() {
        return id;
    }
}
