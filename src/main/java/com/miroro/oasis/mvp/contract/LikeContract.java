/*
 * Declares the contract for liking, following and deleting items in a list. Each request takes an
 * id and the row position, and each View2 callback is keyed by that position.
 */
package com.miroro.oasis.mvp.contract;

import com.miroro.oasis.mvp.MvpPresenter;
import com.miroro.oasis.mvp.MvpView;

public class LikeContract {

    public static abstract class Presenter extends MvpPresenter<View2> {

        /**
         * The id comes first and the position second in every presenter method.
         */
        public abstract void follow(long userId, int position);

        public abstract void unfollow(long userId, int position);

        public abstract void deleteDynamic(long dynamicId, int position);

        public abstract void like(long dynamicId, int position);

        public abstract void unlike(long dynamicId, int position);
    }

    public interface View2 extends MvpView {
        /**
         * The position comes first, then the new likes count as a long.
         */
        void showLikeResult(int position, long likes);

        void showFollowResult(int position);

        void showUnlikeResult(int position, long likes);

        void showDeleteResult(int position);

        void showUnfollowResult(int position);
    }
}
