/*
 * Declares the home page contract. The presenter loads banners, nav items, balance, check-in and
 * footprint counts, and the feed, starts quick match, and also returns nav data through
 * synchronous getters. View2 declares one callback for each result.
 */
package com.miroro.oasis.mvp.contract;

import com.miroro.oasis.bean.HomeNavItemBean;
import com.miroro.oasis.bean.HomePageCard;
import com.miroro.oasis.bean.HomePageResponse;
import com.miroro.oasis.mvp.MvpPresenter;
import com.miroro.oasis.mvp.MvpView;

import java.util.List;

public class HomePageContract {

    public static abstract class Presenter extends MvpPresenter<View2> {

        public abstract void loadBanner();

        /**
         * Takes an int game id, while loadFeed and loadBalance take a long id; an int passed to those
         * widens to long without error.
         */
        public abstract void quickMatch(int gameId);

        public abstract void loadNavItems();

        /**
         * Returns a nav item bean directly, without a callback.
         */
        public abstract HomeNavItemBean getQuestFrame();

        /**
         * The nav items come back as one String.
         */
        public abstract String getNavItems();

        public abstract void loadBalance(long uid);

        public abstract void loadCheckInCount();

        public abstract void loadFootPrintCount();

        public abstract void loadFeed(long id);
    }

    public interface View2 extends MvpView {

        void showHomePage(HomePageResponse response);

        void showBanners(List<HomePageCard> banners);

        /**
         * gameId is an int and channelId a long.
         */
        void enterGame(int gameId, long channelId);

        void showGameContinueTips(long channelId);

        void showCheckInCount(long count);

        /**
         * point and coins are int here, and swapping them compiles.
         */
        void updateBalance(int point, int coins);

        void showFootPrintCount(long count);
    }
}
