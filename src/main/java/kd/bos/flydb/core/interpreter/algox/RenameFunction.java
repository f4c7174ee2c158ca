package kd.bos.flydb.core.interpreter.algox;

import kd.bos.algo.RowMeta;
import kd.bos.algox.MapFunction;
import kd.bos.algox.RowX;

/**
 * Keeps the values and types, and gives the fields new names.
 */
public class RenameFunction extends MapFunction {

    private final RowMeta rowMeta;

    public RenameFunction(RowMeta rowMeta, String[] newNames) {
        this.rowMeta = new RowMeta(newNames, rowMeta.getDataTypes());
    }

    @Override
    public RowX map(RowX row) {
        return row;
    }

    @Override
    public RowMeta getResultRowMeta() {
        return rowMeta;
    }
}
