/*
 * Declares the music picker contract: load the list or one track by id, and show either on the
 * view.
 */
package com.miroro.oasis.mvp.contract;

import com.miroro.oasis.bean.DynamicBeans.Music;
import com.miroro.oasis.mvp.MvpPresenter;
import com.miroro.oasis.mvp.MvpView;

import java.util.List;

public class MusicContract {
    public static abstract class Presenter extends MvpPresenter<View2> {

        /**
         * The track is chosen by a long id, and showMusicDetail receives the full Music object.
         */
        public abstract void loadMusic(long musicId);

        public abstract void loadMusicList();
    }

    public interface View2 extends MvpView {
        void showMusicList(List<Music> musics);

        void showMusicDetail(Music music);
    }
}
