package kd.bos.flydb.core.sql.validate.impl;

import java.util.List;

import kd.bos.flydb.common.exception.ErrorCode;
import kd.bos.flydb.common.exception.Exceptions;
import kd.bos.flydb.core.Contexts;
import kd.bos.flydb.core.schema.SchemaFactory;
import kd.bos.flydb.core.schema.Table;
import kd.bos.flydb.core.sql.validate.SchemaReader;
import kd.bos.flydb.core.util.SchemaUtils;

/**
 * Resolves table names through the schema factory. {@code [t]} is looked up in the current schema;
 * {@code [s, t...]} in schema s (the rest joined with dots, e.g. an entry table "bill.entry"), and
 * if absent as a dotted table name in the current schema.
 */
public class SchemaReaderImpl implements SchemaReader {

    private final SchemaFactory factory;

    public SchemaReaderImpl(SchemaFactory factory) {
        this.factory = factory;
    }

    @Override
    public Table resolvedTable(List<String> names) {
        String fullName = String.join(".", names);
        Table table;
        if (names.size() == 1) {
            table = factory.getTable(SchemaUtils.getCurrentSchemaOnContext(), fullName);
        } else {
            table = factory.getTable(names.get(0), String.join(".", names.subList(1, names.size())));
            String currentSchema = Contexts.get().getCurrentSchema();
            if (table == null && currentSchema != null) {
                table = factory.getTable(currentSchema, fullName);
            }
        }
        if (table == null) {
            throw Exceptions.of(ErrorCode.TableNotExist, fullName);
        }
        return table;
    }
}
