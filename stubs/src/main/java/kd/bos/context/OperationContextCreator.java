// Stand-in for the host platform's operation context: creates the current thread's context when it has none.
package kd.bos.context;

public final class OperationContextCreator {

    private OperationContextCreator() {
    }

    public static OperationContext getOrCreateForBos() {
        OperationContext context = OperationContext.current.get();
        if (context == null) {
            context = new OperationContext();
            OperationContext.current.set(context);
        }
        return context;
    }
}
