package kd.bos.flydb.core.interpreter.scalar;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kd.bos.flydb.core.sql.type.DataTypeFactory;

/**
 * IN / NOT IN. A right entry may be a subquery result: null (no row), one value, or a list of the
 * values of several rows, which is searched element by element. A null left value gives null.
 */
public class InListOrNot extends BaseScalarEvaluation {

    private final ScalarEvaluation left;

    private final List<ScalarEvaluation> rightList;

    private final boolean isIn;

    public InListOrNot(ScalarEvaluation left, List<ScalarEvaluation> rightList, boolean isIn) {
        this.left = left;
        this.rightList = rightList;
        this.isIn = isIn;
        this.type = DataTypeFactory.instance.buildBoolean();
    }

    @Override
    public Object eval(Object[] inputs) {
        Object value = left.eval(inputs);
        checkScalarSubQueryValue(value);
        if (value == null) {
            return null;
        }
        for (ScalarEvaluation right : rightList) {
            Object rightValue = right.eval(inputs);
            if (rightValue instanceof Collection) {
                for (Object item : (Collection<?>) rightValue) {
                    if (EvaluationUtil.equal(value, item)) {
                        return isIn;
                    }
                }
            } else if (EvaluationUtil.equal(value, rightValue)) {
                return isIn;
            }
        }
        return !isIn;
    }

    @Override
    protected List<ScalarEvaluation> getChild() {
        List<ScalarEvaluation> children = new ArrayList<>(rightList.size() + 1);
        children.add(left);
        children.addAll(rightList);
        return children;
    }
}
