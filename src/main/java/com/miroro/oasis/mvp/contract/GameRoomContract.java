package com.miroro.oasis.mvp.contract;

import com.miroro.oasis.bean.GameBeans.BaseGameInfo;
import com.miroro.oasis.bean.User;
import com.miroro.oasis.mvp.MvpPresenter;
import com.miroro.oasis.mvp.MvpView;

import java.util.List;

public class GameRoomContract {

    /**
     * Bound to the raw View2, so through this presenter showGameInfo accepts any BaseGameInfo, not
     * one specific GI.
     */
    public static abstract class Presenter extends MvpPresenter<View2> {

        public abstract void loadGame(int gameType);

        public abstract void joinRoom(long roomId);

        public abstract void inviteFriend(long userId);

        public abstract void searchUser(String keyword);

        public abstract void sendRoomMessage(String message);

        public abstract void prepareGame();

        public abstract void readyGame();

        public abstract void cancelReady();

        public abstract void startGame();

        public abstract void restartGame();

        public abstract void endGame();

        /**
         * userId is a String here but a long in inviteFriend, followUser and blockUser.
         */
        public abstract void kickUser(String userId, int seat);

        public abstract void followUser(long userId);

        public abstract void blockUser(long userId);
    }

    public interface View2<GI extends BaseGameInfo> extends MvpView {
        void showGameInfo(GI gameInfo);

        void showPlayerList(List<User> users, int count, String message);

        void showReadyState(boolean ready);

        void showStartState(boolean started);

        void showGameError(String message);
    }
}
