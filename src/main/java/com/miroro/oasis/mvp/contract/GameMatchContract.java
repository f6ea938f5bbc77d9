package com.miroro.oasis.mvp.contract;

import com.miroro.oasis.bean.GameMatchStatusResponse;
import com.miroro.oasis.mvp.MvpPresenter;
import com.miroro.oasis.mvp.MvpView;

public class GameMatchContract {

    /**
     * All three take only an int gameId, and no other argument identifies the match.
     */
    public static abstract class Presenter extends MvpPresenter<View2> {

        public abstract void loadMatchStatus(int gameId);

        public abstract void startMatch(int gameId);

        public abstract void cancelMatch(int gameId);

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
         * interval comes before countdown; both are int, so swapping them compiles.
         */
        void showMatchProgress(int interval, int countdown);

        void showMatchFound(GameMatchStatusResponse.Data data);

        void showMatchInfo(String message);

        void showMatchTip(String message);

        void showMatchResult(GameMatchStatusResponse.Data data);

        void hideMatching();

        void showMatchError(String message);
    }
}
