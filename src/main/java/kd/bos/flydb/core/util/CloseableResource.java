/*
 * Collects closeable resources and closes them together, gathering failures instead of stopping at
 * the first one. Null resources are ignored when added. close walks the list in insertion order
 * and records each exception. It then passes the whole list, including exceptions added by
 * callers, to the handler.
 */
package kd.bos.flydb.core.util;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import kd.bos.flydb.common.exception.CoreException;
import kd.bos.flydb.common.exception.ExceptionUtil;

public class CloseableResource implements AutoCloseable {

    private final Consumer<List<Throwable>> exceptionHandler;
    private final List<Throwable> exceptions = new ArrayList<>();
    private final List<AutoCloseable> resources = new ArrayList<>();

    public CloseableResource(Consumer<List<Throwable>> exceptionHandler){
        this.exceptionHandler = exceptionHandler;
    }

    public CloseableResource(Consumer<List<Throwable>> exceptionHandler, AutoCloseable ...resources){
        this.exceptionHandler = exceptionHandler;
        for(AutoCloseable closeable : resources){
            if (closeable != null){
                this.resources.add(closeable);
            }
        }
    }

    public void addCloseable(AutoCloseable closeable){
        if (closeable != null) {
            resources.add(closeable);
        }
    }

    public void addException(Exception exception){
        exceptions.add(exception);
    }

    public boolean isCauseException(){
        return !exceptions.isEmpty();
    }

    public CoreException wrapFirstAsCoreException(){
        return ExceptionUtil.wrapAsException(getFirst());
    }

    /**
     * Returns null when no exception has been recorded.
     */
    public Throwable getFirst(){
        if (isCauseException()){
            return exceptions.get(0);
        }
        return null;
    }

    @Override
    public void close()  {
        // With no resources this returns before the handler runs, so exceptions added through
        // addException are not reported.
        if (resources == null || resources.isEmpty())
            return;

        for (AutoCloseable closeable : resources) {
            try {
                closeable.close();
            } catch (Exception exception) {
                exceptions.add(exception);
            }
        }

        // The handler receives the live list even when it is empty; with a null handler, the
        // exceptions stay only in this object.
        if (exceptionHandler != null) {
            exceptionHandler.accept(exceptions);
        }
    }
}
