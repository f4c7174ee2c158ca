/*
 * Joins the string forms of any number of child expressions into one string, in argument order.
 */
package kd.bos.flydb.core.interpreter.scalar;

import java.util.Arrays;
import java.util.List;

import kd.bos.flydb.core.sql.type.DataTypeFactory;

public class Concat extends BaseScalarEvaluation {
    private static final long serialVersionUID = -8387477073546367987L;
    List<ScalarEvaluation> evaluationList;

    public Concat(ScalarEvaluation... evaluations) {
        // Arrays.asList gives a fixed-size list backed by the varargs array, and getChild returns
        // this same list.
        evaluationList = Arrays.asList(evaluations);
        this.type = DataTypeFactory.instance.buildString();
    }

    @Override
    public Object eval(Object[] inputs) {
        StringBuilder ret = new StringBuilder();
        for (ScalarEvaluation scalarEvaluation : evaluationList) {
            Object eval = scalarEvaluation.eval(inputs);
            checkScalarSubQueryValue(eval);
            // Null operands are skipped rather than making the result null: 'a', null, 1 gives
            // "a1", and all-null operands give an empty string.
            if(eval!=null){
                ret.append(eval.toString());
            }
        }
        return ret.toString();
    }

    @Override
    protected List<ScalarEvaluation> getChild() {
        return evaluationList;
    }
}
