/*
 * Describes one dataset file: its id, its absolute path in the storage directory, its RowMeta, and
 * a row count that stays 0 until it is set.
 */
package kd.bos.flydb.core.interpreter.algox.io;

import java.io.File;

import kd.bos.algo.RowMeta;

public class DataSetChannel {

    private static final String suffix = ".dataset";

    private final String id;
    private final RowMeta rowMeta;
    private final String path;
    private long count = 0;

    public DataSetChannel(File baseDir, String id, RowMeta rowMeta) {
        this.id = id;
        this.rowMeta = rowMeta;
        // For id abc the path is baseDir/abc.dataset.
        this.path = new File(baseDir, id + suffix).getAbsolutePath();
    }

    public String id() {
        return this.id;
    }

    public RowMeta getRowMeta() {
        return rowMeta;
    }

    public String getPath() {
        return path;
    }

    public void setCount(long count) {
        this.count = count;
    }

    public long getCount() {
        return count;
    }

    public static String getSuffix() {
        return suffix;
    }
}
