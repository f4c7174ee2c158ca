package kd.bos.flydb.core.sql.validate;

/**
 * Handed to the validator by the caller; it has no members yet.
 */
public interface SecurityRuleFinder {
}
