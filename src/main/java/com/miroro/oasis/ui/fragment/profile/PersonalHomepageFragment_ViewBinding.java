/*
 * Binds the views of the personal homepage layout to the fields of a PersonalHomepageFragment and
 * routes taps on twelve of them to the fragment's single onClick(View) method. The constructor
 * looks up each id in the source view, checks its type, stores it in the fragment, and keeps a
 * reference to each clickable view so its listener can be removed later. unbind() reverses this.
 * It nulls every field it set on the fragment, then detaches and forgets the saved clickable
 * views. The object is used once: construct with a view tree, then call unbind() exactly once.
 */
package com.miroro.oasis.ui.fragment.profile;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.miroro.oasis.R;
import com.miroro.zues.widget.FlowLayout;
import com.miroro.zues.widget.fresco.FrescoThumbnailView;
import com.miroro.zues.widget.psts.PagerSlidingTabStrip;
import com.miroro.zues.widget.viewpager.KasViewPager;
import com.jalvebex.miroro.widget.EmptyLoadingView;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

public class PersonalHomepageFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind(). unbind() uses null here to detect that the bindings
   * are already cleared.
   */
  private PersonalHomepageFragment target;

  /**
   * This field and the eleven below it hold the clickable views. They exist only so unbind() can
   * remove the listeners the constructor attached. Views that take no clicks are not saved.
   */
  private View avatarView;

  private View backView;

  private View userLevelView;

  private View userCharmView;

  private View subscribeView;

  private View chattoView;

  private View cotakePhotoView;

  private View moreView;

  private View topTitleBackView;

  private View topTitleUserLevelView;

  private View topTitleUserCharmView;

  private View topTitleMoreView;

  /**
   * The source tree must contain every id used below with a compatible type. A missing id or a
   * wrong view class makes the Utils lookup throw, so the layout and these calls must change
   * together.
   */
  @UiThread
  public PersonalHomepageFragment_ViewBinding(final PersonalHomepageFragment target, View source) {
    this.target = target;

    View view;
    // Each clickable view follows the same four steps: find it by id, cast it into the fragment's
    // field, save it in this binding, then attach a listener. Dropping the save step would leave
    // unbind() with nothing to detach.
    view = Utils.findRequiredView(source, R.id.ftv_avatar, "field 'ftvAvatar' and method 'onClick'");
    target.ftvAvatar = Utils.castView(view, R.id.ftv_avatar, "field 'ftvAvatar'", FrescoThumbnailView.class);
    avatarView = view;
    // ButterKnife's debouncing listener shares one enabled flag across all such listeners. After a
    // tap is handled, further taps on any debounced view are ignored until the main thread runs
    // its queued re-enable.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Every bound click goes to the same onClick(View). The fragment has to tell the source
        // apart by v.getId(), so adding a clickable view here also means adding a case there.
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
    // Display-only views are fetched and cast in one call. No reference is kept here because there
    // is no listener to undo.
    target.tvNickname = Utils.findRequiredViewAsType(source, R.id.tv_nickname, "field 'tvNickname'", TextView.class);
    target.tvUserid = Utils.findRequiredViewAsType(source, R.id.tv_userid, "field 'tvUserid'", TextView.class);
    target.tvSignature = Utils.findRequiredViewAsType(source, R.id.tv_signature, "field 'tvSignature'", TextView.class);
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
    target.gvLabels = Utils.findRequiredViewAsType(source, R.id.gv_labels, "field 'gvLabels'", FlowLayout.class);
    // Kept as a plain View with no cast, so any view class at this id satisfies the binding.
    target.viewOtherActionArea = Utils.findRequiredView(source, R.id.view_other_action_area, "field 'viewOtherActionArea'");
    view = Utils.findRequiredView(source, R.id.iv_subscribe, "field 'ivSubscribe' and method 'onClick'");
    target.ivSubscribe = Utils.castView(view, R.id.iv_subscribe, "field 'ivSubscribe'", ImageView.class);
    subscribeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_chatto, "field 'ivChatto' and method 'onClick'");
    target.ivChatto = Utils.castView(view, R.id.iv_chatto, "field 'ivChatto'", ImageView.class);
    chattoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_cotake_photo, "field 'ivCotakePhoto' and method 'onClick'");
    target.ivCotakePhoto = Utils.castView(view, R.id.iv_cotake_photo, "field 'ivCotakePhoto'", ImageView.class);
    cotakePhotoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_more, "field 'ivMore' and method 'onClick'");
    target.ivMore = Utils.castView(view, R.id.iv_more, "field 'ivMore'", ImageView.class);
    moreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.emptyLoadingView = Utils.findRequiredViewAsType(source, R.id.empty_loading_view, "field 'emptyLoadingView'", EmptyLoadingView.class);
    target.appbarPersonalHomepage = Utils.findRequiredViewAsType(source, R.id.appbar_personal_homepage, "field 'appbarPersonalHomepage'", AppBarLayout.class);
    target.viewStatusBar = Utils.findRequiredView(source, R.id.view_status_bar, "field 'viewStatusBar'");
    // The top title bar repeats the back, level, charm and more controls of the header. Both
    // copies, for example tv_user_level and tv_top_title_user_level, reach the same onClick. The
    // fragment must handle both ids for each action.
    view = Utils.findRequiredView(source, R.id.iv_top_title_back, "field 'ivTopTitleBack' and method 'onClick'");
    target.ivTopTitleBack = Utils.castView(view, R.id.iv_top_title_back, "field 'ivTopTitleBack'", ImageView.class);
    topTitleBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.tvTopTitleDynamicTitle = Utils.findRequiredViewAsType(source, R.id.tv_top_title_dynamic_title, "field 'tvTopTitleDynamicTitle'", TextView.class);
    target.pstsTopTitleTab = Utils.findRequiredViewAsType(source, R.id.psts_top_title_tab, "field 'pstsTopTitleTab'", PagerSlidingTabStrip.class);
    target.viewTopTitleActionArea = Utils.findRequiredView(source, R.id.view_top_title_action_area, "field 'viewTopTitleActionArea'");
    view = Utils.findRequiredView(source, R.id.tv_top_title_user_level, "field 'tvTopTitleUserLevel' and method 'onClick'");
    target.tvTopTitleUserLevel = Utils.castView(view, R.id.tv_top_title_user_level, "field 'tvTopTitleUserLevel'", TextView.class);
    topTitleUserLevelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_top_title_user_charm, "field 'tvTopTitleUserCharm' and method 'onClick'");
    target.tvTopTitleUserCharm = Utils.castView(view, R.id.tv_top_title_user_charm, "field 'tvTopTitleUserCharm'", TextView.class);
    topTitleUserCharmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_top_title_more, "field 'ivTopTitleMore' and method 'onClick'");
    target.ivTopTitleMore = Utils.castView(view, R.id.iv_top_title_more, "field 'ivTopTitleMore'", ImageView.class);
    topTitleMoreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.tvTopTitleDynamicNum = Utils.findRequiredViewAsType(source, R.id.tv_top_title_dynamic_num, "field 'tvTopTitleDynamicNum'", TextView.class);
    target.vpMine = Utils.findRequiredViewAsType(source, R.id.vp_mine, "field 'vpMine'", KasViewPager.class);
    target.refreshPersonal = Utils.findRequiredViewAsType(source, R.id.refresh_personal, "field 'refreshPersonal'", TwinklingRefreshLayout.class);
  }

  /**
   * Subclasses that override this must call super, or the fragment keeps references to the old
   * views and their listeners stay attached.
   */
  @Override
  @CallSuper
  public void unbind() {
    PersonalHomepageFragment target = this.target;
    // The first call clears this.target before anything else, so a second call always throws here
    // instead of dereferencing nulls below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, any fragment code that reads these fields gets null. Code running after the view
    // is destroyed must check them before use.
    target.ftvAvatar = null;
    target.ivBack = null;
    target.tvNickname = null;
    target.tvUserid = null;
    target.tvSignature = null;
    target.tvUserLevel = null;
    target.tvUserCharm = null;
    target.gvLabels = null;
    target.viewOtherActionArea = null;
    target.ivSubscribe = null;
    target.ivChatto = null;
    target.ivCotakePhoto = null;
    target.ivMore = null;
    target.emptyLoadingView = null;
    target.appbarPersonalHomepage = null;
    target.viewStatusBar = null;
    target.ivTopTitleBack = null;
    target.tvTopTitleDynamicTitle = null;
    target.pstsTopTitleTab = null;
    target.viewTopTitleActionArea = null;
    target.tvTopTitleUserLevel = null;
    target.tvTopTitleUserCharm = null;
    target.ivTopTitleMore = null;
    target.tvTopTitleDynamicNum = null;
    target.vpMine = null;
    target.refreshPersonal = null;

    // Each anonymous listener captures the fragment. Removing it before dropping the view
    // reference means a view that outlives the binding no longer holds the fragment or forwards
    // taps to it.
    avatarView.setOnClickListener(null);
    avatarView = null;
    backView.setOnClickListener(null);
    backView = null;
    userLevelView.setOnClickListener(null);
    userLevelView = null;
    userCharmView.setOnClickListener(null);
    userCharmView = null;
    subscribeView.setOnClickListener(null);
    subscribeView = null;
    chattoView.setOnClickListener(null);
    chattoView = null;
    cotakePhotoView.setOnClickListener(null);
    cotakePhotoView = null;
    moreView.setOnClickListener(null);
    moreView = null;
    topTitleBackView.setOnClickListener(null);
    topTitleBackView = null;
    topTitleUserLevelView.setOnClickListener(null);
    topTitleUserLevelView = null;
    topTitleUserCharmView.setOnClickListener(null);
    topTitleUserCharmView = null;
    topTitleMoreView.setOnClickListener(null);
    topTitleMoreView = null;
  }
}
