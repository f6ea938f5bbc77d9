package com.miroro.oasis.mvp.contract;

import com.miroro.oasis.bean.DynamicBeans.Dynamic;
import com.miroro.oasis.mvp.MvpPresenter;
import com.miroro.oasis.mvp.MvpView;

import java.util.List;

public class DynamicListContract {

    public static abstract class Presenter extends MvpPresenter<View2> {

        /**
         * The only loader keyed by a String tag and an int page; the others take a long id.
         */
        public abstract void loadDynamicTag(String tag, int page);

        public abstract void loadDynamicList(long id);

        public abstract void searchDynamic(long id, String keyword);

        /**
         * Answers the challenge with the recorded audio at audioUrl, seconds long.
         */
        public abstract void loadDynamicPage(long challengeId, String audioUrl, int seconds);

        public abstract void refreshDynamic(long id);
    }

    public interface View2 extends MvpView {
        void showDynamicList(List<Dynamic> dynamics, String breakpoint);

        void showDynamicCount(int count);

        void showDynamicEmpty();

        void showDynamicListError(int code);

        void hideDynamicList();
    }
}
