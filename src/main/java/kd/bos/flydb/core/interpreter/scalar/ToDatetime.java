/*
 * Converts text from a child expression into a java.sql.Timestamp by parsing it with the inherited
 * DATETIME_FORMATTER, following the same steps as the date conversion but for date and time
 * together.
 */
package kd.bos.flydb.core.interpreter.scalar;

import com.google.common.collect.Lists;

import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.List;

import kd.bos.flydb.common.exception.ErrorCode;
import kd.bos.flydb.common.exception.Exceptions;
import kd.bos.flydb.core.sql.type.DataTypeFactory;

public class ToDatetime extends BaseScalarEvaluation {
    
    private static final long serialVersionUID = 1209392511449406925L;
    
    private ScalarEvaluation child;

    public ToDatetime(ScalarEvaluation child) {
        this.child = child;
        type = DataTypeFactory.instance.buildDatetime();
    }

    @Override
    public Object eval(Object[] inputs) {
        Object dateTime = this.child.eval(inputs);
        // Null returns before the scalar subquery check runs, so that check only sees non-null
        // values here.
        if (dateTime == null) return null;
        checkScalarSubQueryValue(dateTime);
        
        if (dateTime instanceof CharSequence) {
            try {
                return Timestamp.valueOf(LocalDateTime.parse((CharSequence) dateTime, DATETIME_FORMATTER));
            } catch (Exception e) {
                // Any parse failure, including text that does not match the formatter, is rethrown
                // as CastError with the text and target type name.
                throw Exceptions.of(ErrorCode.CastError, dateTime, this.type.getTypeName());
            }
            
        } else {
            throw Exceptions.of(ErrorCode.CastError1, dateTime.getClass(), type.getTypeName());
        }
    }
    

    @Override
    protected List<ScalarEvaluation> getChild() {
        return Lists.newArrayList(child);
    }

}
