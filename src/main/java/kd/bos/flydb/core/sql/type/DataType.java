/*
 * Describes a SQL value type, scalar or struct, and converts Java values to the representation
 * used for each type name. convertValue passes null through as null. Each supported type name has
 * a branch that returns the value, builds the matching Java object or throws a cast error, and
 * type names without a branch return the value untouched. Exceptions raised inside, including
 * parse failures, reach the caller as a CastError naming the value and the target type name.
 */
package kd.bos.flydb.core.sql.type;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;
import java.util.List;

import kd.bos.flydb.common.exception.ErrorCode;
import kd.bos.flydb.common.exception.Exceptions;
import kd.bos.flydb.core.interpreter.scalar.BaseScalarEvaluation;

public interface DataType extends Serializable {

    String id();

    SqlTypeCategory getCategory();

    SqlTypeName getTypeName();

    int precision();

    int scale();

    boolean isStruct();

    List<DataTypeField> getFieldList();

    List<String> getFieldNameList();

    int getFieldCount();

    DataTypeField getField(String name);

    DataTypeField getField(int ordinal);

    static Object convertValue(DataType type, Object value) {
        try {
            if (value == null) {
                return null;
            }
            SqlTypeName typeName = type.getTypeName();
            switch (typeName) {
                case DECIMAL: {
                    if (value instanceof BigDecimal) {
                        return value;
                    } else if (value instanceof Long) {
                        return BigDecimal.valueOf((Long) value);
                    } else if (value instanceof Integer) {
                        return BigDecimal.valueOf((Integer) value);
                    } else if (value instanceof Double) {
                        // BigDecimal.valueOf(Double) goes through the double's shortest decimal
                        // text, so 0.1 becomes 0.1 rather than its full binary expansion.
                        return BigDecimal.valueOf((Double) value);
                    }
                    // Other inputs are parsed as text, for example "12.50" gives 12.50 with scale
                    // 2, while "abc" fails and becomes a CastError.
                    return new BigDecimal(String.valueOf(value));
                }
                case LONG: {
                    if (value instanceof Long) {
                        return value;
                    } else if (value instanceof Number) {
                        // Other numbers are narrowed with longValue, so 3.9 becomes 3.
                        return ((Number) value).longValue();
                    }
                    // Text must be a whole number; "4.2" fails and is reported as a CastError.
                    return Long.valueOf(String.valueOf(value));
                }
                case INT: {
                    if (value instanceof Integer) {
                        return value;
                    } else if (value instanceof Number) {
                        return ((Number) value).intValue();
                    }
                    return Integer.valueOf(String.valueOf(value));
                }
                case STRING: {
                    if (value instanceof Timestamp) {
                        // Timestamps are rendered in the JVM's default time zone, so the same
                        // instant can give different text on hosts with different zone settings.
                        LocalDateTime localDateTime = LocalDateTime.ofInstant(((Timestamp) value).toInstant(), ZoneId.systemDefault());
                        return BaseScalarEvaluation.DATETIME_FORMATTER.format(localDateTime);
                    }
                    if (value instanceof BigDecimal) {
                        // toPlainString avoids exponent form, for example 1E+3 gives "1000".
                        return ((BigDecimal) value).toPlainString();
                    }
                    return String.valueOf(value);
                }
                case DATE: {
                    if (value instanceof Date) {
                        return value;
                    } else if (value instanceof Timestamp) {
                        return Date.valueOf(((Timestamp) value).toLocalDateTime().toLocalDate());
                    } else if (value instanceof Time) {
                        throw Exceptions.of(ErrorCode.CastError,value,"DATE");
                    } else if (value instanceof java.util.Date) {
                        return Date.valueOf(((java.util.Date) value).toInstant().atZone(ZoneId.systemDefault()).toLocalDate());
                    } else if (value instanceof String) {
                        try {
                            // A date-only string is tried first; on a parse failure the string is
                            // read as a date-time and its time part is dropped, and if that also
                            // fails the outer handler reports a CastError.
                            return Date.valueOf(LocalDate.parse((String) value, BaseScalarEvaluation.DATE_FORMATTER));
                        } catch (DateTimeParseException e) {
                            return Date.valueOf(LocalDateTime.parse((String) value, BaseScalarEvaluation.DATETIME_FORMATTER).toLocalDate());
                        }
                    }
                    throw Exceptions.of(ErrorCode.CastError,value,"DATE");
                }
                case TIME: {
                    if (value instanceof Time) {
                        return value;
                    } else if (value instanceof String) {
                        return Time.valueOf(LocalTime.parse((String) value, BaseScalarEvaluation.TIME_FORMATTER));
                    }
                    throw Exceptions.of(ErrorCode.CastError,value,"TIME");
                }
                case DATETIME: {
                    if (value instanceof Timestamp) {
                        return value;
                    } else if (value instanceof String) {
                        return Timestamp.valueOf(LocalDateTime.parse((String) value, BaseScalarEvaluation.DATETIME_FORMATTER));
                    }
                    throw Exceptions.of(ErrorCode.CastError,value,"DATETIME");
                }
                case BOOLEAN: {
                    if (value instanceof Boolean) {
                        return value;
                    } else if (value instanceof String) {
                        // Case-insensitive true or exactly "1" give true; any other text, such as
                        // "yes", gives false rather than an error.
                        return Boolean.parseBoolean((String) value) || "1".equals(value);
                    } else if (value instanceof Number) {
                        // Numbers are false only when their text is exactly "0", so 0 gives false
                        // and 5 gives true.
                        return !"0".equals(value.toString());
                    }
                    throw Exceptions.of(ErrorCode.CastError, value, "BOOLEAN");
                }
            }
        } catch (Exception e) {
            // Rewraps every Exception, including the CastErrors thrown above, so the error the
            // caller sees names the type name rather than the literal target text.
            throw Exceptions.of(ErrorCode.CastError, value, type.getTypeName());
        }
        // Reached only for type names with no case above, which leave the value unchanged.
        return value;
    }

}
