package com.miroro.oasis.mvp.contract;

import com.miroro.oasis.mvp.MvpPresenter;
import com.miroro.oasis.mvp.MvpView;

import java.util.Map;

public class RoomContract {

    public static abstract class Presenter extends MvpPresenter<View2> {

        public abstract void submitImage(String imagePath, int width, int height);

        public abstract void reportShareSuccess(String shareKey);

        /**
         * mediaType is 1 for the photo and 2 for the video; platform is the share target's code.
         */
        public abstract void requestShareKey(int mediaType, int platform);

        public abstract void submitVideo(String videoPath, int width, int height, String coverPath, long durationMs);

        /**
         * Sends the uploaded video described by media to uid; shareKey goes back to the view on
         * success.
         */
        public abstract void sendChatVideo(long uid, Map<String, String> media, String shareKey);

        /**
         * Sends the uploaded photo at url to uid; shareKey goes back to the view on success.
         */
        public abstract void sendChatImage(long uid, String url, long size, String shareKey);
    }

    public interface View2 extends MvpView {
        void showSharedToFriend(String shareKey);

        void showSavedToAlbum();

        void showShareKey(int mediaType, int platform, String shareKey);
    }
}
