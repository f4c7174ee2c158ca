/*
 * Broad categories that type names map to, with a COMPARISON group and a membership test over any
 * group of categories.
 */
package kd.bos.flydb.core.sql.type;

public enum SqlTypeCategory {
    NUMBER, STRING, DATE, BOOLEAN, STRUCT, NULL, UNKNOWN;

    /**
     * Categories that the runtime comparisons handle.
     */
    public static final SqlTypeCategory[] COMPARISON = {NUMBER, STRING, DATE, BOOLEAN};

    /**
     * A linear identity scan; a null group throws NullPointerException, unlike SqlKind.isBelong,
     * which returns false.
     */
    public boolean isBelongTo(SqlTypeCategory[] group) {
        for (SqlTypeCategory category : group) {
            if (category == this) {
                return true;
            }
        }
        return false;
    }
}
