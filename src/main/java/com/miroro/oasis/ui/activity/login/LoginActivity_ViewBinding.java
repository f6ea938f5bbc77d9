/*
 * Binds LoginActivity's fields and click handler to its layout. The constructor finds each
 * required view, stores it on the activity, and attaches debouncing listeners to the four
 * clickable views, each forwarding to onClick. unbind clears the fields and listeners in one pass
 * and throws if called a second time.
 */
package com.miroro.oasis.ui.activity.login;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.miroro.oasis.R;
import com.miroro.oasis.widget.XImageTitleBar;

public class LoginActivity_ViewBinding implements Unbinder {
  /**
   * Null once unbind has run.
   */
  private LoginActivity target;

  /**
   * This and the next three view fields are held only so unbind can detach their click listeners.
   */
  private View viewSelectCountry;

  private View viewDone;

  private View viewForgotPassword;

  private View viewPhoneRegister;

  @UiThread
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    // Lookups throw, naming the field, when the id is absent or its view has another type, so the
    // layout must define every id used here.
    target.etPhoneNumber = Utils.findRequiredViewAsType(source, R.id.et_phone_number, "field 'etPhoneNumber'", EditText.class);
    target.etPassword = Utils.findRequiredViewAsType(source, R.id.et_password, "field 'etPassword'", EditText.class);
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'titleBar'", XImageTitleBar.class);
    target.tvCountryCode = Utils.findRequiredViewAsType(source, R.id.tv_country_code, "field 'tvCountryCode'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_select_country, "field 'llSelectCountry' and method 'onClick'");
    target.llSelectCountry = Utils.castView(view, R.id.ll_select_country, "field 'llSelectCountry'", LinearLayout.class);
    viewSelectCountry = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_done, "field 'btnDone' and method 'onClick'");
    target.btnDone = Utils.castView(view, R.id.btn_done, "field 'btnDone'", TextView.class);
    viewDone = view;
    // The done listener debounces rapid repeats, so a fast double tap does not reach onClick
    // twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_forgot_password, "field 'tvForgotPassword' and method 'onClick'");
    target.tvForgotPassword = Utils.castView(view, R.id.tv_forgot_password, "field 'tvForgotPassword'", TextView.class);
    viewForgotPassword = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // This view has no matching field on the activity; only its listener is kept, through
    // viewPhoneRegister.
    view = Utils.findRequiredView(source, R.id.tv_phone_register, "method 'onClick'");
    viewPhoneRegister = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginActivity target = this.target;
    // target doubles as the bound flag: null means unbind already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etPhoneNumber = null;
    target.etPassword = null;
    target.titleBar = null;
    target.tvCountryCode = null;
    target.llSelectCountry = null;
    target.btnDone = null;
    target.tvForgotPassword = null;

    // Detaching listeners drops the references these views hold to the activity through the
    // anonymous click handlers.
    viewSelectCountry.setOnClickListener(null);
    viewSelectCountry = null;
    viewDone.setOnClickListener(null);
    viewDone = null;
    viewForgotPassword.setOnClickListener(null);
    viewForgotPassword = null;
    viewPhoneRegister.setOnClickListener(null);
    viewPhoneRegister = null;
  }
}
