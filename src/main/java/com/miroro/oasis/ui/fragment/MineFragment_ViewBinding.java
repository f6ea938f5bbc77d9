/*
 * Connects MineFragment to its layout. The constructor looks up each required view by id, assigns
 * the ones the fragment keeps as fields, and routes clicks on fifteen views into
 * MineFragment.onClick through debouncing listeners. It keeps its own reference to each clicked
 * view so unbind can detach that view's listener later. unbind may run only once: it nulls the
 * fragment's fields and its own references, and it throws if it is called again.
 */
package com.miroro.oasis.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.miroro.oasis.R;
import com.miroro.zues.widget.fresco.FrescoThumbnailView;

public class MineFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind call is detected.
   */
  private MineFragment target;

  /**
   * Held only so unbind can remove the click listener set in the constructor; the same is true of
   * each View field below.
   */
  private View rlDebugView;

  private View destroyAccountView;

  private View mineInfoAreaView;

  private View mineIdCopyView;

  private View phoneView;

  private View passwordView;

  private View clearCacheView;

  private View settingView;

  private View qqView;

  private View adolescentModeView;

  private View userAgreementView;

  private View privacyLawView;

  private View feedbackView;

  private View giveMarkView;

  private View logoutView;

  /**
   * Must run on the UI thread against the inflated root. Every lookup is required, so if the
   * layout lacks any of these ids, ButterKnife throws, and its message includes the quoted field
   * or method description.
   */
  @UiThread
  public MineFragment_ViewBinding(final MineFragment target, View source) {
    this.target = target;

    View view;
    target.fivMineAvatar = Utils.findRequiredViewAsType(source, R.id.fiv_mine_avatar, "field 'fivMineAvatar'", FrescoThumbnailView.class);
    target.tvMineNickname = Utils.findRequiredViewAsType(source, R.id.tv_mine_nickname, "field 'tvMineNickname'", TextView.class);
    target.tvMineId = Utils.findRequiredViewAsType(source, R.id.tv_mine_id, "field 'tvMineId'", TextView.class);
    target.tvPhoneNumber = Utils.findRequiredViewAsType(source, R.id.tv_phone_number, "field 'tvPhoneNumber'", TextView.class);
    // rl_debug is both stored on the fragment, after being cast to RelativeLayout, and wired for
    // clicks, so a single lookup serves both purposes.
    view = Utils.findRequiredView(source, R.id.rl_debug, "field 'rlDebug' and method 'onClick'");
    target.rlDebug = Utils.castView(view, R.id.rl_debug, "field 'rlDebug'", RelativeLayout.class);
    rlDebugView = view;
    // The debouncing listener suppresses further clicks on debounced views until the main thread
    // moves past the current one, so a fast double tap does not open two screens. doClick forwards
    // the view to the shared onClick switch, which dispatches on its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.tvLoginModify = Utils.findRequiredViewAsType(source, R.id.tv_login_modify, "field 'tvLoginModify'", TextView.class);
    target.tvCacheSize = Utils.findRequiredViewAsType(source, R.id.tv_clear_cache_tip, "field 'tvCacheSize'", TextView.class);
    target.tvAdolescentMode = Utils.findRequiredViewAsType(source, R.id.tv_adolescent_mode_tip, "field 'tvAdolescentMode'", TextView.class);
    // Same pattern as rl_debug: one lookup gives both the fragment's field and the click target.
    view = Utils.findRequiredView(source, R.id.tv_destroy_account, "field 'tvDestroyAccount' and method 'onClick'");
    target.tvDestroyAccount = Utils.castView(view, R.id.tv_destroy_account, "field 'tvDestroyAccount'", TextView.class);
    destroyAccountView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // From here on, views are wired for clicks only; the fragment keeps no field for them.
    view = Utils.findRequiredView(source, R.id.view_mine_info_area, "method 'onClick'");
    mineInfoAreaView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_mine_id_copy, "method 'onClick'");
    mineIdCopyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_phone, "method 'onClick'");
    phoneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_password, "method 'onClick'");
    passwordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_clear_cache_mode, "method 'onClick'");
    clearCacheView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_setting, "method 'onClick'");
    settingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_qq, "method 'onClick'");
    qqView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_adolescent_mode, "method 'onClick'");
    adolescentModeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.view_user_agreement, "method 'onClick'");
    userAgreementView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.view_privacy_law, "method 'onClick'");
    privacyLawView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.view_feedback, "method 'onClick'");
    feedbackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.view_give_mark, "method 'onClick'");
    giveMarkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_logout, "method 'onClick'");
    logoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  /**
   * Clears target first so that a repeat call fails at the check above, then nulls the fragment's
   * view fields, then detaches each listener.
   */
  @Override
  @CallSuper
  public void unbind() {
    MineFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.fivMineAvatar = null;
    target.tvMineNickname = null;
    target.tvMineId = null;
    target.tvPhoneNumber = null;
    target.rlDebug = null;
    target.tvLoginModify = null;
    target.tvCacheSize = null;
    target.tvAdolescentMode = null;
    target.tvDestroyAccount = null;

    // Each anonymous listener captured the fragment, so removing it drops that reference from
    // views that may outlive this binding.
    rlDebugView.setOnClickListener(null);
    rlDebugView = null;
    destroyAccountView.setOnClickListener(null);
    destroyAccountView = null;
    mineInfoAreaView.setOnClickListener(null);
    mineInfoAreaView = null;
    mineIdCopyView.setOnClickListener(null);
    mineIdCopyView = null;
    phoneView.setOnClickListener(null);
    phoneView = null;
    passwordView.setOnClickListener(null);
    passwordView = null;
    clearCacheView.setOnClickListener(null);
    clearCacheView = null;
    settingView.setOnClickListener(null);
    settingView = null;
    qqView.setOnClickListener(null);
    qqView = null;
    adolescentModeView.setOnClickListener(null);
    adolescentModeView = null;
    userAgreementView.setOnClickListener(null);
    userAgreementView = null;
    privacyLawView.setOnClickListener(null);
    privacyLawView = null;
    feedbackView.setOnClickListener(null);
    feedbackView = null;
    giveMarkView.setOnClickListener(null);
    giveMarkView = null;
    logoutView.setOnClickListener(null);
    logoutView = null;
  }
}
