/*
 * Exercises the files that hold query results in the flydb-dataset folder: a writer or a query
 * fills a file named after its cursor id, readers return pages given a count and a start row
 * (optionally just one column), deleting a file makes later reads fail, subquery outputs are
 * cleaned up, the master's cleaner removes expired files, and the asynchronous IO manager waits
 * for and reports on its requests. As the assertions show, bd_material holds ids 1 to 3 named
 * bolt, nut and washer.
 */
package kd.bos.flydb;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;

import kd.bos.algo.DataType;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.flydb.common.ServerOption;
import kd.bos.flydb.common.exception.CoreException;
import kd.bos.flydb.common.exception.ErrorCode;
import kd.bos.flydb.core.interpreter.Executor;
import kd.bos.flydb.core.interpreter.algox.DataSetOutputCleanService;
import kd.bos.flydb.core.interpreter.algox.DataSetOutputManagers;
import kd.bos.flydb.core.interpreter.algox.DataSetReader;
import kd.bos.flydb.core.interpreter.algox.DataSetWriter;
import kd.bos.flydb.core.interpreter.algox.io.AsynchronousIOCallback;
import kd.bos.flydb.core.interpreter.algox.io.AsynchronousReader;
import kd.bos.flydb.core.interpreter.algox.io.AsynchronousWriter;
import kd.bos.flydb.core.interpreter.algox.io.DataSetIOManager;
import kd.bos.flydb.core.interpreter.algox.io.ReaderRequest;
import kd.bos.flydb.core.interpreter.algox.io.WriterRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Result datasets under the output path. */
public class DataSetStorageTest extends FlyDbTestCase {

    @Test
    public void storesReadsByPagesAndDeletes() throws Exception {
        Executor.QueryResult result = context.prepare().prepare("select id, name from bd_material").executeQuery();
        File file = dataSetFile(result.cursorId);
        assertTrue(file.isFile());
        try (DataSetReader reader = DataSetOutputManagers.get().createReader(result.cursorId)) {
            assertEquals(3, reader.getCount());
            assertEquals("[id, name]", Arrays.toString(reader.getRowMeta().getFieldNames()));
            // read(count, start): 5 rows from row 1 of 3 gives only rows 1 and 2, that is ids 2
            // and 3.
            assertEquals("[[2, nut], [3, washer]]", text(reader.read(5, 1), 2));
            // The third argument picks one column, here name, and returns its values for rows 0
            // and 1.
            assertEquals("[bolt, nut]", reader.read(2, 0, 1).toString());
            // A start equal to the row count gives an empty page, not an error.
            assertEquals("[]", text(reader.read(2, 3), 2));
        }
        DataSetOutputManagers.get().deleteDataSet(result.cursorId);
        assertFalse(file.exists());
        // Once deleted, opening a reader throws InnerUnexpected_ReadOutputFileError.
        readRefused(result.cursorId);
        // a file whose header was never completed (magic code 0) is refused too
        String damaged = UUID.randomUUID().toString();
        Files.write(dataSetFile(damaged).toPath(), new byte[28]);
        readRefused(damaged);
        DataSetOutputManagers.get().deleteDataSet(damaged);
    }

    /** More rows than one index block holds (output.batch.count, 5000 unless set): pages start by the index. */
    @Test
    public void readsPagesAcrossIndexBlocks() {
        String id = UUID.randomUUID().toString();
        RowMeta meta = new RowMeta(new String[]{"n", "s", "d"},
                new DataType[]{DataType.LongType, DataType.StringType, DataType.BigDecimalType});
        // 10001 rows fill two whole index blocks of 5000 and put row 10000 alone in a third.
        int total = 10001;
        try (DataSetWriter writer = DataSetOutputManagers.get().createWriter(id, meta)) {
            for (long i = 0; i < total; i++) {
                writer.write(expected(i));
            }
        }
        try (DataSetReader reader = DataSetOutputManagers.get().createReader(id)) {
            assertEquals(total, reader.getCount());
            // Pairs are {count, start}: {3, 4998} crosses the first block boundary, {2, 5000}
            // starts on it, {4, 9998} and {7, 9999} run off the end, {1, 0} and {2, 7777} stay
            // inside a block.
            int[][] pages = {{3, 4998}, {2, 5000}, {4, 9998}, {7, 9999}, {1, 0}, {2, 7777}};
            for (int[] page : pages) {
                List<Row> rows = reader.read(page[0], page[1]);
                // Pages are cut at the end: {4, 9998} returns min(4, 10001 - 9998) = 3 rows.
                assertEquals(Math.min(page[0], total - page[1]), rows.size());
                for (int r = 0; r < rows.size(); r++) {
                    Object[] want = expected(page[1] + r);
                    for (int c = 0; c < want.length; c++) {
                        // BigDecimal equality also compares scale, so the reader must give values
                        // back with scale 2.
                        assertEquals(want[c], rows.get(r).get(c));
                    }
                }
            }
            // Only column s: row 9999 is a multiple of 3 and so was written as null, and the page
            // stops at row 10000.
            assertEquals("[row9998, null, row10000]", reader.read(5, 9998, 1).toString());
            assertTrue(reader.read(1, total).isEmpty());
        } finally {
            DataSetOutputManagers.get().deleteDataSet(id);
        }
    }

    @Test
    public void subqueryDataSetIsDeletedWhenMainOutputCloses() {
        // Taken before the query so the assertion below sees only files this query leaves behind.
        Set<String> before = dataSetFileNames();
        Executor.QueryResult result = context.prepare()
                .prepare("select name, (select max(id) from bd_material) from bd_material where id = 1").executeQuery();
        try {
            Set<String> added = dataSetFileNames();
            added.removeAll(before);
            // Exactly the main cursor's file remains: whatever the scalar subquery wrote is
            // already gone.
            assertEquals(Collections.singleton(result.cursorId + ".dataset"), added);
            try (DataSetReader reader = DataSetOutputManagers.get().createReader(result.cursorId)) {
                // max(id) is 3, paired with the name of row id 1.
                assertEquals("[[bolt, 3]]", text(reader.read(10, 0), 2));
            }
        } finally {
            DataSetOutputManagers.get().deleteDataSet(result.cursorId);
        }
    }

    /** The master's clean pass deletes *.dataset files older than algox.output.max.lifetime hours. */
    @Test
    public void masterCleansExpiredDataSets() throws Exception {
        String key = ServerOption.AlgoXOutputMaxLifeTime.key();
        // Kept to restore in finally, since the property is process-wide.
        String lifetime = System.getProperty(key);
        // A two-hour lifetime puts the three-hour-old file past it and the one-hour-old file
        // within it.
        System.setProperty(key, "2");
        String tag = UUID.randomUUID().toString();
        File expired = file(tag + "-old.dataset", 3);
        File young = file(tag + "-young.dataset", 1);
        // Old enough but not ending in .dataset, so the cleaner must leave it.
        File other = file(tag + "-old.tmp", 3);
        DataSetOutputCleanService.CleanListener listener = new DataSetOutputCleanService.CleanListener();
        try {
            listener.notifyMaster();
            // The clean pass runs off this thread after notifyMaster, so wait up to 100 times 50
            // ms, five seconds in all.
            for (int i = 0; i < 100 && expired.exists(); i++) {
                Thread.sleep(50);
            }
            assertFalse(expired.exists());
            // A synchronous pass, so the survival checks follow one finished pass, not an
            // asynchronous one of unknown progress.
            DataSetOutputCleanService.clean();
            assertTrue(young.exists());
            assertTrue(other.exists());
        } finally {
            listener.notifyLostMaster();
            if (lifetime == null) {
                System.clearProperty(key);
            } else {
                System.setProperty(key, lifetime);
            }
            // Only the two survivors need removing; the expired file is asserted gone above.
            Files.deleteIfExists(young.toPath());
            Files.deleteIfExists(other.toPath());
        }
    }

    /** Close waits for pending reads; a request that fails unchecked fails its future and the IO threads go on. */
    @Test
    public void ioRequestsAreAwaitedAndFailuresReported() throws Exception {
        DataSetIOManager io = new DataSetIOManager(Files.createTempDirectory("flydb-io").toString());
        AsynchronousReader reader = io.createAsyncReader();
        AtomicBoolean read = new AtomicBoolean();
        // The request sleeps 300 ms; read being true right after close shows close waited for it.
        reader.read(new Request(reader, () -> {
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            read.set(true);
        }));
        reader.close();
        assertTrue(read.get());

        Request failedRead = new Request(reader, () -> {
            throw new IllegalStateException("read");
        });
        reader.read(failedRead);
        Request nextRead = new Request(reader, () -> { });
        // A new reader's request still completes after the failure, so the IO threads keep
        // serving.
        io.createAsyncReader().read(nextRead);
        AsynchronousWriter writer = io.createAsyncWriter();
        Request failedWrite = new Request(writer, () -> {
            throw new IllegalStateException("write");
        });
        writer.write(failedWrite);
        Request nextWrite = new Request(io.createAsyncWriter(), () -> { });
        io.createAsyncWriter().write(nextWrite);
        for (Request failed : Arrays.asList(failedRead, failedWrite)) {
            try {
                failed.future.get(5, TimeUnit.SECONDS);
                fail("reported as done");
            } catch (ExecutionException expected) {
                // The failure comes out wrapped twice: the ExecutionException's cause holds the
                // IllegalStateException.
                assertTrue(expected.getCause().getCause() instanceof IllegalStateException);
            }
        }
        nextRead.future.get(5, TimeUnit.SECONDS);
        nextWrite.future.get(5, TimeUnit.SECONDS);
    }

    /**
     * Test request usable for reads and writes, both running the same work; nothing here completes
     * the future, so only the IO side can, which the gets with a timeout check.
     */
    private static class Request implements ReaderRequest, WriterRequest {
        private final CompletableFuture<Void> future = new CompletableFuture<>();
        private final AsynchronousIOCallback callback;
        private final Runnable work;

        Request(AsynchronousIOCallback callback, Runnable work) {
            this.callback = callback;
            this.work = work;
        }

        @Override
        public void read() {
            work.run();
        }

        @Override
        public void write() {
            work.run();
        }

        @Override
        public CompletableFuture<?> getFuture() {
            return future;
        }

        @Override
        public AsynchronousIOCallback getCallback() {
            return callback;
        }
    }

    /**
     * Row i as written: i, a string that is null when i is a multiple of 3, and i at scale 2, so
     * 9998 gives 99.98.
     */
    private static Object[] expected(long i) {
        return new Object[]{i, i % 3 == 0 ? null : "row" + i, BigDecimal.valueOf(i, 2)};
    }

    private static void readRefused(String id) {
        try {
            // close runs only if createReader did not throw, just before the fail.
            DataSetOutputManagers.get().createReader(id).close();
            fail("read " + id);
        } catch (CoreException e) {
            assertEquals(ErrorCode.InnerUnexpected_ReadOutputFileError, e.getErrorCode());
        }
    }

    /**
     * Puts the first fields values of each row into nested lists for compact string comparison.
     */
    private static String text(List<Row> rows, int fields) {
        List<List<Object>> values = new ArrayList<>();
        for (Row row : rows) {
            List<Object> line = new ArrayList<>();
            for (int i = 0; i < fields; i++) {
                line.add(row.get(i));
            }
            values.add(line);
        }
        return values.toString();
    }

    private static File dataSetDir() {
        DataSetOutputManagers.get(); // creates the folder on first use
        // The folder is flydb-dataset under the OutputPath system property.
        return new File(System.getProperty(ServerOption.OutputPath.key()), "flydb-dataset");
    }

    private static File dataSetFile(String id) {
        return new File(dataSetDir(), id + ".dataset");
    }

    private static Set<String> dataSetFileNames() {
        Set<String> names = new HashSet<>();
        for (String name : dataSetDir().list()) {
            if (name.endsWith(".dataset")) {
                names.add(name);
            }
        }
        return names;
    }

    /**
     * Creates a one-byte file with its modification time set hoursOld hours back; 3600000L keeps
     * the product in long arithmetic.
     */
    private static File file(String name, int hoursOld) throws Exception {
        File file = new File(dataSetDir(), name);
        Files.write(file.toPath(), new byte[1]);
        Files.setLastModifiedTime(file.toPath(),
                FileTime.fromMillis(System.currentTimeMillis() - hoursOld * 3600000L));
        return file;
    }
}
