/*
 * Binds AddFriendActivity's search field, user list and back button from a source view, and clears
 * them again on unbind. The constructor fails if any of these views is missing or has another
 * type. unbind clears the target reference first, so a second call throws IllegalStateException.
 */
package com.miroro.oasis.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.miroro.oasis.R;

public class AddFriendActivity_ViewBinding implements Unbinder {
  private AddFriendActivity target;

  @UiThread
  public AddFriendActivity_ViewBinding(AddFriendActivity target, View source) {
    this.target = target;

    target.etSearch = Utils.findRequiredViewAsType(source, R.id.et_search, "field 'etSearch'", EditText.class);
    target.cvFindUser = Utils.findRequiredViewAsType(source, R.id.cv_find_user, "field 'cvFindUser'", RecyclerView.class);
    target.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'ivBack'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AddFriendActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the activity's references to its views.
    target.etSearch = null;
    target.cvFindUser = null;
    target.ivBack = null;
  }
}
