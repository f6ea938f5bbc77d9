/*
 * Declares the game lobby contract. The presenter covers seats, readiness, turns, votes, chat, mic
 * checks, thumbs-up, spectator paging and replay for one room, set through setRoomId. View2 is
 * generic over the BaseGameInfo subtype it receives.
 */
package com.miroro.oasis.mvp.contract;

import com.miroro.oasis.bean.GameBeans.BaseGameInfo;
import com.miroro.oasis.bean.User;
import com.miroro.oasis.mvp.MvpPresenter;
import com.miroro.oasis.mvp.MvpView;

import java.util.List;

public class GameLobbyContract {

    /**
     * Bound to the raw View2, so updateGameInfo accepts any BaseGameInfo through this presenter.
     */
    public static abstract class Presenter extends MvpPresenter<View2> {

        public abstract void setRoomId(long roomId);

        public abstract void sendChat(String content);

        public abstract void endTurn();

        public abstract void standUp();

        public abstract void readyUp();

        public abstract void checkFreeMic();

        public abstract void cancelReady();

        /**
         * A separate entry from endTurn, so the two ways a turn can end stay distinct calls.
         */
        public abstract void endTurnOnTimeUp();

        /**
         * Votes on the vote voteId for the option optionId from the given seat.
         */
        public abstract void vote(int seat, long voteId, long optionId);

        public abstract void switchSeat(int seat);

        public abstract void thumbsUp(long userId);

        /**
         * Loads a page of the room's spectators from breakpoint.
         */
        public abstract void loadSpectators(String breakpoint, int size);

        public abstract void playAgain(long gameStatusId);

        public abstract void quitRoom();
    }

    public interface View2<GI extends BaseGameInfo> extends MvpView {
        /**
         * Takes only a message string.
         */
        void onBuyCsDouTips(String message);

        void updateGameInfo(GI gameInfo);

        void onAudienceLoaded(List<User> users, int count, String breakpoint);

        /**
         * Only the seat comes back, without voteId or optionId.
         */
        void onVoted(int seat);

        /**
         * A single boolean reports the ready state.
         */
        void onPrepareStateChanged(boolean ready);

        void onFreeMicResult(boolean allowed);
    }
}
