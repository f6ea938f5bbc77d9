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
         * Same first four arguments as publishDynamicWithTopic, with circleId added at the end.
         */
        public abstract void publishDynamicToCircle(long userId, String content, String extra, int type, long circleId);

        public abstract void publishDynamicWithTopic(long userId, String content, String extra, int type);

        /**
         * The image and video variants take media objects in place of extra and type.
         */
        public abstract void publishImageDynamic(long userId, String content, List<ImageInfo> images);

        public abstract void publishVideoDynamic(long userId, String content, VideoInfo video);

        public abstract void publishTextDynamic(long userId, String content);

        public abstract void loadTopicList();
    }

    public interface View2 extends MvpView {

        void showPublishSuccess();

        void showTopicList(List<Topic> topics);
    }
}
