/*
 * Evaluates a SQL CASE expression in either its simple or its searched form. WHEN branches are
 * tried in order, and only the chosen THEN, or ELSE when nothing matches, is evaluated. Every
 * value that is evaluated passes through the subquery check.
 */
package kd.bos.flydb.core.interpreter.scalar;

import java.util.ArrayList;
import java.util.List;

import kd.bos.flydb.core.sql.tree.SqlCaseWhenType;

public class CaseWhen extends BaseScalarEvaluation {
    /**
     * Decides which of the two evaluation paths eval takes.
     */
    private SqlCaseWhenType caseWhenType;
    private ScalarEvaluation valueEvaluation;
    private List<ScalarEvaluation> whenEvaluations;
    private List<ScalarEvaluation> thenEvaluations;
    private ScalarEvaluation elseEvaluation;

    public CaseWhen(SqlCaseWhenType caseWhenType, ScalarEvaluation valueEvaluation, List<ScalarEvaluation> whenEvaluations, List<ScalarEvaluation> thenEvaluations, ScalarEvaluation elseEvaluation) {
        this.caseWhenType = caseWhenType;
        this.valueEvaluation = valueEvaluation;
        this.whenEvaluations = whenEvaluations;
        this.thenEvaluations = thenEvaluations;
        this.elseEvaluation = elseEvaluation;
        // The result type comes from the first THEN branch, so the THEN list must not be empty.
        this.type = thenEvaluations.get(0).getType();
    }

    @Override
    public Object eval(Object[] inputs) {
        if (SqlCaseWhenType.SimpleCase == caseWhenType) {
            return simpleCaseWhenEval(inputs);
        } else {
            return searchedCaseWhenEval(inputs);
        }
    }

    private Object simpleCaseWhenEval(Object[] inputs) {
        // The case operand is evaluated once per row, not once per WHEN.
        Object caseWhenValue = valueEvaluation.eval(inputs);
        checkScalarSubQueryValue(caseWhenValue);
        // -1 means no WHEN matched, which sends evaluation to the ELSE branch.
        int thenIndex = -1;
        for (int i = 0; i < whenEvaluations.size(); i++) {
            Object whenValue = whenEvaluations.get(i).eval(inputs);
            checkScalarSubQueryValue(whenValue);
            // The first equal WHEN wins and later WHENs are not evaluated. A null WHEN never
            // matches; numbers compare by value, so Integer 1 matches Long 1.
            if (whenValue != null && EvaluationUtil.equal(whenValue, caseWhenValue)) {
                thenIndex = i;
                break;
            }
        }
        Object result = null;
        if (thenIndex >= 0) {
            result = thenEvaluations.get(thenIndex).eval(inputs);
        } else {
            result = elseEvaluation.eval(inputs);
        }
        checkScalarSubQueryValue(result);
        return result;
    }

    private Object searchedCaseWhenEval(Object[] inputs) {
        int thenIndex = -1;
        for (int i = 0; i < whenEvaluations.size(); i++) {
            Object whenValue = whenEvaluations.get(i).eval(inputs);
            checkScalarSubQueryValue(whenValue);
            // Only a Boolean true selects a branch; a null, false or non-Boolean WHEN value falls
            // through to the next one.
            if (whenValue instanceof Boolean && ((Boolean) whenValue).booleanValue()) {
                thenIndex = i;
                break;
            }
        }
        Object result = null;
        if (thenIndex >= 0) {
            // For example, if WHEN a>1 is false and WHEN a>0 is true, thenIndex is 1 and only the
            // second THEN runs.
            result = thenEvaluations.get(thenIndex).eval(inputs);
        } else {
            result = elseEvaluation.eval(inputs);
        }
        checkScalarSubQueryValue(result);
        return result;
    }

    @Override
    protected List<ScalarEvaluation> getChild() {
        // Children are listed as the WHENs, then the THENs, then ELSE, then the case operand, for
        // setContext to visit.
        List<ScalarEvaluation> child = new ArrayList<>(whenEvaluations);
        child.addAll(thenEvaluations);
        child.add(elseEvaluation);
        // A searched CASE has no value evaluation.
        if (valueEvaluation != null) child.add(valueEvaluation);
        return child;
    }
}
