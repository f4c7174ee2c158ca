package kd.bos.flydb.core.sql.unparse;

import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAccessor;

import kd.bos.flydb.core.interpreter.scalar.BaseScalarEvaluation;
import kd.bos.flydb.core.sql.tree.SqlLiteral;
import kd.bos.flydb.core.sql.type.SqlTypeName;

/**
 * Spelling of literals and names in the SQL text of this engine's grammar.
 */
public class SqlDialect {

    public static final SqlDialect DEFAULT = new SqlDialect();

    /**
     * In single quotes. The value is written as it is: the parser keeps the '' escapes of the
     * source text in the value, so doubling quotes again would change the value on each reparse.
     */
    public String quoteStringLiteral(String value) {
        return "'" + value + "'";
    }

    /**
     * In back quotes, so any name parses back as one part; "*" stays as is.
     */
    public String quoteIdentifier(String name) {
        return "*".equals(name) ? name : "`" + name + "`";
    }

    /**
     * Written as a type constructor, e.g. DATE '2020-01-31', TIME '10:00:00', DATETIME
     * '2020-01-31 10:00:00'.
     */
    public void unParseDateTimeLiteral(SqlWriter writer, SqlLiteral literal, int leftPrecedence, int rightPrecedence) {
        SqlTypeName typeName = literal.getDataType().getTypeName();
        DateTimeFormatter formatter = typeName == SqlTypeName.DATE ? BaseScalarEvaluation.DATE_FORMATTER
                : typeName == SqlTypeName.TIME ? BaseScalarEvaluation.TIME_FORMATTER
                : BaseScalarEvaluation.DATETIME_FORMATTER;
        Object value = literal.getValue();
        String text = value instanceof TemporalAccessor ? formatter.format((TemporalAccessor) value) : String.valueOf(value);
        writer.keyword(typeName.name());
        writer.literal(quoteStringLiteral(text));
    }
}
