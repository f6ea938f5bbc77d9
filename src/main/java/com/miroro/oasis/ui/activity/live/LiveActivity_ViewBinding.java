/*
 * Binds LiveActivity's view fields and click handlers after the parent binding has run, and undoes
 * this in unbind. The record and icon views get debouncing click listeners that call onClickRecord
 * and onClickIcon. Those two views are kept so unbind can remove the listeners. unbind clears the
 * fields and listeners, then runs the parent unbind; calling it again throws.
 */
package com.miroro.oasis.ui.activity.live;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.miroro.oasis.R;
import com.miroro.oasis.ui.activity.profile.VoiceRecordActivity_ViewBinding;
import com.miroro.zues.widget.fresco.FrescoThumbnailView;

public class LiveActivity_ViewBinding extends VoiceRecordActivity_ViewBinding {
    private LiveActivity target;

    @UiThread
    public LiveActivity_ViewBinding(LiveActivity target, View source) {
        // The parent binding runs first, so the VoiceRecordActivity fields are bound before these.
        super(target, source);

        this.target = target;

        View view;
        // findRequiredView throws if the id is missing, and the error message names the field and
        // method.
        view = Utils.findRequiredView(source, R.id.btn_record, "field 'btnRecord' and method 'onClickRecord'");
        target.btnRecord = Utils.castView(view, R.id.btn_record, "field 'btnRecord'", CheckedTextView.class);
        recordView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickRecord(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_icon, "field 'ivIcon' and method 'onClickIcon'");
        target.ivIcon = Utils.castView(view, R.id.iv_icon, "field 'ivIcon'", FrescoThumbnailView.class);
        iconView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickIcon(p0);
            }
        });
        target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
        target.cbLocal = Utils.findRequiredViewAsType(source, R.id.cb_local, "field 'cbLocal'", CheckBox.class);
    }

    /**
     * Kept only so unbind can remove their click listeners.
     */
    private View recordView;
    private View iconView;

    @Override
    public void unbind() {
        LiveActivity target = this.target;
        // A second unbind finds target already null and throws.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;

            target.btnRecord = null;
            target.ivIcon = null;
            target.tvName = null;
            target.cbLocal = null;
            this.recordView.setOnClickListener(null);
            this.recordView = null;
            this.iconView.setOnClickListener(null);
            this.iconView = null;

            // The parent is unbound last, after this class's own references are cleared.
            super.unbind();
        }
    }
}
