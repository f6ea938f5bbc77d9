package com.miroro.oasis.mvp.contract;

import com.miroro.oasis.bean.DynamicBeans.TimeLines;
import com.miroro.oasis.mvp.MvpPresenter;
import com.miroro.oasis.mvp.MvpView;

public class TimeLineFeedContract {

    public static abstract class Presenter extends MvpPresenter<View2> {
        /**
         * Presenter methods take (id, position), while callbacks with both take (position, id).
         */
        public abstract void subscribeUser(long id, int position);

        /**
         * Loads a page of the user's posts: id, page size and breakpoint.
         */
        public abstract void loadTimeLineFeedBy(long id, int size, String breakpoint);

        public abstract void unsubscribeUser(long id, int position);

        public abstract void collectTimeLineFeed(long id, int position);

        public abstract void deleteTimeLineFeed(long id, int position);

        public abstract void reportTimeLineFeed(long id, int position);

    }

    public interface View2 extends MvpView {

        void showTimeLine(TimeLines timeLines);

        void showFeedEmpty(int position);

        void showFeedItem(int position, long id);

        void showFeedLiked(int position, long id);

        void showFeedRemoved(int position);

        void showFeedError(int position);
    }
}
