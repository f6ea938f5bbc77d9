package com.miroro.oasis.mvp.contract;

import com.miroro.oasis.bean.DynamicBeans.TimeLines;
import com.miroro.oasis.bean.DynamicBeans.Topic;
import com.miroro.oasis.mvp.MvpPresenter;
import com.miroro.oasis.mvp.MvpView;

public class TimeLineContract {

    public static abstract class Presenter extends MvpPresenter<View2> {

        /**
         * Presenter methods take (id, position), while view callbacks that carry both take
         * (position, id).
         */
        public abstract void loadTimeLines(long id, int position);

        /**
         * Same as loadTimeLines, plus a breakpoint string.
         */
        public abstract void loadTimeLinesBy(long id, int position, String breakpoint);

        public abstract void followTimeLine(long id, int position);

        public abstract void collectTimeLine(long id, int position);

        public abstract void deleteTimeLine(long id, int position);

        public abstract void reportTimeLine(long id, int position);
    }

    public interface View2 extends MvpView {

        void showTimeLines(TimeLines timeLines);

        void showTimeLineEmpty(int position);

        void showTimeLineAction(int position, long id);

        void showTimeLineLiked(int position, long id);

        void showTimeLineDeleted(int position);

        void showTopic(Topic topic);

        void showTimeLineError(int position);
    }
}
