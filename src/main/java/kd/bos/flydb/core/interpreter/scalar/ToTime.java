/*
 * Converts text from a child expression into a java.sql.Time by parsing it with the inherited
 * TIME_FORMATTER; null stays null and skips the subquery check.
 */
package kd.bos.flydb.core.interpreter.scalar;

import com.google.common.collect.Lists;

import java.sql.Time;
import java.time.LocalTime;
import java.util.List;

import kd.bos.flydb.common.exception.ErrorCode;
import kd.bos.flydb.common.exception.Exceptions;
import kd.bos.flydb.core.sql.type.DataTypeFactory;

public class ToTime extends BaseScalarEvaluation {
    
    private static final long serialVersionUID = -6692586991117974320L;
    
    private ScalarEvaluation child;

    public ToTime(ScalarEvaluation child) {
        this.child = child;
        type = DataTypeFactory.instance.buildTime();
    }

    @Override
    public Object eval(Object[] inputs) {
        Object time = this.child.eval(inputs);

        if (time == null) return time;
        checkScalarSubQueryValue(time);
        
        // Only character input is parsed; any other value, including an existing time object, is
        // rejected with CastError1 naming its class.
        if (time instanceof CharSequence) {
            try
            {
                return Time.valueOf(LocalTime.parse((CharSequence) time, TIME_FORMATTER));
            }
            catch (Exception e)
            {
                // Parse failures are wrapped as CastError carrying the original text and the
                // target type name.
                throw Exceptions.of(ErrorCode.CastError, time, this.type.getTypeName());
            }
        } else {
            throw Exceptions.of(ErrorCode.CastError1, time.getClass(), type.getTypeName());
        }
    }
    
    @Override
    protected List<ScalarEvaluation> getChild() {
        return Lists.newArrayList(child);
    }
}
