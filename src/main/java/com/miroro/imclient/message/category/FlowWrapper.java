/*
 * Holds one page of a paged list: the items, a count and the breakpoint string from which the next
 * page is requested. Each field is set on its own through a setter, and nothing ties count to the
 * size of items.
 */
package com.miroro.imclient.message.category;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a list; breakpoint marks where the next page starts.
 */
public class FlowWrapper<T> {

    private String breakpoint = "";
    private int count;
    /**
     * Starts as an empty list, so getItems is non-null until setItems is handed null.
     */
    private List<T> items = new ArrayList<>();

    public String getBreakpoint() {
        return breakpoint;
    }

    public void setBreakpoint(String breakpoint) {
        this.breakpoint = breakpoint;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<T> getItems() {
        return items;
    }

    public void setItems(List<T> items) {
        this.items = items;
    }

    @Override
    public String toString() {
        return "FlowWrapper{breakpoint=" + breakpoint + ", count=" + count + ", items=" + items + "}";
    }
}
