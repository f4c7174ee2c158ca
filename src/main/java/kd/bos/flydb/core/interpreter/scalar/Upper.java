/*
 * Upper-cases a string child value; null passes through, and the result type follows the child's
 * type.
 */
package kd.bos.flydb.core.interpreter.scalar;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Locale;

import kd.bos.flydb.common.exception.ErrorCode;
import kd.bos.flydb.common.exception.Exceptions;

public class Upper extends BaseScalarEvaluation {

    private static final long serialVersionUID = -4938548373701765991L;

    private ScalarEvaluation evaluation;

    public Upper(ScalarEvaluation evaluation) {
        this.evaluation = evaluation;
        this.type = evaluation.getType();
    }

    @Override
    public Object eval(Object[] inputs) {
        Object eval = evaluation.eval(inputs);
        if (eval == null) return null;
        if (eval instanceof String) {
            // Locale.ENGLISH keeps the result independent of the default locale, which can change
            // how some letters such as i are mapped.
            return ((String) eval).toUpperCase(Locale.ENGLISH);
        } else {
            // Non-string values run the subquery check and then fail with FunctionRequireArgument.
            checkScalarSubQueryValue(eval);
            throw Exceptions.of(ErrorCode.FunctionRequireArgument, "UPPER", "STRING");
        }
    }

    @Override
    protected List<ScalarEvaluation> getChild() {
        return Lists.newArrayList(evaluation);
    }
}
