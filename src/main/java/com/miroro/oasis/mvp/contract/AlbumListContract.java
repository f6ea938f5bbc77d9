/*
 * Declares the album list screen's contract: an abstract presenter that pages and deletes album
 * items, and the View2 interface that presenter is typed to. Every request returns void, so View2
 * declares the callbacks for results.
 */
package com.miroro.oasis.mvp.contract;

import com.miroro.oasis.bean.GetAlbumListResponse;
import com.miroro.oasis.mvp.MvpPresenter;
import com.miroro.oasis.mvp.MvpView;

public class AlbumListContract {

    public static abstract class Presenter extends MvpPresenter<View2> {

        /**
         * type is an int and breakpoint is a String, so the compiler catches swapped arguments.
         */
        public abstract void loadAlbumList(int type, String breakpoint);

        /**
         * Deletes one album item; position comes back to showAlbumItemDeleted.
         */
        public abstract void deleteAlbumItem(long albumItemId, int position);
    }

    public interface View2 extends MvpView {

        void showAlbumList(GetAlbumListResponse.Data data);

        void showAlbumItemDeleted(int position);

    }
}
