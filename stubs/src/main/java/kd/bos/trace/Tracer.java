// Stand-in for the host platform's tracing: spans that record nothing.
package kd.bos.trace;

public final class Tracer {

    private Tracer() {
    }

    public static TraceSpan create(String component, String operation) {
        return () -> {
        };
    }
}
