/*
 * Connects AboutActivity's two TextView fields to views in the inflated layout and forwards taps
 * on the update label to AboutActivity.onClick. The constructor fills the fields and keeps the
 * clicked view so that unbind can undo both. unbind clears everything and may run only once.
 */
package com.miroro.oasis.ui.activity.personalcenter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.miroro.oasis.R;

public class AboutActivity_ViewBinding implements Unbinder {
  private AboutActivity target;

  private View viewAboutUpdate;

  @UiThread
  public AboutActivity_ViewBinding(final AboutActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup fails with its description if the id is absent, so the layout must
    // contain both views.
    target.tvAboutVersionName = Utils.findRequiredViewAsType(source, R.id.tv_about_version_name, "field 'tvAboutVersionName'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_about_update, "field 'tvAboutUpdate' and method 'onClick'");
    target.tvAboutUpdate = Utils.castView(view, R.id.tv_about_update, "field 'tvAboutUpdate'", TextView.class);
    viewAboutUpdate = view;
    // DebouncingOnClickListener ignores rapid repeat taps, so a double tap does not send two
    // release requests.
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
    AboutActivity target = this.target;
    // target is cleared on the first call, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvAboutVersionName = null;
    target.tvAboutUpdate = null;

    // Removing the listener drops its captured reference to the activity.
    viewAboutUpdate.setOnClickListener(null);
    viewAboutUpdate = null;
  }
}
