/*
 * Wires AdolescentPasswordActivity's title bar, password field and forgot-password text to views
 * in the given root, and clears them in unbind. Only tv_forgot_password gets a click listener,
 * which forwards to the no-argument onClick. The other two views are found and cast to their types
 * without a listener.
 */
package com.miroro.oasis.ui.activity.adolescent;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.miroro.oasis.R;
import com.miroro.oasis.widget.XTitleBar;
import com.miroro.zues.widget.edittext.PaypwdEditText;

public class AdolescentPasswordActivity_ViewBinding implements Unbinder {
  private AdolescentPasswordActivity target;

  private View tvForgotPasswordView;

  @UiThread
  public AdolescentPasswordActivity_ViewBinding(final AdolescentPasswordActivity target,
      View source) {
    this.target = target;

    View view;
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'titleBar'", XTitleBar.class);
    target.etPassword = Utils.findRequiredViewAsType(source, R.id.et_password, "field 'etPassword'", PaypwdEditText.class);
    // The description names both the field and the method, so a missing id reports everything that
    // depended on it.
    view = Utils.findRequiredView(source, R.id.tv_forgot_password, "field 'tvForgotPassword' and method 'onClick'");
    target.tvForgotPassword = Utils.castView(view, R.id.tv_forgot_password, "field 'tvForgotPassword'", TextView.class);
    tvForgotPasswordView = view;
    // DebouncingOnClickListener drops a repeat click that arrives before the first one has been
    // handled, so a quick double tap does not open the tips dialog twice.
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
    AdolescentPasswordActivity target = this.target;
    // A second unbind throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleBar = null;
    target.etPassword = null;
    target.tvForgotPassword = null;

    // Only the listener view needs its listener removed. The other bindings are simply nulled on
    // the activity.
    tvForgotPasswordView.setOnClickListener(null);
    tvForgotPasswordView = null;
  }
}
