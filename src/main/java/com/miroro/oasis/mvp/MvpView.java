package com.miroro.oasis.mvp;

import android.content.Context;

/**
 * What every MVP view offers its presenter.
 */
public interface MvpView {
    Context getContext();

    void showLoading();

    void hideLoading();
}
