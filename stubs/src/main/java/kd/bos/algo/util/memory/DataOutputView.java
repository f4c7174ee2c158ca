// Stand-in for the host platform's dataflow engine: the byte sink rows are serialized into.
package kd.bos.algo.util.memory;

import java.io.IOException;

public interface DataOutputView {

    void write(byte[] b) throws IOException;

    void writeInt(int v) throws IOException;

    void writeLong(long v) throws IOException;
}
