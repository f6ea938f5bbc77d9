/*
 * Declares the describe-and-guess room contract. The presenter handles seats, readiness, turns,
 * questions, answers, chat, mic and spectator paging for a room. View2 is generic over the
 * BaseGameInfo subtype it shows.
 */
package com.miroro.oasis.mvp.contract;

import com.miroro.oasis.bean.GameBeans.BaseGameInfo;
import com.miroro.oasis.bean.GameBeans.DescribeAndGuessQuestion;
import com.miroro.oasis.bean.User;
import com.miroro.oasis.mvp.MvpPresenter;
import com.miroro.oasis.mvp.MvpView;

import java.util.List;

public class DescribeAndGuessContract {
    /**
     * The presenter is bound to the raw View2, so GI goes unchecked through it and showGameInfo
     * takes any BaseGameInfo there.
     */
    public static abstract class Presenter extends MvpPresenter<View2> {

        public abstract void switchSeat(int seat);

        public abstract void loadThumbsUpCount(long userId);

        public abstract void thumbsUp(long userId);

        public abstract void thumbsUpGuessWord(long userId);

        public abstract void playAgain(long gameStatusId);

        public abstract void checkFreeMic();

        public abstract void quitRoom();

        public abstract void readyUp();

        public abstract void endTurn();

        public abstract void changeQuestions();

        public abstract void confirmTimeOut();

        public abstract void standUp();

        public abstract void cancelReady();

        /**
         * The answer is a free String and no question id is passed with it.
         */
        public abstract void submitAnswer(String answer);

        public abstract void setRoomId(long roomId);

        /**
         * Loads a page of the room's spectators from breakpoint.
         */
        public abstract void loadSpectators(String breakpoint, int size);

        public abstract void sendChat(String content);

        /**
         * Mic requests are keyed by a long robMicId, not by a seat number.
         */
        public abstract void robMic(long robMicId);

        /**
         * quizId is a long, while showQuestions delivers whole DescribeAndGuessQuestion objects.
         */
        public abstract void selectQuestion(long quizId);
    }

    public interface View2<GI extends BaseGameInfo> extends MvpView {
        void showGameInfo(GI gameInfo);

        /**
         * count is given separately from users, and breakpoint is a String like the one
         * loadSpectators takes.
         */
        void showAudience(List<User> users, int count, String breakpoint);

        void showQuestions(List<DescribeAndGuessQuestion>  questions);

        void showReady(boolean ready);

        void showFreeMicResult(boolean allowed);

        void showThumbsUpCount(int count);

        void showBalanceNotEnough(String message);
    }
}
