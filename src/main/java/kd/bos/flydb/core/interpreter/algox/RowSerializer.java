/*
 * Encodes Object[] rows as a null mask followed by each non-null field, written with its RowMeta
 * field type, and decodes the same layout back. The field count from rowMeta fixes how many fields
 * deserialize reads.
 */
package kd.bos.flydb.core.interpreter.algox;

import java.io.IOException;

import kd.bos.algo.AlgoException;
import kd.bos.algo.RowMeta;
import kd.bos.algo.serde.RawRowSerde;
import kd.bos.algo.util.memory.DataInputView;
import kd.bos.algo.util.memory.DataOutputView;

public class RowSerializer {

    private final RowMeta rowMeta;

    private final int arity;

    /**
     * Reused by every deserialize call on this instance, so one instance must not decode on two
     * threads at once.
     */
    private boolean[] nullMask;

    public RowSerializer(RowMeta rowMeta) {
        this.rowMeta = rowMeta;
        arity = rowMeta.getFieldCount();
        nullMask = new boolean[arity];
    }

    public void serialize(Object[] row, DataOutputView target) throws IOException {
        try {
            // The mask and the loop use row.length, so a row must have exactly the metadata's
            // field count for deserialize to read it back.
            RawRowSerde.writeNullMask(row.length, row, target);
            for (int i = 0; i < row.length; i++) {
                if (row[i] == null) {
                    continue;
                }
                rowMeta.getFieldDataType(i).write(row[i], target);
            }
        } catch (IOException e) {
            throw new AlgoException(e);
        }
    }

    public Object[] deserialize(DataInputView source) throws IOException {
        try {
            RawRowSerde.readIntoNullMask(arity, source, nullMask);
            Object[] values = new Object[arity];
            for (int i = 0; i < values.length; i++) {
                if (nullMask[i]) {
                    continue;
                }
                values[i] = rowMeta.getFieldDataType(i).read(source);
            }
            return values;
        } catch (IOException e) {
            throw new AlgoException(e);
        }
    }
}
