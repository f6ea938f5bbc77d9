/*
 * Generated ButterKnife binding that assigns VoiceRecordActivity's six view fields from the layout
 * and sets them back to null on unbind.
 */
package com.miroro.oasis.ui.activity.profile;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.miroro.oasis.R;
import com.jalvebex.unity3d.widget.CameraTextureView;

public class VoiceRecordActivity_ViewBinding implements Unbinder {
  private VoiceRecordActivity target;

  @UiThread
  public VoiceRecordActivity_ViewBinding(VoiceRecordActivity target, View source) {
    this.target = target;

    target.unityContainer = Utils.findRequiredViewAsType(source, R.id.rl_unity_container, "field 'unityContainer'", RelativeLayout.class);
    target.ctv_camera_preview = Utils.findRequiredViewAsType(source, R.id.ctv_camera_preview, "field 'ctv_camera_preview'", CameraTextureView.class);
    target.etBitrate = Utils.findRequiredViewAsType(source, R.id.et_bitrate, "field 'etBitrate'", EditText.class);
    target.etWidth = Utils.findRequiredViewAsType(source, R.id.et_width, "field 'etWidth'", EditText.class);
    target.etHeight = Utils.findRequiredViewAsType(source, R.id.et_height, "field 'etHeight'", EditText.class);
    // Bound as a plain View, so no type check applies to this one.
    target.viewBlackBottom = Utils.findRequiredView(source, R.id.view_black_bottom, "field 'viewBlackBottom'");
  }

  /**
   * No listeners are attached by this binding, so unbinding only clears fields; calling it a
   * second time throws.
   */
  @Override
  @CallSuper
  public void unbind() {
    VoiceRecordActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.unityContainer = null;
    target.ctv_camera_preview = null;
    target.etBitrate = null;
    target.etWidth = null;
    target.etHeight = null;
    target.viewBlackBottom = null;
  }
}
