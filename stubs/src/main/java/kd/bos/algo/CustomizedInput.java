// Stand-in for the host platform's dataflow engine: a row source that commit opens, drains, then closes.
package kd.bos.algo;

import java.io.Serializable;

public interface CustomizedInput extends Serializable {

    RowMeta getRowMeta();

    void open();

    boolean hasNext();

    Object[] next();

    void close();
}
