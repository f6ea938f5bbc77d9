package com.miroro.oasis.mvp.contract;

import com.miroro.oasis.mvp.MvpPresenter;
import com.miroro.oasis.mvp.MvpView;

public class LikeContract {

    public static abstract class Presenter extends MvpPresenter<View2> {

        public abstract void loadLikes(long id, int page);

        /**
         * All four user actions take (userId, position), while showFollowResult takes them as
         * (position, userId).
         */
        public abstract void followUser(long userId, int position);

        public abstract void unfollowUser(long userId, int position);

        public abstract void blockUser(long userId, int position);

        public abstract void unblockUser(long userId, int position);
    }

    public interface View2 extends MvpView {
        void showLikeResult(int position, long id);

        void showLikeState(int position);

        void showFollowResult(int position, long userId);

        void showBlockResult(int position);

        void showReportResult(int position);
    }
}
