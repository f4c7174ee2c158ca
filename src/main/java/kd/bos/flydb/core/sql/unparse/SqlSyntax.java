package kd.bos.flydb.core.sql.unparse;

/**
 * How an operator call is written.
 */
public enum SqlSyntax {
    FUNCTION,
    BINARY,
    PREFIX,
    POSTFIX,
    SPECIAL
}
