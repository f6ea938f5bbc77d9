/*
 * Binds RegisterActivity's five view fields to its layout and wires the country selector and next
 * button to onClick through debouncing listeners; unbind undoes this and throws if repeated.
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

public class RegisterActivity_ViewBinding implements Unbinder {
  /**
   * Null after unbind.
   */
  private RegisterActivity target;

  /**
   * This and viewNext are held only so unbind can remove their listeners.
   */
  private View viewSelectCountry;

  private View viewNext;

  @UiThread
  public RegisterActivity_ViewBinding(final RegisterActivity target, View source) {
    this.target = target;

    View view;
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'titleBar'", XImageTitleBar.class);
    view = Utils.findRequiredView(source, R.id.ll_select_country, "field 'llSelectCountry' and method 'onClick'");
    target.llSelectCountry = Utils.castView(view, R.id.ll_select_country, "field 'llSelectCountry'", LinearLayout.class);
    viewSelectCountry = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.etPhoneNumber = Utils.findRequiredViewAsType(source, R.id.et_phone_number, "field 'etPhoneNumber'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_next, "field 'btnNext' and method 'onClick'");
    target.btnNext = Utils.castView(view, R.id.btn_next, "field 'btnNext'", TextView.class);
    viewNext = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Looked up last but required like the rest, so a missing id fails the whole bind.
    target.tvCountryCode = Utils.findRequiredViewAsType(source, R.id.tv_country_code, "field 'tvCountryCode'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RegisterActivity target = this.target;
    // Guards against a second unbind, since the first nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleBar = null;
    target.llSelectCountry = null;
    target.etPhoneNumber = null;
    target.btnNext = null;
    target.tvCountryCode = null;

    // Removing the listeners ends the references these views hold back to the activity through
    // them.
    viewSelectCountry.setOnClickListener(null);
    viewSelectCountry = null;
    viewNext.setOnClickListener(null);
    viewNext = null;
  }
}
