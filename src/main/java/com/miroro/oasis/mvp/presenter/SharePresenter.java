/*
 * Fetches a share key and share details for a target, links an uploaded share image to a test
 * result, and reports finished shares. Only loadShareInfo shows errors. The other two requests
 * ignore failures.
 */
package com.miroro.oasis.mvp.presenter;

import com.miroro.oasis.constants.ShareInfo;
import com.miroro.oasis.mvp.ApiResponseHandler;
import com.miroro.oasis.mvp.contract.ShareContract;
import com.miroro.oasis.myhttp.MyHttpManager;
import com.miroro.zues.utils.JsonUtils;
import com.miroro.zues.utils.ToastUtils;

import org.json.JSONObject;

public class SharePresenter extends ShareContract.Presenter {
    @Override
    public void loadShareInfo(final int target, long targetId) {
        MyHttpManager.getInstance().getUserRadar(target, targetId, new ApiResponseHandler(this) {
            @Override
            public void onSuccess(String res, JSONObject object) {
                JSONObject jo = object.optJSONObject("data");
                if (jo != null) {
                    // The "shareInfo" field holds a JSON string that is parsed into ShareInfo
                    // separately from the outer response. The view gets the target, the key and
                    // that object only when a data object exists.
                    view.showShareInfo(target, jo.optString("key"), JsonUtils.fromJson(jo.optString("shareInfo"), ShareInfo.class));
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                ToastUtils.show(view.getContext(), errorMsg);
            }
        });
    }

    @Override
    public void submitShareImage(long testId, String fileId, final String imageUrl) {
        // Sends the test id with the uploaded file id. On success the view gets the imageUrl that
        // was passed in, not a value from the response. Failures are silently dropped.
        MyHttpManager.getInstance().updateSmart(testId, fileId, new ApiResponseHandler(this) {
            @Override
            public void onSuccess(String res, JSONObject object) {
                view.showShareImageSaved(imageUrl);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {

            }
        });
    }

    @Override
    public void reportShareSuccess(String key) {
        // The report's result is ignored both ways.
        MyHttpManager.getInstance().shareOnSuccess(key, new ApiResponseHandler(this) {
            @Override
            public void onFailure(int errorCode, String errorMsg) {

            }

            @Override
            public void onSuccess(String res, JSONObject object) {

            }
        });
    }
}
