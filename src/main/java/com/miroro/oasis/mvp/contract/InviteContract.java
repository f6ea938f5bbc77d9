package com.miroro.oasis.mvp.contract;

import com.miroro.oasis.mvp.MvpPresenter;
import com.miroro.oasis.mvp.MvpView;

public class InviteContract {

    public static abstract class Presenter extends MvpPresenter<View2> {

        /**
         * open is the last argument, and showCreateResult reports only a boolean.
         */
        public abstract void createVoiceRoom(long userId, String name, int type, boolean open);
    }

    public interface View2 extends MvpView {

        void showCreateRoomPage();

        void showCreateResult(boolean success);
    }
}
