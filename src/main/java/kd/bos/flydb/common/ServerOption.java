/*
 * The server's settings, each with a key, a string default and a per-session flag. A null default
 * means no value unless a system property of that key is set. Numeric defaults are strings that
 * Configuration.getInt trims and parses. Only QueryTimeout and EnableShardingTableInput may be
 * changed per session by SET.
 */
package kd.bos.flydb.common;

import kd.bos.flydb.common.config.Option;

public enum ServerOption implements Option {
    /** seconds; job timeout and output id expiry */
    QueryTimeout("query.timeout", "600", true),
    /**
     * No default: stays null unless the system property is set.
     */
    AlgoXRegion("algox.region", null, false),
    EnableShardingTableInput("enable.sharding.table.input", "false", true),
    /** result folder; when unset, DiskCachePath is used */
    OutputPath("output.path", null, false),
    DiskCachePath("diskcache.path", null, false),
    /** bytes */
    OutputBufferSize("output.buffer.size", "65536", false),
    /** rows per index block */
    OutputBatchCount("output.batch.count", "5000", false),
    /** hours */
    AlgoXOutputMaxLifeTime("algox.output.max.lifetime", "24", false),
    /**
     * Read on each JedisClientResource.create; RedisPort goes through getInt, so it must parse as
     * an int.
     */
    RedisHost("redis.host", "localhost", false),
    RedisPort("redis.port", "6379", false);

    private final String key;
    private final String defaultValue;
    private final boolean updateOnSession;

    ServerOption(String key, String defaultValue, boolean updateOnSession) {
        this.key = key;
        this.defaultValue = defaultValue;
        this.updateOnSession = updateOnSession;
    }

    @Override
    public String key() {
        return key;
    }

    @Override
    public String defaultValue() {
        return defaultValue;
    }

    @Override
    public boolean updateOnSession() {
        return updateOnSession;
    }
}
