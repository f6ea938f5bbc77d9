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

        /**
         * Starts the next round of the game gameStatusId.
         */
        public abstract void quickStart(long gameStatusId);

        public abstract void sendChat(String content);

        public abstract void sendRoomMessage(String message);

        public abstract void prepareGame();

        public abstract void readyGame();

        public abstract void cancelReady();

        public abstract void startGame();

        public abstract void restartGame();

        public abstract void endGame();

        /**
         * Loads a page of the room's spectators: breakpoint and page size.
         */
        public abstract void kickUser(String breakpoint, int size);

        public abstract void followUser(long userId);

        public abstract void blockUser(long userId);
    }

    public interface View2<GI extends BaseGameInfo> extends MvpView {
        void showGameInfo(GI gameInfo);

        void onAudienceUpdated(List<User> users, int count, String message);

        void onPrepareResult(boolean ready);

        void onFreeMicResult(boolean started);

        void showBalanceNotEnough(String message);
    }
}
