/*
 * Names the clause an expression is checked in, for clause scopes and errors.
 */
package kd.bos.flydb.core.sql.validate;

public enum SqlClause {
    WHERE, GROUP_BY, HAVING, ORDER_BY, SELECT_LIST
}
