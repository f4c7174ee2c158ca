// Stand-in for the host platform's thread lifecycle hooks: runnables are run as they are.
package kd.bos.thread;

public final class ThreadLifeCycleManager {

    private ThreadLifeCycleManager() {
    }

    public static Runnable wrapRunnable(Runnable runnable) {
        return runnable;
    }
}
