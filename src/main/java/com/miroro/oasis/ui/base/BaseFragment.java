/*
 * Base fragment that inflates getLayoutId into rootView and sizes an optional status-bar spacer.
 * It calls initViews while creating the view and initData once the view is created. It clears
 * subscriptions when the view is destroyed, and on destroy it nulls context before calling
 * onReleaseResources. Progress goes to the shared GlobalProgressDialog through showLoading and
 * setProgressVisible.
 */
package com.miroro.oasis.ui.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.miroro.oasis.R;
import com.miroro.oasis.ui.dialog.GlobalProgressDialog;
import com.miroro.zues.utils.LogUtils;
import com.miroro.zues.utils.ToastUtils;
import com.miroro.zues.utils.systemBar.StatusBarUtil;

import io.reactivex.disposables.CompositeDisposable;

public abstract class BaseFragment extends Fragment implements BaseView {
    protected final String tag = getClass().getSimpleName();

    /**
     * Set from getActivity in onCreate and nulled in onDestroy; showLoading and
     * isActivityFinishing treat null as unusable.
     */
    protected Context context;
    /**
     * Assigned before setupStatusBar and initViews run, so findView works inside them; before that
     * findView returns null.
     */
    protected View rootView;

    /**
     * ************************* disposable management *********************************
     */
    protected final CompositeDisposable compositeDisposable = new CompositeDisposable();


    @Override
    public void showProgress(String msg) {
        showLoading(true);
    }

    @Override
    public void hideProgress() {
        showLoading(false);
    }

    @Override
    public void onError(String apiCode, int errCode, String errMsg) {
        LogUtils.error(tag, "code=" + errCode + ",msg=" + errMsg);
        ToastUtils.show(getContext(), errMsg);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        LogUtils.debug(tag, "onCreate()<----");
        super.onCreate(savedInstanceState);
        context = getActivity();
        LogUtils.debug(tag, "onCreate()---->");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LogUtils.debug(tag, "onCreateView()<----");
        rootView = inflater.inflate(getLayoutId(), container, false);
        setupStatusBar();
        initViews();
        LogUtils.debug(tag, "onCreateView()---->");
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        LogUtils.debug(tag, "onViewCreated()<----");
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView has returned, so views found in initViews are ready here.
        initData();
        LogUtils.debug(tag, "onViewCreated()---->");
    }

    @Override
    public void onDestroyView() {
        // Clears the subscriptions but keeps the composite usable for a recreated view.
        compositeDisposable.clear();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nulled before onReleaseResources, so overrides cannot use context there.
        context = null;
        onReleaseResources();
    }

    protected void setupStatusBar() {
        View emptyStatusBar = findView(R.id.empty_status_bar);
        if (emptyStatusBar != null) {
            ViewGroup.LayoutParams params = emptyStatusBar.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = StatusBarUtil.getStatusBarHeight(getContext());
            emptyStatusBar.setLayoutParams(params);
            emptyStatusBar.setBackgroundColor(Color.argb(0, 0, 0, 0));
        }
    }

    /**
     * 找出对应的控件
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T findView(@IdRes int id) {
        if (rootView == null) {
            return null;
        }
        // Unchecked cast: asking for the wrong view type fails with ClassCastException at the
        // caller.
        return (T) rootView.findViewById(id);
    }

    /**
     * 设置进度条是否显示
     */
    public void showLoading(boolean showLoading) {
        // Does nothing before onCreate or after onDestroy, when context is null.
        if (context != null) {
            setProgressVisible(showLoading, context.getString(R.string.update_userinfo_ing));
        }
    }

    protected abstract void initViews();

    protected abstract int getLayoutId();

    /**
     * 初始化数据
     */
    protected abstract void initData();

    /**
     * 释放资源
     */
    protected void onReleaseResources() {
    }

    protected boolean isActivityFinishing() {
        // Also true when context is null; it assumes context is an Activity, as getActivity gives.
        if (context == null || ((Activity) context).isFinishing()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onMessage(String msgName, Object msgObj) {
    }

    public boolean handleTouch(MotionEvent event) {
        return false;
    }

    public void setProgressVisible(boolean visible, String title) {
        if (visible) {
            // Shown through the fragment manager with a delay, so brief loads may never show the
            // dialog.
            GlobalProgressDialog.showDelayed(getFragmentManager(), true, title);
        } else {
            GlobalProgressDialog.dismissProgress();
        }
    }

    public void onStateChanged(int state) {
    }
}
