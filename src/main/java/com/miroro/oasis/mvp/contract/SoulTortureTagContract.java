/*
 * Declares the soul torture tag contract. The presenter pages the tag list and saves a chosen list
 * of Tag objects, and View2 shows the page data and confirms the save.
 */
package com.miroro.oasis.mvp.contract;

import com.miroro.oasis.bean.GetSoulTortureChallengeTagListResponse;
import com.miroro.oasis.mvp.MvpPresenter;
import com.miroro.oasis.mvp.MvpView;

import java.util.List;

public class SoulTortureTagContract {

    public static abstract class Presenter extends MvpPresenter<View2> {

        /**
         * size comes before breakpoint.
         */
        public abstract void loadTagList(int size, String breakpoint);

        /**
         * Saves the tags the user picked.
         */
        public abstract void setTagList(List<GetSoulTortureChallengeTagListResponse.Tag> tags);
    }

    public interface View2 extends MvpView {

        void showTagList(GetSoulTortureChallengeTagListResponse.Data data);

        /**
         * Takes no arguments, so the view must keep its own copy of the saved tags.
         */
        void onTagsSetSuccess();
    }
}
