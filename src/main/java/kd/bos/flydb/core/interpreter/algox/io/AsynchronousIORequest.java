/*
 * Pairs a queued IO job's completion future with the callback told when it finishes.
 */
package kd.bos.flydb.core.interpreter.algox.io;

import java.util.concurrent.CompletableFuture;

public interface AsynchronousIORequest {

    CompletableFuture<?> getFuture();

    AsynchronousIOCallback getCallback();
}
