/*
 * Stateless helper that turns the flag and quoted text of a date, time or datetime literal into a
 * Pair of the matching DataTypeFactory type and the parsed java.time value. Parsing uses the
 * formatters held by BaseScalarEvaluation. Failures come out as ErrorCode exceptions, not as
 * java.time ones.
 */
package kd.bos.flydb.core.sql.util;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeParseException;
import java.time.temporal.Temporal;
import java.util.Locale;

import kd.bos.flydb.common.exception.ErrorCode;
import kd.bos.flydb.common.exception.Exceptions;
import kd.bos.flydb.core.interpreter.scalar.BaseScalarEvaluation;
import kd.bos.flydb.core.sql.type.DataType;
import kd.bos.flydb.core.sql.type.DataTypeFactory;

public final class KSqlTimeLiteralHandler {

    private KSqlTimeLiteralHandler() {
    }

    /**
     * Reads a date/time literal from raw token texts: flag DATE or D, TIME or T, DATETIME, TIMESTAMP
     * or TS (any case); the text keeps its quotes. Unknown flags raise SyntaxError, unparsable text
     * CastError.
     */
    public static Pair<DataType, Temporal> pair(String flag, String quotedText) {
        String text = quotedText;
        // Only the opening character is checked for a quote; when it matches, the last character
        // is dropped too, whatever it is. Unquoted or one-character text is parsed as given.
        if (text.length() >= 2 && (text.charAt(0) == '\'' || text.charAt(0) == '"')) {
            text = text.substring(1, text.length() - 1);
        }
        // Locale.ENGLISH keeps the match independent of the default locale; Turkish upper-casing
        // of "time", for example, would not give TIME.
        String type = flag.toUpperCase(Locale.ENGLISH);
        DataTypeFactory factory = DataTypeFactory.instance;
        try {
            switch (type) {
                case "D":
                case "DATE":
                    return new Pair<>(factory.buildDate(), LocalDate.parse(text, BaseScalarEvaluation.DATE_FORMATTER));
                case "T":
                case "TIME":
                    return new Pair<>(factory.buildTime(), LocalTime.parse(text, BaseScalarEvaluation.TIME_FORMATTER));
                case "TS":
                case "TIMESTAMP":
                case "DATETIME":
                    return new Pair<>(factory.buildDatetime(),
                            LocalDateTime.parse(text, BaseScalarEvaluation.DATETIME_FORMATTER));
                default:
                    throw Exceptions.of(ErrorCode.SyntaxError, flag + " " + quotedText);
            }
        } catch (DateTimeParseException e) {
            throw Exceptions.of(ErrorCode.CastError, text, type);
        }
    }
}
