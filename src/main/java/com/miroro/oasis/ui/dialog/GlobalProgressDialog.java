/*
 * App-wide loading dialog controlled through static methods. Each show request cancels any pending
 * one and starts a 300 ms timer. When the timer fires on the main thread, a new instance gets the
 * message and cancel flag and is shown, so work that ends within 300 ms never shows a dialog.
 * dismissProgress cancels a pending timer and dismisses the instance kept under this class name in
 * BaseDialog's dialogs map.
 */
package com.miroro.oasis.ui.dialog;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.miroro.oasis.R;
import com.miroro.oasis.ui.base.BaseDialog;
import com.miroro.zues.utils.AppUtils;
import com.miroro.zues.utils.LogUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

/**
 * 统一的加载弹窗
 */

public class GlobalProgressDialog extends BaseDialog {

    private TextView loadingText;

    private String message;

    /**
     * Static so that show and dismiss calls from anywhere share one pending timer; at most one
     * delayed show is outstanding.
     */
    private static Disposable disposable;

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_global_progress;
    }

    @Override
    public void initViews(View v) {
        loadingText = v.findViewById(R.id.tv_loading_msg);
        // When AppUtils.isNullOrNullString reports the message as null, the text view is hidden
        // and only the rest of the layout shows.
        if (AppUtils.isNullOrNullString(message)){
            loadingText.setVisibility(View.GONE);
        }else {
            loadingText.setVisibility(View.VISIBLE);
            loadingText.setText(message);
        }
    }


    public void setMessage(String message) {
        this.message = message;
    }

    public static void showLoading(FragmentManager fragmentManager) {
        // showLoading is cancelable with no message, and showCancelable forwards to showDelayed
        // with a null message.
        showCancelable(fragmentManager, true);
    }

    public static void showCancelable(FragmentManager fragmentManager, boolean cancelable) {
        showDelayed(fragmentManager, cancelable, null);
    }

    public static void showDelayed(FragmentManager fragmentManager, boolean cancelable, String message) {
        // Cancelling before reassigning makes rapid repeated calls restart the 300 ms wait instead
        // of stacking several dialogs.
        if (disposable != null) {
            if (!disposable.isDisposed()) {
                disposable.dispose();
            }
            disposable = null;
        }
        // 延迟300毫秒后在主线程弹出
        disposable = Observable.timer(300, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        showNow(message, cancelable, fragmentManager, aLong);
                    }
                });
    }

    /**
     * Each call builds a fresh instance. Touch outside never cancels it, while the cancelable flag
     * sets its other cancel behaviour.
     */
    private static void showNow(String message, boolean cancelable, FragmentManager fragmentManager, Long aLong) throws Exception {
        GlobalProgressDialog myDialog = new GlobalProgressDialog();
        myDialog.setMessage(message);
        myDialog.setDialogCancelable(cancelable);
        myDialog.setCanceledOnTouchOutside(false);
        myDialog.showDialog(fragmentManager);
    }

    public static void showFrom(Activity activity) {
        // Only a FragmentActivity supplies the support FragmentManager the dialog needs. Other
        // activities just log an error and show nothing.
        if (activity instanceof FragmentActivity) {
            GlobalProgressDialog.showLoading(((FragmentActivity) activity).getSupportFragmentManager());
        } else {
            LogUtils.error(GlobalProgressDialog.class.getName(), "Please use FragmentActivity");
        }
    }

    public static void dismissProgress() {
        if (disposable != null) {
            if (!disposable.isDisposed()) {
                disposable.dispose();
            }
            disposable = null;
        }
        // Dismisses whatever instance is registered under this class name. If none is registered,
        // only the timer is cancelled.
        if (dialogs.get(GlobalProgressDialog.class.getName()) != null) {
            dialogs.get(GlobalProgressDialog.class.getName()).dismiss();
        }
    }
}
