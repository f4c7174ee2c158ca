/*
 * Session state that later statements change: USE updates the current database and schema, and SET
 * writes session settings. FlyPrepare.prepare stores each statement's parameters here before
 * validating. Settings are looked up in three layers: session value, then system property, then
 * option default.
 */
package kd.bos.flydb.core;

import java.util.HashMap;
import java.util.Map;

import kd.bos.flydb.common.ServerConfig;
import kd.bos.flydb.core.interpreter.algox.DataSetOutputCleanService;
import kd.bos.flydb.core.schema.SchemaFactory;
import kd.bos.flydb.core.sql.validate.AuthorityValidator;
import kd.bos.flydb.core.sql.validate.SqlValidateConfig;

/**
 * One session: its settings, current database and schema, user, and the parameter values of the
 * statement being prepared.
 */
public class Context {

    /**
     * setConfig stores any key as given; it does not check the key against the option lists.
     */
    private final Map<String, String> sessionConfig = new HashMap<>();

    private final String user;

    private final SchemaFactory schemaFactory;

    private final SqlValidateConfig validateConfig;

    private final AuthorityValidator authorityValidator;

    private String currentDatabase;

    private String currentSchema;

    /**
     * Starts empty and is replaced on every prepare; the setter is package-private.
     */
    private Object[] parameters = new Object[0];

    public Context(String database, String user, SchemaFactory schemaFactory, SqlValidateConfig validateConfig, AuthorityValidator authorityValidator) {
        this.currentDatabase = database;
        this.user = user;
        this.schemaFactory = schemaFactory;
        this.validateConfig = validateConfig;
        this.authorityValidator = authorityValidator;
        // Starts the hourly dataset clean-up; only the first call does anything.
        DataSetOutputCleanService.start();
    }

    /**
     * The session value set by SET, else the system setting (which falls back to the option default).
     */
    public String getConfig(String key) {
        String value = sessionConfig.get(key);
        // After SET query.timeout = 30, this returns "30"; with no SET and no system property it
        // returns the default "600".
        return value != null ? value : ServerConfig.getSysConfiguration().get(key);
    }

    public void setConfig(String key, String value) {
        sessionConfig.put(key, value);
    }

    public String getCurrentDatabase() {
        return currentDatabase;
    }

    public void setCurrentDatabase(String currentDatabase) {
        this.currentDatabase = currentDatabase;
    }

    public String getCurrentSchema() {
        return currentSchema;
    }

    public void setCurrentSchema(String currentSchema) {
        this.currentSchema = currentSchema;
    }

    public String getUser() {
        return user;
    }

    public SchemaFactory getSchemaFactory() {
        return schemaFactory;
    }

    public SqlValidateConfig getValidateConfig() {
        return validateConfig;
    }

    public AuthorityValidator getAuthorityValidator() {
        return authorityValidator;
    }

    public Object[] getParameters() {
        return parameters;
    }

    void setParameters(Object[] parameters) {
        this.parameters = parameters;
    }

    /**
     * Each call gives a new FlyPrepare bound to this session.
     */
    public FlyPrepare prepare() {
        return new FlyPrepare(this);
    }
}
