package com.miroro.oasis.mvp.contract;

import com.miroro.oasis.bean.GameBeans.BaseGameInfo;
import com.miroro.oasis.bean.User;
import com.miroro.oasis.mvp.MvpPresenter;
import com.miroro.oasis.mvp.MvpView;

import java.util.List;

public class GameLobbyContract {

    /**
     * Bound to the raw View2, so GI is not checked through this presenter.
     */
    public static abstract class Presenter extends MvpPresenter<View2> {

        public abstract void loadRoom(long roomId);

        public abstract void sendChat(String sendChatString);

        public abstract void prepareMatch();

        public abstract void startMatch();

        public abstract void endMatch();

        public abstract void restartMatch();

        public abstract void readyUp();

        public abstract void cancelReady();

        /**
         * Votes on the vote voteId for the option optionId from the given seat.
         */
        public abstract void joinSeat(int seat, long voteId, long optionId);

        public abstract void switchSeat(int seat);

        public abstract void invitePlayer(long userId);

        /**
         * Loads a page of the room's spectators from breakpoint.
         */
        public abstract void kickPlayer(String breakpoint, int size);

        public abstract void followPlayer(long userId);

        public abstract void exitRoom();
    }

    public interface View2<GI extends BaseGameInfo> extends MvpView {
        void onBuyCsDouTips(String message);

        void updateGameInfo(GI gameInfo);

        void onAudienceLoaded(List<User> users, int count, String message);

        void onVoted(int seat);

        void onPrepareStateChanged(boolean ready);

        void onFreeMicResult(boolean started);
    }
}
