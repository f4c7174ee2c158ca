// Stand-in for the host platform's sharding (XDB) config: one entity's sharding (enabled flag, shard tables, options).
package kd.bos.xdb.sharding.config;

import java.util.ArrayList;
import java.util.List;

public class MainTableConfig {

    private boolean enabled = true;
    private final List<String> shardTableNames;
    private final ShardingOptions options = new ShardingOptions();

    /** Enabled, over the given physical tables (same columns as the entity's table). */
    public MainTableConfig(List<String> shardTableNames) {
        this.shardTableNames = new ArrayList<>(shardTableNames);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public List<String> getShardTableNames() {
        return shardTableNames;
    }

    public ShardingOptions getOptions() {
        return options;
    }
}
