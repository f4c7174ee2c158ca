package kd.bos.flydb.core;

import java.util.List;

import kd.bos.flydb.core.interpreter.Executor;
import kd.bos.flydb.core.sql.tree.SqlNode;
import kd.bos.flydb.core.sql.tree.SqlUse;
import kd.bos.flydb.core.util.SchemaUtils;

/**
 * USE schema, or USE database.schema: changes the session's current schema (and database).
 * The schema must be one the session's schema factory lists.
 */
public class UseSchemaExecutorSupplier implements ExecutorSupplier {

    @Override
    public Executor get(SqlNode node, Context context) {
        List<String> names = node.cast(SqlUse.class).getNames();
        return () -> {
            String found = SchemaUtils.resolveSchema(context.getSchemaFactory(), names.get(names.size() - 1));
            if (names.size() > 1) {
                context.setCurrentDatabase(names.get(0));
            }
            context.setCurrentSchema(found);
            return null;
        };
    }
}
