package kd.bos.flydb.core.interpreter.algox.io;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

/**
 * Puts read requests on the shared reader queue and records their futures so that close can wait
 * for them. The first failure reported back is kept, and every later call rethrows it.
 */
public class AsynchronousReader implements AutoCloseable, AsynchronousIOCallback {

    private final List<CompletableFuture<?>> futureList;
    private final ArrayBlockingQueue<ReaderRequest> queue;
    /**
     * Set by the IO thread in done and read by the calling thread.
     */
    private IOException ioe = null;

    public AsynchronousReader(ArrayBlockingQueue<ReaderRequest> queue) {
        this.queue = queue;
        this.futureList = Collections.synchronizedList(new ArrayList<>(queue.size()));
    }

    /**
     * Blocks while the shared queue is full, and records the request's future so that close can
     * wait for it. Fails at once if an earlier request has already failed.
     */
    public void read(ReaderRequest request) throws IOException {
        checkIOException();
        try {
            queue.put(request);
            futureList.add(request.getFuture());
        } catch (InterruptedException e) {
            throw new IOException("Write error, Thread has interrupted.", e);
        }
    }

    private void checkIOException() throws IOException {
        if (this.ioe != null)
            throw this.ioe;
    }

    @Override
    public void close() throws IOException {
        // A stored failure is thrown before any waiting, so pending futures are not awaited in
        // that case.
        checkIOException();
        if (!futureList.isEmpty()) {
            // allOf works on a snapshot of the list, so futures that done removes later do not
            // change what is awaited.
            CompletableFuture<Void> completableFuture = CompletableFuture.allOf(futureList.toArray(new CompletableFuture[0]));
            //提示：每次只关闭当前关联的Reader，不应影响其他Reader的写入操作
            try {
                completableFuture.get();
            } catch (InterruptedException e) {
                throw new IOException("Write error, Thread has interrupted.", e);
            } catch (ExecutionException e) {
                throw new IOException(e);
            }
        }
    }

    @Override
    public void done(AsynchronousIORequest request, IOException ioe) {
        //异步线程调用
        futureList.remove(request.getFuture());
        // Only a failure is stored, and a later success never clears it.
        if (ioe != null)
            this.ioe = ioe;
    }

}
