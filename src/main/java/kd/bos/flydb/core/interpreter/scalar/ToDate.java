/*
 * Converts text from a child expression into a java.sql.Date by parsing it with the inherited
 * DATE_FORMATTER; null stays null.
 */
package kd.bos.flydb.core.interpreter.scalar;

import com.google.common.collect.Lists;

import java.sql.Date;
import java.time.LocalDate;
import java.util.List;

import kd.bos.flydb.common.exception.ErrorCode;
import kd.bos.flydb.common.exception.Exceptions;
import kd.bos.flydb.core.sql.type.DataTypeFactory;

public class ToDate extends BaseScalarEvaluation {
    
    private static final long serialVersionUID = 3825568193718067369L;
    
    private ScalarEvaluation child;

    public ToDate(ScalarEvaluation child) {
        this.child = child;
        type = DataTypeFactory.instance.buildDate();
    }

    @Override
    public Object eval(Object[] inputs) {
        Object date = this.child.eval(inputs);
        checkScalarSubQueryValue(date);
        if (date == null) return null;
        
        // Only character input is accepted. A value that already holds a date is rejected with
        // CastError1 naming its class rather than passed through.
        if (date instanceof CharSequence) {
            try {
                return Date.valueOf(LocalDate.parse((CharSequence) date, DATE_FORMATTER));
            } catch (Exception e) {
                // Any parse failure is wrapped as CastError carrying the original text and the
                // target type name.
                throw Exceptions.of(ErrorCode.CastError, date, this.type.getTypeName());
            }
            
        } else {
            throw Exceptions.of(ErrorCode.CastError1, date.getClass(), type.getTypeName());
        }
    }
    
    @Override
    protected List<ScalarEvaluation> getChild() {
        return Lists.newArrayList(child);
    }
}
