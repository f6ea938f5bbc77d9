/*
 * Binds SetGenderDialog's views by id and fails with the given description when a required view is
 * missing or has the wrong type. Clicks on the close icon, both gender rows and Done are forwarded
 * to the dialog's onClick through ButterKnife DebouncingOnClickListener instances. The two gender
 * icons are bound as fields only. unbind clears the fields, removes the listeners and may run only
 * once.
 */
package com.miroro.oasis.ui.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.miroro.oasis.R;

public class SetGenderDialog_ViewBinding implements Unbinder {
    private SetGenderDialog target;

    /**
     * Views that got a click listener, kept so unbind can remove it after the dialog's fields are
     * cleared.
     */
    private View viewIvClose;
    private View viewClMale;
    private View viewClFemale;
    private View viewBtnDone;

    @UiThread
    public SetGenderDialog_ViewBinding(SetGenderDialog target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.iv_close, "field 'ivClose' and method 'onClick'");
        target.ivClose = Utils.castView(view, R.id.iv_close, "field 'ivClose'", ImageView.class);
        viewIvClose = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // Uses the constructor's target, so every click lands in SetGenderDialog.onClick
                // with the clicked view.
                target.onClick(p0);
            }
        });
        // The gender icons only change visibility, so they get no listener.
        target.ivMale = Utils.findRequiredViewAsType(source, R.id.iv_male, "field 'ivMale'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.cl_male, "field 'clMale' and method 'onClick'");
        target.clMale = Utils.castView(view, R.id.cl_male, "field 'clMale'", ConstraintLayout.class);
        viewClMale = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.ivFemale = Utils.findRequiredViewAsType(source, R.id.iv_female, "field 'ivFemale'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.cl_female, "field 'clFemale' and method 'onClick'");
        target.clFemale = Utils.castView(view, R.id.cl_female, "field 'clFemale'", ConstraintLayout.class);
        viewClFemale = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_done, "field 'btnDone' and method 'onClick'");
        target.btnDone = Utils.castView(view, R.id.btn_done, "field 'btnDone'", Button.class);
        viewBtnDone = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        SetGenderDialog target = this.target;
        // A second unbind finds target already null and throws.
        if (target == null){
            throw new IllegalStateException("Bindings already cleared.");
        }

        // Cleared first so any later unbind sees the bindings as gone.
        this.target = null;

        target.ivClose = null;
        target.ivMale = null;
        target.clMale = null;
        target.ivFemale = null;
        target.clFemale = null;
        target.btnDone = null;

        // Removing each listener stops clicks from reaching a dialog whose fields are now null.
        viewIvClose.setOnClickListener(null);
        viewIvClose = null;
        viewClMale.setOnClickListener(null);
        viewClMale = null;
        viewClFemale.setOnClickListener(null);
        viewClFemale = null;
        viewBtnDone.setOnClickListener(null);
        viewBtnDone = null;
    }
}
