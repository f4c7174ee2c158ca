/*
 * Base for the SHOW tables: the constructor builds a one-part name and a tuple row type with one
 * STRING column per given name, and subclasses supply rows(). createScanner calls rows() at once
 * and wraps the list. The rows therefore reflect the session when the scanner is created, not when
 * the table is constructed. table must be set before a SHOW COLUMNS scanner is created; a null
 * schemaCondition means the current schema.
 */
package kd.bos.flydb.core.schema.metadata;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kd.bos.flydb.core.rex.RexNode;
import kd.bos.flydb.core.schema.FormAttribute;
import kd.bos.flydb.core.schema.Scanner;
import kd.bos.flydb.core.schema.Table;
import kd.bos.flydb.core.sql.type.DataType;
import kd.bos.flydb.core.sql.type.DataTypeFactory;
import kd.bos.flydb.core.sql.type.TupleDataType;

/**
 * A read-only table of STRING columns whose rows come from the current session (SHOW statements).
 */
public abstract class MetadataTable implements Table {

    private final List<String> name;
    private final DataType dataType;
    protected String schemaCondition;
    protected Table table;

    /**
     * With name tables and columns schema and name, the row type has two STRING fields, schema and
     * name.
     */
    protected MetadataTable(String name, String... columns) {
        this.name = Collections.singletonList(name);
        List<DataType> types = new ArrayList<>(columns.length);
        for (int i = 0; i < columns.length; i++) {
            types.add(DataTypeFactory.instance.buildString());
        }
        this.dataType = new TupleDataType(name, Arrays.asList(columns), types);
    }

    /**
     * The rows, read when the scanner is created (the session is installed in Contexts then).
     */
    protected abstract List<Object[]> rows();

    /**
     * SHOW TABLES FROM/IN this schema, as the user typed it.
     */
    public void setSchemaCondition(String schema) {
        this.schemaCondition = schema;
    }

    /**
     * The SHOW COLUMNS target.
     */
    public void setTable(Table table) {
        this.table = table;
    }

    @Override
    public List<String> getName() {
        return name;
    }

    @Override
    public List<String> fullyQualifiedName() {
        return name;
    }

    @Override
    public DataType getDataType() {
        return dataType;
    }

    @Override
    public DataType getObjectRelationDataType() {
        return null;
    }

    @Override
    public Scanner createScanner(int[] project, RexNode filter) {
        // rows() runs here, not in scan, so every scan of this scanner returns the same list.
        final List<Object[]> rows = rows();
        return new Scanner() {
            @Override
            public Iterable<Object[]> scan() {
                return rows;
            }

            @Override
            public DataType getRowType() {
                return dataType;
            }

            @Override
            public void close() {
            }
        };
    }

    @Override
    public List<ColumnInfo> getColumnInfos() {
        // Returns null, not an empty list.
        return null;
    }

    @Override
    public FormAttribute getFormAttribute() {
        return FormAttribute.dummyFormAttribute();
    }

    @Override
    public boolean isAllowTableScanTag(TableScanTag tag) {
        // Returns false for every tag, so the project and filter passed to createScanner go
        // unused.
        return false;
    }

    @Override
    public void validate() {
    }
}
