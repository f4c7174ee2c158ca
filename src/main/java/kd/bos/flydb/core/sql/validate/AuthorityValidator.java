package kd.bos.flydb.core.sql.validate;

import java.util.List;
import java.util.Set;

import kd.bos.flydb.manager.metadata.PrivilegeType;

/**
 * Privilege checks supplied by the caller. Each method returns normally when allowed and throws when denied.
 */
public interface AuthorityValidator {

    /**
     * Checks the current schema.
     */
    void validateSchema(Set<PrivilegeType> privileges);

    void validateSchema(String schema, Set<PrivilegeType> privileges);

    void validateSchema(String database, String schema, Set<PrivilegeType> privileges);

    void validateTable(String currentDatabase, String schema, List<String> tables);
}
