// Stand-in for the host platform's tracing: a span, closed when the traced work ends.
package kd.bos.trace;

public interface TraceSpan extends AutoCloseable {

    @Override
    void close();
}
