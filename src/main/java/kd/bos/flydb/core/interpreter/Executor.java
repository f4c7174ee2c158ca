package kd.bos.flydb.core.interpreter;

import kd.bos.algo.RowMeta;

/**
 * Runs a prepared statement. Queries answer with a QueryResult; USE and SET answer null.
 */
@FunctionalInterface
public interface Executor {

    QueryResult executeQuery();

    /**
     * The result columns and the id of the dataset that holds the rows.
     */
    class QueryResult {

        public final RowMeta rowMeta;

        public final String cursorId;

        public QueryResult(RowMeta rowMeta, String cursorId) {
            this.rowMeta = rowMeta;
            this.cursorId = cursorId;
        }
    }
}
