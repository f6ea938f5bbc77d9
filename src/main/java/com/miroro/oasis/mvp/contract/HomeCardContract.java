/*
 * Declares the home card carousel contract. Besides async loads and subscribe actions, the
 * presenter exposes the cards, the current index and a card by position through synchronous
 * getters, which the view can call when showHomeCards or showCardAt fires.
 */
package com.miroro.oasis.mvp.contract;

import com.miroro.oasis.bean.HomePageCard;
import com.miroro.oasis.mvp.MvpPresenter;
import com.miroro.oasis.mvp.MvpView;

import java.util.List;

public class HomeCardContract {

    public static abstract class Presenter extends MvpPresenter<View2> {

        public abstract void loadHomePage();

        public abstract void loadCardAvatars(int index);

        /**
         * Returns the card directly rather than through a View2 callback.
         */
        public abstract HomePageCard getHomeCard(int position);

        public abstract int getCurrentIndex();

        public abstract List<HomePageCard> getHomeCards();

        /**
         * position and uid both go in, but showSubscribed and showUnsubscribed get back only the
         * uid.
         */
        public abstract void subscribeUser(int position, long uid);

        public abstract void unsubscribeUser(int position, long uid);

        /**
         * navItemsJson is the nav items as JSON; only type-0 cards with adorn data are kept.
         */
        public abstract void setNavItems(String navItemsJson, boolean isFirstPage);

    }

    public interface View2 extends MvpView {
        void showCardRole(int position, String roleId, boolean isNv);

        /**
         * Only the position is passed, so the view must fetch the card through getHomeCard.
         */
        void showCardAt(int position);

        void showHomeCards();

        void showSubscribed(long uid);

        void showUnsubscribed(long uid);

        void showCardError(String message);
    }
}
