package com.miroro.imclient.log;

/**
 * Logger used inside the IM client. debug output is dropped unless an implementation overrides
 * it; errors with an exception go to {@link #exception(String, Exception)}.
 */
public interface ImLogger {
    void info(String msg);

    void warn(String msg);

    void error(String msg);

    void exception(String msg, Exception e);

    default void debug(String msg) {
    }

    default void debug(String msg, Exception e) {
        debug(msg + " " + e);
    }

    default void error(String msg, Exception e) {
        exception(msg, e);
    }
}
