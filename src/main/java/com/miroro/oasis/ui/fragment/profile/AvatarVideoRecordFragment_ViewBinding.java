/*
 * Binds the views of an avatar video recording layout into the fragment's fields and sends clicks
 * on fifteen of them to the fragment's single onClick method, following ButterKnife's Unbinder
 * contract. The constructor finds each view under the given root by resource id and casts it to
 * the field's declared type before storing it on the target. For each clickable view it also keeps
 * a private reference, so that unbind can detach the listener later. unbind may be called only
 * once; afterwards the fragment's bound fields are null and the listeners are removed.
 */
package com.miroro.oasis.ui.fragment.profile;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.miroro.oasis.R;
import com.miroro.zues.widget.fresco.FrescoThumbnailView;
import com.miroro.zues.widget.progress.CircleWaitStrokeProgress;

public class AvatarVideoRecordFragment_ViewBinding implements Unbinder {
  /**
   * Fragment whose fields get filled. unbind sets this to null, which is how a second unbind call
   * is detected.
   */
  private AvatarVideoRecordFragment target;

  /**
   * Each private view field below holds one clickable view only so that unbind can clear its
   * listener. The fragment's own field for the same view is nulled separately.
   */
  private View viewIvClose;

  private View viewLlRecord;

  private View viewLlRecordChangeViewAngle;

  private View viewFtvCotakePhotoPerson;

  private View viewFtvCotakePhotoMyAvatar;

  private View viewLlRecordAction;

  private View viewTvCotakePhoto;

  private View viewTvAvatarShow;

  private View viewTvTakePhoto;

  private View viewTvPublishDynamic;

  private View viewIvAvatarVideoSave;

  private View viewIvAvatarVideoShare;

  private View viewIvAvatarVideoDownload;

  private View viewIvPlayPause;

  private View viewShowPlayerIcon;

  /**
   * Must run on the UI thread, and source must be the inflated root that contains every id below.
   * If an id is missing or a view has the wrong class, ButterKnife's Utils throws
   * IllegalStateException with the quoted description in its message. A layout change that drops
   * or retypes one of these views therefore fails here at bind time, not later when the view is
   * used.
   */
  @UiThread
  public AvatarVideoRecordFragment_ViewBinding(final AvatarVideoRecordFragment target, View source) {
    this.target = target;

    View view;
    // Views without a click handler are found and cast in one step.
    target.rlPlayView = Utils.findRequiredViewAsType(source, R.id.rl_playview, "field 'rlPlayView'", FrameLayout.class);
    // Clickable views are first found untyped, so the same View instance can be cast into the
    // fragment's field and also kept in the private field for unbinding.
    view = Utils.findRequiredView(source, R.id.iv_close, "field 'ivClose' and method 'onClick'");
    target.ivClose = Utils.castView(view, R.id.iv_close, "field 'ivClose'", ImageView.class);
    viewIvClose = view;
    // ButterKnife's DebouncingOnClickListener drops further clicks that arrive before the previous
    // one has been handed off, so a fast double tap does not call onClick twice. Every clickable
    // view here shares the fragment's one onClick, which receives the clicked view to tell them
    // apart.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        // Calls through the final constructor parameter, so this listener holds a strong reference
        // to the fragment until unbind removes it.
        target.onClick(clickedView);
      }
    });
    target.ivStartRecord = Utils.findRequiredViewAsType(source, R.id.iv_start_record, "field 'ivStartRecord'", ImageView.class);
    target.progressRecord = Utils.findRequiredViewAsType(source, R.id.progress_record, "field 'progressRecord'", CircleWaitStrokeProgress.class);
    view = Utils.findRequiredView(source, R.id.ll_record, "field 'llRecord' and method 'onClick'");
    target.llRecord = Utils.castView(view, R.id.ll_record, "field 'llRecord'", RelativeLayout.class);
    viewLlRecord = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_record_change_view_angle, "field 'llRecordChangeViewAngle' and method 'onClick'");
    target.llRecordChangeViewAngle = Utils.castView(view, R.id.ll_record_change_view_angle, "field 'llRecordChangeViewAngle'", LinearLayout.class);
    viewLlRecordChangeViewAngle = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.ftvAvatarAction = Utils.findRequiredViewAsType(source, R.id.ftv_avatar_action, "field 'ftvAvatarAction'", FrescoThumbnailView.class);
    view = Utils.findRequiredView(source, R.id.ftv_cotake_photo_person, "field 'ftvCotakePhotoPerson' and method 'onClick'");
    target.ftvCotakePhotoPerson = Utils.castView(view, R.id.ftv_cotake_photo_person, "field 'ftvCotakePhotoPerson'", FrescoThumbnailView.class);
    viewFtvCotakePhotoPerson = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.ftv_cotake_photo_my_avatar, "field 'ftvCotakePhotoMyAvatar' and method 'onClick'");
    target.ftvCotakePhotoMyAvatar = Utils.castView(view, R.id.ftv_cotake_photo_my_avatar, "field 'ftvCotakePhotoMyAvatar'", FrescoThumbnailView.class);
    viewFtvCotakePhotoMyAvatar = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.tvRecordAction = Utils.findRequiredViewAsType(source, R.id.tv_record_action, "field 'tvRecordAction'", TextView.class);
    target.rlRecordAction = Utils.findRequiredViewAsType(source, R.id.rl_record_action, "field 'rlRecordAction'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.ll_record_action, "field 'llRecordAction' and method 'onClick'");
    target.llRecordAction = Utils.castView(view, R.id.ll_record_action, "field 'llRecordAction'", LinearLayout.class);
    viewLlRecordAction = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.rlRecordButtons = Utils.findRequiredViewAsType(source, R.id.rl_record_buttons, "field 'rlRecordButtons'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.tv_cotake_photo, "field 'tvCotakePhoto' and method 'onClick'");
    target.tvCotakePhoto = Utils.castView(view, R.id.tv_cotake_photo, "field 'tvCotakePhoto'", TextView.class);
    viewTvCotakePhoto = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_avatar_show, "field 'tvAvatarShow' and method 'onClick'");
    target.tvAvatarShow = Utils.castView(view, R.id.tv_avatar_show, "field 'tvAvatarShow'", TextView.class);
    viewTvAvatarShow = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_take_photo, "field 'tvTakePhoto' and method 'onClick'");
    target.tvTakePhoto = Utils.castView(view, R.id.tv_take_photo, "field 'tvTakePhoto'", TextView.class);
    viewTvTakePhoto = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    // No cast is needed because the fragment field is a plain View.
    target.viewRecordModeIndicator = Utils.findRequiredView(source, R.id.view_record_mode_indicator, "field 'viewRecordModeIndicator'");
    target.clRecordMode = Utils.findRequiredViewAsType(source, R.id.cl_record_mode, "field 'clRecordMode'", ConstraintLayout.class);
    view = Utils.findRequiredView(source, R.id.tv_publish_dynamic, "field 'tvPublishDynamic' and method 'onClick'");
    target.tvPublishDynamic = Utils.castView(view, R.id.tv_publish_dynamic, "field 'tvPublishDynamic'", TextView.class);
    viewTvPublishDynamic = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_avatar_video_save, "field 'ivAvatarVideoSave' and method 'onClick'");
    target.ivAvatarVideoSave = Utils.castView(view, R.id.iv_avatar_video_save, "field 'ivAvatarVideoSave'", ImageView.class);
    viewIvAvatarVideoSave = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_avatar_video_share, "field 'ivAvatarVideoShare' and method 'onClick'");
    target.ivAvatarVideoShare = Utils.castView(view, R.id.iv_avatar_video_share, "field 'ivAvatarVideoShare'", ImageView.class);
    viewIvAvatarVideoShare = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_avatar_video_download, "field 'ivAvatarVideoDownload' and method 'onClick'");
    target.ivAvatarVideoDownload = Utils.castView(view, R.id.iv_avatar_video_download, "field 'ivAvatarVideoDownload'", ImageView.class);
    viewIvAvatarVideoDownload = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.clRecordTodo = Utils.findRequiredViewAsType(source, R.id.cl_record_todo, "field 'clRecordTodo'", ConstraintLayout.class);
    view = Utils.findRequiredView(source, R.id.iv_play_pause, "field 'ivPlayPause' and method 'onClick'");
    target.ivPlayPause = Utils.castView(view, R.id.iv_play_pause, "field 'ivPlayPause'", ImageView.class);
    viewIvPlayPause = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.ivCotakePhotoReplace = Utils.findRequiredViewAsType(source, R.id.iv_cotake_photo_replace, "field 'ivCotakePhotoReplace'", ImageView.class);
    target.ivRecordActionReplace = Utils.findRequiredViewAsType(source, R.id.iv_record_action_replace, "field 'ivRecordActionReplace'", ImageView.class);
    target.rlCotakePhotoPerson = Utils.findRequiredViewAsType(source, R.id.rl_cotake_photo_person, "field 'rlCotakePhotoPerson'", RelativeLayout.class);
    target.ftvPhotoPreview = Utils.findRequiredViewAsType(source, R.id.ftv_photo_preview, "field 'ftvPhotoPreview'", FrescoThumbnailView.class);
    target.tvTptPersonTips = Utils.findRequiredViewAsType(source, R.id.tv_tpt_person_tips, "field 'tvTptPersonTips'", TextView.class);
    target.tvTptActionTips = Utils.findRequiredViewAsType(source, R.id.tv_tpt_action_tips, "field 'tvTptActionTips'", TextView.class);
    // The view is stored in the fragment field viewPlayPauseDetector, but the private copy is
    // named viewShowPlayerIcon after the layout id. unbind clears both.
    view = Utils.findRequiredView(source, R.id.view_show_player_icon, "field 'viewPlayPauseDetector' and method 'onClick'");
    target.viewPlayPauseDetector = view;
    viewShowPlayerIcon = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    // Last lookup; like the one above, it uses no type check because the field is a plain View.
    target.viewBlackBottom = Utils.findRequiredView(source, R.id.view_black_bottom, "field 'viewBlackBottom'");
  }

  @Override
  @CallSuper
  public void unbind() {
    AvatarVideoRecordFragment target = this.target;
    // A second call finds target already null and fails fast. Otherwise it would reach the
    // already-cleared private fields, and calling setOnClickListener on them would throw
    // NullPointerException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The binding's own reference is cleared first, so a call that fails part way still counts as
    // unbound and cannot run again.
    this.target = null;

    // Nulling the fragment's fields lets the old view hierarchy be collected while the fragment
    // instance outlives its view.
    target.rlPlayView = null;
    target.ivClose = null;
    target.ivStartRecord = null;
    target.progressRecord = null;
    target.llRecord = null;
    target.llRecordChangeViewAngle = null;
    target.ftvAvatarAction = null;
    target.ftvCotakePhotoPerson = null;
    target.ftvCotakePhotoMyAvatar = null;
    target.tvRecordAction = null;
    target.rlRecordAction = null;
    target.llRecordAction = null;
    target.rlRecordButtons = null;
    target.tvCotakePhoto = null;
    target.tvAvatarShow = null;
    target.tvTakePhoto = null;
    target.viewRecordModeIndicator = null;
    target.clRecordMode = null;
    target.tvPublishDynamic = null;
    target.ivAvatarVideoSave = null;
    target.ivAvatarVideoShare = null;
    target.ivAvatarVideoDownload = null;
    target.clRecordTodo = null;
    target.ivPlayPause = null;
    target.ivCotakePhotoReplace = null;
    target.ivRecordActionReplace = null;
    target.rlCotakePhotoPerson = null;
    target.ftvPhotoPreview = null;
    target.tvTptPersonTips = null;
    target.tvTptActionTips = null;
    target.viewPlayPauseDetector = null;
    target.viewBlackBottom = null;

    // Removing each listener drops the anonymous listener, and with it the fragment reference
    // captured in the constructor. Each private field is then nulled, so the binding keeps no
    // views either.
    viewIvClose.setOnClickListener(null);
    viewIvClose = null;
    viewLlRecord.setOnClickListener(null);
    viewLlRecord = null;
    viewLlRecordChangeViewAngle.setOnClickListener(null);
    viewLlRecordChangeViewAngle = null;
    viewFtvCotakePhotoPerson.setOnClickListener(null);
    viewFtvCotakePhotoPerson = null;
    viewFtvCotakePhotoMyAvatar.setOnClickListener(null);
    viewFtvCotakePhotoMyAvatar = null;
    viewLlRecordAction.setOnClickListener(null);
    viewLlRecordAction = null;
    viewTvCotakePhoto.setOnClickListener(null);
    viewTvCotakePhoto = null;
    viewTvAvatarShow.setOnClickListener(null);
    viewTvAvatarShow = null;
    viewTvTakePhoto.setOnClickListener(null);
    viewTvTakePhoto = null;
    viewTvPublishDynamic.setOnClickListener(null);
    viewTvPublishDynamic = null;
    viewIvAvatarVideoSave.setOnClickListener(null);
    viewIvAvatarVideoSave = null;
    viewIvAvatarVideoShare.setOnClickListener(null);
    viewIvAvatarVideoShare = null;
    viewIvAvatarVideoDownload.setOnClickListener(null);
    viewIvAvatarVideoDownload = null;
    viewIvPlayPause.setOnClickListener(null);
    viewIvPlayPause = null;
    // The play-pause detector view is cleared last, matching the order in which the constructor
    // bound it.
    viewShowPlayerIcon.setOnClickListener(null);
    viewShowPlayerIcon = null;
  }
}
