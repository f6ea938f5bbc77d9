/*
 * Uploads media files and then registers them with the server, and handles share keys and sending
 * shared media to a chat user. submitImage uploads one image; submitVideo uploads the video, then
 * its cover, and only then sends both keys in one request, each step nested in the previous step's
 * success callback. Both show loading at the start and hide it on every success and failure path.
 * Upload failures show a fixed error string, while API failures show the server's message. The
 * share methods fetch a key, report a finished share, or send media with the key echoed back to
 * the view.
 */
package com.miroro.oasis.mvp.presenter;

import android.support.annotation.Nullable;

import com.miroro.oasis.R;
import com.miroro.oasis.mvp.ApiResponseHandler;
import com.miroro.oasis.mvp.contract.RoomContract;
import com.miroro.oasis.myhttp.MyHttpManager;
import com.miroro.zues.utils.ToastUtils;

import java.io.File;
import java.util.Map;

import org.json.JSONObject;

import tv.miroro.basis.router.Router;
import tv.miroro.basis.router.facade.component.UploadComponent;

/**
 * Uploads local files through the router's UploadComponent, then submits the returned keys with
 * MyHttpManager. The attached view must implement RoomContract.View2.
 */
public class UploadPresenter extends RoomContract.Presenter {

    /**
     * Looked up once when the presenter is constructed and reused by every upload.
     */
    private UploadComponent uploader = Router.getInstance().getComponent(UploadComponent.class);

    @Override
    public void submitImage(String imagePath, final int width, final int height) {
        view.showLoading();
        File coverFile = new File(imagePath);
        uploader.uploadFile(8, "jpg", coverFile, new UploadComponent.UploadCallback() {
            @Override
            public void onSuccess(UploadComponent.UploadResult result) {
                // The upload's fileId, as a string, is what submitImage sends as the image
                // reference; width and height pass through unchanged.
                String coverUrl = String.valueOf(result.fileId);
                MyHttpManager.getInstance().submitImage(coverUrl, width, height, new ApiResponseHandler(UploadPresenter.this) {
                    @Override
                    public void onSuccess(String toast, JSONObject data) {
                        view.hideLoading();
                        view.showSavedToAlbum();
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        view.hideLoading();
                        ToastUtils.show(view.getContext(), message);
                    }
                });
            }

            @Override
            public void onFailure(int errorCode, @Nullable String errMsg, @Nullable Throwable error) {
                view.hideLoading();
                // The uploader's errMsg is not shown; the user sees the same resource string for
                // any upload failure.
                ToastUtils.show(view.getContext(), view.getContext().getString(R.string.upload_error_tip));
            }

            @Override
            public void onStart() {

            }
        });
    }

    @Override
    public void submitVideo(String videoPath, final int width, final int height, String coverPath, long durationMs) {
        view.showLoading();

        final File videoFile = new File(videoPath);
        final File coverFile = new File(coverPath);

        // The cover upload starts only inside this success callback, so when the video upload
        // fails the cover is never sent.
        uploader.uploadFile(8, "mp4", videoFile, new UploadComponent.UploadCallback() {
            @Override
            public void onSuccess(UploadComponent.UploadResult result) {
                final String videoKey = String.valueOf(result.fileId);

                uploader.uploadFile(8, "jpg", coverFile, new UploadComponent.UploadCallback() {
                    @Override
                    public void onSuccess(UploadComponent.UploadResult result) {
                        String coverKey = String.valueOf(result.fileId);
                        // Size is read from the file at submit time, and duration is truncated to
                        // whole seconds: 90500 ms becomes 90.
                        MyHttpManager.getInstance().submitVideo(videoKey, width, height, videoFile.length(),
                                (int) (durationMs / 1000), coverKey, new ApiResponseHandler(UploadPresenter.this) {
                                    @Override
                                    public void onSuccess(String toast, JSONObject data) {
                                        view.hideLoading();
                                        view.showSavedToAlbum();
                                    }

                                    @Override
                                    public void onFailure(int code, String message) {
                                        view.hideLoading();
                                        ToastUtils.show(view.getContext(), message);
                                    }
                                });
                    }

                    @Override
                    public void onFailure(int errorCode, @Nullable String errMsg, @Nullable Throwable error) {
                        view.hideLoading();
                        ToastUtils.show(view.getContext(), view.getContext().getString(R.string.upload_error_tip));
                    }

                    @Override
                    public void onStart() {

                    }
                });

            }

            @Override
            public void onFailure(int errorCode, @Nullable String errMsg, @Nullable Throwable error) {
                view.hideLoading();
                ToastUtils.show(view.getContext(), view.getContext().getString(R.string.upload_error_tip));
            }

            @Override
            public void onStart() {

            }
        });
    }

    @Override
    public void requestShareKey(final int mediaType, final int platform) {
        // mediaType is not sent; it is only echoed back to the view with the key fetched for the
        // platform.
        MyHttpManager.getInstance().requestKey(platform, new ApiResponseHandler(this) {
            @Override
            public void onSuccess(String toast, JSONObject data) {
                // A missing "data" object shows nothing, and a missing "key" yields an empty
                // string.
                JSONObject jsonObject = data.optJSONObject("data");
                if (jsonObject != null) {
                    String key = jsonObject.optString("key");
                    view.showShareKey(mediaType, platform, key);
                }
            }

            @Override
            public void onFailure(int code, String message) {
                ToastUtils.show(view.getContext(), message);
            }
        });
    }

    @Override
    public void reportShareSuccess(String key) {
        // Uses the same event endpoint as DynamicPresenter.postEvent and likewise ignores the
        // outcome.
        MyHttpManager.getInstance().postEvent(key, new ApiResponseHandler(UploadPresenter.this) {

            @Override
            public void onSuccess(String toast, JSONObject data) {
            }

            @Override
            public void onFailure(int code, String message) {
            }
        });
    }

    @Override
    public void sendChatVideo(long uid, Map<String, String> media, final String shareKey) {
        // The share key is not sent with the request. It is only handed back to the view on success.
        MyHttpManager.getInstance().submitAction(uid, media, new ApiResponseHandler(this) {
            @Override
            public void onSuccess(String toast, JSONObject data) {
                view.showSharedToFriend(shareKey);
            }

            @Override
            public void onFailure(int code, String message) {
                ToastUtils.show(view.getContext(), message);
            }
        });

    }

    @Override
    public void sendChatImage(long uid, String url, long size, final String shareKey) {
        // Unlike sendChatVideo this uses its own endpoint with the url and size; shareKey is again
        // only returned to the view on success.
        MyHttpManager.getInstance().sendChatImage(uid, url, size, new ApiResponseHandler(this) {
            @Override
            public void onSuccess(String toast, JSONObject data) {
                view.showSharedToFriend(shareKey);
            }

            @Override
            public void onFailure(int code, String message) {
                ToastUtils.show(view.getContext(), message);
            }
        });
    }
}
