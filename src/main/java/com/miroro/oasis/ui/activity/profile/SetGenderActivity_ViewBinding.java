/*
 * Binds the gender and birthday setup screen's views into SetGenderActivity and sends clicks on
 * the male, female and birthday rows and the next button to target.onClick through debounced
 * listeners. The constructor fills the activity fields from the source view and keeps the four
 * clickable views. unbind is valid once: it nulls those fields, removes the listeners and throws
 * if repeated.
 */
package com.miroro.oasis.ui.activity.profile;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.miroro.oasis.R;

public class SetGenderActivity_ViewBinding implements Unbinder {
  private SetGenderActivity target;

  /**
   * The clickable rows and the button are saved here so their listeners can be removed in unbind
   * after the activity fields are nulled.
   */
  private View maleView;

  private View femaleView;

  private View birthdayView;

  private View nextView;

  /**
   * Runs on the UI thread; a missing id or wrong view class throws at that lookup, leaving later
   * fields unset.
   */
  @UiThread
  public SetGenderActivity_ViewBinding(SetGenderActivity target, View source) {
    this.target = target;

    target.ivMale = Utils.findRequiredViewAsType(source, R.id.iv_male, "field 'ivMale'", ImageView.class);
    View view;
    // The container is bound as a plain View first so the same instance fills clMale, is saved and
    // gets the listener.
    view = Utils.findRequiredView(source, R.id.cl_male, "field 'clMale' and method 'onClick'");
    target.clMale = Utils.castView(view, R.id.cl_male, "field 'clMale'", ConstraintLayout.class);
    maleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.ivFemale = Utils.findRequiredViewAsType(source, R.id.iv_female, "field 'ivFemale'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.cl_female, "field 'clFemale' and method 'onClick'");
    target.clFemale = Utils.castView(view, R.id.cl_female, "field 'clFemale'", ConstraintLayout.class);
    femaleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // tvBrithday and tvDate are display-only here; of the birthday views, only the clBrithday row
    // gets a click listener.
    target.tvBrithday = Utils.findRequiredViewAsType(source, R.id.tv_brithday, "field 'tvBrithday'", TextView.class);
    target.tvDate = Utils.findRequiredViewAsType(source, R.id.tv_date, "field 'tvDate'", TextView.class);
    view = Utils.findRequiredView(source, R.id.cl_brithday, "field 'clBrithday' and method 'onClick'");
    target.clBrithday = Utils.castView(view, R.id.cl_brithday, "field 'clBrithday'", ConstraintLayout.class);
    birthdayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_next, "field 'btnNext' and method 'onClick'");
    target.btnNext = Utils.castView(view, R.id.btn_next, "field 'btnNext'", Button.class);
    nextView = view;
    // As with the other three, the debounced listener lets one click through until the main thread
    // re-enables clicks, so a double tap on next calls onClick once.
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
    // Reading and then clearing target makes a second unbind throw instead of nulling the fields
    // twice.
    SetGenderActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivMale = null;
    target.clMale = null;
    target.ivFemale = null;
    target.clFemale = null;
    target.tvBrithday = null;
    target.tvDate = null;
    target.clBrithday = null;
    target.btnNext = null;

    maleView.setOnClickListener(null);
    maleView = null;
    femaleView.setOnClickListener(null);
    femaleView = null;
    birthdayView.setOnClickListener(null);
    birthdayView = null;
    nextView.setOnClickListener(null);
    nextView = null;
  }
}
