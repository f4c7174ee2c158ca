// Stand-in for the host platform's dataflow engine: turns the rows of one group into any number of rows.
package kd.bos.algox;

import java.io.Serializable;

import kd.bos.algo.RowMeta;

public abstract class GroupReduceFunction implements Serializable {

    private static final long serialVersionUID = 1L;

    public abstract void reduce(Iterable<RowX> rows, Collector<RowX> out);

    public abstract RowMeta getResultRowMeta();
}
