/*
 * A queued write job that the writer thread runs by calling write.
 */
package kd.bos.flydb.core.interpreter.algox.io;

import java.io.IOException;

public interface WriterRequest extends AsynchronousIORequest {

    void write() throws IOException;
}
