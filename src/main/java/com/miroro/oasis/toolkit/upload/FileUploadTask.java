/*
 * Uploads a local file in three stages: getFileUploadInfo asks the server for a file id and upload
 * data, an AliOssUploader on an IO thread sends the file, and finishFileUpload reports the outcome
 * before the UploadComponent callback is told. upload stores the callback in a field, the info
 * response sets fileId, and the shared uploadListener reads both when the upload ends, so one
 * instance carries one upload at a time. Codes passed to onFailure are -2 for a missing file, the
 * server code or -1 when the info step fails, -1 when the upload fails or returns an empty URL,
 * and 500 when the finish call fails.
 */
package com.miroro.oasis.toolkit.upload;

import android.content.Context;

import com.miroro.oasis.myhttp.HttpCallback;
import com.miroro.oasis.myhttp.MyHttpManager;
import com.miroro.zues.utils.AppUtils;
import com.miroro.zues.utils.LogUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import tv.miroro.basis.router.facade.component.UploadComponent;
import tv.miroro.basis.rxjava.RxExecutor;
import tv.miroro.basis.rxjava.thread.EventThread;

public class FileUploadTask {
    private UploadComponent.UploadCallback callback = null;
    /**
     * The server's fid from the info response; sent with finishFileUpload and returned in the
     * success result.
     */
    private long fileId = 0L;

    private Uploader uploader = null;

    /**
     * A non-empty URL is reported to the server with status 1, and the callback succeeds only
     * after the server accepts it.
     */
    private Uploader.UploadListener uploadListener = new Uploader.UploadListener() {
        @Override
        public void onSuccess(Object callbackTag, Object result) {
            final String url = result.toString();
            if (!AppUtils.isNullOrNullString(url)) {
                MyHttpManager.getInstance().finishFileUpload(new HttpCallback() {
                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        if (callback != null)
                            callback.onFailure(500, null, null);
                    }

                    @Override
                    public void onSuccess(String s, JSONObject jsonObject) {
                        if (callback != null) {
                            UploadComponent.UploadResult result = new UploadComponent.UploadResult();
                            result.fileId = fileId;
                            result.url = url;
                            callback.onSuccess(result);
                        }
                    }

                    @Override
                    public void onFinish() {
                    }
                }, fileId, 1);
            } else {
                // An empty URL fails the callback with -1 at once and tells the server status 2,
                // whose response is ignored.
                if (callback != null)
                    callback.onFailure(-1, null, null);
                MyHttpManager.getInstance().finishFileUpload(new HttpCallback() {
                    @Override
                    public void onError(int errorCode, String errorMsg) {

                    }

                    @Override
                    public void onSuccess(String s, JSONObject jsonObject) {

                    }

                    @Override
                    public void onFinish() {
                    }
                }, fileId, 2);
            }
        }

        @Override
        public void onFailure(Object callbackTag, Object error) {
            // Upload failures reach the callback as -1 without any finish call to the server.
            if (callback != null)
                callback.onFailure(-1, null, null);
        }
    };

    private Context context = null;

    public FileUploadTask(Context context) {
        this.context = context;
    }

    public void upload(int fileType, final String category, final File file, final UploadComponent.UploadCallback callback) {

        this.callback = callback;
        // Rejects a null, missing or directory path with -2 before any request is made.
        if (file == null || !file.exists() || file.isDirectory()) {
            LogUtils.error("FileUploadTask", "video file not exist");
            if (callback != null)
                callback.onFailure(-2, null, null);
            return;
        }

        String fileName = file.getName();

        MyHttpManager.getInstance().getFileUploadInfo(new HttpCallback() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                if (callback != null)
                    callback.onFailure(errorCode, errorMsg, null);
            }

            @Override
            public void onSuccess(String s, JSONObject jsonObject) {
                // A null body is handled like a request error with code -1.
                if (jsonObject == null) {
                    onError(-1, null);
                    return;
                }
                // Needs code 0 and a non-empty data value holding fid; for example code 0 with
                // data {"fid":42} sets fileId to 42, and any other code goes to onError with that
                // code.
                int code = jsonObject.optInt("code", -1);
                String data = jsonObject.optString("data", null);
                if (code == 0 && !AppUtils.isNullOrNullString(data)) {
                    try {
                        JSONObject jData = new JSONObject(data);
                        fileId = jData.getLong("fid");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Here code is always 0, so a missing fid reports onFailure(0, "no fid").
                        onError(code, "no fid");
                        return;
                    }
                } else {
                    onError(code, null);
                    return;
                }

                uploader = createUploader("ali", context);
                if (uploader == null) return;
                // The listener must be in place before the upload is posted, since AliOssUploader
                // reports only through it; the post moves the blocking upload onto an IO thread.
                uploader.setListener(uploadListener);
                // the same data string carries both the OSS token and the OSS config
                RxExecutor.post(null, EventThread.IO, () -> startUpload(file, data, data));
            }

            private void startUpload(File file, String ossToken, String ossConfig) {
                uploader.upload(file.getAbsolutePath(), ossToken, ossConfig);
            }

            // Fires for the info request alone; the posted upload and finishFileUpload may still
            // be running afterward.
            @Override
            public void onFinish() {
                if (callback != null)
                    callback.onFinish();
            }
        }, 1, fileType, category, fileName);
    }

    /**
     * The uploader name is ignored, so every call returns a new AliOssUploader.
     */
    private Uploader createUploader(String uploader, Context context) {
        return new AliOssUploader(context);
    }
}
