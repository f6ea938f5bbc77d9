package com.miroro.oasis.mvp.contract;

import com.miroro.oasis.mvp.MvpPresenter;
import com.miroro.oasis.mvp.MvpView;

public class ChatContract {
    public static abstract class Presenter extends MvpPresenter<View2> {

        public abstract void loadChatPage(int page);

        /**
         * Sends the uploaded photo at url (size bytes) to userId; localPath goes back to the view
         * on success.
         */
        public abstract void sendMessage(long userId, String url, long size, String localPath);

        public abstract void searchChat(String keyword);
    }

    public interface View2 extends MvpView {
        void showChatItem(int position, String content);

        void showToast(String message);
    }
}
