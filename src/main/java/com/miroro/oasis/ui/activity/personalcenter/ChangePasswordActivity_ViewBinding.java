/*
 * Binds ChangePasswordActivity's six view fields by id and routes taps on the submit button to its
 * no-argument onClick, through a listener that ignores rapid repeat taps. unbind nulls every field
 * and removes the button's listener, and it throws if called twice.
 */
package com.miroro.oasis.ui.activity.personalcenter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.miroro.oasis.R;
import com.miroro.oasis.widget.XImageTitleBar;

public class ChangePasswordActivity_ViewBinding implements Unbinder {
  private ChangePasswordActivity target;

  private View viewDetermine;

  @UiThread
  public ChangePasswordActivity_ViewBinding(final ChangePasswordActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws with its description if the id is missing or the view has
    // another type, so the layout must provide all six views.
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'titleBar'", XImageTitleBar.class);
    target.tvMobile = Utils.findRequiredViewAsType(source, R.id.tv_mobile, "field 'tvMobile'", TextView.class);
    target.etOldPassword = Utils.findRequiredViewAsType(source, R.id.et_old_password, "field 'etOldPassword'", EditText.class);
    target.etNewPassword = Utils.findRequiredViewAsType(source, R.id.et_new_password, "field 'etNewPassword'", EditText.class);
    target.etNewPasswordConfirm = Utils.findRequiredViewAsType(source, R.id.et_new_password_confirm, "field 'etNewPasswordConfirm'", EditText.class);
    // The submit view is looked up once so that the same instance receives the click listener and
    // is kept for unbind.
    view = Utils.findRequiredView(source, R.id.bt_determine, "field 'btDetermine' and method 'onClick'");
    target.btDetermine = Utils.castView(view, R.id.bt_determine, "field 'btDetermine'", TextView.class);
    viewDetermine = view;
    // The tapped view is dropped here, matching onClick's empty parameter list.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ChangePasswordActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleBar = null;
    target.tvMobile = null;
    target.etOldPassword = null;
    target.etNewPassword = null;
    target.etNewPasswordConfirm = null;
    target.btDetermine = null;

    // Clearing the listener drops its captured reference to the activity.
    viewDetermine.setOnClickListener(null);
    viewDetermine = null;
  }
}
