/*
 * A sink attached to the final DataSet that writes result rows to a writer registered under a
 * random id. open must run before write, because it creates the writer and the row corrector; both
 * are transient and so are not serialized with the rest of the object. write fixes date values in
 * timestamp columns before passing each row on. close closes the writer and then deletes every
 * subquery DataSet whose id was passed in.
 */
package kd.bos.flydb.core.interpreter.algox;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import kd.bos.algo.CustomizedOutput;
import kd.bos.algo.DataType;
import kd.bos.algo.RowMeta;
import kd.bos.flydb.core.sql.util.Pair;

public class DataSetOutput implements CustomizedOutput {

    private final RowMeta rowMeta;

    private final String id;

    private final List<String> subqueryIdList;

    private transient DataSetWriter writer;

    private transient RowCorrecter correcter;

    public DataSetOutput(RowMeta rowMeta, List<String> subqueryIdList){
        this.rowMeta = rowMeta;
        // A random UUID with its dashes removed, giving 32 hex characters. The executor returns
        // this id to identify the result.
        this.id = UUID.randomUUID().toString().replaceAll("-", "");
        this.subqueryIdList = subqueryIdList;
    }

    public void open() {
        this.writer = DataSetOutputManagers.get().createWriter(this.id, this.rowMeta);
        this.correcter = new RowCorrecter(this.rowMeta);
    }

    public void write(Object[] row) {
        writer.write(correcter.correct(row));
    }

    public void close() {
        this.writer.close();
        if (this.subqueryIdList != null && !this.subqueryIdList.isEmpty()) {
            for (String id : this.subqueryIdList) {
                DataSetOutputManagers.get().deleteDataSet(id);
            }
        }
    }

    public RowMeta getRowMeta() {
        return rowMeta;
    }

    /**
     * Always true, so the output is written from a single parallel task.
     */
    public boolean isSingleParallel() {
        return true;
    }

    public String getId() {
        return id;
    }

    interface Correcter<T> {

        T correct(T input);
    }

    /**
     * Records the index of each timestamp field, matching types by ordinal. Rows are corrected in
     * place, and with no timestamp fields they pass through unchanged.
     */
    private static class RowCorrecter implements Correcter<Object[]> {

        private final Pair<Integer, Correcter<Object>>[] correcters;

        @SuppressWarnings("unchecked")
        public RowCorrecter(RowMeta rowMeta) {
            List<Pair<Integer, Correcter<Object>>> list = new ArrayList<>(rowMeta.getFieldCount());
            for (int i = 0; i < rowMeta.getDataTypes().length; i++) {
                if (rowMeta.getDataType(i).ordinal == DataType.TimestampType.ordinal) {
                    list.add(new Pair<>(i, TimestampCorrecter.INSTANCE));
                }
            }
            this.correcters = list.toArray(new Pair[0]);
        }

        @Override
        public Object[] correct(Object[] input) {
            if (this.correcters == null) {
                return input;
            } else {
                for (Pair<Integer, Correcter<Object>> correcter : this.correcters) {
                    // The pair's first value is the column index and its second is the corrector
                    // applied to that column.
                    input[correcter.getType()] = correcter.getValue().correct(input[correcter.getType()]);
                }
                return input;
            }
        }
    }

    /**
     * Null and Timestamp values are returned as they are, with Timestamp tested first because it
     * is itself a Date. Any other Date becomes a Timestamp with the same milliseconds, and
     * non-date values pass through.
     */
    private static class TimestampCorrecter implements Correcter<Object> {

        private static final TimestampCorrecter INSTANCE = new TimestampCorrecter();

        @Override
        public Object correct(Object input) {
            if (input == null) {
                return null;
            }
            if (input instanceof Timestamp) {
                return input;
            }
            if (input instanceof Date) {
                return new Timestamp(((Date) input).getTime());
            }
            return input;
        }
    }
}
