package com.miroro.oasis.mvp.contract;

import com.miroro.oasis.constants.ShareInfo;
import com.miroro.oasis.mvp.MvpPresenter;

public class ShareContract {
    /**
     * This presenter is bound to this file's View2, not to a View2 from another contract in the
     * package.
     */
    public static abstract class Presenter extends MvpPresenter<View2> {

        public abstract void shareToTarget(int target, long id);

        /**
         * Three arguments of which two are plain strings; swapping channel and content compiles
         * without error.
         */
        public abstract void reportShare(long id, String channel, String content);

        public abstract void copyShareLink(String link);
    }

    public interface View2 extends com.miroro.oasis.mvp.MvpView {
        void showShareDialog(int type, String title, ShareInfo shareInfo);

        void showShareResult(String message);
    }
}
