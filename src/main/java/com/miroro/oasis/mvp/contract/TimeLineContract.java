package com.miroro.oasis.mvp.contract;

import com.miroro.oasis.bean.DynamicBeans.TimeLines;
import com.miroro.oasis.bean.DynamicBeans.Topic;
import com.miroro.oasis.mvp.MvpPresenter;
import com.miroro.oasis.mvp.MvpView;

public class TimeLineContract {

    public static abstract class Presenter extends MvpPresenter<View2> {

        /**
         * Loads a page of the topic's posts (size of them from breakpoint).
         */
        public abstract void loadTopicDynamics(long topicId, int size, String breakpoint);

        /**
         * The row actions take (id, position); the view callbacks that carry both take
         * (position, upCount).
         */
        public abstract void followUser(long userId, int position);

        public abstract void unfollowUser(long userId, int position);

        public abstract void deleteDynamic(long dynamicId, int position);

        public abstract void likeDynamic(long dynamicId, int position);

        public abstract void unlikeDynamic(long dynamicId, int position);
    }

    public interface View2 extends MvpView {

        void showTimeLines(TimeLines timeLines);

        void showSubscribed(int position);

        void showLiked(int position, long upCount);

        void showUnliked(int position, long upCount);

        void showUnsubscribed(int position);

        void showTopic(Topic topic);

        void showTimeLineDeleted(int position);
    }
}
