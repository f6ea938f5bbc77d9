package com.miroro.oasis.ui.activity.personalcenter;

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

/**
 * Uses ButterKnife.bind on an InputPhoneActivity to fill its annotated view fields from the layout
 * and route clicks on the country row and the Next button to its onClick. unbind clears those
 * fields and listeners and may be called once.
 */
public class InputPhoneActivity_ViewBinding implements Unbinder {
  private InputPhoneActivity target;

  /**
   * Kept so unbind can remove the click listeners it attached to these views.
   */
  private View llSelectCountryView;
  private View btnNextView;

  @UiThread
  public InputPhoneActivity_ViewBinding(final InputPhoneActivity target, View source) {
    this.target = target;

    View view;
    // A required lookup that throws when the id is missing or the view has the wrong type, naming
    // the field in the message.
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'titleBar'", XImageTitleBar.class);
    target.tvCountryCode = Utils.findRequiredViewAsType(source, R.id.tv_country_code, "field 'tvCountryCode'", TextView.class);
    target.tvPhoneTips = Utils.findRequiredViewAsType(source, R.id.tv_phone_tips, "field 'tvPhoneTips'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_select_country, "field 'llSelectCountry' and method 'onClick'");
    target.llSelectCountry = Utils.castView(view, R.id.ll_select_country, "field 'llSelectCountry'", LinearLayout.class);
    llSelectCountryView = view;
    // DebouncingOnClickListener drops a click that arrives right after another, so a quick double
    // tap cannot call onClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.etPhoneNumber = Utils.findRequiredViewAsType(source, R.id.et_phone_number, "field 'etPhoneNumber'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_next, "field 'btnNext' and method 'onClick'");
    target.btnNext = Utils.castView(view, R.id.btn_next, "field 'btnNext'", TextView.class);
    btnNextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    InputPhoneActivity target = this.target;
    if (target == null) {
      // A second unbind is rejected, because target was already set to null by the first.
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.titleBar = null;
    target.tvCountryCode = null;
    target.tvPhoneTips = null;
    target.llSelectCountry = null;
    target.etPhoneNumber = null;
    target.btnNext = null;
    target.tvTitle = null;

    llSelectCountryView.setOnClickListener(null);
    llSelectCountryView = null;
    btnNextView.setOnClickListener(null);
    btnNextView = null;
  }
}
