/*
 * Data holds a list of User items and a breakpoint string but no count, unlike
 * FriendListResponse.Data.
 */
package com.miroro.oasis.bean;

import java.util.List;

public class UserListResponse extends BaseResponse {
    private Data data;

    public Data getData() { return data; }

    public static class Data {
        private List<User> items;
        private String breakpoint;

        public List<User> getItems() { return items; }
        public String getBreakpoint() { return breakpoint; }
    }
}
