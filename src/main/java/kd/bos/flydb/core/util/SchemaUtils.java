package kd.bos.flydb.core.util;

import kd.bos.flydb.common.exception.ErrorCode;
import kd.bos.flydb.common.exception.Exceptions;
import kd.bos.flydb.core.Contexts;
import kd.bos.flydb.core.schema.SchemaFactory;

public final class SchemaUtils {

    private SchemaUtils() {
    }

    /**
     * The current thread's session schema; throws NoCurrentSchema when none is selected.
     */
    public static String getCurrentSchemaOnContext() {
        String schema = Contexts.get().getCurrentSchema();
        if (schema == null) {
            throw Exceptions.of(ErrorCode.NoCurrentSchema);
        }
        return schema;
    }

    /**
     * The factory's spelling of a schema name, matched case-insensitively; throws SchemaNotExist when absent.
     */
    public static String resolveSchema(SchemaFactory factory, String name) {
        for (String schema : factory.getSchemaNames()) {
            if (schema.equalsIgnoreCase(name)) {
                return schema;
            }
        }
        throw Exceptions.of(ErrorCode.SchemaNotExist, name);
    }
}
