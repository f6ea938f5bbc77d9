package com.miroro.oasis.mvp.contract;

import com.miroro.oasis.mvp.MvpPresenter;
import com.miroro.oasis.mvp.MvpView;

public class InviteContract {

    public static abstract class Presenter extends MvpPresenter<View2> {

        /**
         * rate is the last argument, and onScoreSubmitted reports only that boolean back.
         */
        public abstract void scoreTimelineAudio(long timelineId, String path, int duration, boolean rate);
    }

    public interface View2 extends MvpView {

        void onScoreFailed();

        void onScoreSubmitted(boolean rate);
    }
}
