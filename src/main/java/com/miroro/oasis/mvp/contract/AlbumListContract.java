package com.miroro.oasis.mvp.contract;

import com.miroro.oasis.bean.GetAlbumListResponse;
import com.miroro.oasis.mvp.MvpPresenter;
import com.miroro.oasis.mvp.MvpView;

public class AlbumListContract {

    public static abstract class Presenter extends MvpPresenter<View2> {

        /**
         * Two entry points: one by type and breakpoint, the other by user id and page number.
         */
        public abstract void loadAlbumList(int type, String breakpoint);

        public abstract void loadAlbumPage(long userId, int page);
    }

    public interface View2 extends MvpView {

        void showAlbumList(GetAlbumListResponse.Data data);

        void showAlbumPage(int page);

    }
}
