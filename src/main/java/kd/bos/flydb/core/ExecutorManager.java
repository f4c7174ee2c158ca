/*
 * A process-wide map: register replaces any earlier supplier for the same kind. getSupplier
 * returns null for a kind never registered. FlyPrepare looks up the USE supplier here.
 */
package kd.bos.flydb.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.flydb.core.sql.tree.SqlKind;

/**
 * Executor suppliers by statement kind.
 */
public final class ExecutorManager {

    private static final Map<SqlKind, ExecutorSupplier> SUPPLIERS = new ConcurrentHashMap<>();

    private ExecutorManager() {
    }

    public static ExecutorSupplier getSupplier(SqlKind kind) {
        return SUPPLIERS.get(kind);
    }

    public static void register(SqlKind kind, ExecutorSupplier supplier) {
        SUPPLIERS.put(kind, supplier);
    }
}
