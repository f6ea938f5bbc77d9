/*
 * Connects ForgotPwdActivity's view fields and click handler to the inflated layout. The
 * constructor looks up each required view by id, assigns it to the activity, and attaches
 * debouncing listeners to the three clickable views, each forwarding to the single onClick method.
 * unbind reverses this by clearing the fields and listeners, and can run only once.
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

public class ForgotPwdActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; null afterwards marks the binding as released.
   */
  private ForgotPwdActivity target;

  /**
   * This and the next two view fields are held only so unbind can detach their click listeners.
   */
  private View viewSelectCountry;

  private View viewSendCaptcha;

  private View viewNext;

  @UiThread
  public ForgotPwdActivity_ViewBinding(final ForgotPwdActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws, naming the field, if the layout lacks the id or the view has
    // another type.
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'titleBar'", XImageTitleBar.class);
    target.tvCountryCode = Utils.findRequiredViewAsType(source, R.id.tv_country_code, "field 'tvCountryCode'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_select_country, "field 'llSelectCountry' and method 'onClick'");
    target.llSelectCountry = Utils.castView(view, R.id.ll_select_country, "field 'llSelectCountry'", LinearLayout.class);
    viewSelectCountry = view;
    // Debouncing drops rapid repeat clicks, so a quick double tap on send does not reach onClick
    // twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.etPhoneNumber = Utils.findRequiredViewAsType(source, R.id.et_phone_number, "field 'etPhoneNumber'", EditText.class);
    target.etCaptcha = Utils.findRequiredViewAsType(source, R.id.et_captchad, "field 'etCaptcha'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_send_captcha, "field 'btnSendCaptcha' and method 'onClick'");
    target.btnSendCaptcha = Utils.castView(view, R.id.btn_send_captcha, "field 'btnSendCaptcha'", TextView.class);
    viewSendCaptcha = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_next, "field 'btnNext' and method 'onClick'");
    target.btnNext = Utils.castView(view, R.id.btn_next, "field 'btnNext'", TextView.class);
    viewNext = view;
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
    ForgotPwdActivity target = this.target;
    // A second call throws here, since the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleBar = null;
    target.tvCountryCode = null;
    target.llSelectCountry = null;
    target.etPhoneNumber = null;
    target.etCaptcha = null;
    target.btnSendCaptcha = null;
    target.btnNext = null;

    // Removing the listeners drops the references these views hold to the activity through them.
    viewSelectCountry.setOnClickListener(null);
    viewSelectCountry = null;
    viewSendCaptcha.setOnClickListener(null);
    viewSendCaptcha = null;
    viewNext.setOnClickListener(null);
    viewNext = null;
  }
}
