/*
 * A CustomizedInput that returns the same data array once per open. The done flag is cleared by
 * open and set by next, so hasNext is true until next is called, and reopening yields the row
 * again. close has nothing to release.
 */
package kd.bos.flydb.core.interpreter.algox;

import kd.bos.algo.CustomizedInput;
import kd.bos.algo.RowMeta;

/**
 * Yields exactly one row of values already evaluated (a SELECT without FROM).
 */
public class OneRowInput implements CustomizedInput {

    private final RowMeta rowMeta;

    private final Object[] data;

    /**
     * Set by next; false again after each open.
     */
    private boolean done;

    public OneRowInput(RowMeta rowMeta, Object[] data) {
        this.rowMeta = rowMeta;
        this.data = data;
    }

    @Override
    public RowMeta getRowMeta() {
        return rowMeta;
    }

    @Override
    public void open() {
        done = false;
    }

    @Override
    public boolean hasNext() {
        return !done;
    }

    @Override
    public Object[] next() {
        done = true;
        return data;
    }

    @Override
    public void close() {
    }
}
