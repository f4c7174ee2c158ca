package kd.bos.flydb.core.interpreter.algox;

import kd.bos.algox.RowX;
import kd.bos.flydb.core.interpreter.scalar.ScalarEvaluation;

/**
 * Keeps a row only when the condition gives TRUE; null and false drop it.
 */
public class FilterFunction extends kd.bos.algox.FilterFunction {

    private final ScalarEvaluation condition;

    public FilterFunction(ScalarEvaluation condition) {
        this.condition = condition;
    }

    @Override
    public boolean test(RowX row) {
        return Boolean.TRUE.equals(condition.eval(row.values()));
    }
}
