/*
 * Connects AccountActivity's thirdPartyLoginView field to the view with id view_thirdparty and
 * clears it again on unbind.
 */
package com.miroro.oasis.ui.activity.login;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.miroro.oasis.R;
import com.miroro.oasis.ui.uikit.ThirdPartyLoginView;

public class AccountActivity_ViewBinding implements Unbinder {
  private AccountActivity target;
  
  @UiThread
  public AccountActivity_ViewBinding(AccountActivity target, View source) {
    this.target = target;
    // findRequiredViewAsType fails at bind time if the id is missing from the layout or the view
    // is not a ThirdPartyLoginView.
    target.thirdPartyLoginView = Utils.findRequiredViewAsType(source, R.id.view_thirdparty, "field 'thirdPartyLoginView'", ThirdPartyLoginView.class);
  }
  
  @Override
  @CallSuper
  public void unbind() {
    AccountActivity accountActivity = this.target;
    // target is cleared on the first unbind, so a second unbind throws instead of silently running
    // again.
    if (accountActivity == null)
      throw new IllegalStateException("Bindings already cleared."); 
    this.target = null;
    accountActivity.thirdPartyLoginView = null;
  }
}
