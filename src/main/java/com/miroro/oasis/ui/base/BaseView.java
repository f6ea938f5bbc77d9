/*
 * Callbacks a screen implements: progress display, error handling, and named messages with a
 * payload of type T.
 */
package com.miroro.oasis.ui.base;

public interface BaseView<T> {

    /**
     * 显示加载动画
     */
    void showProgress(String msg);

    /**
     * 隐藏加载动画
     */
    void hideProgress();

    /**
     * 通用的错误处理及体验优化
     */
    void onError(String apiCode, int errCode, String errMsg);

    void onMessage(String msgName, T msgObj);
}
