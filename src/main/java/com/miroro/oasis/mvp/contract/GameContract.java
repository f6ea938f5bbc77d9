package com.miroro.oasis.mvp.contract;

import com.miroro.oasis.bean.GameBeans.BaseGameInfo;
import com.miroro.oasis.bean.User;
import com.miroro.oasis.mvp.MvpPresenter;
import com.miroro.oasis.mvp.MvpView;

import java.util.List;

public class GameContract {

    /**
     * Bound to the raw View2, so through this presenter showGameInfo accepts any BaseGameInfo; GI
     * is checked only where a view names its type argument.
     */
    public static abstract class Presenter extends MvpPresenter<View2> {

        /**
         * roomId and userId are both long, so swapping them compiles.
         */
        public abstract void joinGame(int seat, long roomId, long userId);

        public abstract void leaveGame(long roomId);

        public abstract void inviteUser(long userId);

        public abstract void loadGameMembers(int page);

        public abstract void sendGameMessage(String message);

        public abstract void prepareGame();

        public abstract void readyGame();

        public abstract void cancelReady();

        public abstract void startGame();

        public abstract void restartGame();

        public abstract void endGame();

        /**
         * userId is a String here but a long in joinGame, inviteUser and followUser.
         */
        public abstract void kickPlayer(String userId, int seat);

        public abstract void followUser(long userId);
    }

    public interface View2<GI extends BaseGameInfo> extends MvpView {
        void onGameInfoChanged(GI gameInfo);

        void showPlayerList(List<User> users, int count, String message);

        void showGameState(int state);

        void showReadyState(boolean ready);

        void showStartState(boolean started);

        void showGameError(String message);
    }
}
