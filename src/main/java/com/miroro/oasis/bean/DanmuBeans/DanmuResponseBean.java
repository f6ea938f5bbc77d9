/*
 * Top-level danmu result: a currentTime value, an interval, a breakpoint string and two separate
 * lists, chat messages in items and backstage entries in bgItems. Both lists stay null unless
 * populated, and the getters return the stored lists themselves.
 */
package com.miroro.oasis.bean.DanmuBeans;

import java.util.List;

public class DanmuResponseBean {

    private long currentTime;
    private int interval;
    private String breakpoint;
    private List<DanmuMessageBean> items;
    private List<DanmuBackstageBean> bgItems;

    public long getCurrentTime() {
        return currentTime;
    }

    public int getInterval() {
        return interval;
    }

    public String getBreakpoint() {
        return breakpoint;
    }

    public List<DanmuMessageBean> getItems() {
        return items;
    }

    public List<DanmuBackstageBean> getBgItems() {
        return bgItems;
    }

    @Override
    public String toString() {
        return "DanmuResponseBean{" +
                "currentTime=" + currentTime +
                ", interval=" + interval +
                ", breakpoint='" + breakpoint + '\'' +
                ", items=" + items +
                ", bgItems=" + bgItems +
                '}';
    }
}
