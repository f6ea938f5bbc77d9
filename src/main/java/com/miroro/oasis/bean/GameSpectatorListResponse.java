/*
 * Data carries a count, a list of User items and a breakpoint string, all read-only. It has the
 * same shape as FriendListResponse.Data but is a separate class, so the two can't be used in place
 * of each other.
 */
package com.miroro.oasis.bean;

import java.util.List;

public class GameSpectatorListResponse extends BaseResponse {
    private Data data;

    public Data getData() { return data; }

    public static class Data {
        private int count;
        private List<User> items;
        private String breakpoint;

        public int getCount() { return count; }
        public List<User> getItems() { return items; }
        public String getBreakpoint() { return breakpoint; }
    }
}
