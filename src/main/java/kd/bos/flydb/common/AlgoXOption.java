/*
 * The AlgoX settings: one option, JobName, with key algox.job.name and default "flydb", which SET
 * may change per session. ServerConfig lists it after the ServerOption values.
 */
package kd.bos.flydb.common;

import kd.bos.flydb.common.config.Option;

public enum AlgoXOption implements Option {
    JobName("algox.job.name", "flydb", true);

    private final String key;
    private final String defaultValue;
    private final boolean updateOnSession;

    AlgoXOption(String key, String defaultValue, boolean updateOnSession) {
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
