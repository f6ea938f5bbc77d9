/*
 * Declares the discovery page contract. The presenter refreshes the page, quick-matches a game,
 * pages popular timelines and counts notifications, and View2 declares one callback for each
 * result.
 */
package com.miroro.oasis.mvp.contract;

import com.miroro.oasis.bean.DynamicBeans.GetFindMainInfoResponse;
import com.miroro.oasis.bean.DynamicBeans.TimeLines;
import com.miroro.oasis.mvp.MvpPresenter;
import com.miroro.oasis.mvp.MvpView;

public class FindMainContract {

    public static abstract class Presenter extends MvpPresenter<View2> {

        public abstract void quickMatch(int gameId);

        public abstract void refreshFindMain();

        /**
         * Takes the popular-timeline type, plus a breakpoint string.
         */
        public abstract void loadPopularTimeline(int type, String breakpoint);

        public abstract void loadNotificationCount();
    }

    public interface View2 extends MvpView {

        void showFindMain(GetFindMainInfoResponse.Data data);

        void showFindTimeLines(TimeLines timeLines);

        /**
         * gameId is an int and roomId a long, and quickMatch takes the same int gameId.
         */
        void enterGame(int gameId, long roomId);

        void showNotificationCount(long count);

        /**
         * Takes no data, unlike showFindMain.
         */
        void showFindMainEmpty();
    }
}
