// Stand-in for the host platform's sharding (XDB) config: the sharding config of each entity, by entity name.
package kd.bos.xdb.sharding.config;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ShardingConfigProvider {

    private final Map<String, MainTableConfig> configs = new ConcurrentHashMap<>();

    /** Null when the entity is not sharded. */
    public MainTableConfig getConfigByEntity(String entityName) {
        return configs.get(entityName);
    }

    public void register(String entityName, MainTableConfig config) {
        configs.put(entityName, config);
    }

    public boolean isEmpty() {
        return configs.isEmpty();
    }

    public void clear() {
        configs.clear();
    }
}
