package com.miroro.oasis.mvp.contract;

import com.miroro.oasis.bean.DynamicBeans.GetFindMainInfoResponse;
import com.miroro.oasis.bean.DynamicBeans.TimeLines;
import com.miroro.oasis.mvp.MvpPresenter;
import com.miroro.oasis.mvp.MvpView;

public class FindMainContract {

    public static abstract class Presenter extends MvpPresenter<View2> {

        public abstract void loadFindMain(int type);

        public abstract void refreshFindMain();

        /**
         * Takes the same int type as loadFindMain, plus a breakpoint string.
         */
        public abstract void loadFindSection(int type, String breakpoint);

        public abstract void loadMoreFindMain();
    }

    public interface View2 extends MvpView {

        /**
         * Page data arrives here; timeline lists arrive separately through showFindTimeLines.
         */
        void showFindMain(GetFindMainInfoResponse.Data data);

        void showFindTimeLines(TimeLines timeLines);

        void showFindItem(int position, long id);

        void showFindRemoved(long id);

        void showFindMainEmpty();
    }
}
