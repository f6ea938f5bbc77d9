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
         * Takes an int page, while loadFeed and refreshFeed take a long id; an int passed to those
         * widens to long without error.
         */
        public abstract void loadHomeFeed(int page);

        public abstract void loadNavItems();

        /**
         * These getters return directly to the caller instead of reporting through View2.
         */
        public abstract HomeNavItemBean getNavItem();

        public abstract String getNavTitle();

        public abstract void refreshFeed(long id);

        public abstract void loadMoreCards();

        public abstract void refreshCards();

        public abstract void loadFeed(long id);
    }

    public interface View2 extends MvpView {

        void showHomePage(HomePageResponse response);

        void showCards(List<HomePageCard> cards);

        void enterGame(int gameId, long channelId);

        void showGameContinueTips(long channelId);

        void showCardUpdated(long id);

        void updateBalance(int point, int coins);

        void showCardError(long id);
    }
}
