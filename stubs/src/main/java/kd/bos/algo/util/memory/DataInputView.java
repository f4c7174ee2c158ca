// Stand-in for the host platform's dataflow engine: the byte source rows are deserialized from.
package kd.bos.algo.util.memory;

import java.io.IOException;

public interface DataInputView {

    /**
     * Fills b completely or throws EOFException.
     */
    void readFully(byte[] b) throws IOException;

    int readInt() throws IOException;

    long readLong() throws IOException;
}
