/*
 * Wraps android.util.Log and drops every call while logging is switched off or when the tag or
 * message is null. debugLong splits long messages into several entries.
 */
package com.miroro.zues.utils;

import android.util.Log;

public class LogUtils {
    /**
     * Global switch, on by default.
     */
    private static boolean enabled = true;

    public static void setEnabled(boolean enabled) {
        LogUtils.enabled = enabled;
    }

    public static boolean isEnabled() {
        return LogUtils.enabled;
    }

    public static void verbose(String tag, String msg) {
        if (!enabled || tag == null || msg == null) return;
        Log.v(tag, msg);
    }

    public static void debug(String tag, String msg) {
        if (!enabled || tag == null || msg == null) return;
        Log.d(tag, msg);
    }

    /**
     * Splits the message into chunks of 2001 minus the tag length. Example: tag "Utils" (5 chars)
     * gives 1996-char chunks, so a 5000-char message is logged as 1996, 1996 and 1008 chars.
     */
    public static void debugLong(String tag, String msg) {
        if (!enabled || tag == null || msg == null) return;
        int tagLength = tag.length();
        int maxLength = 2001 - tagLength;
        if (msg.length() <= maxLength) {
            Log.d(tag, msg);
        } else {
            while (msg.length() > maxLength) {
                Log.d(tag, msg.substring(0, maxLength));
                msg = msg.substring(maxLength);
            }
            Log.d(tag, msg);
        }
    }

    public static void info(String tag, String msg) {
        if (!enabled || tag == null || msg == null) return;
        Log.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        if (!enabled || tag == null || msg == null) return;
        Log.w(tag, msg);
    }

    public static void error(String tag, String msg) {
        if (!enabled || tag == null || msg == null) return;
        Log.e(tag, msg);
    }

    /**
     * Logs when at least one of message or throwable is present.
     */
    public static void error(String tag, String msg, Throwable tr) {
        if (!enabled || tag == null || (msg == null && tr == null)) return;
        Log.e(tag, msg, tr);
    }

    /**
     * Only the switch and the tag are checked; the message goes to StringUtils.format as given.
     */
    public static void debugFormat(String tag, String msg, Object... args) {
        if (!enabled || tag == null) return;
        Log.d(tag, StringUtils.format(msg, args));
    }
}
