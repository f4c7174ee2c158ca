/*
 * Holds one DataSetOutputManager built at class load, so bad output-path configuration fails on
 * first use.
 */
package kd.bos.flydb.core.interpreter.algox;

public final class DataSetOutputManagers {
    private static final DataSetOutputManager instance = new DataSetOutputManager();

    public static DataSetOutputManager get() {
        return instance;
    }
}
