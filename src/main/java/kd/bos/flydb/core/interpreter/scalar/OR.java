/*
 * Logical OR of two boolean operands, both of which are evaluated for every row.
 */
package kd.bos.flydb.core.interpreter.scalar;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.flydb.core.sql.type.DataTypeFactory;

/**
 * <pre>
 * 逻辑或
 * </pre>
 */
public class OR extends BaseScalarEvaluation {

    private static final long serialVersionUID = -1496820118551102722L;
    private ScalarEvaluation left;
    private ScalarEvaluation right;

    public OR(ScalarEvaluation left, ScalarEvaluation right) {
        this.left = left;
        this.right = right;
        this.type = DataTypeFactory.instance.buildBoolean();
    }


    @Override
    public Object eval(Object[] input) {

        Object leftValue = left.eval(input);
        // The right side is evaluated even when the left is already true.
        Object rightValue = right.eval(input);
        checkScalarSubQueryValue(leftValue, rightValue);
        // Null on either side gives null, even when the other side is true.
        if (leftValue == null || rightValue == null) {
            return null;
        } else {
            // Both values are cast to Boolean; with no nulls, true OR false gives true.
            return ((Boolean) leftValue || (Boolean) rightValue);
        }
    }

    @Override
    protected List<ScalarEvaluation> getChild() {
        return Lists.newArrayList(left, right);
    }
}
