/*
 * Queues write requests on the writer thread's shared queue and keeps the futures still pending so
 * that close can wait for them. The writer thread reports back through done, which drops the
 * finished future and stores any failure. Later write and close calls rethrow the stored failure.
 */
package kd.bos.flydb.core.interpreter.algox.io;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

public class AsynchronousWriter implements AsynchronousIOCallback, AutoCloseable {

    /**
     * Synchronized because done runs on the writer thread while write and close run on the
     * caller's thread.
     */
    private final List<CompletableFuture<?>> futureList;
    private final ArrayBlockingQueue<WriterRequest> queue;
    private IOException ioe = null;

    public AsynchronousWriter(ArrayBlockingQueue<WriterRequest> queue) {
        this.queue = queue;
        this.futureList = Collections.synchronizedList(new ArrayList<>(queue.size()));
    }

    public void write(WriterRequest request) throws IOException {
        checkIOException();
        try {
            // put blocks while the shared queue is full, so callers are held to the writer
            // thread's pace.
            queue.put(request);
            futureList.add(request.getFuture());
        } catch (InterruptedException e) {
            throw new IOException("Write error, Thread has interrupted.", e);
        }
    }

    @Override
    public void done(AsynchronousIORequest request, IOException ioe) {
        //异步线程调用
        futureList.remove(request.getFuture());
        if (ioe != null)
            this.ioe = ioe;
    }

    private void checkIOException() throws IOException {
        if (this.ioe != null)
            throw this.ioe;
    }

    @Override
    public void close() throws IOException {
        checkIOException();
        if (!futureList.isEmpty()) {
            // allOf waits on a snapshot of the pending futures, and futures already removed by
            // done are not waited for. A request that failed surfaces as ExecutionException, which
            // is wrapped in IOException.
            CompletableFuture<Void> completableFuture = CompletableFuture.allOf(futureList.toArray(new CompletableFuture[0]));
            //提示：每次只关闭当前关联的Writer，不应影响其他Writer的写入操作
            try {
                completableFuture.get();
            } catch (InterruptedException e) {
                throw new IOException("Write error, Thread has interrupted.", e);
            } catch (ExecutionException e) {
                throw new IOException(e);
            }
        }
    }

}
