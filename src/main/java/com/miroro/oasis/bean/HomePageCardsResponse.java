/*
 * Holds a home-page reply whose Data groups a continue pointer (room and game ids), an int
 * complete value, a page of navigation cards and a banner card list, all read through getters
 * only.
 */
package com.miroro.oasis.bean;

import java.util.List;

public class HomePageCardsResponse extends BaseResponse {
    private Data data;

    public Data getData() {
        return data;
    }

    /**
     * Inner classes are non-static, so each instance belongs to an enclosing response; unset
     * fields read as null, 0 or 0L.
     */
    public class ContinueInfo {
        long roomId;
        int gameId;

        public long getRoomId() {
            return roomId;
        }

        public int getGameId() {
            return gameId;
        }
    }

    /**
     * count and breakpoint are returned as stored and are never checked against items.
     */
    public class NavItems {
        private String breakpoint;

        private int count;

        private List<HomePageCard> items;

        public int getCount() {
            return count;
        }

        public List<HomePageCard> getItems() {
            return items;
        }

        public String getBreakpoint() {
            return breakpoint;
        }
    }

    public class Data {
        private ContinueInfo continueInfo;

        private int complete;

        private NavItems navItems;

        private List<HomePageCard> banners;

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
    }

}
