/*
 * Names the two CASE forms; symbol() wraps the constant's name in a literal at the given position.
 */
package kd.bos.flydb.core.sql.tree;

public enum SqlCaseWhenType {
    SimpleCase, SearchedCase;

    /**
     * A STRING literal holding name().
     */
    public SqlLiteral symbol(SqlParserPosition position) {
        return SqlLiteral.createSymbol(name(), position);
    }
}
