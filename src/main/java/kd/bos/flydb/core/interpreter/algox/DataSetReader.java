/*
 * Read side of a stored output dataset: total row count, row metadata, and paged reads of whole
 * rows or a single column.
 */
package kd.bos.flydb.core.interpreter.algox;

import java.util.List;

import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;

public interface DataSetReader extends AutoCloseable {

    long getCount();

    RowMeta getRowMeta();

    List<Row> read(int limit, int offset);

    List<Object> read(int limit, int offset, int index);

    // Declares no checked exception
    void close();
}
