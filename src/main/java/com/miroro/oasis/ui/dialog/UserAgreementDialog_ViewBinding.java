/*
 * Fills and clears the four view fields of UserAgreementDialog for ButterKnife. The constructor
 * looks up each view in the inflated layout and assigns it to the dialog's field. unbind nulls
 * those fields and can run only once.
 */
package com.miroro.oasis.ui.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.miroro.oasis.R;

public class UserAgreementDialog_ViewBinding implements Unbinder {
  private UserAgreementDialog target;

  @UiThread
  public UserAgreementDialog_ViewBinding(UserAgreementDialog target, View source) {
    this.target = target;

    // Fails with an error naming the field if the id is missing or the view has another type.
    target.tvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tvContent'", TextView.class);
    target.tvYes = Utils.findRequiredViewAsType(source, R.id.tv_yes, "field 'tvYes'", Button.class);
    target.tvNo = Utils.findRequiredViewAsType(source, R.id.tv_no, "field 'tvNo'", TextView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UserAgreementDialog target = this.target;
    // A second call throws because the target was cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvContent = null;
    target.tvYes = null;
    target.tvNo = null;
    target.tvTitle = null;
  }
}
