/*
 * Evaluates a date-minus-days expression: eval takes a date from the left child and a day count
 * from the right child. It converts the many date and time classes to a LocalDate and returns a
 * java.sql.Date that many days earlier. The constructor fixes the declared type to DATE, whatever
 * the left operand's type. getChild hands back both operands in left-then-right order.
 */
package kd.bos.flydb.core.interpreter.scalar;

import com.google.common.collect.Lists;

import java.sql.Date;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.List;

import kd.bos.flydb.common.exception.ErrorCode;
import kd.bos.flydb.common.exception.Exceptions;
import kd.bos.flydb.core.sql.type.DataTypeFactory;

/**
 * date_sub 函数
 */
public class DateSub extends BaseScalarEvaluation {

    private static final long serialVersionUID = 5333433746657891611L;
    private ScalarEvaluation left;
    private ScalarEvaluation right;

    public DateSub(ScalarEvaluation left, ScalarEvaluation right) {
        this.left = left;
        this.right = right;
        // The declared type is always DATE, even though a null day count hands the left value back
        // unchanged in its own class.
        this.type = DataTypeFactory.instance.buildDate();
    }

    @Override
    public Object eval(Object[] inputs) {
        Object leftValue = left.eval(inputs);
        Object rightValue = right.eval(inputs);

        checkScalarSubQueryValue(leftValue, rightValue);

        if (leftValue == null)
            return null;
        // With no day count the input object comes back as it is, so a Timestamp or LocalDateTime
        // keeps its time of day here but not in the branches below.
        if (rightValue == null)
            return leftValue;

        // java.sql.Date and Timestamp are both subclasses of java.util.Date, so they must be
        // tested before the generic java.util.Date branch or they would take the time-zone
        // conversion path.
        if (leftValue instanceof Date) {
            // The day count is read through toString, so an Integer 3 or the string "3" both give
            // 3. A negative count moves forward: minusDays(-2) adds two days.
            LocalDate date = ((Date) leftValue).toLocalDate().minusDays(Long.parseLong(rightValue.toString()));
            return Date.valueOf(date);
        } else if (leftValue instanceof Timestamp) {
            // The time of day is dropped before subtracting, so the result carries only the
            // calendar day.
            LocalDate date = ((Timestamp) leftValue).toLocalDateTime().toLocalDate().minusDays(Long.parseLong(rightValue.toString()));
            return Date.valueOf(date);
        } else if (leftValue instanceof java.util.Date) {
            // A plain java.util.Date is converted in the JVM's default time zone, so the calendar
            // day, and so the result, depends on that zone.
            LocalDate date = (((java.util.Date) leftValue).toInstant().atZone(ZoneId.systemDefault()).toLocalDate())
                    .minusDays(Long.parseLong(rightValue.toString()));
            return Date.valueOf(date);
        } else if (leftValue instanceof LocalDate) {
            return Date.valueOf(((LocalDate) leftValue).minusDays(Long.parseLong(rightValue.toString())));
        } else if (leftValue instanceof LocalDateTime) {
            LocalDate date = ((LocalDateTime) leftValue).toLocalDate().minusDays(Long.parseLong(rightValue.toString()));
            return Date.valueOf(date);
        } else {
            throw Exceptions.of(ErrorCode.UnsupportedDateType, leftValue.getClass(), "DATE_SUB");
        }
    }

    @Override
    protected List<ScalarEvaluation> getChild() {
        return Lists.newArrayList(left, right);
    }
}
