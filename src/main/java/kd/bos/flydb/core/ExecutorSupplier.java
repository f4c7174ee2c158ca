package kd.bos.flydb.core;

import kd.bos.flydb.core.interpreter.Executor;
import kd.bos.flydb.core.sql.tree.SqlNode;

/**
 * Supplies the executor that performs a statement without a query plan (USE). Implementations
 * need a public no-arg constructor.
 */
public interface ExecutorSupplier {

    Executor get(SqlNode node, Context context);
}
