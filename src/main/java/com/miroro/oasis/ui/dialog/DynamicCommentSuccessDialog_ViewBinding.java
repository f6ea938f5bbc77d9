/*
 * Binds the share dialog's five clickable views to its onClick through ButterKnife's debouncing
 * listeners, keeping each view so unbind can detach it. The dialog creates it in initViews and
 * calls unbind from onDestroyView.
 */
package com.miroro.oasis.ui.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.miroro.oasis.R;

public class DynamicCommentSuccessDialog_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind and used to detect a second unbind.
     */
    private DynamicCommentSuccessDialog target;

    private View viewDialogClose;
    private View viewShareQq;
    private View viewShareQzone;
    private View viewShareWechat;
    private View viewShareWechatMoments;

    @UiThread
    public DynamicCommentSuccessDialog_ViewBinding(DynamicCommentSuccessDialog target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws if the id is missing from the layout; the string names the bound
        // method in that error.
        view = Utils.findRequiredView(source, R.id.iv_dialog_close, "method 'onClick'");
        viewDialogClose = view;
        // DebouncingOnClickListener suppresses rapid repeat clicks before forwarding the view to
        // onClick, which switches on its id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_share_qq, "method 'onClick'");
        viewShareQq = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_share_qzone, "method 'onClick'");
        viewShareQzone = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_share_wechat, "method 'onClick'");
        viewShareWechat = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_share_wechat_moments, "method 'onClick'");
        viewShareWechatMoments = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        // A second call throws. target is cleared first so that any later unbind call fails fast.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;

        // Each listener is removed so the views stop holding listeners that reference the dialog.
        viewDialogClose.setOnClickListener(null);
        viewDialogClose = null;
        viewShareQq.setOnClickListener(null);
        viewShareQq = null;
        viewShareQzone.setOnClickListener(null);
        viewShareQzone = null;
        viewShareWechat.setOnClickListener(null);
        viewShareWechat = null;
        viewShareWechatMoments.setOnClickListener(null);
        viewShareWechatMoments = null;
    }
}
