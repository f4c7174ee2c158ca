package kd.bos.flydb.core.interpreter.algox;

/**
 * Appends rows one at a time; failures surface as unchecked exceptions.
 */
public interface DataSetWriter extends AutoCloseable {

    void write(Object[] row);

    // Declares no checked exception
    void close();
}
