/*
 * Carries a list of Tag items and a breakpoint string. Each Tag adds a selection flag, settable by
 * callers, on top of its id and name.
 */
package com.miroro.oasis.bean;

import java.util.List;

public class GetSoulTortureChallengeTagListResponse extends BaseResponse {
    private Data data;

    public Data getData() { return data; }

    public static class Data {
        private List<Tag> items;
        private String breakpoint;

        public List<Tag> getItems() { return items; }
        public String getBreakpoint() { return breakpoint; }
    }

    public static class Tag {
        private long id;
        private String name;
        /**
         * Marked transient, so Java serialization drops it and a deserialized Tag starts
         * unselected.
         */
        private transient boolean select;

        public long getId() { return id; }
        public String getName() { return name; }
        public boolean isSelect() { return select; }
        public void setSelect(boolean select) { this.select = select; }
    }
}
