/*
 * Home page response bundling banner cards, a paged list of navigation cards, counters named
 * complete, coin and point, an optional game to continue, a quest frame entry and a pet notice
 * flag. NavItems is static and has setters, so it can be built directly. ContinueInfo and Data are
 * inner, read-only classes whose fields only reflection or their own code can set.
 */
package com.miroro.oasis.bean;

import java.util.List;

public class HomePageResponse extends BaseResponse {

    public static class NavItems{
        /**
         * breakpoint starts as an empty string rather than null, so a new NavItems returns a
         * non-null value unless setBreakpoint passes null.
         */
        private String breakpoint = "";
        private int count;
        private List<HomePageCard> items;

        public NavItems() {
        }

        public int getCount() {
            return count;
        }

        public List<HomePageCard> getItems() {
            return items;
        }

        public String getBreakpoint() {
            return breakpoint;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public void setItems(List<HomePageCard> items) {
            this.items = items;
        }

        public void setBreakpoint(String breakpoint) {
            this.breakpoint = breakpoint;
        }
    }

    public class ContinueInfo{
        long roomId;
        /**
         * roomId and gameId default to 0, and continueInfo itself stays null if the response never
         * fills it.
         */
        int gameId;

        public long getRoomId() {
            return roomId;
        }

        public int getGameId() {
            return gameId;
        }
    }

    public class Data{
        private List<HomePageCard> banners;
        private NavItems navItems;
        private int complete;
        private int coin;
        private int point;
        private ContinueInfo continueInfo;
        private HomeNavItemBean questFrame;
        private boolean petNotice;


        public boolean isPetNotice() {
            return petNotice;
        }

        public int getPoint() {
            return point;
        }

        public int getCoin() {
            return coin;
        }

        public ContinueInfo getContinueInfo() {
            return continueInfo;
        }

        public int getComplete() {
            return complete;
        }

        public NavItems getNavItems() {
            return navItems;
        }

        public List<HomePageCard> getBanners() {
            return banners;
        }

        public HomeNavItemBean getQuestFrame() {
            return questFrame;
        }
    }
    private Data data;

    public Data getData() {
        return data;
    }
}
