/*
 * create reads host and port from the system Configuration on each call, so a changed system
 * property affects later connections. Each call opens its own Jedis client, and close closes it,
 * which suits try-with-resources. A non-numeric port throws NumberFormatException from getInt.
 */
package kd.bos.flydb.common.util;

import kd.bos.flydb.common.ServerConfig;
import kd.bos.flydb.common.ServerOption;
import kd.bos.flydb.common.config.Configuration;
import redis.clients.jedis.Jedis;

/**
 * One Redis connection to ServerOption RedisHost/RedisPort, closed with the resource.
 */
public final class JedisClientResource implements AutoCloseable {

    private final Jedis client;

    private JedisClientResource(Jedis client) {
        this.client = client;
    }

    public static JedisClientResource create() {
        Configuration configuration = ServerConfig.getSysConfiguration();
        return new JedisClientResource(new Jedis(configuration.getString(ServerOption.RedisHost),
                configuration.getInt(ServerOption.RedisPort)));
    }

    public Jedis getClient() {
        return client;
    }

    @Override
    public void close() {
        client.close();
    }
}
