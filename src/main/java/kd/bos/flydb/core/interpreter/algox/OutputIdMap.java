/*
 * Maps keys to string values in Redis under the flydboutputmap: prefix, with each entry expiring
 * after the QueryTimeout setting, in seconds.
 */
package kd.bos.flydb.core.interpreter.algox;

import kd.bos.flydb.common.ServerConfig;
import kd.bos.flydb.common.ServerOption;
import kd.bos.flydb.common.util.JedisClientResource;

public final class OutputIdMap {

    private OutputIdMap() {
        // just do nothing
    }

    private static final String prefix = "flydboutputmap:";

    public static void put(String key, String value) {
        // put writes the value and then sets its expiry, so a repeated put also restarts the
        // timer.
        long timeoutSeconds = ServerConfig.getSysConfiguration().getInt(ServerOption.QueryTimeout);

        try(JedisClientResource resource = JedisClientResource.create()) {
            resource.getClient().set(prefix + key, value);
            resource.getClient().expire(prefix + key, timeoutSeconds);
        }
    }

    public static String get(String key) {
        long timeoutSeconds = ServerConfig.getSysConfiguration().getInt(ServerOption.QueryTimeout);
        try(JedisClientResource resource = JedisClientResource.create()) {
            // renew the timeoutSeconds !
            resource.getClient().expire(prefix + key, timeoutSeconds);
            return resource.getClient().get(prefix + key);
        }
    }

    public static void remove(String key) {
        try(JedisClientResource resource = JedisClientResource.create()) {
            resource.getClient().del(prefix + key);
        }
    }

}
