// Stand-in for the host platform's sharding (XDB) config: on once the host registers a sharding config for some entity.
package kd.bos.xdb;

import kd.bos.xdb.sharding.config.ShardingConfigProvider;

public final class XDBConfig {

    private static final ShardingConfigProvider provider = new ShardingConfigProvider();

    private XDBConfig() {
    }

    public static boolean isXDBEnabled() {
        return !provider.isEmpty();
    }

    public static ShardingConfigProvider getShardingConfigProvider() {
        return provider;
    }
}
