package com.miroro.oasis.mvp.contract;

import com.miroro.oasis.mvp.MvpPresenter;
import com.miroro.oasis.mvp.MvpView;

public class ChatContract {
    public static abstract class Presenter extends MvpPresenter<View2> {

        public abstract void loadChatPage(int page);

        /**
         * Three long parameters in a row, so passing them in a different order compiles without
         * error.
         */
        public abstract void sendMessage(long userId, String url, long size, String localPath);

        public abstract void searchChat(String keyword);
    }

    public interface View2 extends MvpView {
        void showChatItem(int position, String content);

        void showToast(String message);
    }
}
