/*
 * Scores a timeline with recorded audio in two stages. The file at path is first uploaded through
 * the upload component from the router. Only after that succeeds is the returned file id sent with
 * the score request. A failure at either stage calls onScoreFailed and shows a toast. No loading
 * indicator is shown.
 */
package com.miroro.oasis.mvp.presenter;

import android.support.annotation.Nullable;

import com.miroro.oasis.R;
import com.miroro.oasis.mvp.ApiResponseHandler;
import com.miroro.oasis.mvp.contract.InviteContract;
import com.miroro.oasis.myhttp.MyHttpManager;
import com.miroro.zues.utils.ToastUtils;

import java.io.File;

import org.json.JSONObject;

import tv.miroro.basis.router.Router;
import tv.miroro.basis.router.facade.component.UploadComponent;

public class AudioUploadPresenter extends InviteContract.Presenter {

    /**
     * Fetched from the router once, when the presenter is constructed, and reused by every call.
     */
    private UploadComponent uploadService = Router.getInstance().getComponent(UploadComponent.class);

    @Override
    public void scoreTimelineAudio(long timelineId, String path, int duration, final boolean rate) {
        uploadService.uploadFile(8, "mp3", new File(path), new UploadComponent.UploadCallback() {

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(UploadComponent.UploadResult result) {
                // The upload's numeric fileId is sent as a string, and rate is sent as "1" for
                // true or "0" for false. The handler takes AudioUploadPresenter.this because a
                // bare this here would be the upload callback.
                MyHttpManager.getInstance().scoreTimelineAudio(timelineId,
                        String.valueOf(result.fileId), duration, rate ? "1" : "0", new ApiResponseHandler(AudioUploadPresenter.this) {
                            @Override
                            public void onSuccess(String result, JSONObject data) {
                                // The same rate flag that was sent is handed back to the view.
                                view.onScoreSubmitted(rate);
                            }

                            @Override
                            public void onFailure(int error, String message) {
                                view.onScoreFailed();
                                ToastUtils.show(view.getContext(), message);
                            }
                        });
            }

            @Override
            public void onFailure(int i, @Nullable String s, @Nullable Throwable throwable) {
                // Upload failures ignore the code, message and throwable, any of which may be
                // null, and show the fixed upload_error_tip resource.
                view.onScoreFailed();
                ToastUtils.show(view.getContext(), view.getContext().getString(R.string.upload_error_tip));
            }

        });
    }

}
