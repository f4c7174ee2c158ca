// Stand-in for the host platform's logging: a logger.
package kd.bos.logging;

public interface Log {

    void warn(String msg, Throwable t);
}
