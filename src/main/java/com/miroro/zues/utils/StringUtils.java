/*
 * Formats text for display: a lightweight %s formatter, relative times, mm:ss durations,
 * abbreviated counts, grouped 11-digit phone numbers, and a display width that counts wide
 * characters twice. formatRelativeTime and formatCount read string resources through the static
 * context AppUtils.app, so that field must be set before either is called. The other methods use
 * only their arguments.
 */
package com.miroro.zues.utils;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.miroro.zues.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 字符串工具类
 *
 */
public class StringUtils {
    /**
     * A poor man's String.format(). This method is really bad with regards to object allocation. Please,
     * don't use it if you care about performance.
     */
    public static String format(@Nullable String format, @Nullable Object... args) {

        // Each %s takes the next argument in order, and other % sequences are copied as they are.
        // Leftover arguments are appended in brackets, and leftover %s markers stay literal. For
        // example, format("a%sb%s", 1, 2, 3) gives "a1b2 [3]". A null format prints as "null",
        // and null args counts as zero arguments.
        if (format == null)
            format = "null";

        int numArgs = args == null ? 0 : args.length;

        // The estimate of 16 characters per argument only avoids early resizing; the builder grows
        // as needed.
        StringBuilder builder = new StringBuilder(format.length() + numArgs * 16);

        int i = 0;
        int start = 0;

        for (; i < numArgs; i++) {
            int place = format.indexOf("%s", start);

            if (place == -1) {
                break;
            }

            builder.append(format, start, place);
            builder.append(args[i]);

            // Move past the two characters of the marker just consumed.
            start = place + 2;
        }

        builder.append(format, start, format.length());

        if (i < numArgs) {
            builder.append(" [");
            builder.append(args[i]);
            for (++i; i < args.length; i++) {
                builder.append(", ");
                builder.append(args[i]);
            }
            builder.append(']');
        }

        return builder.toString();
    }

    /**
     * 格式化时间
     */
    public static String formatRelativeTime(long time) {
        // relativeTime is in whole seconds. Each bucket includes its upper bound: up to 60 s, up
        // to one hour, up to one day, up to 30 days, and beyond that an absolute date. A time in
        // the future gives a negative value and lands in the first bucket.
        Context context = AppUtils.app;
        long curTime = System.currentTimeMillis();
        long relativeTime = (curTime - time) / 1000;
        String strTime;
        if (relativeTime <= 60) {
            strTime = context.getString(R.string.zues_dynamics_time_format_01);
        }
        //分钟
        else if (relativeTime > 60 && relativeTime <= 60 * 60) {
            // Division truncates, so 150 s gives 2 and 3599 s gives 59.
            int min = (int) (relativeTime / 60);
            strTime = String.format(context.getString(R.string.zues_str_min_ago), min);
        }
        //小时
        else if (relativeTime > 60 * 60 && relativeTime <= 60 * 60 * 24) {
            int hours = (int) (relativeTime / 3600);
            strTime = String.format(context.getString(R.string.zues_str_hour_ago), hours);
        }
        //日
        else if (relativeTime > 60 * 60 * 24 && relativeTime <= 60 * 60 * 24 * 30) {
            int day = (int) (relativeTime / (3600 * 24));
            strTime = String.format(context.getString(R.string.zues_str_day_ago), day);
        } else {
            // The current year is read before the same Calendar is moved to time. The date pattern
            // then depends on whether the two years differ, and formatting uses Locale.CHINA.
            Calendar curCalendar = Calendar.getInstance();
            int curYear = curCalendar.get(Calendar.YEAR);
            curCalendar.setTimeInMillis(time);
            int timeYear = curCalendar.get(Calendar.YEAR);
            SimpleDateFormat mSdf;
            if (curYear != timeYear) {
                mSdf = new SimpleDateFormat(
                        context.getString(R.string.zues_dynamics_time_format_02), Locale.CHINA);
            } else {
                mSdf = new SimpleDateFormat(
                        context.getString(R.string.zues_dynamics_time_format_03), Locale.CHINA);
            }
            Date date = new Date(time);

            strTime = mSdf.format(date);
        }
        return strTime;
    }

    /**
     * Minutes are not wrapped into hours, so 3,725,000 ms prints as 62:05, and any part below a
     * second is dropped.
     */
    public static String formatDuration(long millis, boolean showSign) {
        StringBuilder builder = new StringBuilder();
        // With showSign the value is shown in brackets with a + or - sign. For example, -65,000 ms
        // gives [-01:05], and 0 gives [00:00] with no sign. Without showSign, millis is used as
        // given, so it is expected to be non-negative.
        if (showSign) {
            String sign = "";
            if (millis > 0) {
                sign = "+";
            } else if (millis < 0) {
                sign = "-";
                millis = 0 - millis;
            }

            int totalSeconds = (int) (millis / 1000);
            int second = totalSeconds % 60;
            int minute = totalSeconds / 60;
            builder.append("[")
                    .append(sign)
                    .append(minute < 10 ? "0" + minute : minute)
                    .append(":")
                    .append(second < 10 ? "0" + second : second)
                    .append("]");
        } else {
            int totalSeconds = (int) (millis / 1000);
            int second = totalSeconds % 60;
            int minute = totalSeconds / 60;
            builder.append(minute < 10 ? "0" + minute : minute)
                    .append(":")
                    .append(second < 10 ? "0" + second : second);
        }


        return builder.toString();

    }

    /**
     * Uses style 1.
     */
    public static String formatCount(String countStr) {
        return formatCount(countStr, 1);
    }

    /**
     * Empty input counts as 0, and text that is not a whole number is returned unchanged. Style 1
     * abbreviates from 10,000 (zues_str_wan) and from 100,000,000 (zues_str_yi). Style 2 uses
     * 1,000,000 (zues_str_bai_wan) and 100,000,000. Style 3 adds steps at 10,000 (zues_str_wan)
     * and 1,000 (zues_str_qian). Values below the first threshold, or any other style number,
     * return the input text as it came.
     */
    public static String formatCount(String countStr, int format) {
        if (TextUtils.isEmpty(countStr)) {
            countStr = "0";
        }
        long longValue;
        try {
            longValue = Long.parseLong(countStr);
        } catch (NumberFormatException e) {
            return countStr;
        }
        Context context = AppUtils.app;
        // Shows at most one decimal with DecimalFormat's default half-even rounding. In style 1,
        // 123,456 becomes 12.3456, shown as 12.3 followed by zues_str_wan, and 20,000 shows as 2
        // with no decimal.
        DecimalFormat df = new DecimalFormat("#.#");
        switch (format) {
            case 1:
                if ((float) longValue >= 100000000) {
                    float f = (float) longValue / (float) 100000000;
                    return df.format(f) + context.getString(R.string.zues_str_yi);
                } else if ((float) longValue >= 10000) {
                    float f = (float) longValue / (float) 10000;
                    return df.format(f) + context.getString(R.string.zues_str_wan);
                }
                break;
            case 2:
                if ((float) longValue >= 100000000) {
                    float f = (float) longValue / (float) 100000000;
                    return df.format(f) + context.getString(R.string.zues_str_yi);
                } else if ((float) longValue >= 1000000) {
                    float f = (float) longValue / (float) 1000000;
                    return df.format(f) + context.getString(R.string.zues_str_bai_wan);
                }
                break;
            case 3:
                if ((float) longValue >= 100000000) {
                    float f = (float) longValue / (float) 100000000;
                    return df.format(f) + context.getString(R.string.zues_str_yi);
                } else if ((float) longValue >= 1000000) {
                    float f = (float) longValue / (float) 1000000;
                    return df.format(f) + context.getString(R.string.zues_str_bai_wan);
                } else if ((float) longValue >= 10000) {
                    float f = (float) longValue / (float) 10000;
                    return df.format(f) + context.getString(R.string.zues_str_wan);
                } else if ((float) longValue >= 1000) {
                    float f = (float) longValue / (float) 1000;
                    return df.format(f) + context.getString(R.string.zues_str_qian);
                }
                break;
        }
        return countStr;
    }

    /**
     * 按照 3 4 4 位分组的格式格式化 11 位手机号
     *
     * @param origin 待转化的手机号码
     * @return 按照要求的格式合并返回
     */
    public static String formatPhone(String origin) {
        // Example: 12345678901 becomes 123 4567 8901. Any other length is returned unchanged, and
        // a null origin throws NullPointerException.
        if (origin.length() == 11) {
            StringBuilder builder = new StringBuilder();
            builder.append(origin.substring(0, 3)).append(" ").append(origin.substring(3, 7))
                    .append(" ").append(origin.substring(7, 10))
                    .append(origin.substring(10));
            return builder.toString();
        }
        return origin;
    }

    /**
     * 获取文字字符长度，一个中文占两个字符的长度，英文占一个字符长度
     *
     * @param origin 待计算长度的文字
     */
    public static int getDisplayLength(String origin) {
        int len = 0;
        // Each char is tested on its own against the range U+0391 to U+FFE5, which covers Greek,
        // Cyrillic, CJK characters and most full-width forms. A match adds 2 and anything else
        // adds 1, so ab followed by one Chinese character gives 4.
        for (int i = 0; i < origin.length(); i++) {
            String temp = origin.substring(i, i + 1);
            if (temp.matches("[\u0391-\uFFE5]")) {
                len = len + 2;
            } else {
                len = len + 1;
            }
        }
        return len;
    }
}
