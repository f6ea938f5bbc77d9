/*
 * Generated ButterKnife binding that fills SetSignatureActivity's view fields from the layout and
 * routes Done taps to its onClick. unbind reverses both and may run only once.
 */
package com.miroro.oasis.ui.activity.profile;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.miroro.oasis.R;
import com.miroro.oasis.widget.XTitleBar;

public class SetSignatureActivity_ViewBinding implements Unbinder {
  private SetSignatureActivity target;

  /**
   * Kept so that unbind can detach the click listener after the target's own button field has been
   * cleared.
   */
  private View doneButtonView;

  @UiThread
  public SetSignatureActivity_ViewBinding(final SetSignatureActivity target, View source) {
    this.target = target;

    target.tvInputLimit = Utils.findRequiredViewAsType(source, R.id.tv_input_limit, "field 'tvInputLimit'", TextView.class);
    target.etSignature = Utils.findRequiredViewAsType(source, R.id.et_signature, "field 'etSignature'", EditText.class);
    target.etNickname = Utils.findRequiredViewAsType(source, R.id.et_nickname, "field 'etNickname'", EditText.class);
    View view;
    // Each required lookup fails if the id is missing or the view has the wrong type, and the
    // message names the field.
    view = Utils.findRequiredView(source, R.id.btn_done, "field 'btnDone' and method 'onClick'");
    target.btnDone =  Utils.castView(view, R.id.btn_done, "field 'btnDone'", Button.class);
    doneButtonView = view;
    // A debouncing listener, so taps in quick succession are collapsed into a single onClick call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick();
      }
    });
    target.tvTips = Utils.findRequiredViewAsType(source, R.id.tv_tips, "field 'tvTips'", TextView.class);
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'titleBar'", XTitleBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SetSignatureActivity target = this.target;
    // A second unbind throws instead of silently clearing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvInputLimit = null;
    target.etSignature = null;
    target.etNickname = null;
    target.btnDone = null;
    target.tvTips = null;
    target.titleBar = null;

    // Removing the listener drops the button's reference to the anonymous listener that holds the
    // target.
    doneButtonView.setOnClickListener(null);
    doneButtonView = null;
  }
}
