/*
 * Casts a child value to a fixed decimal type built from 23 and 10, whatever the child's own type
 * is.
 */
package kd.bos.flydb.core.interpreter.scalar;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.flydb.core.sql.type.DataType;
import kd.bos.flydb.core.sql.type.DataTypeFactory;

public class ToDecimal extends BaseScalarEvaluation {
    
    private static final long serialVersionUID = -7106924059921583041L;

    private ScalarEvaluation child;

    public ToDecimal(ScalarEvaluation child) {
        this.child = child;
        type = DataTypeFactory.instance.buildDecimal(23, 10);
    }

    @Override
    public Object eval(Object[] inputs) {
        Object v = this.child.eval(inputs);

        if (v == null) return v;
        checkScalarSubQueryValue(v);
        
        // Conversion is left to DataType.convertValue with that fixed type; a null value has
        // already returned without the subquery check.
        return DataType.convertValue(type, v);
    }
    
    @Override
    protected List<ScalarEvaluation> getChild() {
        return Lists.newArrayList(child);
    }

}
