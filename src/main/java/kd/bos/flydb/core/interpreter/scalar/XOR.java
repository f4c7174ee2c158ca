/*
 * Computes the exclusive or of two boolean child expressions, returning null if either side is
 * null.
 */
package kd.bos.flydb.core.interpreter.scalar;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.flydb.core.sql.type.DataTypeFactory;

public class XOR extends BaseScalarEvaluation {

    private static final long serialVersionUID = -6336252688126360066L;
    
    private ScalarEvaluation left;
    private ScalarEvaluation right;

    public XOR(ScalarEvaluation left, ScalarEvaluation right) {
        this.left = left;
        this.right = right;
        this.type = DataTypeFactory.instance.buildBoolean();
    }

    @Override
    public Object eval(Object[] inputs) {

        Object lv = this.left.eval(inputs);
        Object rv = this.right.eval(inputs);
        
        checkScalarSubQueryValue(lv, rv);

        if (lv == null || rv == null) {
            return null;
        }

        // True on the left inverts the right value, and false on the left returns the right value
        // itself: true and true give false, while false and true give true.
        if ((boolean) lv) {
            return !((boolean) rv);
        }

        return rv;
    }
    
    @Override
    protected List<ScalarEvaluation> getChild() {
        return Lists.newArrayList(left, right);
    }
}
