/*
 * Binds AdolescentRestrictActivity's password field, content text, done button and close-mode text
 * to views in the given root, and reverses the binding in unbind. The done button and close-mode
 * text each get a DebouncingOnClickListener that forwards to the same onClick(View), which
 * branches on the view id. Their View references are kept so unbind can remove those listeners.
 */
package com.miroro.oasis.ui.activity.adolescent;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.miroro.oasis.R;
import com.miroro.zues.widget.edittext.PaypwdEditText;

public class AdolescentRestrictActivity_ViewBinding implements Unbinder {
  private AdolescentRestrictActivity target;

  private View btnDoneView;

  private View tvCloseAdolescentModeView;

  @UiThread
  public AdolescentRestrictActivity_ViewBinding(final AdolescentRestrictActivity target,
      View source) {
    this.target = target;

    View view;
    // The password field and content text are looked up with their type in one step because
    // neither needs a listener.
    target.etPassword = Utils.findRequiredViewAsType(source, R.id.et_password, "field 'etPassword'", PaypwdEditText.class);
    target.tvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tvContent'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_done, "field 'btnDone' and method 'onClick'");
    // btn_done is cast to Button. If the layout declares another view type, castView throws with
    // the field named in the message.
    target.btnDone = Utils.castView(view, R.id.btn_done, "field 'btnDone'", Button.class);
    btnDoneView = view;
    // The debounce also stops a quick double tap on done from sending two extraGuardianTime
    // requests for one press.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_close_adolescent_mode, "field 'tvCloseAdolescentMode' and method 'onClick'");
    target.tvCloseAdolescentMode = Utils.castView(view, R.id.tv_close_adolescent_mode, "field 'tvCloseAdolescentMode'", TextView.class);
    tvCloseAdolescentModeView = view;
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
    AdolescentRestrictActivity target = this.target;
    // Throws on a second call because the first call nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etPassword = null;
    target.tvContent = null;
    target.btnDone = null;
    target.tvCloseAdolescentMode = null;

    // Clearing the listeners stops late clicks from calling onClick on an activity whose bound
    // fields are now null.
    btnDoneView.setOnClickListener(null);
    btnDoneView = null;
    tvCloseAdolescentModeView.setOnClickListener(null);
    tvCloseAdolescentModeView = null;
  }
}
