package com.miroro.oasis.mvp.contract;

import com.miroro.oasis.bean.HomePageCard;
import com.miroro.oasis.mvp.MvpPresenter;
import com.miroro.oasis.mvp.MvpView;

import java.util.List;

public class HomeCardContract {

    public static abstract class Presenter extends MvpPresenter<View2> {

        public abstract void loadHomePage();

        public abstract void loadHomeCards(int page);

        /**
         * These three return values directly, unlike the void methods, whose outcome can only
         * reach the view through View2.
         */
        public abstract HomePageCard getHomeCard(int position);

        public abstract int getCardCount();

        public abstract List<HomePageCard> getHomeCards();

        public abstract void dismissCard(int position, long cardId);

        public abstract void reportCard(int position, long cardId);

        /**
         * cardId is a String here but a long in dismissCard and reportCard.
         */
        public abstract void updateCardState(String cardId, boolean state);

    }

    public interface View2 extends MvpView {
        void showCardState(int position, String message, boolean state);

        void showCardAt(int position);

        void showHomeEmpty();

        void showCardRemoved(long cardId);

        void showCardReported(long cardId);

        void showCardError(String message);
    }
}
