package kd.bos.flydb.core.schema.metadata;

import java.util.ArrayList;
import java.util.List;

import kd.bos.flydb.common.ServerConfig;
import kd.bos.flydb.common.config.Option;
import kd.bos.flydb.core.Contexts;

/**
 * SHOW [GLOBAL] VARIABLES: one row (name, value, default) per server option. GLOBAL reads the server
 * configuration, otherwise the session's value.
 */
public class ShowVariablesTable extends MetadataTable {

    private final boolean global;

    public ShowVariablesTable(boolean global) {
        super("variables", "name", "value", "default");
        this.global = global;
    }

    @Override
    protected List<Object[]> rows() {
        List<Object[]> rows = new ArrayList<>();
        for (Option option : ServerConfig.getOptions()) {
            String value = global ? ServerConfig.getSysConfiguration().get(option.key()) : Contexts.get().getConfig(option.key());
            rows.add(new Object[]{option.key(), value, option.defaultValue()});
        }
        return rows;
    }
}
