/*
 * Connects ShareDialog's annotated fields and click method to its layout. The constructor looks up
 * each required view, casts it into the matching field, and routes the cancel button and the four
 * icons to ShareDialog.onClick through a debouncing listener. It keeps the clickable views so that
 * unbind can detach their listeners. unbind can run only once.
 */
package com.miroro.oasis.ui.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.miroro.oasis.R;

public class ShareDialog_ViewBinding implements Unbinder {
    /**
     * Cleared by unbind; a null value marks the binding as finished.
     */
    private ShareDialog target;

    /**
     * Kept only so that unbind can remove their click listeners.
     */
    private View cancelView;
    private View qqView;
    private View qzoneView;
    private View weixinView;
    private View momentView;

    @UiThread
    public ShareDialog_ViewBinding(final ShareDialog target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws if the id is absent from the layout, and the text names the
        // field and method in that error.
        view = Utils.findRequiredView(source, R.id.tv_cancel, "field 'tvCancel' and method 'onClick'");
        target.tvCancel = Utils.castView(view, R.id.tv_cancel, "field 'tvCancel'", TextView.class);
        cancelView = view;
        // DebouncingOnClickListener drops a click that follows another too closely, then forwards
        // the click to ShareDialog.onClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_qq, "field 'ivQq' and method 'onClick'");
        target.ivQq = Utils.castView(view, R.id.iv_qq, "field 'ivQq'", ImageView.class);
        qqView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_qzone, "field 'ivQzone' and method 'onClick'");
        target.ivQzone = Utils.castView(view, R.id.iv_qzone, "field 'ivQzone'", ImageView.class);
        qzoneView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_weixin, "field 'ivWeixin' and method 'onClick'");
        target.ivWeixin = Utils.castView(view, R.id.iv_weixin, "field 'ivWeixin'", ImageView.class);
        weixinView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_moment, "field 'ivMoment' and method 'onClick'");
        target.ivMoment = Utils.castView(view, R.id.iv_moment, "field 'ivMoment'", ImageView.class);
        momentView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // shareLl has no click handler, so no view reference is kept for it.
        target.shareLl = Utils.findRequiredViewAsType(source, R.id.share_ll, "field 'shareLl'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ShareDialog target = this.target;
        // A second call throws, which is why ShareDialog nulls its Unbinder after the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvCancel = null;
        target.ivQq = null;
        target.ivQzone = null;
        target.ivWeixin = null;
        target.ivMoment = null;
        target.shareLl = null;

        // Removing the listeners ends the views' hold on the dialog.
        cancelView.setOnClickListener(null);
        cancelView = null;
        qqView.setOnClickListener(null);
        qqView = null;
        qzoneView.setOnClickListener(null);
        qzoneView = null;
        weixinView.setOnClickListener(null);
        weixinView = null;
        momentView.setOnClickListener(null);
        momentView = null;
    }
}
