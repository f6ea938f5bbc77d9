/*
 * Default logger that writes info to standard output and warnings, errors and exceptions to
 * standard error; exception prints the message, the exception's toString, then one stack frame per
 * line, without printing causes.
 */
package com.miroro.imclient.config.dummy;

import com.miroro.imclient.log.ImLogger;

public class DummyLogger implements ImLogger {
    @Override
    public void info(String msg) {
        System.out.println(msg);
    }

    @Override
    public void warn(String msg) {
        System.err.println(msg);
    }

    @Override
    public void error(String msg) {
        System.err.println(msg);
    }

    @Override
    public void exception(String msg, Exception e) {
        System.err.println(msg);
        System.err.println(e);
        for (StackTraceElement element : e.getStackTrace()) {
            System.err.println(element);
        }
    }
}
