package com.miroro.oasis.mvp.contract;

import com.miroro.oasis.bean.GameBeans.BaseGameInfo;
import com.miroro.oasis.bean.GameBeans.DescribeAndGuessQuestion;
import com.miroro.oasis.bean.User;
import com.miroro.oasis.mvp.MvpPresenter;
import com.miroro.oasis.mvp.MvpView;

import java.util.List;

public class DescribeAndGuessContract {
    /**
     * Bound to the raw View2, so GI is not checked through this presenter and showGameInfo accepts
     * any BaseGameInfo.
     */
    public static abstract class Presenter extends MvpPresenter<View2> {

        public abstract void loadQuestion(int page);

        public abstract void passRound(long roundId);

        public abstract void likeAnswer(long answerId);

        public abstract void rateAnswer(long answerId);

        public abstract void skipQuestion(long answerId);

        public abstract void leaveRound();

        public abstract void finishGame();

        public abstract void endRound();

        public abstract void pauseGame();

        public abstract void resumeGame();

        public abstract void restartGame();

        public abstract void startRound();

        public abstract void nextRound();

        public abstract void submitAnswer(String answer);

        public abstract void answerQuestion(long questionId);

        /**
         * id here is an int, while every other id taken by this presenter is a long.
         */
        public abstract void guessAnswer(String guessAnswer, int id);

        public abstract void searchGuess(String s);

        public abstract void voteAnswer(long answerId);

        public abstract void revealAnswer(long answerId);
    }

    /**
     * GI bounds only the argument of showGameInfo; the other callbacks do not depend on it.
     */
    public interface View2<GI extends BaseGameInfo> extends MvpView {
        void showGameInfo(GI gameInfo);

        void showPlayers(List<User> users, int count, String message);

        void showQuestions(List<DescribeAndGuessQuestion>  questions);

        void showReady(boolean ready);

        void showStart(boolean started);

        void showRound(int round);

        void showError(String message);
    }
}
