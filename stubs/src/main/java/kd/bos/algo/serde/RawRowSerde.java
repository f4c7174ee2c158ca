// Stand-in for the host platform's dataflow engine: writes and reads the null mask of a row, one bit per field.
package kd.bos.algo.serde;

import java.io.IOException;

import kd.bos.algo.util.memory.DataInputView;
import kd.bos.algo.util.memory.DataOutputView;

public final class RawRowSerde {

    private RawRowSerde() {
    }

    public static void writeNullMask(int arity, Object[] row, DataOutputView out) throws IOException {
        byte[] mask = new byte[(arity + 7) / 8];
        for (int i = 0; i < arity; i++) {
            if (row[i] == null) {
                mask[i / 8] |= (byte) (1 << (i % 8));
            }
        }
        out.write(mask);
    }

    public static void readIntoNullMask(int arity, DataInputView in, boolean[] mask) throws IOException {
        byte[] bytes = new byte[(arity + 7) / 8];
        in.readFully(bytes);
        for (int i = 0; i < arity; i++) {
            mask[i] = (bytes[i / 8] & (1 << (i % 8))) != 0;
        }
    }
}
