// Stand-in for the host platform's dataflow engine: a sink that commit opens, writes row by row, then closes.
package kd.bos.algo;

import java.io.Serializable;

public interface CustomizedOutput extends Serializable {

    void open();

    void write(Object[] row);

    void close();
}
