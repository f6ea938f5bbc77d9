/*
 * Connects CaptchaInputActivity's title bar, captcha input, phone text, next button and title
 * fields to their layout views. It routes clicks on btn_next to onClick and undoes all of this on
 * unbind.
 */
package com.miroro.oasis.ui.activity.login;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.miroro.oasis.R;
import com.miroro.oasis.widget.XImageTitleBar;
import com.miroro.zues.widget.edittext.PaypwdEditText;

public class CaptchaInputActivity_ViewBinding implements Unbinder {
  private CaptchaInputActivity target;
  
  private View btnNextView;
  
  @UiThread
  public CaptchaInputActivity_ViewBinding(final CaptchaInputActivity target, View source) {
    this.target = target;
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'titleBar'", XImageTitleBar.class);
    target.pedCaptcha = Utils.findRequiredViewAsType(source, R.id.ped_captcha, "field 'pedCaptcha'", PaypwdEditText.class);
    target.tvPhoneNumber = Utils.findRequiredViewAsType(source, R.id.tv_phone_number, "field 'tvPhoneNumber'", TextView.class);
    // btn_next is bound both as a field and as the onClick source, so it is looked up once and
    // then cast for the field.
    View view = Utils.findRequiredView(source, R.id.btn_next, "field 'btnNext' and method 'onClick'");
    target.btnNext = Utils.castView(view, R.id.btn_next, "field 'btnNext'", TextView.class);
    this.btnNextView = view;
    // DebouncingOnClickListener drops rapid repeated clicks, so a double tap cannot start
    // sendCaptcha twice at once.
    view.setOnClickListener(new DebouncingOnClickListener() {
          @Override
          public void doClick(View v) {
            target.onClick();
          }
        });
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
  }
  
  @Override
  @CallSuper
  public void unbind() {
    CaptchaInputActivity captchaInputActivity = this.target;
    if (captchaInputActivity == null)
      throw new IllegalStateException("Bindings already cleared."); 
    // Clearing target first makes a second unbind throw, as in the check just above.
    this.target = null;
    captchaInputActivity.titleBar = null;
    captchaInputActivity.pedCaptcha = null;
    captchaInputActivity.tvPhoneNumber = null;
    captchaInputActivity.btnNext = null;
    captchaInputActivity.tvTitle = null;
    // The click listener refers to the activity, so it is removed and the saved view dropped so
    // the activity is no longer reachable from the button.
    this.btnNextView.setOnClickListener(null);
    this.btnNextView = null;
  }
}
