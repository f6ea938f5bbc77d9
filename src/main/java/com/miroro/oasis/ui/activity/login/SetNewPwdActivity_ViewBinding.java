/*
 * ButterKnife binding for SetNewPwdActivity. The constructor resolves each required view by id
 * straight into the activity's fields and wraps the done button's click in a debouncing listener
 * that calls onClick. unbind clears those fields and the listener, and a second call throws
 * because the target has already been nulled.
 */
package com.miroro.oasis.ui.activity.login;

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

public class SetNewPwdActivity_ViewBinding implements Unbinder {
  private SetNewPwdActivity target;

  /**
   * Kept so unbind can detach the click listener after the activity's btnDone field has been
   * cleared.
   */
  private View btnDoneView;

  @UiThread
  public SetNewPwdActivity_ViewBinding(final SetNewPwdActivity target, View source) {
    this.target = target;

    View view;
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'titleBar'", XImageTitleBar.class);
    target.etNewPassword = Utils.findRequiredViewAsType(source, R.id.et_new_password, "field 'etNewPassword'", EditText.class);
    target.etNewPasswordConfirm = Utils.findRequiredViewAsType(source, R.id.et_new_password_confirm, "field 'etNewPasswordConfirm'", EditText.class);
    // Looked up as a plain View first because the same view both fills btnDone and receives the
    // click listener.
    view = Utils.findRequiredView(source, R.id.btn_done, "field 'btnDone' and method 'onClick'");
    target.btnDone = Utils.castView(view, R.id.btn_done, "field 'btnDone'", TextView.class);
    btnDoneView = view;
    // DebouncingOnClickListener drops rapid repeated taps, so a double tap does not send two reset
    // requests.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
    target.tvPhoneNumber = Utils.findRequiredViewAsType(source, R.id.tv_phone_number, "field 'tvPhoneNumber'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SetNewPwdActivity target = this.target;
    // A null target means unbind already ran, so a repeat call fails loudly.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleBar = null;
    target.etNewPassword = null;
    target.etNewPasswordConfirm = null;
    target.btnDone = null;
    target.tvPhoneNumber = null;

    // Detaching the listener drops the reference from the button's listener back to the activity.
    btnDoneView.setOnClickListener(null);
    btnDoneView = null;
  }
}
