package com.miroro.oasis.mvp.contract;

import com.miroro.oasis.constants.ShareInfo;
import com.miroro.oasis.mvp.MvpPresenter;

public class ShareContract {
    /**
     * This presenter is bound to this file's View2, not to a View2 from another contract in the
     * package.
     */
    public static abstract class Presenter extends MvpPresenter<View2> {

        public abstract void loadShareInfo(int platform, long testId);

        /**
         * Three arguments of which two are plain strings; swapping fileId and imageUrl compiles
         * without error.
         */
        public abstract void submitShareImage(long testId, String fileId, String imageUrl);

        public abstract void reportShareSuccess(String shareKey);
    }

    public interface View2 extends com.miroro.oasis.mvp.MvpView {
        void showShareInfo(int platform, String shareKey, ShareInfo shareInfo);

        void showShareImageSaved(String imageUrl);
    }
}
