package com.miroro.oasis.mvp;

import android.content.Context;

import com.miroro.oasis.ui.base.BaseActivity;

/**
 * An activity that is the view of a presenter: the presenter is made and attached before the
 * layout is set, and detached when the activity is destroyed.
 */
public abstract class BaseMvpActivity<P extends MvpPresenter> extends BaseActivity implements MvpView {
    protected P presenter;

    /**
     * The presenter of this screen, made once per activity.
     */
    public abstract P createPresenter();

    @Override
    protected void onBeforeCreate() {
        super.onBeforeCreate();
        presenter = createPresenter();
        if (presenter != null) {
            presenter.attachView(this);
        }
    }

    @Override
    protected void onDestroy() {
        if (presenter != null) {
            presenter.detachView();
        }
        super.onDestroy();
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void showLoading() {
        showProgress(null);
    }

    @Override
    public void hideLoading() {
        hideProgress();
    }
}
