/*
 * Static registry of every known option, built once at class load. The full list holds the
 * ServerOption values, then the AlgoXOption values, in declaration order. A second list keeps only
 * those whose updateOnSession is true. Configuration.get scans the full list to find a key's
 * default.
 */
package kd.bos.flydb.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kd.bos.flydb.common.config.Configuration;
import kd.bos.flydb.common.config.Option;

public final class ServerConfig {

    /**
     * One process-wide instance; Configuration has no fields and reads system properties on each
     * call.
     */
    private static final Configuration sysConfiguration = new Configuration();

    private static final List<Option> options;

    private static final List<Option> updateOnSessionOptions;

    static {
        List<Option> all = new ArrayList<>();
        all.addAll(Arrays.asList(ServerOption.values()));
        all.addAll(Arrays.asList(AlgoXOption.values()));
        List<Option> updatable = new ArrayList<>();
        for (Option option : all) {
            if (option.updateOnSession()) {
                updatable.add(option);
            }
        }
        // Wrapped as unmodifiable, so callers cannot add or remove options.
        options = Collections.unmodifiableList(all);
        updateOnSessionOptions = Collections.unmodifiableList(updatable);
    }

    private ServerConfig() {
    }

    public static Configuration getSysConfiguration() {
        return sysConfiguration;
    }

    /**
     * Every ServerOption and AlgoXOption.
     */
    public static List<Option> getOptions() {
        return options;
    }

    /**
     * The options SET may change for one session.
     */
    public static List<Option> getUpdateOnSessionOptions() {
        return updateOnSessionOptions;
    }
}
