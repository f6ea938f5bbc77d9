/*
 * Binds the profile screen's views from a source View into PersonalHomepageActivity fields and
 * sends clicks on ten of them to target.onClick through debounced listeners. The constructor looks
 * up each view by resource id and keeps the clickable ones in private fields. Those saved views
 * let unbind detach the listeners after the activity's own references are gone. unbind is valid
 * once after construction: it nulls every bound activity field, clears the listeners and throws if
 * called again.
 */
package com.miroro.oasis.ui.activity.profile;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.miroro.oasis.R;
import com.miroro.oasis.widget.SwitchTextButton;
import com.miroro.zues.widget.FlowLayout;
import com.miroro.zues.widget.fresco.FrescoThumbnailView;

public class PersonalHomepageActivity_ViewBinding implements Unbinder {
  /**
   * Activity receiving the views; unbind sets it to null, which is how a repeated unbind is
   * detected.
   */
  private PersonalHomepageActivity target;

  /**
   * Each clickable view is kept here as well as in the activity so unbind can still remove its
   * listener after the activity field is nulled.
   */
  private View clickToPlayView;

  private View backView;

  private View personalInfoEditView;

  private View userLevelView;

  private View userCharmView;

  private View chatToView;

  private View moreView;

  private View avatar3dView;

  private View dressUpView;

  private View avatarVideosRecordView;

  /**
   * Must run on the UI thread, with source being the root that holds every id below. A missing id
   * or a view of the wrong class throws midway, so fields bound before it stay set and later ones
   * stay null. The quoted strings only name the field in that error.
   */
  @UiThread
  public PersonalHomepageActivity_ViewBinding(PersonalHomepageActivity target, View source) {
    this.target = target;

    target.viewAvatarArea = Utils.findRequiredView(source, R.id.view_avatar_area, "field 'viewAvatarArea'");
    target.viewVideoContainer = Utils.findRequiredViewAsType(source, R.id.view_video_container, "field 'viewVideoContainer'", FrameLayout.class);
    target.ftvAvatar = Utils.findRequiredViewAsType(source, R.id.ftv_avatar, "field 'ftvAvatar'", FrescoThumbnailView.class);
    // Reused for every clickable lookup: found once as a plain View, then cast into the typed
    // field, saved for unbind and given a listener, so all three refer to the same instance.
    View view;
    view = Utils.findRequiredView(source, R.id.iv_video_click_to_play, "field 'ivVideoClickToPlay' and method 'onClick'");
    target.ivVideoClickToPlay = Utils.castView(view, R.id.iv_video_click_to_play, "field 'ivVideoClickToPlay'", ImageView.class);
    clickToPlayView = view;
    // Butter Knife's debouncing listener ignores further clicks, on this or any other such
    // listener, until a re-enable posted to the main thread runs, so a rapid double tap reaches
    // onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Every click binding here forwards to the same onClick, so the activity can only tell the
        // ten controls apart by the view passed in.
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onClick'");
    target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Display-only views are looked up and cast in one step and get no listener.
    target.tvNickname = Utils.findRequiredViewAsType(source, R.id.tv_nickname, "field 'tvNickname'", TextView.class);
    target.tvUserid = Utils.findRequiredViewAsType(source, R.id.tv_userid, "field 'tvUserid'", TextView.class);
    target.tvSignature = Utils.findRequiredViewAsType(source, R.id.tv_signature, "field 'tvSignature'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_personal_info_edit, "field 'tvPersonalInfoEdit' and method 'onClick'");
    target.tvPersonalInfoEdit = Utils.castView(view, R.id.tv_personal_info_edit, "field 'tvPersonalInfoEdit'", TextView.class);
    personalInfoEditView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_user_level, "field 'tvUserLevel' and method 'onClick'");
    target.tvUserLevel = Utils.castView(view, R.id.tv_user_level, "field 'tvUserLevel'", TextView.class);
    userLevelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_user_charm, "field 'tvUserCharm' and method 'onClick'");
    target.tvUserCharm = Utils.castView(view, R.id.tv_user_charm, "field 'tvUserCharm'", TextView.class);
    userCharmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.tvGiftChushoudou = Utils.findRequiredViewAsType(source, R.id.tv_gift_chushoudou, "field 'tvGiftChushoudou'", TextView.class);
    target.tvGiftChushoubi = Utils.findRequiredViewAsType(source, R.id.tv_gift_chushoubi, "field 'tvGiftChushoubi'", TextView.class);
    target.llLabels = Utils.findRequiredViewAsType(source, R.id.ll_labels, "field 'llLabels'", LinearLayout.class);
    target.llBottom = Utils.findRequiredViewAsType(source, R.id.ll_bottom, "field 'llBottom'", LinearLayout.class);
    // gvLabels is checked against FlowLayout, so a layout that puts a different class under this
    // id fails binding.
    target.gvLabels = Utils.findRequiredViewAsType(source, R.id.gv_labels, "field 'gvLabels'", FlowLayout.class);
    view = Utils.findRequiredView(source, R.id.iv_chatto, "field 'ivChatto' and method 'onClick'");
    target.ivChatto = Utils.castView(view, R.id.iv_chatto, "field 'ivChatto'", ImageView.class);
    chatToView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.tvGenderAndAge = Utils.findRequiredViewAsType(source, R.id.tv_gender_and_age, "field 'tvGenderAndAge'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_more, "field 'ivMore' and method 'onClick'");
    target.ivMore = Utils.castView(view, R.id.iv_more, "field 'ivMore'", ImageView.class);
    moreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ftv_3d_avatar, "field 'ftv3dAvatar' and method 'onClick'");
    target.ftv3dAvatar = Utils.castView(view, R.id.ftv_3d_avatar, "field 'ftv3dAvatar'", FrescoThumbnailView.class);
    avatar3dView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_dress_up, "field 'llDressUp' and method 'onClick'");
    target.llDressUp = Utils.castView(view, R.id.ll_dress_up, "field 'llDressUp'", LinearLayout.class);
    dressUpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // ll3dAvatar gets no listener here, unlike ftv3dAvatar above.
    target.ll3dAvatar = Utils.findRequiredViewAsType(source, R.id.ll_3d_avatar, "field 'll3dAvatar'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.tv_avatar_videos_record, "field 'tvAvatarVideosRecord' and method 'onClick'");
    target.tvAvatarVideosRecord = Utils.castView(view, R.id.tv_avatar_videos_record, "field 'tvAvatarVideosRecord'", TextView.class);
    avatarVideosRecordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.tvAvatarVideosEmpty = Utils.findRequiredViewAsType(source, R.id.tv_avatar_videos_empty, "field 'tvAvatarVideosEmpty'", TextView.class);
    target.rvAvatarVideos = Utils.findRequiredViewAsType(source, R.id.rv_avatar_videos, "field 'rvAvatarVideos'", RecyclerView.class);
    target.tvAvatarVideosNoMore = Utils.findRequiredViewAsType(source, R.id.tv_avatar_videos_no_more, "field 'tvAvatarVideosNoMore'", TextView.class);
    target.scrollHomePage = Utils.findRequiredViewAsType(source, R.id.scroll_home_page, "field 'scrollHomePage'", NestedScrollView.class);
    // stb3dAvatar is the last view bound and receives no listener here, so any click handling it
    // needs is outside this binding.
    target.stb3dAvatar = Utils.findRequiredViewAsType(source, R.id.stb_3d_avatar, "field 'stb3dAvatar'", SwitchTextButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The local copy keeps the activity reachable for the nulling below after the field is
    // cleared; clearing first makes a second call fail at the check.
    PersonalHomepageActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field set in the constructor is nulled so the activity keeps no reference to the old
    // layout's views; reading them afterwards gives null.
    target.viewAvatarArea = null;
    target.viewVideoContainer = null;
    target.ftvAvatar = null;
    target.ivVideoClickToPlay = null;
    target.ivBack = null;
    target.tvNickname = null;
    target.tvUserid = null;
    target.tvSignature = null;
    target.tvPersonalInfoEdit = null;
    target.tvUserLevel = null;
    target.tvUserCharm = null;
    target.tvGiftChushoudou = null;
    target.tvGiftChushoubi = null;
    target.llLabels = null;
    target.llBottom = null;
    target.gvLabels = null;
    target.ivChatto = null;
    target.tvGenderAndAge = null;
    target.ivMore = null;
    target.ftv3dAvatar = null;
    target.llDressUp = null;
    target.ll3dAvatar = null;
    target.tvAvatarVideosRecord = null;
    target.tvAvatarVideosEmpty = null;
    target.rvAvatarVideos = null;
    target.tvAvatarVideosNoMore = null;
    target.scrollHomePage = null;
    target.stb3dAvatar = null;

    // Listeners are removed through the saved views because the activity fields are already null;
    // each saved view is then dropped so this binding holds no views either.
    clickToPlayView.setOnClickListener(null);
    clickToPlayView = null;
    backView.setOnClickListener(null);
    backView = null;
    personalInfoEditView.setOnClickListener(null);
    personalInfoEditView = null;
    userLevelView.setOnClickListener(null);
    userLevelView = null;
    userCharmView.setOnClickListener(null);
    userCharmView = null;
    chatToView.setOnClickListener(null);
    chatToView = null;
    moreView.setOnClickListener(null);
    moreView = null;
    avatar3dView.setOnClickListener(null);
    avatar3dView = null;
    dressUpView.setOnClickListener(null);
    dressUpView = null;
    avatarVideosRecordView.setOnClickListener(null);
    avatarVideosRecordView = null;
  }
}
