/*
 * Converts an int to Chinese numerals by splitting it into four-digit groups for 亿, 万 and units.
 * Each group is written by fourDigits, and 零 is inserted wherever zeros are skipped. The public
 * int overload handles zero and the sign, then passes a non-negative long to the private overload.
 */
package com.miroro.oasis.utils;

/**
 * Writes numbers in Chinese numerals.
 */
public class NumConvertUtil {
    private static final String[] DIGITS = {"零", "一", "二", "三", "四", "五", "六", "七", "八", "九"};
    private static final String[] UNITS = {"", "十", "百", "千"};
    private static final String[] GROUPS = {"", "万", "亿"};

    /**
     * For example 0 gives "零", 12 "十二", 105 "一百零五", 20003 "二万零三", -7 "负七".
     */
    public static String toChineseNumber(int number) {
        if (number == 0) {
            return DIGITS[0];
        }
        if (number < 0) {
            // Widening to long before negating keeps Integer.MIN_VALUE positive: it becomes
            // 2147483648 instead of overflowing back to a negative int.
            return "负" + toChineseNumber(-(long) number);
        }
        return toChineseNumber((long) number);
    }

    private static String toChineseNumber(long number) {
        StringBuilder out = new StringBuilder();
        boolean zero = false;
        for (int group = 2; group >= 0; group--) {
            // Group 2 is the 亿 group, 1 the 万 group and 0 the units. For 20003, group 1 gives part
            // 2 and group 0 gives part 3.
            long part = number / (long) Math.pow(10000, group) % 10000;
            if (part == 0) {
                zero = out.length() > 0;
                continue;
            }
            // A group below 1000 that follows written groups has a leading zero. For 10050, 一万 is
            // followed by 零 and then 五十, giving 一万零五十.
            if (zero || (out.length() > 0 && part < 1000)) {
                out.append(DIGITS[0]);
            }
            out.append(fourDigits((int) part)).append(GROUPS[group]);
            zero = false;
        }
        String s = out.toString();
        // 10 to 19 are read without the leading "一": 十, 十二.
        return s.startsWith("一十") ? s.substring(1) : s;
    }

    private static String fourDigits(int part) {
        StringBuilder out = new StringBuilder();
        boolean zero = false;
        for (int i = 3; i >= 0; i--) {
            // A zero digit after a written digit sets zero, so one 零 goes before the next non-zero
            // digit and trailing zeros are dropped. For example, 1050 gives 一千零五十.
            int d = part / (int) Math.pow(10, i) % 10;
            if (d == 0) {
                zero = out.length() > 0;
            } else {
                if (zero) {
                    out.append(DIGITS[0]);
                    zero = false;
                }
                out.append(DIGITS[d]).append(UNITS[i]);
            }
        }
        return out.toString();
    }
}
