package tv.miroro.internal.core.log;

import android.util.Log;

/**
 * Log facade of the tv.miroro libraries over android.util.Log. Verbose and debug lines are kept
 * only while debug logging is on (Router's debug flag sets it).
 */
public class Logger {
    private static final Logger INSTANCE = new Logger();
    private volatile boolean debug = true;

    public static Logger getInstance() {
        return INSTANCE;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void verbose(String tag, String msg) {
        if (debug) Log.v(tag, String.valueOf(msg));
    }

    public void debug(String tag, String msg) {
        if (debug) Log.d(tag, String.valueOf(msg));
    }

    public void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public void error(String tag, String msg, Throwable e) {
        Log.e(tag, String.valueOf(msg), e);
    }
}
