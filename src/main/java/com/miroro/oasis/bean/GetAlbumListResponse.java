/*
 * Response holding a page of AlbumItem entries with a long count and a breakpoint string. Data is
 * an inner class with no setters, so items and breakpoint stay null and count stays 0 until filled
 * by reflection.
 */
package com.miroro.oasis.bean;

import java.util.List;

public class GetAlbumListResponse extends BaseResponse{


    public class Data{
        private long count;
        private List<AlbumItem> items;
        private String breakpoint;

        public long getCount() {
            return count;
        }

        public List<AlbumItem> getItems() {
            return items;
        }

        public String getBreakpoint() {
            return breakpoint;
        }
    }
    private Data data;
    public Data getData() {
        return data;
    }
}
