/*
 * Shows toasts through one shared Toast with a custom layout, created on first use inside a task
 * run on the main thread. Later calls reuse it: new text replaces the message at once, while the
 * same text is shown again only after two seconds. Calls from other threads are posted to the main
 * thread, and a null context falls back to the bound Application.
 */
package com.miroro.zues.utils;

import android.content.Context;
import android.os.Looper;
import android.support.annotation.StringRes;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.miroro.zues.R;

import tv.miroro.basis.rxjava.RxExecutor;
import tv.miroro.basis.rxjava.thread.EventThread;

public class ToastUtils {
    public static void show(Context context, CharSequence text) {
        ToastHolder.show(context, text);
    }

    public static void showRes(Context context, @StringRes int resId) {
        ToastHolder.showRes(context, resId);
    }

    /**
     * Shared toast state, read and written only inside the task that runs on the main thread.
     */
    private static class ToastHolder {
        private static Toast toast;
        private static TextView messageView;
        private static CharSequence text;
        private static long lastShownAt;

        static void show(Context context, CharSequence text) {
            showToast(context, text, Gravity.BOTTOM);
        }

        /**
         * Gravity and the 240 dp offset are applied only when the toast is first created, so later
         * calls keep the first gravity.
         */
        static void showToast(Context context, CharSequence text, int gravity) {
            if (text == null || text.length() == 0) return;
            if (context == null) {
                context = AppUtils.app;
            }
            if (context == null) return;
            // The application context is used so the cached toast and its views hold no activity.
            context = context.getApplicationContext();
            final Context appContext = context;
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    if (toast == null) {
                        toast = new Toast(appContext);
                        LayoutInflater inflate = LayoutInflater.from(appContext);

                        View toastRoot = inflate.inflate(R.layout.toast_custom, null);
                        messageView = (TextView) toastRoot.findViewById(R.id.toast_custom_tv);
                        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        messageView.setText(text);
                        toast.setView(toastRoot);

                        toast.setGravity(gravity, 0, DensityUtils.dp2px(240));
                        toast.show();
                        ToastHolder.text = text;
                        lastShownAt = System.currentTimeMillis();
                    } else {
                        long now = System.currentTimeMillis();
                        if (text.equals(ToastHolder.text)) {
                            // the same text is shown again only after 2 seconds
                            if (now - lastShownAt > 2000L) {
                                toast.show();
                                lastShownAt = now;
                            }
                        } else {
                            ToastHolder.text = text;
                            if (messageView != null) {
                                messageView.setText(text);
                            }
                            toast.setDuration(Toast.LENGTH_SHORT);
                            toast.show();
                            lastShownAt = now;
                        }
                    }
                }
            };

            // Off the main thread the task is posted there, because the toast and its views are
            // built and shown on the main thread.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                RxExecutor.post(null, EventThread.MAIN_THREAD, task);
            } else {
                task.run();
            }
        }

        /**
         * Unlike show, a null context returns here instead of falling back to the bound
         * Application, since a context is needed to resolve the string.
         */
        static void showRes(Context context, @StringRes int resId) {
            if (context == null) {
                return;
            }
            show(context, context.getString(resId));
        }
    }
}
