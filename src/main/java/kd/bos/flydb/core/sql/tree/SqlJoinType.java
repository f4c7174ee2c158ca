/*
 * Lists the join types; symbol() wraps a type's constant name in a symbol literal at the given
 * position.
 */
package kd.bos.flydb.core.sql.tree;

public enum SqlJoinType {
    INNER, LEFT, RIGHT, FULL, CROSS;

    /**
     * A STRING literal holding name().
     */
    public SqlLiteral symbol(SqlParserPosition position) {
        return SqlLiteral.createSymbol(name(), position);
    }
}
