package kd.bos.flydb.core.sql.tree;

public enum SqlConditionType {
    NATURAL, ON, USING;

    /**
     * A STRING literal holding name().
     */
    public SqlLiteral symbol(SqlParserPosition position) {
        return SqlLiteral.createSymbol(name(), position);
    }
}
