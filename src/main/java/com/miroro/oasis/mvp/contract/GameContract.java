package com.miroro.oasis.mvp.contract;

import com.miroro.oasis.bean.GameBeans.BaseGameInfo;
import com.miroro.oasis.bean.User;
import com.miroro.oasis.mvp.MvpPresenter;
import com.miroro.oasis.mvp.MvpView;

import java.util.List;

public class GameContract {

    /**
     * Bound to the raw View2, so through this presenter onGameInfoChanged accepts any BaseGameInfo; GI
     * is checked only where a view names its type argument.
     */
    public static abstract class Presenter extends MvpPresenter<View2> {

        /**
         * voteId and optionId are both long, so swapping them compiles.
         */
        public abstract void vote(int seat, long voteId, long optionId);

        public abstract void setRoomId(long roomId);

        public abstract void thumbsUp(long userId);

        public abstract void switchSeat(int seat);

        public abstract void sendChat(String content);

        public abstract void checkFreeMic();

        public abstract void cancelReady();

        public abstract void endTurn();

        public abstract void standUp();

        public abstract void quitRoom();

        public abstract void readyUp();

        /**
         * Loads a page of the room's spectators from breakpoint.
         */
        public abstract void loadSpectators(String breakpoint, int size);

        public abstract void playAgain(long gameStatusId);
    }

    public interface View2<GI extends BaseGameInfo> extends MvpView {
        void onGameInfoChanged(GI gameInfo);

        void showAudience(List<User> users, int count, String breakpoint);

        void onVoted(int seat);

        void showReadyState(boolean ready);

        void showFreeMicResult(boolean allowed);

        void showBalanceNotEnough(String message);
    }
}
