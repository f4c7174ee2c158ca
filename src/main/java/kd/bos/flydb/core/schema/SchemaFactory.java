package kd.bos.flydb.core.schema;

import java.util.List;

/**
 * The schemas and tables a session can see. Names match case-insensitively.
 */
public interface SchemaFactory {

    /**
     * Null when absent.
     */
    Table getTable(String schema, String table);

    List<String> getSchemaNames();

    List<String> getTableNames(String schema);
}
