package kd.bos.flydb.core.sql.validate;

import java.util.List;

import kd.bos.flydb.core.schema.Table;

public interface SchemaReader {

    /**
     * Resolves {@code [table]} (current schema) or {@code [schema, table]}; an unknown table throws.
     */
    Table resolvedTable(List<String> names);
}
