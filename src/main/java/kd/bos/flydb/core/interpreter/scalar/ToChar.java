/*
 * Formats a date or datetime value as text, using a pattern produced by a second child expression.
 * Both children are evaluated and checked before any null handling. A null value yields null, and
 * a null pattern yields the value's plain string form. Each supported value type is turned into a
 * java.time object and formatted with a DateTimeFormatter built from the pattern on every call.
 */
package kd.bos.flydb.core.interpreter.scalar;

import com.google.common.collect.Lists;

import java.sql.Date;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAccessor;
import java.util.List;

import kd.bos.flydb.common.exception.ErrorCode;
import kd.bos.flydb.common.exception.Exceptions;
import kd.bos.flydb.core.sql.type.DataTypeFactory;

public class ToChar extends BaseScalarEvaluation {
    
    private static final long serialVersionUID = 4185152601788385017L;
    
    private ScalarEvaluation left;

    private ScalarEvaluation right;

    public ToChar(ScalarEvaluation left, ScalarEvaluation right) {
        this.left = left;
        this.right = right;
        type = DataTypeFactory.instance.buildString();
    }

    @Override
    public Object eval(Object[] inputs) {
        Object value = this.left.eval(inputs);
        Object format = this.right.eval(inputs);
        
        checkScalarSubQueryValue(value, format);
        
        if (value == null) return null;
        if (format == null) return String.valueOf(value);
        
        TemporalAccessor result = null;
        DateTimeFormatter formatter = null;
        
        if (value instanceof java.sql.Date) {
            Date date = (Date) value;
            result = date.toLocalDate();
            formatter = DateTimeFormatter.ofPattern(format.toString());
        } else if (value instanceof Timestamp) {
            Timestamp datetime = (Timestamp) value;
            result = datetime.toLocalDateTime();
            formatter = DateTimeFormatter.ofPattern(format.toString());
        } else if (java.util.Date.class.equals(value.getClass())) {
            // The value is converted to a LocalDate in the system default zone, so the time of day
            // is dropped and a pattern with hour or minute fields fails when formatting.
            result = ((java.util.Date) value).toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
            formatter = DateTimeFormatter.ofPattern(format.toString());
        } else if (value instanceof LocalDate) {
            result = (LocalDate) value;
            formatter = DateTimeFormatter.ofPattern(format.toString());
        } else if (value instanceof LocalDateTime) {
            result = (LocalDateTime) value;
            formatter = DateTimeFormatter.ofPattern(format.toString());
        } else {
            throw Exceptions.of(ErrorCode.UnsupportedDateType, value.getClass(), "TO_CHAR");
        }
        
        return formatter.format(result);
    }
    
    @Override
    protected List<ScalarEvaluation> getChild() {
        return Lists.newArrayList(left, right);
    }
}
