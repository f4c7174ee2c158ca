/*
 * Concrete type names, each fixed to one category; e.g. INT, LONG and DECIMAL all map to NUMBER,
 * and DATE, TIME and DATETIME all map to DATE.
 */
package kd.bos.flydb.core.sql.type;

public enum SqlTypeName {
    STRING(SqlTypeCategory.STRING),
    INT(SqlTypeCategory.NUMBER),
    LONG(SqlTypeCategory.NUMBER),
    DECIMAL(SqlTypeCategory.NUMBER),
    DATETIME(SqlTypeCategory.DATE),
    DATE(SqlTypeCategory.DATE),
    TIME(SqlTypeCategory.DATE),
    BOOLEAN(SqlTypeCategory.BOOLEAN),
    NULL(SqlTypeCategory.NULL),
    UNKNOWN(SqlTypeCategory.UNKNOWN),
    STRUCT(SqlTypeCategory.STRUCT);

    private final SqlTypeCategory category;

    SqlTypeName(SqlTypeCategory category) {
        this.category = category;
    }

    public SqlTypeCategory getCategory() {
        return category;
    }
}
