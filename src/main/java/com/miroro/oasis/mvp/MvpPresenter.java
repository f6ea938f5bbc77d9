package com.miroro.oasis.mvp;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Base of the presenters: holds the view between attachView and detachView.
 */
public abstract class MvpPresenter<V extends MvpView> implements IPresenter {
    protected V view;
    /** The work this presenter posted (RxExecutor.post); what has not run is dropped on detachView. */
    protected final CompositeDisposable disposables = new CompositeDisposable();

    public void attachView(V view) {
        this.view = view;
    }

    public void detachView() {
        view = null;
        disposables.clear();
    }

    public boolean isViewAttached() {
        return view != null;
    }
}
