/*
 * Keeps one process-wide registry from upper-case function name to a shared SqlOperator instance
 * and resolves names against it. The first static block creates the map and the next one fills it;
 * Java runs static initializers in source order, so the map exists before any put. lookup()
 * upper-cases the caller's name before searching, so keys must stay upper case to be found, and
 * unknown names raise a FunctionNotExist error rather than returning null.
 */
package kd.bos.flydb.core.sql.operator;

import java.util.HashMap;
import java.util.Map;

import kd.bos.flydb.common.exception.ErrorCode;
import kd.bos.flydb.common.exception.Exceptions;
import kd.bos.flydb.core.sql.tree.SqlKind;

public class FunctionDefinition {

    /**
     * Filled during class initialization here; each entry holds one operator object reused by
     * every lookup of that name.
     */
    private static final Map<String, SqlOperator> map;

    static {
        map = new HashMap<>();
    }

    static {
        // Logical AND, OR and XOR are registered with the same operator class as the math
        // functions below.
        map.put("AND", new SqlMathFunctionOperator("AND", SqlKind.FUNC_AND));
        map.put("OR", new SqlMathFunctionOperator("OR", SqlKind.FUNC_OR));
        map.put("XOR", new SqlMathFunctionOperator("XOR", SqlKind.FUNC_XOR));


        map.put("ABS", new SqlMathFunctionOperator("ABS", SqlKind.FUNC_ABS));
        map.put("MOD", new SqlMathFunctionOperator("MOD", SqlKind.FUNC_MOD));
        map.put("CBRT", new SqlMathFunctionOperator("CBRT", SqlKind.FUNC_CBRT));
        map.put("CEIL", new SqlMathFunctionOperator("CEIL", SqlKind.FUNC_CEIL));
        map.put("FLOOR", new SqlMathFunctionOperator("FLOOR", SqlKind.FUNC_FLOOR));

        // math operators
        map.put("ACOS", new SqlMathFunctionOperator("ACOS", SqlKind.FUNC_ACOS));
        map.put("ASIN", new SqlMathFunctionOperator("ASIN", SqlKind.FUNC_ASIN));
        map.put("ATAN", new SqlMathFunctionOperator("ATAN", SqlKind.FUNC_ATAN));
        map.put("COS", new SqlMathFunctionOperator("COS", SqlKind.FUNC_COS));
        map.put("COT", new SqlMathFunctionOperator("COT", SqlKind.FUNC_COT));
        map.put("SIN", new SqlMathFunctionOperator("SIN", SqlKind.FUNC_SIN));
        map.put("TAN", new SqlMathFunctionOperator("TAN", SqlKind.FUNC_TAN));


        // aggregations
        map.put("SUM", new SqlAggregateFunctionOperator("SUM", SqlKind.FUNC_SUM));
        map.put("COUNT", new SqlAggregateFunctionOperator("COUNT", SqlKind.FUNC_COUNT));
        map.put("MAX", new SqlAggregateFunctionOperator("MAX", SqlKind.FUNC_MAX));
        map.put("MIN", new SqlAggregateFunctionOperator("MIN", SqlKind.FUNC_MIN));
        map.put("AVG", new SqlAggregateFunctionOperator("AVG", SqlKind.FUNC_AVG));


        // util date functions
        map.put("DATE_ADD", new SqlDateOpFunctionOperator("DATE_ADD", SqlKind.FUNC_DATE_ADD));
        map.put("DATE_SUB", new SqlDateOpFunctionOperator("DATE_SUB", SqlKind.FUNC_DATE_SUB));
        map.put("ADD_WEEKS", new SqlDateOpFunctionOperator("ADD_WEEKS", SqlKind.FUNC_ADD_WEEKS));
        map.put("SUB_WEEKS", new SqlDateOpFunctionOperator("SUB_WEEKS", SqlKind.FUNC_SUB_WEEKS));
        map.put("ADD_MONTHS", new SqlDateOpFunctionOperator("ADD_MONTHS", SqlKind.FUNC_ADD_MONTHS));
        map.put("SUB_MONTHS", new SqlDateOpFunctionOperator("SUB_MONTHS", SqlKind.FUNC_SUB_MONTHS));
        map.put("ADD_YEARS", new SqlDateOpFunctionOperator("ADD_YEARS", SqlKind.FUNC_ADD_YEARS));
        map.put("SUB_YEARS", new SqlDateOpFunctionOperator("SUB_YEARS", SqlKind.FUNC_SUB_YEARS));


        // type conversion functions
        map.put("TO_CHAR", new SqlToCharFunctionOperator("TO_CHAR", SqlKind.FUNC_TO_CHAR));
        map.put("TO_DATE", new SqlToTypeFunctionOperator("TO_DATE", SqlKind.FUNC_TO_DATE));
        map.put("TO_TIME", new SqlToTypeFunctionOperator("TO_TIME", SqlKind.FUNC_TO_TIME));
        map.put("TO_DATETIME", new SqlToTypeFunctionOperator("TO_DATETIME", SqlKind.FUNC_TO_DATETIME));
        map.put("TO_DECIMAL", new SqlToTypeFunctionOperator("TO_DECIMAL", SqlKind.FUNC_TO_DECIMAL));


        // string functions
        map.put("CONCAT", new SqlStringFunctionOperator("CONCAT", SqlKind.FUNC_CONCAT));
        map.put("LENGTH", new SqlStringFunctionOperator("LENGTH", SqlKind.FUNC_LENGTH));
        map.put("LOWER", new SqlStringFunctionOperator("LOWER", SqlKind.FUNC_LOWER));
        map.put("UPPER", new SqlStringFunctionOperator("UPPER", SqlKind.FUNC_UPPER));
        map.put("SUBSTR", new SqlStringFunctionOperator("SUBSTR", SqlKind.FUNC_SUBSTR));


        // cast
        map.put("CAST", new SqlCastOperator());

        // ext
        map.put("VERSION", new SqlExtFunctionOperator("VERSION", SqlKind.FUNC_VERSION));
        map.put("CURRENT_USER", new SqlExtFunctionOperator("CURRENT_USER", SqlKind.FUNC_CURRENT_USER));
        map.put("CURRENT_SCHEMA", new SqlExtFunctionOperator("CURRENT_SCHEMA", SqlKind.FUNC_CURRENT_SCHEMA));

    }

    /**
     * Resolves a function name case-insensitively, e.g. lookup("date_add") becomes "DATE_ADD" and
     * returns the date operator; a null name throws a NullPointerException at the upper-casing
     * step.
     */
    public static SqlOperator lookup(String name) {
        // toUpperCase() follows the default locale's case rules.
        name = name.toUpperCase();
        SqlOperator operator = map.get(name);
        // The error carries the upper-cased name, e.g. "foo" is reported as "FOO".
        if (operator == null) {
            throw Exceptions.of(ErrorCode.FunctionNotExist, name);
        }
        return operator;
    }

    /**
     * Returns the live map itself, so callers see, and can change, the registry that lookup()
     * uses.
     */
    public static Map<String, SqlOperator> getMap() {
        return map;
    }

}
