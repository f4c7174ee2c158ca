// Stand-in for the host platform's operation context: the current thread's request context (empty here).
package kd.bos.context;

public class OperationContext {

    static final ThreadLocal<OperationContext> current = new ThreadLocal<>();

    public static void remove() {
        current.remove();
    }
}
