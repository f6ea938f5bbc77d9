package com.miroro.zues.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date formatting.
 */
public class DateUtils {
    /**
     * @param millis  time since the epoch, or a duration when the pattern only holds mm:ss
     * @param pattern a SimpleDateFormat pattern, e.g. "yyyy-MM-dd"
     */
    public static String format(long millis, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        if (pattern.replaceAll("[^a-zA-Z]", "").matches("[msS]*")) {
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
        return format.format(new Date(millis));
    }
}
