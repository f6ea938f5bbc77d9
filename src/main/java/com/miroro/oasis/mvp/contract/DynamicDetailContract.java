package com.miroro.oasis.mvp.contract;

import com.miroro.oasis.bean.DynamicBeans.DynamicComments;
import com.miroro.oasis.bean.DynamicBeans.DynamicDetailResponse;
import com.miroro.oasis.mvp.MvpPresenter;
import com.miroro.oasis.mvp.MvpView;

public class DynamicDetailContract {

    public static abstract class Presenter extends MvpPresenter<View2> {

        public abstract void deleteDynamic(long dynamicId);

        public abstract void loadDynamicDetail(long dynamicId);

        public abstract void loadComments(long dynamicId, int size, String breakpoint);

        public abstract void unfollowAuthor(long userId);

        public abstract void likeDynamic(long dynamicId);

        public abstract void followAuthor(long userId);

        public abstract void unlikeDynamic(long dynamicId);

        /**
         * commentId comes second here but last in addAudioComment, so check the
         * order when passing them through.
         */
        public abstract void deleteComment(long dynamicId, long commentId, int position);

        public abstract void addAudioComment(long dynamicId, String audioPath, int duration, long parentCommentId);

        /**
         * content sits between dynamicId and parentCommentId here, the slot addAudioComment uses for
         * the audio path.
         */
        public abstract void addTextComment(long dynamicId, String content, long parentCommentId);
    }

    public interface View2 extends MvpView {

        void showDynamicDetail(DynamicDetailResponse.Data data);

        /**
         * Carries the comments bean and a separate comment count.
         */
        void showComments(DynamicComments comments, long count);

        void showCommentAdded();

        void showDynamicDeleted();

        void showLiked(long upCount);

        void showUnliked(long upCount);

        void showCommentDeleted(int position);

        void onUserUnsubscribed();

        void onUserSubscribed();
    }

}
