package com.miroro.oasis.mvp.contract;

import com.miroro.oasis.bean.DynamicBeans.DynamicComments;
import com.miroro.oasis.bean.DynamicBeans.DynamicDetailResponse;
import com.miroro.oasis.mvp.MvpPresenter;
import com.miroro.oasis.mvp.MvpView;

public class DynamicDetailContract {

    public static abstract class Presenter extends MvpPresenter<View2> {

        public abstract void loadDynamicDetail(long dynamicId);

        public abstract void loadComments(long dynamicId);

        public abstract void submitComment(long dynamicId, int type, String content);

        public abstract void likeDynamic(long dynamicId);

        public abstract void collectDynamic(long dynamicId);

        public abstract void followAuthor(long userId);

        public abstract void shareDynamic(long dynamicId);

        /**
         * type and commentId change places between likeComment and replyComment, so check the
         * order when passing them through.
         */
        public abstract void likeComment(long dynamicId, long commentId, int type);

        public abstract void replyComment(long dynamicId, String content, int type, long commentId);

        /**
         * content sits between dynamicId and commentId here, the same slot replyComment uses for
         * it.
         */
        public abstract void deleteComment(long dynamicId, String content, long commentId);
    }

    public interface View2 extends MvpView {

        void showDynamicDetail(DynamicDetailResponse.Data data);

        /**
         * Carries the comments bean and a separate comment id.
         */
        void showCommentAdded(DynamicComments comments, long commentId);

        void showCommentEmpty();

        void showDetailLoading();

        void showLiked(long id);

        void showCommentRemoved(long commentId);

        void showDetailError(int code);

        void showDetailEmpty();

        void onUserSubscribed();
    }

}
