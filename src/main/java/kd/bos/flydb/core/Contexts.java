/*
 * A per-thread slot: FlyPrepare.prepare sets it, and get returns null on a thread where it was
 * never set or has been removed.
 */
package kd.bos.flydb.core;

/**
 * Holds the session of the current thread.
 */
public final class Contexts {

    private static final ThreadLocal<Context> CURRENT = new ThreadLocal<>();

    private Contexts() {
    }

    public static Context get() {
        return CURRENT.get();
    }

    public static void set(Context context) {
        CURRENT.set(context);
    }

    public static void remove() {
        CURRENT.remove();
    }
}
