/*
 * Computes a projection for an AlgoX map step. Each input row's values are fed to a list of scalar
 * evaluations, and their results, in list order, form the output row. The output row's metadata is
 * derived from the given DataType.
 */
package kd.bos.flydb.core.interpreter.algox;

import java.util.List;

import kd.bos.algo.RowMeta;
import kd.bos.algox.MapFunction;
import kd.bos.algox.RowX;
import kd.bos.flydb.core.interpreter.scalar.EvaluationUtil;
import kd.bos.flydb.core.interpreter.scalar.ScalarEvaluation;
import kd.bos.flydb.core.sql.type.DataType;

public class ProjectFunction extends MapFunction {
    private DataType type;
    private List<ScalarEvaluation> evaluations;
    private RowMeta rowMeta;

    public ProjectFunction(DataType type, List<ScalarEvaluation> evaluations) {
        this.type = type;
        this.evaluations = evaluations;
        this.rowMeta = CompilerHelp.convertRowType(type);
    }

    public ProjectFunction() {
    }

    @Override
    public RowX map(RowX rowX) {
        Object[] input = rowX.values();
        // Output width follows the evaluation list, not the input; for example, three evaluations
        // over a five-column row give three values.
        Object[] values = new Object[evaluations.size()];
        for (int i = 0; i < evaluations.size(); i++) {
            values[i] = evaluations.get(i).eval(input);
        }
        EvaluationUtil.checkScalarSubQueryValue(values);
        return new RowX(values);
    }

    @Override
    public RowMeta getResultRowMeta() {
        return rowMeta;
    }
}
