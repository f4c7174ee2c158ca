package kd.bos.flydb.common.config;

import kd.bos.flydb.common.ServerConfig;

/**
 * Process-wide settings: a Java system property named by the option key, else the option default.
 */
public class Configuration {

    public String getString(Option option) {
        return System.getProperty(option.key(), option.defaultValue());
    }

    public int getInt(Option option) {
        return Integer.parseInt(getString(option).trim());
    }

    /**
     * The system property of that key, else the default of the option with that key, else null.
     */
    public String get(String key) {
        String value = System.getProperty(key);
        if (value != null) {
            return value;
        }
        for (Option option : ServerConfig.getOptions()) {
            if (option.key().equals(key)) {
                return option.defaultValue();
            }
        }
        return null;
    }
}
