/*
 * Maps a SHOW statement kind to an anonymous MetadataTable whose rows() reads the current session
 * through Contexts.get() when the scanner is created. Any other kind throws UnsupportedCommand
 * with the kind's name. The config argument is not read. Each call returns a new table, so the
 * values given to setSchemaCondition or setTable for one statement are not shared with another.
 */
package kd.bos.flydb.core.schema.metadata;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.flydb.common.exception.ErrorCode;
import kd.bos.flydb.common.exception.Exceptions;
import kd.bos.flydb.core.Context;
import kd.bos.flydb.core.Contexts;
import kd.bos.flydb.core.schema.SchemaFactory;
import kd.bos.flydb.core.sql.tree.SqlKind;
import kd.bos.flydb.core.sql.validate.SqlValidateConfig;
import kd.bos.flydb.core.util.SchemaUtils;

/**
 * The tables behind SHOW DATABASES, SCHEMAS, TABLES, COLUMNS and SESSIONS, read from the current session.
 */
public final class MetadataTableFactory {

    private MetadataTableFactory() {
    }

    public static MetadataTable create(SqlKind kind, SqlValidateConfig config) {
        switch (kind) {
            case SHOW_DATABASES:
                return new MetadataTable("databases", "name") {
                    @Override
                    protected List<Object[]> rows() {
                        // One row: the current database name.
                        return Collections.singletonList(new Object[]{Contexts.get().getCurrentDatabase()});
                    }
                };
            case SHOW_SCHEMAS:
                return new MetadataTable("schemas", "name") {
                    @Override
                    protected List<Object[]> rows() {
                        List<Object[]> rows = new ArrayList<>();
                        // One row per schema name, in the order the schema factory gives them.
                        for (String schema : Contexts.get().getSchemaFactory().getSchemaNames()) {
                            rows.add(new Object[]{schema});
                        }
                        return rows;
                    }
                };
            case SHOW_TABLES:
                return new MetadataTable("tables", "schema", "name") {
                    @Override
                    protected List<Object[]> rows() {
                        SchemaFactory factory = Contexts.get().getSchemaFactory();
                        // Without FROM/IN the context's current schema is listed; otherwise the
                        // typed name goes through SchemaUtils.resolveSchema first. Each row
                        // repeats that schema beside a table name, for example [app1, bill] and
                        // [app1, bill.entryentity].
                        String schema = schemaCondition == null ? SchemaUtils.getCurrentSchemaOnContext() : SchemaUtils.resolveSchema(factory, schemaCondition);
                        List<Object[]> rows = new ArrayList<>();
                        for (String name : factory.getTableNames(schema)) {
                            rows.add(new Object[]{schema, name});
                        }
                        return rows;
                    }
                };
            case SHOW_COLUMNS:
                return new MetadataTable("columns", "name", "type") {
                    @Override
                    protected List<Object[]> rows() {
                        List<Object[]> rows = new ArrayList<>();
                        // table is the SHOW COLUMNS target given by setTable; each row pairs a
                        // column name with its type id.
                        for (ColumnInfo column : table.getColumnInfos()) {
                            rows.add(new Object[]{column.getName(), column.getDataType().id()});
                        }
                        return rows;
                    }
                };
            case SHOW_SESSIONS:
                return new MetadataTable("sessions", "user", "database", "schema") {
                    @Override
                    protected List<Object[]> rows() {
                        Context context = Contexts.get();
                        // A single row for the current session only: user, current database and
                        // current schema.
                        return Collections.singletonList(new Object[]{context.getUser(), context.getCurrentDatabase(), context.getCurrentSchema()});
                    }
                };
            default:
                // Reached for every kind other than the five above.
                throw Exceptions.of(ErrorCode.UnsupportedCommand, kind.name());
        }
    }
}
