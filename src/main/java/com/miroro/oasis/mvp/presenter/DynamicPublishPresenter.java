/*
 * Publishes posts to a topic. Plain text goes out in one request. Image, video, audio and
 * music-audio posts first run their files through uploadFiles, then send a request that carries
 * the returned file ids. uploadFiles walks a list of UploadItem one file at a time, skips the
 * upload for items that already hold a fid, and appends each id to a list owned by the caller, so
 * ids come back in item order. Every publish call shows the loading indicator first and hides it
 * in each callback it reaches.
 */
package com.miroro.oasis.mvp.presenter;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.miroro.oasis.R;
import com.miroro.oasis.bean.DynamicBeans.GetDynamicTopicListResponse;
import com.miroro.oasis.bean.ImageInfo;
import com.miroro.oasis.bean.VideoInfo;
import com.miroro.oasis.mvp.ApiResponseHandler;
import com.miroro.oasis.mvp.contract.DynamicPublishContract;
import com.miroro.oasis.myhttp.MyHttpManager;
import com.miroro.zues.utils.JsonUtils;
import com.miroro.zues.utils.ToastUtils;
import tv.miroro.basis.router.Router;
import tv.miroro.basis.router.facade.component.UploadComponent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DynamicPublishPresenter extends DynamicPublishContract.Presenter {
    /**
     * Routed upload component, fetched once in the constructor and used only by uploadFiles to
     * send files that have no fid yet.
     */
    private UploadComponent uploader;

    public DynamicPublishPresenter() {
        uploader = Router.getInstance().getComponent(UploadComponent.class);
    }

    @Override
    public void loadTopicList() {
        view.showLoading();
        MyHttpManager.getInstance().getTimelineTopics(new ApiResponseHandler(this) {
            @Override
            public void onSuccess(String result, JSONObject data) {
                // The indicator is hidden before parsing, so a reply that fails to parse has
                // already cleared it when it goes to onFailure with code 0.
                view.hideLoading();
                GetDynamicTopicListResponse response = JsonUtils.fromJson(result, GetDynamicTopicListResponse.class);
                if (response != null && response.getData() != null) {
                    view.showTopicList(response.getData());
                } else {
                    onFailure(0, "数据解析失败");
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                view.hideLoading();
                ToastUtils.show(view.getContext(), message);
            }
        });
    }

    @Override
    public void publishTextDynamic(long topicId, String content) {
        view.showLoading();
        MyHttpManager.getInstance().addTopicContent(topicId, content, new ApiResponseHandler(this) {
            @Override
            public void onSuccess(String result, JSONObject data) {
                view.hideLoading();
                view.showPublishSuccess();
            }

            @Override
            public void onError(int errorCode, String message) {
                view.hideLoading();
                ToastUtils.show(view.getContext(), message);
            }
        });
    }

    @Override
    public void publishImageDynamic(long topicId, String content, List<ImageInfo> images) {
        view.showLoading();
        // items and kept are filled in the same loop and skip the same null entries, so index i in
        // kept is the image behind the i-th upload; for example [A, null, B] gives items [A, B]
        // and kept [A, B].
        List<UploadItem> items = new ArrayList<>();
        final List<ImageInfo> kept = new ArrayList<>();
        for (ImageInfo image : images) {
            if (image == null) {
                continue;
            }
            // An image that already has a non-empty fid is not uploaded again; uploadFiles copies
            // that fid into fids as it is.
            items.add(new UploadItem(image.getImagePath(), "jpg", image.getFid()));
            kept.add(image);
        }
        // Filled by uploadFiles in item order, one id per item; the request is built only after
        // every item is done, so fids and kept have the same size there.
        final List<String> fids = new ArrayList<>();
        uploadFiles(items, fids, new UploadCallback() {
            @Override
            public void onUploadSuccess() {
                JSONArray array = new JSONArray();
                try {
                    // Each entry pairs the i-th fid with the width and height of the i-th kept
                    // image, so fids ["7", "9"] become [{"fid":"7",...},{"fid":"9",...}] for A,
                    // then B.
                    for (int i = 0; i < fids.size(); i++) {
                        JSONObject o = new JSONObject();
                        o.put("fid", fids.get(i));
                        o.put("width", kept.get(i).getWidth());
                        o.put("height", kept.get(i).getHeight());
                        array.put(o);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The whole image list travels as one JSON string, such as
                // [{"fid":"7","width":720,"height":1280}].
                MyHttpManager.getInstance().addTopicImage(topicId, content, array.toString(), new ApiResponseHandler(DynamicPublishPresenter.this) {
                    @Override
                    public void onSuccess(String result, JSONObject data) {
                        view.hideLoading();
                        view.showPublishSuccess();
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        view.hideLoading();
                        ToastUtils.show(view.getContext(), message);
                    }
                });
            }

            @Override
            public void onUploadFailed() {
                // A failed upload sends no publish request; the indicator is hidden and the upload
                // error string resource is shown.
                view.hideLoading();
                ToastUtils.showRes(view.getContext(), R.string.upload_error_tip);
            }
        });
    }

    @Override
    public void publishVideoDynamic(long topicId, String content, VideoInfo video) {
        view.showLoading();
        List<UploadItem> items = new ArrayList<>();
        // The video goes first and the thumbnail second, so fids.get(0) is the video id and
        // fids.get(1) the thumbnail id; addTopicVideo takes them in the reverse order.
        items.add(new UploadItem(video.getVideoPath(), "mp4", video.getVideoFid()));
        items.add(new UploadItem(video.getThumbnail(), "jpg", video.getThumbnailFid()));
        final List<String> fids = new ArrayList<>();
        uploadFiles(items, fids, new UploadCallback() {
            @Override
            public void onUploadSuccess() {
                // Besides the two ids, the request carries the length, the duration divided by
                // 1000 (15000 becomes 15), and the width and height from the VideoInfo.
                MyHttpManager.getInstance().addTopicVideo(topicId, content, fids.get(1), fids.get(0),
                        video.getLength(), video.getDuration() / 1000, video.getWidth(), video.getHeight(),
                        new ApiResponseHandler(DynamicPublishPresenter.this) {
                            @Override
                            public void onSuccess(String result, JSONObject data) {
                                view.hideLoading();
                                view.showPublishSuccess();
                            }

                            @Override
                            public void onError(int errorCode, String message) {
                                view.hideLoading();
                                ToastUtils.show(view.getContext(), message);
                            }
                        });
            }

            @Override
            public void onUploadFailed() {
                view.hideLoading();
                ToastUtils.showRes(view.getContext(), R.string.upload_error_tip);
            }
        });
    }

    @Override
    public void publishAudioDynamic(long topicId, String content, String filePath, int duration) {
        view.showLoading();
        // The size is read from the local file before the upload starts; File.length() gives 0
        // when the file does not exist.
        final long fileSize = new File(filePath).length();
        List<UploadItem> items = new ArrayList<>();
        // The two-argument UploadItem leaves fid null, so TextUtils.isEmpty is true and the audio
        // file is always uploaded.
        items.add(new UploadItem(filePath, "mp3"));
        final List<String> fids = new ArrayList<>();
        uploadFiles(items, fids, new UploadCallback() {
            @Override
            public void onUploadSuccess() {
                // With a single item in the list, fids holds exactly one id when this runs.
                MyHttpManager.getInstance().addTopicAudio(topicId, content, fids.get(0), fileSize, duration, new ApiResponseHandler(DynamicPublishPresenter.this) {
                    @Override
                    public void onSuccess(String result, JSONObject data) {
                        view.hideLoading();
                        view.showPublishSuccess();
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        view.hideLoading();
                        ToastUtils.show(view.getContext(), message);
                    }
                });
            }

            @Override
            public void onUploadFailed() {
                view.hideLoading();
                ToastUtils.showRes(view.getContext(), R.string.upload_error_tip);
            }
        });
    }

    @Override
    public void publishMusicAudioDynamic(long topicId, String content, String filePath, int duration, long musicId) {
        view.showLoading();
        // The size is read the same way as in publishAudioDynamic: it comes from the local file
        // before the upload and is 0 if the file is missing.
        final long fileSize = new File(filePath).length();
        List<UploadItem> items = new ArrayList<>();
        items.add(new UploadItem(filePath, "mp3"));
        final List<String> fids = new ArrayList<>();
        uploadFiles(items, fids, new UploadCallback() {
            @Override
            public void onUploadSuccess() {
                // Same flow as the topic audio post, but the request also carries musicId.
                MyHttpManager.getInstance().addTopicMusicAudio(topicId, content, fids.get(0), fileSize, duration, musicId,
                        new ApiResponseHandler(DynamicPublishPresenter.this) {
                            @Override
                            public void onSuccess(String result, JSONObject data) {
                                view.hideLoading();
                                view.showPublishSuccess();
                            }

                            @Override
                            public void onError(int errorCode, String message) {
                                view.hideLoading();
                                ToastUtils.show(view.getContext(), message);
                            }
                        });
            }

            @Override
            public void onUploadFailed() {
                view.hideLoading();
                ToastUtils.showRes(view.getContext(), R.string.upload_error_tip);
            }
        });
    }

    // Uploads the items one after another; items that already carry a fid are not uploaded again.
    private void uploadFiles(final List<UploadItem> items, final List<String> fids, final UploadCallback callback) {
        // Works recursively on the head of items. It records a fid for items.get(0), removes that
        // item, then either recurses on the rest or calls onUploadSuccess when none are left. The
        // caller's list is emptied as it goes. Example: [video with fid "5", thumbnail without
        // fid] adds "5", uploads the thumbnail, adds its id, and ends with fids ["5", id].
        if (items.size() > 0) {
            final UploadItem item = items.get(0);
            if (!TextUtils.isEmpty(item.fid)) {
                fids.add(item.fid);
                items.remove(0);
                // When view is null the chain stops here without calling either callback, so no
                // publish request is sent.
                if (view != null) {
                    if (items.size() > 0) {
                        uploadFiles(items, fids, callback);
                    } else {
                        callback.onUploadSuccess();
                    }
                }
            } else {
                // Only items with an empty fid reach the upload; item.type ("jpg", "mp4" or "mp3"
                // from the publish methods) is passed along with the file.
                uploader.uploadFile(8, item.type, new File(item.path), new UploadComponent.UploadCallback() {
                            @Override
                            public void onSuccess(UploadComponent.UploadResult uploadResult) {
                                // The numeric fileId is stored as a string so it sits in the same
                                // list as the reused fids.
                                fids.add(String.valueOf(uploadResult.fileId));
                                // The item is removed only after its upload succeeds, which keeps
                                // items.get(0) as the next file to send on the recursive call.
                                items.remove(0);
                                if (view != null) {
                                    if (items.size() > 0) {
                                        uploadFiles(items, fids, callback);
                                    } else {
                                        callback.onUploadSuccess();
                                    }
                                }
                            }

                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onFailure(int i, @Nullable String s, @Nullable Throwable throwable) {
                                if (callback != null) {
                                    callback.onUploadFailed();
                                }
                            }
                        });
            }
        } else {
            // An empty list has nothing to upload and counts as success.
            callback.onUploadSuccess();
        }
    }

    /**
     * Reports the end of the whole upload chain, not of one file: onUploadSuccess comes after the
     * last item, and onUploadFailed comes on the first failed upload.
     */
    private interface UploadCallback {
        void onUploadSuccess();

        void onUploadFailed();
    }

    /**
     * One file to send: path is the local file and type is passed to the upload component. A
     * non-empty fid makes uploadFiles reuse that id instead of uploading.
     */
    private class UploadItem {
        String path;
        String type;
        String fid;

        public UploadItem(String path, String type) {
            this.path = path;
            this.type = type;
        }

        public UploadItem(String path, String type, String fid) {
            this.path = path;
            this.type = type;
            this.fid = fid;
        }
    }
}
