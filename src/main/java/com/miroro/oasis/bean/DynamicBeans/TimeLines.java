/*
 * Mutable batch of Dynamic timeline entries with a count, an items list and a breakpoint, each
 * with a setter. setCount does not touch items and setItems does not update count, so callers must
 * keep the two consistent.
 */
package com.miroro.oasis.bean.DynamicBeans;

import java.util.List;

public class TimeLines  {
    private int count;
    private List<Dynamic> items;

    private String breakpoint;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<Dynamic> getItems() {
        return items;
    }

    public void setItems(List<Dynamic> items) {
        this.items = items;
    }

    public String getBreakpoint() {
        return breakpoint;
    }

    public void setBreakpoint(String breakpoint) {
        this.breakpoint = breakpoint;
    }
}
