package com.miroro.oasis.mvp;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.miroro.oasis.ui.base.BaseFragment;

/**
 * A fragment that is the view of a presenter: the presenter is made and attached when the
 * fragment is created, and detached when it is destroyed.
 */
public abstract class BaseMvpFragment<P extends MvpPresenter> extends BaseFragment implements MvpView {
    protected P presenter;

    /**
     * The presenter of this fragment, made once per fragment.
     */
    public abstract P createPresenter();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = createPresenter();
        if (presenter != null) {
            presenter.attachView(this);
        }
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.detachView();
        }
        super.onDestroy();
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
