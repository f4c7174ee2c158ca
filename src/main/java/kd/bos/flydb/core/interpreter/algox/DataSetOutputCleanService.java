/*
 * Runs an hourly cleanup of expired dataset output on one elected node. start registers a
 * CleanListener with a named elector once per JVM. When this node becomes master, the listener
 * starts a daemon scheduler that calls clean; when mastership is lost, it shuts that scheduler
 * down. Each scheduler thread runs its task inside a ContextRunnable, so the task starts with a
 * fresh BOS operation context.
 */
package kd.bos.flydb.core.interpreter.algox;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import kd.bos.context.OperationContext;
import kd.bos.context.OperationContextCreator;
import kd.bos.elect.ElectFactory;
import kd.bos.elect.Elector;
import kd.bos.elect.ElectorListener;
import kd.bos.flydb.common.ServerConfig;
import kd.bos.flydb.common.ServerOption;
import kd.bos.flydb.common.config.Configuration;
import kd.bos.thread.ThreadLifeCycleManager;

public class DataSetOutputCleanService {
    private static final AtomicBoolean start = new AtomicBoolean(false);

    public static void start() {
        // compareAndSet lets only the first caller create and start the elector; later calls do
        // nothing.
        if (start.compareAndSet(false, true)) {
            Elector elector = ElectFactory.getElector("flydb." + DataSetOutputCleanService.class.getName());
            elector.registerListener(new CleanListener());
            elector.start();
        }
    }

    public static class CleanListener implements ElectorListener {
        private ScheduledExecutorService scheduledExecutorService;

        @Override
        public void notifyMaster() {
            // The null check stops repeated master notifications from starting a second scheduler.
            if (scheduledExecutorService == null) {
                scheduledExecutorService = Executors.newSingleThreadScheduledExecutor(runnable -> {
                    Runnable contextRunnable = new ContextRunnable(runnable);
                    Thread thread = new Thread(contextRunnable);
                    thread.setDaemon(true);
                    thread.setName("FlyDB-DataSetOutput-Clean");
                    return thread;
                });
                // The first clean runs at once, then one hour after each previous run finishes.
                scheduledExecutorService.scheduleWithFixedDelay(
                        DataSetOutputCleanService::clean, 0, 1, TimeUnit.HOURS);
            }
        }

        @Override
        public void notifyLostMaster() {
            if (scheduledExecutorService != null) {
                // shutdown stops future runs but lets a clean already in progress finish. Clearing
                // the field lets a later notifyMaster create a new scheduler.
                scheduledExecutorService.shutdown();
                scheduledExecutorService = null;
            }
        }
    }

    public static void clean() {
        Configuration configuration = ServerConfig.getSysConfiguration();
        // The lifetime is read on every run, so a configuration change takes effect at the next
        // clean.
        int timeoutHours = configuration.getInt(ServerOption.AlgoXOutputMaxLifeTime);
        DataSetOutputManagers.get().cleanExpiredDataSet(timeoutHours);
    }

    /**
     * Runs the real Runnable with a fresh BOS operation context.
     */
    public static class ContextRunnable implements Runnable {

        // get real Runnable instance
        private Runnable delegate;

        /**
         * Create a ContextRunnable wrapping the given Runnable
         */
        public ContextRunnable(Runnable delegate) {
            this.delegate = delegate;
            // hook with thread lifecycle manager
            this.delegate = ThreadLifeCycleManager.wrapRunnable(delegate);
        }

        public void run() {
            try {
                // drop any leftover context of the pooled thread, then create a BOS context
                OperationContext.remove();
                OperationContextCreator.getOrCreateForBos();
            } catch (Exception ex) {
                // context setup failures are ignored; the real runnable still runs
            } finally {
                // execute real runnable
                delegate.run();
            }
        }
    }
}
