package com.miroro.imclient.log;

/**
 * Logger an app implements with four levels; it serves the IM client as an {@link ImLogger}.
 */
public interface Logger extends ImLogger {
    @Override
    void debug(String msg);

    @Override
    void info(String msg);

    @Override
    void warn(String msg);

    @Override
    void error(String msg, Exception e);

    @Override
    default void error(String msg) {
        error(msg, null);
    }

    @Override
    default void exception(String msg, Exception e) {
        error(msg, e);
    }
}
