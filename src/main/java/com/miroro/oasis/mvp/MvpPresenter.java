package com.miroro.oasis.mvp;

/**
 * Base of the presenters: holds the view between attachView and detachView.
 */
public abstract class MvpPresenter<V extends MvpView> implements IPresenter {
    protected V view;

    public void attachView(V view) {
        this.view = view;
    }

    public void detachView() {
        view = null;
    }

    public boolean isViewAttached() {
        return view != null;
    }
}
