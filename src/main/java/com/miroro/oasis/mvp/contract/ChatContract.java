package com.miroro.oasis.mvp.contract;

import com.miroro.oasis.mvp.MvpPresenter;
import com.miroro.oasis.mvp.MvpView;

public class ChatContract {
    public static abstract class Presenter extends MvpPresenter<View2> {

        public abstract void requestShareKey(int platform);

        /**
         * Sends the uploaded photo at url (size bytes) to userId; shareKey goes back to the view
         * on success.
         */
        public abstract void sendChatImage(long userId, String url, long size, String shareKey);

        public abstract void reportShareSuccess(String shareKey);
    }

    public interface View2 extends MvpView {
        void showShareKey(int platform, String shareKey);

        void showSharedToFriend(String shareKey);
    }
}
