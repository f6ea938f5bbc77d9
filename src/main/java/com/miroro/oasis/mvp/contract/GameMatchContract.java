package com.miroro.oasis.mvp.contract;

import com.miroro.oasis.bean.GameMatchStatusResponse;
import com.miroro.oasis.mvp.MvpPresenter;
import com.miroro.oasis.mvp.MvpView;

public class GameMatchContract {

    /**
     * All three take only an int gameType, and no other argument identifies the match.
     */
    public static abstract class Presenter extends MvpPresenter<View2> {

        public abstract void loadMatchStatus(int gameType);

        public abstract void startMatch(int gameType);

        public abstract void cancelMatch(int gameType);

        /**
         * Called when the view becomes visible again; nothing to refresh here.
         */
        public void onViewShown() {
        }

        /**
         * Called when the view is hidden.
         */
        public void onViewHidden() {
        }
    }

    public interface View2 extends MvpView {

        void showMatching();

        /**
         * current comes before total; both are int, so swapping them compiles.
         */
        void showMatchProgress(int current, int total);

        void showMatchFound(GameMatchStatusResponse.Data data);

        void showMatchInfo(String message);

        void showMatchTip(String message);

        void showMatchResult(GameMatchStatusResponse.Data data);

        void hideMatching();

        void showMatchError(String message);
    }
}
