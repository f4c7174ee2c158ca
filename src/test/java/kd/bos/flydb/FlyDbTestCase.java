/*
 * Runs statements the way the example does. The example model is created once per JVM, and each
 * test gets a fresh session for user demo_user in schema demo. query() prepares and executes a
 * statement through the Context, opens the stored dataset by its cursor id, copies every row into
 * lists, records the RowMeta for later checks and then deletes the dataset. rows() turns those
 * lists into text, and refused() expects a CoreException with a given code.
 */
package kd.bos.flydb;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;

import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.flydb.common.ServerOption;
import kd.bos.flydb.common.exception.CoreException;
import kd.bos.flydb.common.exception.ErrorCode;
import kd.bos.flydb.core.Context;
import kd.bos.flydb.core.interpreter.Executor;
import kd.bos.flydb.core.interpreter.algox.DataSetOutputManagers;
import kd.bos.flydb.core.interpreter.algox.DataSetReader;
import kd.bos.flydb.core.schema.cosmic.CosmicSchemaFactory;
import kd.bos.flydb.core.sql.validate.SqlValidateConfig;
import kd.bos.flydb.example.FlyDbExample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/**
 * Runs statements as the example does: the example's model (app "demo"), one session, rows read back from the
 * stored dataset.
 */
public abstract class FlyDbTestCase {

    private static boolean modelCreated;

    /**
     * Replaced before every test, so a change such as clearing the current schema does not leak
     * into the next test.
     */
    protected Context context;

    /**
     * Holds the field metadata of the last query() or rows() call, for tests that check column
     * names.
     */
    protected RowMeta rowMeta;

    @BeforeClass
    public static void createModel() throws Exception {
        // Locking on the class keeps two test classes from creating the model at once if they run
        // in parallel.
        synchronized (FlyDbTestCase.class) {
            if (!modelCreated) {
                // The output path is set before the model is created, and points at a new
                // temporary directory.
                System.setProperty(ServerOption.OutputPath.key(), Files.createTempDirectory("flydb-test").toString());
                FlyDbExample.createModel();
                modelCreated = true;
            }
        }
    }

    @Before
    public void openSession() {
        context = new Context("demo_db", "demo_user", new CosmicSchemaFactory(), new SqlValidateConfig(), null);
        // Unqualified table names resolve against this schema; MetadataTest clears it to reach
        // NoCurrentSchema.
        context.setCurrentSchema("demo");
    }

    /** Runs a statement and returns its rows; null when the statement gives no result (SET). */
    protected List<List<Object>> query(String sql, Object... parameters) {
        Executor.QueryResult result = context.prepare().prepare(sql, parameters).executeQuery();
        // A statement with no result set, such as SET, returns no QueryResult.
        if (result == null) {
            return null;
        }
        // The reader is closed by try-with-resources. The finally block deletes the stored dataset
        // even when reading fails, so no query leaves its data behind.
        try (DataSetReader reader = DataSetOutputManagers.get().createReader(result.cursorId)) {
            rowMeta = reader.getRowMeta();
            List<List<Object>> rows = new ArrayList<>();
            // Asks for getCount() rows in a single read, so the whole dataset is copied at once.
            for (Row row : reader.read((int) reader.getCount(), 0)) {
                List<Object> values = new ArrayList<>();
                // Copies one value per field of the RowMeta, in field order.
                for (int i = 0; i < rowMeta.getFieldCount(); i++) {
                    values.add(row.get(i));
                }
                rows.add(values);
            }
            return rows;
        } finally {
            DataSetOutputManagers.get().deleteDataSet(result.cursorId);
        }
    }

    /** The rows as text, one "a|b|c" string a row, for short assertions. */
    protected String rows(String sql, Object... parameters) {
        List<String> lines = new ArrayList<>();
        // A statement with no rows gives an empty list, so the result is the empty string.
        for (List<Object> row : query(sql, parameters)) {
            List<String> values = new ArrayList<>();
            for (Object value : row) {
                // String.valueOf turns a null value into the text null, which the expected strings
                // rely on.
                values.add(String.valueOf(value));
            }
            lines.add(String.join("|", values));
        }
        return String.join("\n", lines);
    }

    /** Asserts that the statement is refused with the given code; returns the error. */
    protected CoreException refused(ErrorCode code, String sql, Object... parameters) {
        try {
            query(sql, parameters);
        } catch (CoreException e) {
            // The engine's message is the assertion message, so a wrong code still shows why the
            // statement failed.
            assertEquals(e.getMessage(), code, e.getErrorCode());
            return e;
        }
        // Reached only when the statement ran without a CoreException. Other exception types
        // propagate and fail the test on their own.
        fail("not refused: " + sql);
        return null;
    }
}
