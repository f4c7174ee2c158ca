/*
 * Shared helpers for the scalar evaluators: a guard that rejects collection values from scalar
 * subqueries, conversion of numbers to and from BigDecimal by declared data type, a null-tolerant
 * equality test, and ordering functions for numbers, booleans and date, time and timestamp values.
 * The date comparators convert each side on its own to one java.time type before comparing. Every
 * date and number ordering function first sends nulls through compareNull, which sorts null before
 * any value. Unsupported classes raise an error carrying an ErrorCode.
 */
package kd.bos.flydb.core.interpreter.scalar;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.Collection;

import kd.bos.flydb.common.exception.ErrorCode;
import kd.bos.flydb.common.exception.Exceptions;
import kd.bos.flydb.core.sql.type.DataType;
import kd.bos.flydb.core.sql.type.SqlTypeName;

public class EvaluationUtil {

    /**
     * scalar 子查询结果只能为一行
     */
    public static void checkScalarSubQueryValue(Object... value) {
        // A null varargs array is ignored. Null elements pass because they are not Collections,
        // while any Collection, even an empty one, throws.
        if (value == null)
            return;
        for (Object v : value)
            if (v instanceof Collection)
                throw Exceptions.of(ErrorCode.ScalarSubQueryRequireOneRowValue);
    }

    /**
     * 将数值转为BigDecimal
     */
    public static BigDecimal toBigDecimal(DataType dataType, Object value) {
        // The cast follows the declared type, not the runtime class: an INT value must be an
        // Integer, and every type other than INT or LONG is cast straight to BigDecimal.
        if (dataType.getTypeName() == SqlTypeName.INT)
            return new BigDecimal((Integer) value);
        if (dataType.getTypeName() == SqlTypeName.LONG)
            return new BigDecimal((Long) value);
        return (BigDecimal) value;
    }

    /**
     * Narrows a BigDecimal back to the declared type. intValue and longValue drop any fraction, so
     * 3.9 becomes 3 for INT.
     */
    public static Object convertResult(DataType dataType, BigDecimal result) {
        if (dataType.getTypeName() == SqlTypeName.INT)
            return result.intValue();
        if (dataType.getTypeName() == SqlTypeName.LONG)
            return result.longValue();
        return result;
    }

    public static boolean equal(Object a, Object b) {
        // Here null equals only null, unlike SQL comparison.
        if (a == null)
            return b == null;
        if (b == null)
            return false;
        // Numbers go through compareNumber, so mixed classes compare by value, and BigDecimal 1.0
        // equals 1.00 even though BigDecimal.equals would say they differ.
        if (a instanceof Number && b instanceof Number)
            return compareNumber((Number) a, (Number) b) == 0;
        // Other Comparable pairs, such as two strings, are equal when compareTo returns 0.
        if ((a instanceof Comparable) && (b instanceof Comparable))
            return ((Comparable) a).compareTo(b) == 0;
        return a.equals(b);
    }

    /**
     * The SQL type name, not the runtime class, picks the comparator; any other name throws.
     */
    public static int compareByDateType(Object d1, Object d2, SqlTypeName typeName) {
        if (typeName == SqlTypeName.DATE) {
            return compareDate(d1, d2);
        } else if (typeName == SqlTypeName.TIME) {
            return compareTime(d1, d2);
        } else if (typeName == SqlTypeName.DATETIME) {
            return compareTimestamp(d1, d2);
        } else {
            throw Exceptions.of(ErrorCode.UnexpectedComparisonDateValue, d1.getClass(), d2.getClass());
        }
    }

    /**
     * 比较两个日期，先统一转为LocalDate再比较
     */
    public static int compareDate(Object d1, Object d2) {
        if (compareWithNull(d1, d2))
            return compareNull(d1, d2);

        LocalDate left, right;
        // java.sql.Date and Timestamp are checked first. The later java.util.Date test matches
        // only that exact class, so other subclasses such as java.sql.Time fall through to the
        // error.
        if (d1 instanceof Date) {
            left = ((Date) d1).toLocalDate();
        } else if (d1 instanceof Timestamp) {
            // The time of day is discarded, so a timestamp and a date on the same day compare as
            // 0.
            left = ((Timestamp) d1).toLocalDateTime().toLocalDate();
        } else if (d1.getClass().equals(java.util.Date.class)) {
            // The conversion uses the JVM default time zone, so the calendar day can differ
            // between zones.
            left = ((java.util.Date) d1).toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
        } else if (d1 instanceof LocalDate) {
            left = (LocalDate) d1;
        } else if (d1 instanceof LocalDateTime) {
            left = ((LocalDateTime) d1).toLocalDate();
        } else {
            throw Exceptions.of(ErrorCode.UnexpectedComparisonDateValue, d1.getClass(), d2.getClass());
        }

        // The right side is converted on its own, so a LocalDate can be compared with a Timestamp.
        if (d2 instanceof Date) {
            right = ((Date) d2).toLocalDate();
        } else if (d2 instanceof Timestamp) {
            right = ((Timestamp) d2).toLocalDateTime().toLocalDate();
        } else if (d2.getClass().equals(java.util.Date.class)) {
            right = ((java.util.Date) d2).toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
        } else if (d2 instanceof LocalDate) {
            right = (LocalDate) d2;
        } else if (d2 instanceof LocalDateTime) {
            right = ((LocalDateTime) d2).toLocalDate();
        } else {
            throw Exceptions.of(ErrorCode.UnexpectedComparisonDateValue, d1.getClass(), d2.getClass());
        }

        return left.compareTo(right);
    }

    public static int compareTime(Object left, Object right) {
        if (compareWithNull(left, right))
            return compareNull(left, right);

        LocalTime l, r;

        // Only java.sql.Time, an exact java.util.Date and LocalTime are accepted. For a
        // java.util.Date the date part is ignored and only its local time of day is kept.
        if (left instanceof Time) {
            l = ((Time) left).toLocalTime();
        } else if (left.getClass().equals(java.util.Date.class)) {
            l = ((java.util.Date) left).toInstant().atZone(ZoneId.systemDefault()).toLocalTime();
        } else if (left instanceof LocalTime) {
            l = (LocalTime) left;
        } else {
            throw Exceptions.of(ErrorCode.UnexpectedComparisonDateValue, left.getClass(), right.getClass());
        }

        if (right instanceof Time) {
            r = ((Time) right).toLocalTime();
        } else if (right.getClass().equals(java.util.Date.class)) {
            r = ((java.util.Date) right).toInstant().atZone(ZoneId.systemDefault()).toLocalTime();
        } else if (right instanceof LocalTime) {
            r = (LocalTime) right;
        } else {
            throw Exceptions.of(ErrorCode.UnexpectedComparisonDateValue, left.getClass(), right.getClass());
        }
        return l.compareTo(r);
    }

    public static int compareTimestamp(Object left, Object right) {
        if (compareWithNull(left, right))
            return compareNull(left, right);

        LocalDateTime l, r;
        // Date-only values become midnight of their day, so a DATE equals a DATETIME at 00:00:00
        // and is less than one at 00:00:01.
        if (left instanceof Timestamp) {
            l = ((Timestamp) left).toLocalDateTime();
        } else if (left.getClass().equals(java.util.Date.class)) {
            l = ((java.util.Date) left).toInstant().atZone(ZoneId.systemDefault()).toLocalDateTime();
        } else if (left instanceof LocalDateTime) {
            l = (LocalDateTime) left;
        } else if (left instanceof Date) {
            l = ((Date) left).toLocalDate().atStartOfDay();
        } else if (left instanceof LocalDate) {
            l = ((LocalDate) left).atStartOfDay();
        } else {
            throw Exceptions.of(ErrorCode.UnexpectedComparisonDateValue, left.getClass(), right.getClass());
        }

        if (right instanceof Timestamp) {
            r = ((Timestamp) right).toLocalDateTime();

        } else if (right.getClass().equals(java.util.Date.class)) {
            r = ((java.util.Date) right).toInstant().atZone(ZoneId.systemDefault()).toLocalDateTime();
        } else if (right instanceof LocalDateTime) {
            r = (LocalDateTime) right;
        } else if (right instanceof Date) {
            r = ((Date) right).toLocalDate().atStartOfDay();
        } else if (right instanceof LocalDate) {
            r = ((LocalDate) right).atStartOfDay();
        } else {
            throw Exceptions.of(ErrorCode.UnexpectedComparisonDateValue, left.getClass(), right.getClass());
        }
        return l.compareTo(r);
    }

    public static int compareBoolean(Boolean b1, Boolean b2) {
        // False sorts before true: (false, true) gives -1 and (true, false) gives 1. Both
        // arguments must be non-null, because they are unboxed.
        return b1 ? (b2 ? 0 : 1) : (b2 ? -1 : 0);
    }

    public static int compareNull(Object left, Object right) {
        // Nulls sort first: (null, 5) gives -1, (5, null) gives 1 and (null, null) gives 0.
        if (left == null && right == null) {
            return 0;
        } else if (left == null) {
            return -1;
        } else {
            return 1;
        }
    }

    /**
     * True when at least one side is null, which tells callers to use compareNull instead of a
     * class-specific comparison.
     */
    public static boolean compareWithNull(Object left, Object right) {
        return left == null || right == null;
    }

    /**
     * 比较两个数字的大小。
     */
    public static int compareNumber(Number n1, Number n2) {
        if (compareWithNull(n1, n2))
            return compareNull(n1, n2);

        // Same-class pairs use their natural ordering directly; mixed classes need the promotion
        // in compareNumber0.
        if (n1.getClass() == n2.getClass()) {
            return ((Comparable) n1).compareTo(n2);
        }
        return compareNumber0(n1, n2);
    }

    private static int compareNumber0(Number n1, Number n2) {
        // The checks run from widest to narrowest: BigDecimal, then Double or Float, then Long,
        // Integer, Short and Byte. So Integer 3 against Long 3 uses Long.compare and gives 0.
        if (n1 instanceof BigDecimal || n2 instanceof BigDecimal) {
            return toBigDecimal(n1).compareTo(toBigDecimal(n2));
        }
        // if double or float:
        if (n1 instanceof Double || n2 instanceof Double || n1 instanceof Float || n2 instanceof Float) {
            // use BigDecimal:
            return toBigDecimal(n1).compareTo(toBigDecimal(n2));
        }
        // if long:
        if (n1 instanceof Long || n2 instanceof Long) {
            return Long.compare(n1.longValue(), n2.longValue());
        }
        // if int:
        if (n1 instanceof Integer || n2 instanceof Integer) {
            return Integer.compare(n1.intValue(), n2.intValue());
        }
        // if short:
        if (n1 instanceof Short || n2 instanceof Short) {
            return Short.compare(n1.shortValue(), n2.shortValue());
        }
        // if byte:
        if (n1 instanceof Byte || n2 instanceof Byte) {
            return Byte.compare(n1.byteValue(), n2.byteValue());
        }
        // This is reached only when neither side is one of the listed classes.
        throw Exceptions.of(ErrorCode.UnexpectedComparisonNumberValue,n1.getClass(),n2.getClass());
    }

    /**
     * Double goes through BigDecimal.valueOf, which uses its decimal string, so 0.1 becomes
     * exactly 0.1. Float and the other types are parsed from String.valueOf, so 0.1f also becomes
     * 0.1.
     */
    public static final BigDecimal toBigDecimal(Number n) {
        if (n instanceof BigDecimal)
            return (BigDecimal) n;
        if (n instanceof Long)
            return BigDecimal.valueOf(n.longValue());
        if (n instanceof Integer)
            return BigDecimal.valueOf(n.intValue());
        if (n instanceof Double)
            return BigDecimal.valueOf(n.doubleValue());
        return new BigDecimal(String.valueOf(n));
    }

}
