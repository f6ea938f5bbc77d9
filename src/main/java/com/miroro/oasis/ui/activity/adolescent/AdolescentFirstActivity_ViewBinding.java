/*
 * Connects AdolescentFirstActivity's annotated fields and click handler to views found in the
 * given root view, and undoes the connection in unbind. The constructor looks up each id and casts
 * it to the field's type. For the two clickable ids it installs a DebouncingOnClickListener that
 * forwards to target.onClick. The View references kept for those two ids let unbind remove the
 * listeners later.
 */
package com.miroro.oasis.ui.activity.adolescent;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.miroro.oasis.R;

public class AdolescentFirstActivity_ViewBinding implements Unbinder {
  private AdolescentFirstActivity target;

  private View ivCloseView;

  private View btnOpenCloseView;

  @UiThread
  public AdolescentFirstActivity_ViewBinding(final AdolescentFirstActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is absent from the layout, and the description string
    // names the field and method that depended on it.
    view = Utils.findRequiredView(source, R.id.iv_close, "field 'ivClose' and method 'onClick'");
    target.ivClose = Utils.castView(view, R.id.iv_close, "field 'ivClose'", ImageView.class);
    ivCloseView = view;
    // Both listeners call the same onClick, which tells the two ids apart by view.getId().
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.tvContentTitle = Utils.findRequiredViewAsType(source, R.id.tv_content_title, "field 'tvContentTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_open_close, "field 'btnOpenClose' and method 'onClick'");
    target.btnOpenClose = Utils.castView(view, R.id.btn_open_close, "field 'btnOpenClose'", TextView.class);
    btnOpenCloseView = view;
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
    AdolescentFirstActivity target = this.target;
    // target also marks whether bindings are live, so a second unbind call finds it null and
    // throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivClose = null;
    target.tvContentTitle = null;
    target.btnOpenClose = null;

    // Removing the listeners drops their references to target, so these views no longer call into
    // the activity.
    ivCloseView.setOnClickListener(null);
    ivCloseView = null;
    btnOpenCloseView.setOnClickListener(null);
    btnOpenCloseView = null;
  }
}
