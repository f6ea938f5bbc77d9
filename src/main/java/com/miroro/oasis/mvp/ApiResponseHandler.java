package com.miroro.oasis.mvp;

import com.miroro.oasis.myhttp.HttpCallback;

import org.json.JSONObject;

/**
 * HttpCallback of a presenter: the answer reaches it only while the presenter's view is attached.
 * Subclasses override onSuccess or onResponse for answers, and onError, onFailure or onFailed for
 * errors (each one hands on to the next).
 */
public abstract class ApiResponseHandler implements HttpCallback {
    private final MvpPresenter presenter;

    public ApiResponseHandler(MvpPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onSuccess(String response, JSONObject result) {
        onResponse(response, result);
    }

    public void onResponse(String response, JSONObject result) {
    }

    @Override
    public void onError(int errno, String errmsg) {
        onFailure(errno, errmsg);
    }

    public void onFailure(int errno, String errmsg) {
        onFailed(errno, errmsg);
    }

    public void onFailed(int errno, String errmsg) {
    }

    @Override
    public void onFinish() {
    }

    /**
     * Only while the presenter's view is attached.
     */
    @Override
    public boolean isActive() {
        return presenter == null || presenter.isViewAttached();
    }
}
