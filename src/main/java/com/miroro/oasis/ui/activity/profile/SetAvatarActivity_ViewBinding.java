/*
 * Binds the views of a SetAvatarActivity layout into its fields, sends clicks on the birthday row
 * and the next button to its onClick, and undoes all of this in unbind. The constructor looks up
 * each view by id under the given source view and casts it to the field's type. Both clickable
 * views are also kept here so unbind can detach their listeners. unbind works once; a second call
 * throws, because target is cleared on the first.
 */
package com.miroro.oasis.ui.activity.profile;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.miroro.oasis.R;
import com.miroro.oasis.widget.XTitleBar;

public class SetAvatarActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; null means the bindings are already released.
   */
  private SetAvatarActivity target;

  /**
   * Kept only so unbind can remove the click listener set on this view; viewBtnNext serves the
   * same role.
   */
  private View viewClBrithday;

  private View viewBtnNext;

  @UiThread
  public SetAvatarActivity_ViewBinding(final SetAvatarActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup fails when the id is missing under source or the view has another type; the
    // quoted text names the field in that error.
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'titleBar'", XTitleBar.class);
    target.etNickname = Utils.findRequiredViewAsType(source, R.id.et_nickname, "field 'etNickname'", EditText.class);
    target.tvGender = Utils.findRequiredViewAsType(source, R.id.tv_gender, "field 'tvGender'", TextView.class);
    target.rbMale = Utils.findRequiredViewAsType(source, R.id.rb_male, "field 'rbMale'", RadioButton.class);
    target.rbFemale = Utils.findRequiredViewAsType(source, R.id.rb_female, "field 'rbFemale'", RadioButton.class);
    target.rgGender = Utils.findRequiredViewAsType(source, R.id.rg_gender, "field 'rgGender'", RadioGroup.class);
    target.clGender = Utils.findRequiredViewAsType(source, R.id.cl_gender, "field 'clGender'", ConstraintLayout.class);
    target.tvBrithday = Utils.findRequiredViewAsType(source, R.id.tv_brithday, "field 'tvBrithday'", TextView.class);
    target.tvDate = Utils.findRequiredViewAsType(source, R.id.tv_date, "field 'tvDate'", TextView.class);
    // Looked up as a plain View because the same view is both cast into a field and given a
    // listener.
    view = Utils.findRequiredView(source, R.id.cl_brithday, "field 'clBrithday' and method 'onClick'");
    target.clBrithday = Utils.castView(view, R.id.cl_brithday, "field 'clBrithday'", ConstraintLayout.class);
    viewClBrithday = view;
    // Both bound views forward to the single target.onClick, which has to tell them apart by the
    // clicked view's id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_next, "field 'btnNext' and method 'onClick'");
    target.btnNext = Utils.castView(view, R.id.btn_next, "field 'btnNext'", Button.class);
    viewBtnNext = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SetAvatarActivity target = this.target;
    // The field is copied to a local and nulled before any clearing, so a repeated unbind fails
    // fast instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleBar = null;
    target.etNickname = null;
    target.tvGender = null;
    target.rbMale = null;
    target.rbFemale = null;
    target.rgGender = null;
    target.clGender = null;
    target.tvBrithday = null;
    target.tvDate = null;
    target.clBrithday = null;
    target.btnNext = null;

    // Removing the listeners drops their reference to the released activity, so the views can no
    // longer call into it.
    viewClBrithday.setOnClickListener(null);
    viewClBrithday = null;
    viewBtnNext.setOnClickListener(null);
    viewBtnNext = null;
  }
}
