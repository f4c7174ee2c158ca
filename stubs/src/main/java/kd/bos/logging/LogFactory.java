// Stand-in for the host platform's logging: loggers backed by java.util.logging.
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public final class LogFactory {

    private LogFactory() {
    }

    public static Log getLog(Class<?> type) {
        Logger logger = Logger.getLogger(type.getName());
        return (msg, t) -> logger.log(Level.WARNING, msg, t);
    }
}
