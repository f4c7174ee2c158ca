/*
 * Receives a finished request on the IO thread, with its failure, or null when it succeeded.
 */
package kd.bos.flydb.core.interpreter.algox.io;

import java.io.IOException;

public interface AsynchronousIOCallback {

    void done(AsynchronousIORequest request, IOException ioe);
}
