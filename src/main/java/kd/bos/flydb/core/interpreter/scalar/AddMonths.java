/*
 * Shifts a date-like left value by a number of months taken from the right child. The result is a
 * java.sql.Date, and any time of day is dropped. The month count is parsed from the right value's
 * text form.
 */
package kd.bos.flydb.core.interpreter.scalar;

import com.google.common.collect.Lists;

import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.List;

import kd.bos.flydb.common.exception.ErrorCode;
import kd.bos.flydb.common.exception.Exceptions;
import kd.bos.flydb.core.sql.type.DataTypeFactory;

public class AddMonths extends BaseScalarEvaluation {

    private static final long serialVersionUID = -7768685836242864786L;
    private ScalarEvaluation left;
    private ScalarEvaluation right;

    public AddMonths(ScalarEvaluation left, ScalarEvaluation right) {
        this.left = left;
        this.right = right;
        this.type = DataTypeFactory.instance.buildDate();
    }

    @Override
    public Object eval(Object[] inputs) {
        Object leftValue = left.eval(inputs);
        Object rightValue = right.eval(inputs);
        // The subquery check runs before the null tests, so it sees null operands too.
        this.checkScalarSubQueryValue(leftValue,rightValue);
        if (leftValue == null) {
            return null;
        }
        // A null month count returns the left value unchanged, in its original class rather than
        // as a java.sql.Date.
        if (rightValue == null) {
            return leftValue;
        }
        if (leftValue instanceof java.sql.Date) {
            // The count must be whole-number text, so 1.5 throws NumberFormatException. plusMonths
            // clamps to the month's end: 2024-01-31 plus 1 gives 2024-02-29.
            LocalDate date = ((java.sql.Date) leftValue).toLocalDate().plusMonths(Long.parseLong(rightValue.toString()));
            return java.sql.Date.valueOf(date);
        }
        // Timestamp extends java.util.Date, so it must be tested before the generic java.util.Date
        // branch. Its time of day is discarded.
        if (leftValue instanceof java.sql.Timestamp) {
            LocalDate date = ((Timestamp) leftValue).toLocalDateTime().toLocalDate().plusMonths(Long.parseLong(rightValue.toString()));
            return java.sql.Date.valueOf(date);
        }
        if (leftValue instanceof java.util.Date) {
            // A plain java.util.Date is read in the JVM default time zone, so the resulting day
            // depends on that setting.
            LocalDate date = ((java.util.Date) leftValue).toInstant().atZone(ZoneId.systemDefault()).toLocalDate().plusMonths(Long.parseLong(rightValue.toString()));
            return java.sql.Date.valueOf(date);
        }
        if (leftValue instanceof java.time.LocalDate) {
            return java.sql.Date.valueOf(((java.time.LocalDate) leftValue).plusMonths(Long.parseLong(rightValue.toString())));
        }
        if (leftValue instanceof java.time.LocalDateTime) {
            LocalDate date = ((java.time.LocalDateTime) leftValue).toLocalDate().plusMonths(Long.parseLong(rightValue.toString()));
            return java.sql.Date.valueOf(date);
        }
        // Any other left class, such as String, is rejected with UnsupportedDateType.
        throw Exceptions.of(ErrorCode.UnsupportedDateType, leftValue.getClass(), "ADD_MONTHS");
    }

    @Override
    protected List<ScalarEvaluation> getChild() {
        return Lists.newArrayList(left, right);
    }
}
