package com.miroro.oasis.bean;

/**
 * How often a native notice may pop up: at least interval seconds apart, at most limit times a
 * day.
 */
public class NoticeData {
    private long interval;
    private int limit;

    public long getInterval() { return interval; }
    public int getLimit() { return limit; }
}
