// Stand-in for the host platform's tracing: the current trace id (there is none here).
package kd.bos.trace.util;

public final class TraceIdUtil {

    private TraceIdUtil() {
    }

    public static String getCurrentTraceIdString() {
        return null;
    }
}
