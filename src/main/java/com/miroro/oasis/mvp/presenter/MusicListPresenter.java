/*
 * Loads the music list and single music entries, each under a loading indicator that is hidden as
 * soon as either callback runs. The list is parsed from the whole response text. A single entry is
 * parsed from the string stored under the "data" key of the response object.
 */
package com.miroro.oasis.mvp.presenter;

import com.miroro.oasis.bean.DynamicBeans.DynamicMusicListResponse;
import com.miroro.oasis.bean.DynamicBeans.Music;
import com.miroro.oasis.mvp.ApiResponseHandler;
import com.miroro.oasis.mvp.contract.MusicContract;
import com.miroro.oasis.myhttp.MyHttpManager;
import com.miroro.zues.utils.JsonUtils;
import com.miroro.zues.utils.ToastUtils;

import org.json.JSONObject;

public class MusicListPresenter extends MusicContract.Presenter {

    @Override
    public void loadMusicList() {
        view.showLoading();
        MyHttpManager.getInstance().getMusicSegueMenu(new ApiResponseHandler(this) {
            @Override
            public void onSuccess(String result, JSONObject data) {
                view.hideLoading();
                // hideLoading has already run, so a parse failure handed to onError comes after
                // the indicator is gone.
                DynamicMusicListResponse musicListResponse = JsonUtils.fromJson(result, DynamicMusicListResponse.class);
                if (musicListResponse != null && musicListResponse.getData() != null) {
                    view.showMusicList(musicListResponse.getData());
                } else {
                    // A null parse result or null data goes to onError with code 0.
                    onError(0, "数据解析失败");
                }
            }

            @Override
            public void onFailure(int error, String message) {
                view.hideLoading();
                ToastUtils.show(view.getContext(), message);
            }
        });
    }

    @Override
    public void loadMusic(long musicId) {
        view.showLoading();
        MyHttpManager.getInstance().getMusicSegue(musicId, new ApiResponseHandler(this) {
            @Override
            public void onSuccess(String result, JSONObject data) {
                view.hideLoading();
                // When the response has no "data" key, only the indicator is hidden and the view
                // receives nothing.
                if (data.has("data")) {
                    // optString returns the "data" value as text, which is parsed again into a
                    // Music. A null from the parser stops before showMusicDetail.
                    Music musicRsp = JsonUtils.fromJson(data.optString("data"), Music.class);
                    if (musicRsp == null) {
                        onError(0, "数据解析失败");
                        return;
                    }
                    view.showMusicDetail(musicRsp);
                }
            }

            @Override
            public void onFailure(int error, String message) {
                view.hideLoading();
                ToastUtils.show(view.getContext(), message);
            }
        });
    }

}
