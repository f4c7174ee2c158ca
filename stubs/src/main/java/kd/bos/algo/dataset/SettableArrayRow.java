// Stand-in for the host platform's dataflow engine: a row over an array of values.
package kd.bos.algo.dataset;

import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;

public class SettableArrayRow implements Row {

    private final Object[] values;

    /**
     * The row meta is not needed here; copy: take a copy of values instead of keeping the array.
     */
    public SettableArrayRow(RowMeta rowMeta, Object[] values, boolean copy) {
        this.values = copy ? values.clone() : values;
    }

    @Override
    public Object get(int index) {
        return values[index];
    }
}
