package kd.bos.flydb.core.util;

import kd.bos.flydb.common.exception.ErrorCode;
import kd.bos.flydb.common.exception.Exceptions;
import kd.bos.flydb.core.Contexts;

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
}
