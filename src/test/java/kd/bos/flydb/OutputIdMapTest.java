/*
 * Checks that OutputIdMap keeps an output id in Redis under the key prefix flydboutputmap:, that
 * the expiry comes from the query timeout setting, that get renews it and that remove deletes it.
 * The timeout system property is set to 120 for the test, and the former value is restored
 * afterwards. A Jedis client for the configured host and port inspects the key directly.
 */
package kd.bos.flydb;

import java.util.UUID;

import org.junit.Test;

import kd.bos.flydb.common.ServerConfig;
import kd.bos.flydb.common.ServerOption;
import kd.bos.flydb.core.interpreter.algox.OutputIdMap;
import redis.clients.jedis.Jedis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Output ids kept in the Redis server of the settings (loopback in CI), expiring after the query timeout. */
public class OutputIdMapTest {

    @Test
    public void putGetRemoveWithQueryTimeoutAsExpiry() {
        String key = ServerOption.QueryTimeout.key();
        String timeout = System.getProperty(key);
        System.setProperty(key, "120");
        // A random id keeps the key apart from any key already in the server.
        String id = UUID.randomUUID().toString();
        String redisKey = "flydboutputmap:" + id;
        try (Jedis jedis = new Jedis(ServerConfig.getSysConfiguration().getString(ServerOption.RedisHost),
                ServerConfig.getSysConfiguration().getInt(ServerOption.RedisPort))) {
            OutputIdMap.put(id, "cursor-1");
            assertEquals("cursor-1", jedis.get(redisKey));
            long ttl = jedis.ttl(redisKey);
            // TTL counts down in seconds, so any value from 111 to 120 allows for the time spent
            // since put.
            assertTrue(String.valueOf(ttl), ttl > 110 && ttl <= 120);

            // Shortening the TTL to 5 seconds makes the renewal by get visible.
            jedis.expire(redisKey, 5L);
            assertEquals("cursor-1", OutputIdMap.get(id));
            assertTrue("get renews the expiry", jedis.ttl(redisKey) > 110);

            OutputIdMap.remove(id);
            assertFalse(jedis.exists(redisKey));
            assertNull(OutputIdMap.get(id));
        } finally {
            // Clears the property when it was unset before, since setProperty does not accept
            // null.
            if (timeout == null) {
                System.clearProperty(key);
            } else {
                System.setProperty(key, timeout);
            }
        }
    }
}
