/*
 * Moves a date value back by N weeks and returns a java.sql.Date, reading N from the right
 * operand's text. Each accepted left representation is reduced to a LocalDate first, which drops
 * any time of day. A null date gives null, and a null week count returns the date untouched.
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
 * <pre>
 * 日期向前偏移N周
 * </pre>
 *
 */
public class SubWeeks extends BaseScalarEvaluation {


    private static final long serialVersionUID = 5333433746657891611L;
    private ScalarEvaluation left;

    private ScalarEvaluation right;

    public SubWeeks(ScalarEvaluation left, ScalarEvaluation right) {
        this.left = left;
        this.right = right;
        // The declared result type is date regardless of the operands.
        this.type = DataTypeFactory.instance.buildDate();
    }


    @Override
    public Object eval(Object[] input) {

        Object leftValue = left.eval(input);
        Object rightValue = right.eval(input);
        checkScalarSubQueryValue(leftValue, rightValue);
        if (leftValue == null) {
            return null;
        } else if (rightValue == null) {
            // The input comes back unchanged, so it keeps its own class, for example Timestamp or
            // LocalDateTime, instead of becoming java.sql.Date.
            return leftValue;
        }

        // The java.sql.Date and Timestamp branches must precede the java.util.Date branch, since
        // both are subclasses and would otherwise be converted through the default zone.
        if (leftValue instanceof java.sql.Date) {
            // Long.parseLong on the text accepts 2 or "2" but rejects 2.0 with
            // NumberFormatException, and a negative count moves forward. Each week is 7 days:
            // 2024-01-10 minus 2 gives 2023-12-27.
            LocalDate date = ((java.sql.Date) leftValue).toLocalDate().minusWeeks(Long.parseLong(rightValue.toString()));
            return Date.valueOf(date);
        } else if (leftValue instanceof Timestamp) {
            LocalDate date = ((Timestamp) leftValue).toLocalDateTime().toLocalDate().minusWeeks(Long.parseLong(rightValue.toString()));
            return Date.valueOf(date);
        } else if (leftValue instanceof java.util.Date) {
            // A plain java.util.Date is interpreted in the JVM default time zone, so the day it
            // maps to depends on the host setting.
            LocalDate date = ((java.util.Date) leftValue).toInstant().atZone(ZoneId.systemDefault()).toLocalDate()
                    .minusWeeks(Long.parseLong(rightValue.toString()));
            return Date.valueOf(date);

        } else if (leftValue instanceof LocalDate) {
            LocalDate date = ((LocalDate) leftValue).minusWeeks(Long.parseLong(rightValue.toString()));
            return Date.valueOf(date);
        } else if (leftValue instanceof LocalDateTime) {
            LocalDate date = ((LocalDateTime) leftValue).toLocalDate().minusWeeks(Long.parseLong(rightValue.toString()));
            return Date.valueOf(date);
        } else {
            // Other left types raise UnsupportedDateType with the value's class and the function
            // name.
            throw Exceptions.of(ErrorCode.UnsupportedDateType, leftValue.getClass(), "SUB_WEEKS");
        }
    }

    @Override
    protected List<ScalarEvaluation> getChild() {
        return Lists.newArrayList(left, right);
    }

}
