package com.miroro.oasis.mvp.contract;

import com.miroro.oasis.bean.DynamicBeans.Topic;
import com.miroro.oasis.bean.ImageInfo;
import com.miroro.oasis.bean.VideoInfo;
import com.miroro.oasis.mvp.MvpPresenter;
import com.miroro.oasis.mvp.MvpView;

import java.util.List;

public class DynamicPublishContract {

    public static abstract class Presenter extends MvpPresenter<View2> {

        /**
         * Same first four arguments as publishAudioDynamic, with musicId added at the end.
         */
        public abstract void publishMusicAudioDynamic(long topicId, String content, String audioPath, int duration, long musicId);

        public abstract void publishAudioDynamic(long topicId, String content, String audioPath, int duration);

        /**
         * The image and video variants take media objects in place of audioPath and duration.
         */
        public abstract void publishImageDynamic(long topicId, String content, List<ImageInfo> images);

        public abstract void publishVideoDynamic(long topicId, String content, VideoInfo video);

        public abstract void publishTextDynamic(long topicId, String content);

        public abstract void loadTopicList();
    }

    public interface View2 extends MvpView {

        void showPublishSuccess();

        void showTopicList(List<Topic> topics);
    }
}
