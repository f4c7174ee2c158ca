package kd.bos.flydb.common.config;

/**
 * One setting: its key, its default value (may be null) and whether SET may change it per session.
 */
public interface Option {

    String key();

    String defaultValue();

    boolean updateOnSession();
}
