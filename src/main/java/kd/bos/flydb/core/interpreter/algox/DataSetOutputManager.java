/*
 * Writes and reads back query output datasets, keyed by a string id, through a
 * DataSetStorageManager rooted at a configured disk directory. createWriter opens a channel for
 * the id and row metadata and returns a Writer that appends Object[] rows. createReader looks up
 * the channel by the same id and returns a Reader that holds its row count and metadata for paged
 * reads. IOExceptions from storage become FlyDB exceptions with read or write error codes, while
 * cleanup and deletion only log their failures.
 */
package kd.bos.flydb.core.interpreter.algox;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.algo.dataset.SettableArrayRow;
import kd.bos.flydb.common.ServerConfig;
import kd.bos.flydb.common.ServerOption;
import kd.bos.flydb.common.config.Configuration;
import kd.bos.flydb.common.exception.ErrorCode;
import kd.bos.flydb.common.exception.Exceptions;
import kd.bos.flydb.core.interpreter.algox.io.DataSetChannel;
import kd.bos.flydb.core.interpreter.algox.io.DataSetIOManager;
import kd.bos.flydb.core.interpreter.algox.io.DataSetStorageManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class DataSetOutputManager {
    private static final Log log = LogFactory.getLog(DataSetOutputManager.class);

    private final DataSetStorageManager manager;

    /**
     * Builds its own storage from system configuration: OutputPath, falling back to DiskCachePath,
     * plus the buffer size and batch count passed to the storage manager.
     */
    public DataSetOutputManager() {
        String basePath = ServerConfig.getSysConfiguration().getString(ServerOption.OutputPath);
        // The fallback applies only to null, so an OutputPath of "   " skips DiskCachePath and
        // then fails the blank check below.
        if (basePath == null) {
            basePath = ServerConfig.getSysConfiguration().getString(ServerOption.DiskCachePath);
        }
        if (basePath == null || basePath.trim().isEmpty()) {
            throw Exceptions.of(ErrorCode.ServerError_UnexpectedException,
                    "Miss configuration: diskcache.path , please configure the value of the" +
                            " 'diskcache.path' as a shared disk path");
        }

        Configuration configuration = ServerConfig.getSysConfiguration();
        int bufSize = configuration.getInt(ServerOption.OutputBufferSize);
        int batchCount = configuration.getInt(ServerOption.OutputBatchCount);
        DataSetIOManager ioManager = new DataSetIOManager(basePath);
        manager = new DataSetStorageManager(ioManager, bufSize, batchCount);
    }

    /**
     * Uses the supplied storage manager as is, without reading any configuration.
     */
    public DataSetOutputManager(DataSetStorageManager dataSetStorageManager) {
        manager = dataSetStorageManager;
    }

    /**
     * The channel is created before the writer, and only a failure while creating the writer is
     * mapped to the create-output error code.
     */
    public DataSetWriter createWriter(String id, RowMeta rowMeta) {
        DataSetChannel channel = manager.createChannel(id, rowMeta);
        try {
            DataSetStorageManager.Writer writer = manager.createWriter(channel);
            return new DataSetOutputManager.Writer(writer);
        } catch (IOException e) {
            throw Exceptions.of(ErrorCode.InnerUnexpected_CreateOutputFileError, e.getMessage());
        }
    }

    /**
     * Row count and metadata are read once here and fixed in the Reader, so later reads do not
     * refresh them.
     */
    public DataSetReader createReader(String id) {
        DataSetChannel channel = null;
        try {
            channel = manager.getChannel(id);
            DataSetStorageManager.Reader reader = manager.createReader(channel);
            RowMeta rowMeta = channel.getRowMeta();
            long count = channel.getCount();
            return new DataSetOutputManager.Reader(count, rowMeta, reader);
        } catch (IOException e) {
            throw Exceptions.of(ErrorCode.InnerUnexpected_ReadOutputFileError, e.getMessage());
        }
    }

    /**
     * clean expired dataset
     *
     * @param hours timeout hours
     */
    public void cleanExpiredDataSet(int hours) {
        // Failures are logged, not thrown, so the hourly scheduled clean keeps running; an
        // uncaught exception would stop a fixed-delay schedule.
        try {
            manager.cleanExpired(hours);
        } catch (Exception exception) {
            log.warn("FlyDB_Error: clean expired output file cause an exception: " + exception.getMessage(), exception);
        }
    }

    /**
     * delete the dataset
     *
     * @param id DatasetId
     */
    public void deleteDataSet(String id) {
        // Delete failures are also only logged, so callers get no signal that the dataset may
        // remain.
        try {
            manager.delete(id);
        } catch (Exception exception) {
            log.warn("FlyDB_Error: delete output file cause an exception: " + exception.getMessage(), exception);
        }
    }

    private static class Reader implements DataSetReader {

        private final long count;
        private final RowMeta rowMeta;
        private final DataSetStorageManager.Reader reader;

        public Reader(long count, RowMeta rowMeta, DataSetStorageManager.Reader reader) {
            this.count = count;
            this.rowMeta = rowMeta;
            this.reader = reader;
        }

        @Override
        public long getCount() {
            return count;
        }

        @Override
        public RowMeta getRowMeta() {
            return rowMeta;
        }

        @Override
        public List<Row> read(int limit, int offset) {
            try {
                // Each call builds a fresh iterator from the storage reader for the given limit
                // and offset.
                Iterator<Object[]> iterator = reader.createReaderIterator(limit, offset);
                // limit sizes the list up front, so a negative limit throws
                // IllegalArgumentException before any row is collected.
                List<Row> rows = new ArrayList<>(limit);
                while (iterator.hasNext()) {
                    rows.add(new SettableArrayRow(rowMeta, iterator.next(), false));
                }
                return rows;
            } catch (IOException e) {
                throw Exceptions.of(ErrorCode.InnerUnexpected_ReadOutputFileError, e.getMessage());
            }
        }

        @Override
        public List<Object> read(int limit, int offset, int index) {
            try {
                Iterator<Object[]> iterator = reader.createReaderIterator(limit, offset);
                List<Object> rows = new ArrayList<>(limit);
                while (iterator.hasNext()) {
                    // Keeps only column index of each row; for example, index 2 over a row {a, b,
                    // c} adds c. An index past the row width throws
                    // ArrayIndexOutOfBoundsException.
                    rows.add(iterator.next()[index]);
                }
                return rows;
            } catch (IOException e) {
                throw Exceptions.of(ErrorCode.InnerUnexpected_ReadOutputFileError, e.getMessage());
            }
        }

        @Override
        public void close() {
            try {
                reader.close();
            } catch (IOException e) {
                throw Exceptions.of(ErrorCode.InnerUnexpected_ReadOutputFileError, e.getMessage());
            }
        }
    }

    private static class Writer implements DataSetWriter {

        private final DataSetStorageManager.Writer writer;

        public Writer(DataSetStorageManager.Writer writer) {
            this.writer = writer;
        }

        @Override
        public void write(Object[] row) {
            try {
                writer.write(row);
            } catch (IOException e) {
                throw Exceptions.of(ErrorCode.InnerUnexpected_WriteOutputFileError, e.getMessage());
            }
        }

        @Override
        public void close() {
            try {
                // An IOException on close uses the write error code, the same one write uses.
                writer.close();
            } catch (IOException ioException) {
                throw Exceptions.of(ErrorCode.InnerUnexpected_WriteOutputFileError, ioException.getMessage());
            }
        }
    }
}
