/*
 * Response shaped as data, then pockets, then items: data also holds long point and coin values,
 * and pockets holds a count, a list of prop gridding options and a breakpoint string.
 */
package com.miroro.oasis.bean.AvatarBeans;

import com.miroro.oasis.bean.BaseResponse;

import java.io.Serializable;
import java.util.List;

public class AvatarPropListResponse extends BaseResponse {

    private Data data;

    public Data getData(){
        return data;
    }

    /**
     * Data and Pockets are inner classes, not static ones, so creating an instance needs an
     * enclosing AvatarPropListResponse.
     */
    public class Data {
        private Pockets pockets;
        private long point;
        private long coin;

        public Pockets getPockets() {
            return pockets;
        }

        public long getPoint() {
            return point;
        }

        public long getCoin() {
            return coin;
        }
    }

    public class Pockets implements Serializable{
        private int count;
        private List<AvatarPropGriddingOption> items;
        private String breakpoint;

        public int getCount() {
            return count;
        }

        public List<AvatarPropGriddingOption> getItems(){
            return items;
        }

        public String getBreakpoint() {
            return breakpoint;
        }
    }
}
