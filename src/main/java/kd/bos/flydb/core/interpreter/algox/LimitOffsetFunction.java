/*
 * Applies OFFSET and LIMIT to the rows handed to one reduce call. The counters are local, so each
 * call starts fresh. For offset 2 and limit 3 over ten rows, the third to fifth rows are emitted.
 */
package kd.bos.flydb.core.interpreter.algox;

import kd.bos.algo.RowMeta;
import kd.bos.algox.Collector;
import kd.bos.algox.GroupReduceFunction;
import kd.bos.algox.RowX;

/**
 * Skips offset rows (null: none), then passes at most limit rows (null: all), in input order.
 */
public class LimitOffsetFunction extends GroupReduceFunction {

    private final RowMeta rowMeta;

    private final Integer offset;

    private final Integer limit;

    public LimitOffsetFunction(RowMeta rowMeta, Integer offset, Integer limit) {
        this.rowMeta = rowMeta;
        this.offset = offset;
        this.limit = limit;
    }

    @Override
    public void reduce(Iterable<RowX> rows, Collector<RowX> out) {
        // Counters are long; a null limit means Long.MAX_VALUE, which no input count reaches.
        long skip = offset == null ? 0 : offset;
        long rest = limit == null ? Long.MAX_VALUE : limit;
        for (RowX row : rows) {
            // Checked before skipping, so limit 0 emits nothing and reading stops once the limit
            // is used up.
            if (rest <= 0) {
                return;
            }
            if (skip > 0) {
                skip--;
                continue;
            }
            out.collect(row);
            rest--;
        }
    }

    @Override
    public RowMeta getResultRowMeta() {
        return rowMeta;
    }
}
