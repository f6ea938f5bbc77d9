/*
 * Loads a paged album list and deletes single albums through the shared HTTP manager, then passes
 * the results to the contract's view. Each request gets an ApiResponseHandler bound to this
 * presenter. A response that fails to parse goes to its onError with code 0, and a server failure
 * becomes a toast.
 */
package com.miroro.oasis.mvp.presenter;

import com.miroro.oasis.bean.GetAlbumListResponse;
import com.miroro.oasis.mvp.ApiResponseHandler;
import com.miroro.oasis.mvp.contract.AlbumListContract;
import com.miroro.oasis.myhttp.MyHttpManager;
import com.miroro.zues.utils.JsonUtils;
import com.miroro.zues.utils.ToastUtils;

import org.json.JSONObject;

public class AlbumListPresenter extends AlbumListContract.Presenter {
    @Override
    public void loadAlbumList(int category, String breakpoint) {
        // The breakpoint is passed through as given, so the caller picks which page to fetch.
        MyHttpManager.getInstance().getAlbumList(category, breakpoint, new ApiResponseHandler(this) {
            @Override
            public void onResponse(String result, JSONObject json) {
                GetAlbumListResponse response = JsonUtils.fromJson(result, GetAlbumListResponse.class);
                if (response != null && response.getData() != null) {
                    view.showAlbumList(response.getData());
                } else {
                    onError(0, "数据解析失败");
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                ToastUtils.show(view.getContext(), msg);
            }
        });
    }

    @Override
    public void deleteAlbumItem(long album, int pos) {
        view.showLoading();
        // Only the album id goes to the server. pos comes back to the view unchanged, and
        // hideLoading runs on both success and failure, so the loading shown just above is closed
        // either way.
        MyHttpManager.getInstance().removeAlbum(album, new ApiResponseHandler(this) {
            @Override
            public void onResponse(String result, JSONObject json) {
                view.hideLoading();
                view.showAlbumItemDeleted(pos);
            }

            @Override
            public void onFailed(int code, String msg) {
                view.hideLoading();
                ToastUtils.show(view.getContext(), msg);
            }
        });
    }


}
