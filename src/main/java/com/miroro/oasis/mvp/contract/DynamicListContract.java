package com.miroro.oasis.mvp.contract;

import com.miroro.oasis.bean.DynamicBeans.Dynamic;
import com.miroro.oasis.mvp.MvpPresenter;
import com.miroro.oasis.mvp.MvpView;

import java.util.List;

public class DynamicListContract {

    public static abstract class Presenter extends MvpPresenter<View2> {

        /**
         * The only call keyed by a String breakpoint and an int type; the others take the
         * challenge's long id.
         */
        public abstract void loadDynamicList(String breakpoint, int type);

        public abstract void likeDynamic(long challengeId);

        public abstract void addTextComment(long challengeId, String content);

        /**
         * Answers the challenge with the recorded audio at audioUrl, seconds long.
         */
        public abstract void addAudioComment(long challengeId, String audioUrl, int seconds);

        public abstract void unlikeDynamic(long challengeId);
    }

    public interface View2 extends MvpView {
        void showDynamicList(List<Dynamic> dynamics, String breakpoint);

        void showUnliked(int upCount);

        void showTextCommentAdded();

        void showLiked(int upCount);

        void showAudioCommentAdded();
    }
}
