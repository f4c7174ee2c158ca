/*
 * Owns the dataset storage directory and two daemon threads. One thread runs queued write requests
 * and the other runs queued read requests, each taking from its own bounded queue. Every
 * AsynchronousWriter made here shares the writer thread's queue, and every AsynchronousReader
 * shares the reader thread's queue. So all writes run one at a time in queue order, and so do all
 * reads. Channels only name files in the directory and open nothing.
 */
package kd.bos.flydb.core.interpreter.algox.io;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ArrayBlockingQueue;

import kd.bos.algo.RowMeta;

public class DataSetIOManager {

    private final File baseDir;                  //数据集存储目录
    private final WriterThread writerThread;
    private final ReaderThread readerThread;

    public DataSetIOManager(String basePath) {
        // By default each of the two queues holds 32 requests, and a put on a full queue blocks
        // the caller.
        this(basePath, 32);
    }

    public DataSetIOManager(String basePath, int queueSize) {
        // Dataset files live in a flydb-dataset subfolder of basePath.
        this.baseDir = new File(basePath, "flydb-dataset");

        //自动创建文件夹
        if (!baseDir.exists()) {
            try {
                boolean result = baseDir.mkdirs();
                // mkdirs returns false when the folder could not be made, and this becomes an
                // unchecked error, so construction fails instead of going on without a directory.
                if (!result)
                    throw new RuntimeException("Could not create dataset storage directory for DataSetIOManager: " + baseDir.getAbsolutePath());
            } catch (SecurityException exception) {
                throw new RuntimeException("Could not create dataset storage directory for DataSetIOManager: " + baseDir.getAbsolutePath() + ", msg: " + exception.getMessage(), exception);
            }
        }

        this.writerThread = new WriterThread(queueSize);
        this.writerThread.setName("flydb-output-io-write");
        this.writerThread.setDaemon(true);
        // The threads are daemons, so they do not keep the JVM running. They start here, so
        // requests can be queued as soon as construction ends.
        this.writerThread.start();

        this.readerThread = new ReaderThread(queueSize);
        this.readerThread.setName("flydb-output-io-read");
        this.readerThread.setDaemon(true);
        this.readerThread.start();
    }

    public DataSetChannel createChannel(String id, RowMeta rowMeta) {
        return new DataSetChannel(baseDir, id, rowMeta);
    }

    public AsynchronousWriter createAsyncWriter() {
        return new AsynchronousWriter(writerThread.queue);
    }

    public AsynchronousReader createAsyncReader() {
        return new AsynchronousReader(readerThread.queue);
    }

    public String getBaseDir() {
        return this.baseDir.getAbsolutePath();
    }

    /**
     * Single consumer of all read requests, and each is run to completion before the next is
     * taken.
     */
    public static class ReaderThread extends Thread {

        private final ArrayBlockingQueue<ReaderRequest> queue;

        public ReaderThread(int queueSize) {
            this.queue = new ArrayBlockingQueue<>(queueSize);
        }

        /**
         * Takes one request, runs it, completes its future, then notifies its callback. An
         * IOException or unchecked exception fails only that request and the loop goes on.
         */
        @Override
        public void run() {
            while (true) {
                IOException ioe = null;
                ReaderRequest request = null;
                try {
                    request = this.queue.take();
                    request.read();
                } catch (InterruptedException e) {
                    // Only take can throw InterruptedException, so request is still null here. The
                    // finally block completes nothing and the loop ends.
                    ioe = new IOException("IO Reader thread has interrupted.", e);
                    break;
                } catch (IOException e) {
                    ioe = e;
                } catch (RuntimeException e) {
                    ioe = new IOException(e);
                } finally {
                    // The future is completed before the callback runs, so the callback removes a
                    // future that has already finished.
                    if (request != null) {
                        if (ioe == null)
                            request.getFuture().complete(null);
                        else
                            request.getFuture().completeExceptionally(ioe);
                        request.getCallback().done(request, ioe);
                    }
                }
            }
        }

    }

    /**
     * Single consumer of all write requests, run with the same loop and completion order as
     * ReaderThread.
     */
    public static class WriterThread extends Thread {

        private final ArrayBlockingQueue<WriterRequest> queue;

        public WriterThread(int queueSize) {
            this.queue = new ArrayBlockingQueue<>(queueSize);
        }

        @Override
        public void run() {
            while (true) {
                IOException ioe = null;
                WriterRequest request = null;
                try {
                    request = this.queue.take();
                    request.write();
                } catch (InterruptedException e) {
                    // Only take can throw this, so no request is in hand when the thread stops.
                    ioe = new IOException("IO Writer thread has interrupted.", e);
                    break;
                } catch (IOException e) {
                    ioe = e;
                } catch (RuntimeException e) {
                    ioe = new IOException(e);
                } finally {
                    if (request != null) {
                        if (ioe == null)
                            request.getFuture().complete(null);
                        else
                            request.getFuture().completeExceptionally(ioe);

                        // The callback runs on this thread, which is why the writers keep their
                        // future lists synchronized.
                        request.getCallback().done(request, ioe);
                    }
                }
            }
        }
    }

}
