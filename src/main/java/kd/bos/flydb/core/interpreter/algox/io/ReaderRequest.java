/*
 * A queued read job that the reader thread runs by calling read.
 */
package kd.bos.flydb.core.interpreter.algox.io;

import java.io.IOException;

public interface ReaderRequest extends AsynchronousIORequest {

    void read() throws IOException;
}
