package kd.bos.flydb.core.interpreter.scalar;

import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;

import kd.bos.flydb.core.sql.type.DataType;
import kd.bos.flydb.core.sql.type.SqlTypeName;

public class Literal extends BaseScalarEvaluation {

    private final Object value;

    /**
     * The tree keeps date and time literals as java.time values and boolean literals as their text; rows carry
     * java.sql values and Booleans, so the value is turned into the row form here.
     */
    public Literal(Object value, DataType type) {
        if (value instanceof LocalDate) {
            value = Date.valueOf((LocalDate) value);
        } else if (value instanceof LocalDateTime) {
            value = Timestamp.valueOf((LocalDateTime) value);
        } else if (value instanceof LocalTime) {
            value = Time.valueOf((LocalTime) value);
        } else if (value instanceof String && type != null && type.getTypeName() == SqlTypeName.BOOLEAN) {
            value = Boolean.valueOf((String) value);
        }
        this.value = value;
        this.type = type;
    }

    @Override
    public Object eval(Object[] inputs) {
        return value;
    }
}
