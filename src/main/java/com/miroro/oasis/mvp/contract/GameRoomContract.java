/*
 * Declares the singing game room contract. The presenter manages seats, readiness, singing,
 * scores, chat, mic grabs, thumbs-up and spectator paging for a room, and View2 is generic over
 * the BaseGameInfo subtype it shows.
 */
package com.miroro.oasis.mvp.contract;

import com.miroro.oasis.bean.GameBeans.BaseGameInfo;
import com.miroro.oasis.bean.User;
import com.miroro.oasis.mvp.MvpPresenter;
import com.miroro.oasis.mvp.MvpView;

import java.util.List;

public class GameRoomContract {

    /**
     * Bound to the raw View2, so GI goes unchecked through this presenter.
     */
    public static abstract class Presenter extends MvpPresenter<View2> {

        public abstract void switchSeat(int seat);

        public abstract void setRoomId(long roomId);

        /**
         * Starts the next round of the game gameStatusId.
         */
        public abstract void playAgain(long gameStatusId);

        public abstract void sendChat(String content);

        /**
         * The score is passed as a String, not as a number.
         */
        public abstract void sendSingScore(String score);

        public abstract void checkFreeMic();

        public abstract void cancelReady();

        public abstract void endSinging();

        public abstract void standUp();

        public abstract void quitRoom();

        public abstract void readyUp();

        /**
         * Loads a page of the room's spectators: breakpoint and page size.
         */
        public abstract void loadSpectators(String breakpoint, int size);

        public abstract void thumbsUp(long userId);

        /**
         * Takes a long robMicId, not a seat.
         */
        public abstract void robMic(long robMicId);
    }

    public interface View2<GI extends BaseGameInfo> extends MvpView {
        void showGameInfo(GI gameInfo);

        /**
         * Receives the users, a separate count and a breakpoint string, matching what
         * loadSpectators pages with.
         */
        void onAudienceUpdated(List<User> users, int count, String breakpoint);

        /**
         * Only the boolean ready flag comes back.
         */
        void onPrepareResult(boolean ready);

        void onFreeMicResult(boolean allowed);

        void showBalanceNotEnough(String message);
    }
}
