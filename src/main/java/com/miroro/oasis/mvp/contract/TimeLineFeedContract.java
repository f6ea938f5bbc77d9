package com.miroro.oasis.mvp.contract;

import com.miroro.oasis.bean.DynamicBeans.TimeLines;
import com.miroro.oasis.mvp.MvpPresenter;
import com.miroro.oasis.mvp.MvpView;

public class TimeLineFeedContract {

    public static abstract class Presenter extends MvpPresenter<View2> {
        /**
         * Presenter methods take (id, position), while callbacks with both take (position, upCount).
         */
        public abstract void subscribeUser(long id, int position);

        /**
         * Loads a page of the user's posts: id, page size and breakpoint.
         */
        public abstract void loadTimeLineFeedBy(long id, int size, String breakpoint);

        public abstract void unsubscribeUser(long id, int position);

        public abstract void deleteTimeline(long id, int position);

        public abstract void likeTimeline(long id, int position);

        public abstract void unlikeTimeline(long id, int position);

    }

    public interface View2 extends MvpView {

        void showTimeLine(TimeLines timeLines);

        void showSubscribed(int position);

        void showLiked(int position, long upCount);

        void showUnliked(int position, long upCount);

        void showFeedRemoved(int position);

        void showUnsubscribed(int position);
    }
}
