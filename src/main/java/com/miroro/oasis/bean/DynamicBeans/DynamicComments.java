/*
 * A batch of comments with a stored count that is not tied to items.size(), plus a breakpoint
 * string.
 */
package com.miroro.oasis.bean.DynamicBeans;

import java.util.List;

public class DynamicComments {

    private long count;

    private List<DynamicComment> items;

    private String breakpoint;

    public long getCount() {
        return count;
    }

    public List<DynamicComment> getItems() {
        return items;
    }

    public String getBreakpoint() {
        return breakpoint;
    }
}
