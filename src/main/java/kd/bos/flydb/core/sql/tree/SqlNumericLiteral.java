/*
 * A numeric literal whose data type is chosen from the Java class of its value, and which writes
 * the value back as plain digits.
 */
package kd.bos.flydb.core.sql.tree;

import java.math.BigDecimal;

import kd.bos.flydb.core.sql.type.DataType;
import kd.bos.flydb.core.sql.type.DataTypeFactory;
import kd.bos.flydb.core.sql.unparse.SqlWriter;

/**
 * Numeric literal typed by its value: Integer INT, Long LONG, BigDecimal DECIMAL(precision, scale).
 */
public class SqlNumericLiteral extends SqlLiteral {

    public SqlNumericLiteral(SqlParserPosition position, Number value) {
        super(position, value, typeOf(value));
    }

    /**
     * Any value that is neither Integer nor Long is cast to BigDecimal, so another Number class
     * such as Double throws ClassCastException.
     */
    private static DataType typeOf(Number value) {
        if (value instanceof Integer) {
            return DataTypeFactory.instance.buildInt();
        }
        if (value instanceof Long) {
            return DataTypeFactory.instance.buildLong();
        }
        BigDecimal decimal = (BigDecimal) value;
        // Precision and scale come from the value itself; e.g. 12.50 has precision 4 and scale 2,
        // giving DECIMAL(4, 2).
        return DataTypeFactory.instance.buildDecimal(decimal.precision(), decimal.scale());
    }

    @Override
    public void unParse(SqlWriter writer, int leftPrecedence, int rightPrecedence) {
        Object value = getValue();
        // toPlainString avoids exponent notation, so a BigDecimal 1E+3 is written as 1000.
        writer.literal(value instanceof BigDecimal ? ((BigDecimal) value).toPlainString() : value.toString());
    }
}
