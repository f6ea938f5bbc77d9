/*
 * Page of followers read from a response: a count, the items and a breakpoint string, with each
 * item pairing a User with a mutual-follow flag.
 */
package com.miroro.oasis.bean;

import java.util.List;

public class FansListResponse extends BaseResponse{

    /**
     * Data and FansItem are inner classes, so each instance belongs to an enclosing instance.
     * items and user stay null when they are never filled.
     */
    public class Data{
        private int count;
        private List<FansItem> items;
        private String breakpoint;

        public int getCount() {
            return count;
        }

        public List<FansItem> getItems() {
            return items;
        }

        public String getBreakpoint() {
            return breakpoint;
        }

        public class FansItem{
            User user;
            boolean isMutualSubscribe; //是否互相关注

            public boolean isMutualSubscribe() {
                return isMutualSubscribe;
            }

            public User getUser() {
                return user;
            }
        }
    }
    private Data data;
    public Data getData() {
        return data;
    }


}
