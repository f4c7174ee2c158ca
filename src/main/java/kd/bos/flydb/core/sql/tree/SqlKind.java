/*
 * Enumerates the kinds of tree nodes, operators and built-in functions, each with the SQL spelling
 * that getName returns, followed by fixed groups of kinds. Callers test whether a kind is in a
 * group with isBelong, and concat joins groups into a larger one.
 */
package kd.bos.flydb.core.sql.tree;

/**
 * Kind of a tree node or operator. getName() is the SQL spelling: an explicit symbol where one is
 * given, else the constant name without the FUNC_ prefix and with '_' read as a space.
 */
public enum SqlKind {
    SELECT,
    IDENTIFIER,
    LITERAL,
    DYNAMIC_PARAM("?"),
    JOIN,
    AS,
    USE,
    SHOW_DATABASES,
    SHOW_SESSIONS,
    SHOW_COLUMNS,
    SHOW_TABLES,
    SHOW_SCHEMAS,
    SHOW_VARIABLES,
    SET_VARIABLE("SET"),
    ORDER_BY,
    NODE_LIST,

    UNION,
    INTERSECT,
    EXPECT("EXCEPT"),

    ASCENDING("ASC"),
    DESCENDING("DESC"),
    CASE,
    /**
     * UNARY and MINUS share the spelling "-", so getName alone cannot tell them apart.
     */
    UNARY("-"),
    PLUS("+"),
    MINUS("-"),
    TIMES("*"),
    DIVIDE("/"),
    MOD("%"),
    AND,
    OR,
    NOT,
    EQUALS("="),
    NOT_EQUALS("<>"),
    LESS_THAN("<"),
    LESS_THAN_OR_EQUALS("<="),
    GREATER_THAN(">"),
    GREATER_THAN_OR_EQUALS(">="),
    IN,
    NOT_IN,
    LIKE,
    NOT_LIKE,
    IS_NULL,
    IS_NOT_NULL,
    UNRESOLVED_FUNCTION,

    FUNC_AND,
    FUNC_OR,
    FUNC_XOR,
    FUNC_ABS,
    FUNC_MOD,
    FUNC_CBRT,
    FUNC_CEIL,
    FUNC_FLOOR,
    FUNC_ACOS,
    FUNC_ASIN,
    FUNC_ATAN,
    FUNC_COS,
    FUNC_COT,
    FUNC_SIN,
    FUNC_TAN,
    FUNC_SUM,
    FUNC_COUNT,
    FUNC_MAX,
    FUNC_MIN,
    FUNC_AVG,
    FUNC_DATE_ADD,
    FUNC_DATE_SUB,
    FUNC_ADD_WEEKS,
    FUNC_SUB_WEEKS,
    FUNC_ADD_MONTHS,
    FUNC_SUB_MONTHS,
    FUNC_ADD_YEARS,
    FUNC_SUB_YEARS,
    FUNC_TO_CHAR,
    FUNC_TO_DATE,
    FUNC_TO_TIME,
    FUNC_TO_DATETIME,
    FUNC_TO_DECIMAL,
    FUNC_CONCAT,
    FUNC_LENGTH,
    FUNC_LOWER,
    FUNC_UPPER,
    FUNC_SUBSTR,
    FUNC_CAST,
    FUNC_VERSION,
    FUNC_CURRENT_USER,
    FUNC_CURRENT_SCHEMA;

    /**
     * Each group is a shared array read through isBelong; the order inside a group does not affect
     * membership.
     */
    public static final SqlKind[] SET_OP = {UNION, INTERSECT, EXPECT};

    public static final SqlKind[] TOP_LEVEL = {SELECT, UNION, INTERSECT, EXPECT, ORDER_BY};

    /**
     * SHOW_VARIABLES is absent from this group and is listed under TOP_LEVEL_NONE_REGISTER
     * instead.
     */
    public static final SqlKind[] SHOW = {SHOW_DATABASES, SHOW_SESSIONS, SHOW_COLUMNS, SHOW_TABLES, SHOW_SCHEMAS};

    public static final SqlKind[] TOP_LEVEL_NONE_REGISTER = {USE, SHOW_VARIABLES, SET_VARIABLE};

    public static final SqlKind[] AGGREGATE_FUNCTIONS = {FUNC_SUM, FUNC_COUNT, FUNC_MAX, FUNC_MIN, FUNC_AVG};

    public static final SqlKind[] COMPARISON_KINDS = {EQUALS, NOT_EQUALS, LESS_THAN, LESS_THAN_OR_EQUALS,
            GREATER_THAN, GREATER_THAN_OR_EQUALS};

    public static final SqlKind[] IN_KINDS = {IN, NOT_IN};

    public static final SqlKind[] LIKE_KINDS = {LIKE, NOT_LIKE};

    public static final SqlKind[] IS_NULL_KINDS = {IS_NULL, IS_NOT_NULL};

    public static final SqlKind[] SORT_ITEM_ENDING = {ASCENDING, DESCENDING};

    private final String sqlName;

    SqlKind() {
        String n = name();
        // For FUNC_ constants only the prefix is cut and the underscores stay, so FUNC_DATE_ADD
        // gives DATE_ADD. Every other constant has each '_' turned into a space, so SHOW_DATABASES
        // gives SHOW DATABASES and IS_NOT_NULL gives IS NOT NULL.
        this.sqlName = n.startsWith("FUNC_") ? n.substring(5) : n.replace('_', ' ');
    }

    SqlKind(String sqlName) {
        // An explicit symbol replaces the derived name entirely, e.g. EQUALS reports "=" and
        // ASCENDING reports "ASC".
        this.sqlName = sqlName;
    }

    public String getName() {
        return sqlName;
    }

    /**
     * A null array contains nothing.
     */
    public boolean isBelong(SqlKind[] kinds) {
        if (kinds == null) {
            return false;
        }
        // Identity comparison is enough because enum constants are singletons; duplicates in the
        // array make no difference.
        for (SqlKind kind : kinds) {
            if (kind == this) {
                return true;
            }
        }
        return false;
    }

    /**
     * Copies a, then b, then more into one new array in that order and keeps duplicates. a and b
     * must be non-null and more may be empty; e.g. concat(SET_OP, IN_KINDS) has 3 + 2 = 5 entries.
     */
    public static SqlKind[] concat(SqlKind[] a, SqlKind[] b, SqlKind... more) {
        SqlKind[] result = new SqlKind[a.length + b.length + more.length];
        System.arraycopy(a, 0, result, 0, a.length);
        System.arraycopy(b, 0, result, a.length, b.length);
        System.arraycopy(more, 0, result, a.length + b.length, more.length);
        return result;
    }
}
