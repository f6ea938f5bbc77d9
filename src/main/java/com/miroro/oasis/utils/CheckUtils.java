/*
 * Null and empty checks with optional error logging, switched by the static debugEnabled flag.
 */
package com.miroro.oasis.utils;

import android.text.TextUtils;

import com.miroro.zues.utils.LogUtils;

public class CheckUtils {
    private static boolean debugEnabled = false;
    private static String TAG = "CheckUtils";

    /**
     * 判断传入的对象是否为空或者 null
     * 现判断输入的对象是否为空，不为空在做类型判断
     *
     * @param object object
     * @return 空时返回 true，非空返回 false
     */
    public static boolean isEmpty(Object object) {
        if (object == null) {
            logMessage("对象为空");
            return true;
        } else {
            // Only strings are tested for emptiness; any other non-null object, even an empty
            // collection, counts as non-empty.
            if (!(object instanceof String)) {
                return false;
            } else {
                if (TextUtils.isEmpty((String) object)) {
                    logMessage("字符串为空");
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * With debugEnabled only e.toString() is logged, without the stack trace; otherwise the trace
     * is printed to standard error.
     */
    public static void logException(Exception e) {
        if (debugEnabled) {
            LogUtils.error(TAG, e.toString());
        } else {
            e.printStackTrace();
        }
    }

    private static void logMessage(String message) {
        if (debugEnabled) {
            LogUtils.error(TAG, message);
        }
    }

}
