/*
 * Shows a user's profile page: a collapsing header with avatar, nickname, ID, signature, level,
 * charm, tags and a subscribe button, above a pager of dynamic and album tabs. initViews reads the
 * "uid" and "canback" arguments, picks the own-profile or other-user layout, and wires the app bar
 * offset listener, the pager and pull-to-refresh. initData then asks AccountPresenter for the
 * profile, and every presenter result returns through onMessage keyed by its action string, which
 * fills the views and keeps profile, userAdorn, avatarList and tagList for later clicks. Event bus
 * messages trigger reloads or update the dynamic count. handleTouch and the app bar offset
 * listener together block pager swipes while a drag is collapsing the header quickly.
 */
package com.miroro.oasis.ui.fragment.profile;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.miroro.oasis.ConfigManager;
import com.miroro.oasis.R;
import com.miroro.oasis.event.CodeBox;
import com.miroro.oasis.event.Envelope;
import com.miroro.oasis.event.dynamic.OffsetCount;
import com.miroro.oasis.bean.AvatarBeans.UserAdorn;
import com.miroro.oasis.bean.HomePageCard;
import com.miroro.oasis.bean.HomePageResponse;
import com.miroro.oasis.bean.User;
import com.miroro.oasis.bean.UserProfileDetailResponse;
import com.miroro.oasis.myhttp.MyHttpManager;
import com.miroro.oasis.session.LoginManager;
import com.miroro.oasis.ui.presenter.AccountPresenter;
import com.miroro.oasis.ui.activity.BrowseUserActivity;
import com.miroro.oasis.ui.activity.MineActivity;
import com.miroro.oasis.ui.activity.profile.VoiceRecordActivity;
import com.miroro.oasis.ui.base.BaseFragment;
import com.miroro.oasis.ui.dialog.OptionsSelectDialog;
import com.miroro.oasis.ui.dialog.ReportUserDialog;
import com.miroro.oasis.utils.ActivityNavigator;
import com.miroro.oasis.utils.AppPrefs;
import com.miroro.oasis.utils.KasUtil;
import com.miroro.zues.bus.EventBus;
import com.miroro.zues.toolkit.analytics.Analytics;
import com.miroro.zues.utils.AppUtils;
import com.miroro.zues.utils.DensityUtils;
import com.miroro.zues.utils.JsonUtils;
import com.miroro.zues.utils.StringUtils;
import com.miroro.zues.utils.ToastUtils;
import com.miroro.zues.SafeClickListener;
import com.miroro.zues.widget.FlowLayout;
import com.miroro.zues.widget.fresco.FrescoThumbnailView;
import com.miroro.zues.widget.psts.PagerSlidingTabStrip;
import com.miroro.zues.widget.viewpager.KasViewPager;
import com.jalvebex.miroro.widget.EmptyLoadingView;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.IHeaderView;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.header.progresslayout.ProgressLayout;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.athena.ChatSessionManager;
import tv.miroro.athena.im.callback.ImCallbacks;
import tv.miroro.basis.rxjava.annotation.Subscribe;

public class PersonalHomepageFragment extends BaseFragment {
    AppBarLayout appbarPersonalHomepage;
    ImageView ivMore;
    FrescoThumbnailView ftvAvatar;
    FlowLayout gvLabels;
    TextView tvNickname,tvUserid,tvSignature,tvUserLevel,tvUserCharm;
    ImageView ivCotakePhoto,ivChatto,ivSubscribe;
    PagerSlidingTabStrip pstsTopTitleTab;
    KasViewPager vpMine;
    EmptyLoadingView emptyLoadingView;
    TwinklingRefreshLayout refreshPersonal;
    TextView  tvTopTitleDynamicTitle,tvTopTitleDynamicNum,tvTopTitleUserLevel,tvTopTitleUserCharm;
    View  viewStatusBar,viewTopTitleActionArea,viewOtherActionArea;
    ImageView ivBack,ivTopTitleBack,ivTopTitleMore;

    private AccountPresenter presenter;
    private UserProfileDetailResponse profile;
    private UserAdorn userAdorn;

    /**
     * Starts true and is recomputed in initViews only for a third-party login, so with any other
     * login every page is treated as the user's own.
     */
    private boolean isMine = true;
    private boolean canBack;

    /**
     * Checked before opening the avatar browser; an avatar click does nothing while this is true.
     */
    private boolean avatarLocked = false;
    private List<UserProfileDetailResponse.Avatar> avatarList = new ArrayList<>();
    private List<String> tagList = new ArrayList<>();

    /**
     * Guards showTopTitle and hideTopTitle so their view changes run once per transition instead
     * of on every offset callback; also read by refreshDynamicNum.
     */
    private boolean topTitleShown = false;
    /**
     * True while pager page 0 (the dynamic tab) is selected; decides whether pull-to-refresh
     * reaches dynamicFragment and whether the dynamic count is shown.
     */
    private boolean dynamicTabSelected = true;

    /**
     * Set by the adapter when it creates page 0; stays null until then, so callers check it first.
     */
    private PersonalDynamicFragment dynamicFragment;

    /**
     * App bar offset from the previous callback, used to measure how far the header moved in one
     * step.
     */
    private int lastOffset;
    /**
     * Set in initData to 5 dp in pixels, e.g. density 3 gives 15; it is 0 before initData runs.
     */
    private int scrollThreshold;
    /**
     * True between ACTION_DOWN and ACTION_UP or ACTION_CANCEL, as tracked by handleTouch.
     */
    private boolean touching;

    private PersonalPagerAdapter pagerAdapter;
    // User
    private long userId = 0;


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_personal_homepage;
    }

    @Override
    protected void initViews() {
        ButterKnife.bind(this, rootView);
        emptyLoadingView.setRefreshListener(view -> onEmptyRetry(view));
        // Registered before the early return below, so onDestroyView's unregister always has a
        // matching register.
        EventBus.register(this);


        Bundle arg = getArguments();
        // With no arguments the method stops here: userId stays 0 and the own/other setup, pager,
        // refresh header and app bar listener are never installed.
        if (arg == null) {
            return;
        }
        userId = arg.getLong("uid", 0);

        canBack = arg.getBoolean("canback", false);

        if (LoginManager.getInstance().isThirdPartyLogin()) {
            // Compares strings, so the uid is turned into its decimal text, e.g. 1024 becomes
            // "1024", before matching mUserID.
            if (LoginManager.getInstance().getUserInfo().mUserID.equals(userId + "")) {//自己
                isMine = true;
            } else {
                isMine = false;
            }
        }
        if (isMine) {
            ivMore.setImageResource(R.drawable.ic_mine_setting);
            ivTopTitleMore.setImageResource(R.drawable.ic_mine_setting_small);
            tvTopTitleDynamicTitle.setVisibility(View.GONE);
            pstsTopTitleTab.setVisibility(View.VISIBLE);
            viewOtherActionArea.setVisibility(View.GONE);
        }else {
            ivMore.setImageResource(R.drawable.ic_mine_more);
            ivTopTitleMore.setImageResource(R.drawable.ic_mine_more_small);
            tvTopTitleDynamicTitle.setVisibility(View.VISIBLE);
            pstsTopTitleTab.setVisibility(View.GONE);
            viewOtherActionArea.setVisibility(View.VISIBLE);
            // Once ConfigManager reports it is initialized, the chat and co-take buttons are
            // hidden on other users' pages.
            if (ConfigManager.getInstance().isInited()) {
                ivChatto.setVisibility(View.GONE);
                ivCotakePhoto.setVisibility(View.GONE);
            }
        }
        if (canBack) {
            ivBack.setVisibility(View.VISIBLE);
        } else {
            ivBack.setVisibility(View.GONE);
        }

        //头像比例
        Point size = DensityUtils.getScreenSize(context);
        ViewGroup.LayoutParams para = ftvAvatar.getLayoutParams();
        para.width = ViewGroup.LayoutParams.MATCH_PARENT;
        para.height = size.x;
        ftvAvatar.setLayoutParams(para);

        // tagList is still empty here, so this only clears the FlowLayout; onMessage redraws it
        // once tags arrive.
        refreshTags();

        // The cast picks the BaseOnOffsetChangedListener overload so the lambda's target type is
        // not ambiguous.
        appbarPersonalHomepage.addOnOffsetChangedListener((AppBarLayout.BaseOnOffsetChangedListener<AppBarLayout>) (layout, offset) -> onAppBarOffsetChanged(layout, offset));

        vpMine = (KasViewPager) findView(R.id.vp_mine);
        //viewPager
        pagerAdapter = new PersonalPagerAdapter(getChildFragmentManager());
        vpMine.setAdapter(pagerAdapter);
        pstsTopTitleTab.setViewPager(vpMine);
        pstsTopTitleTab.setSelectedTab(0);
        pstsTopTitleTab.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    dynamicTabSelected = true;
                } else {
                    dynamicTabSelected = false;
                }
                refreshDynamicNum();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // refresh
        refreshPersonal.setOverScrollRefreshShow(false);
        refreshPersonal.setEnableLoadmore(false);
        //设置头部
        ProgressLayout header = new ProgressLayout(getActivity());
        header.setColorSchemeColors(new int[]{Color.parseColor("#FFFF6677")});
        refreshPersonal.setHeaderView(header);
        refreshPersonal.setFloatRefresh(true);
        refreshPersonal.setOnRefreshListener(new RefreshListenerAdapter() {

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                if (dynamicTabSelected) {
                    if (dynamicFragment != null) {
                        dynamicFragment.refresh();
                    }
                }
                refreshPersonal.finishRefreshing();
            }
        });
        Analytics.getInstance().getTracker().onEvent("PERSONAL_CENTER", "FB_UID", String.valueOf(userId));
    }

    private void onEmptyRetry(View v) {
        // The empty view is hidden only when the network is up, but initData runs either way, so a
        // request is still sent while offline.
        if (DensityUtils.isNetworkAvailable()) {
            emptyLoadingView.setStatus(EmptyLoadingView.STATUS_HIDE);
        }
        initData();
    }

    private void onAppBarOffsetChanged(AppBarLayout layout, int offset) {
        // refresh
        if (offset >= 0) {
            refreshPersonal.setEnableRefresh(true);
        }else {
            refreshPersonal.setEnableRefresh(false);
        }

        // Fully collapsed when the offset's magnitude equals the total scroll range, e.g. range
        // 600 and offset -600 shows the compact top title.
        if (Math.abs(offset) == layout.getTotalScrollRange()) {
            showTopTitle();
        } else {
            hideTopTitle();
        }

        // A jump larger than scrollThreshold in one callback while a finger is down blocks pager
        // swipes, e.g. threshold 15, last -100, now -130 is a 30 px jump; handleTouch lifts the
        // block on release.
        if (Math.abs(offset - lastOffset) > scrollThreshold && touching && vpMine != null) {
            vpMine.setTouchDisabled(true);
        }

        lastOffset = offset;
    }

    private void refreshDynamicNum() {
        // The dynamic count shows only on the dynamic tab and only while the compact top title is
        // hidden.
        if (dynamicTabSelected && !topTitleShown) {
            tvTopTitleDynamicNum.setVisibility(View.VISIBLE);
        }else {
            tvTopTitleDynamicNum.setVisibility(View.GONE);
        }
    }

    private void refreshTags() {
        // Clears old chips first so repeated calls never duplicate tags; each chip is inflated
        // unattached and then added.
        gvLabels.removeAllViews();
        for (String tag:tagList) {
            TextView textView = (TextView) getLayoutInflater().inflate(R.layout.item_user_profile_tag, gvLabels,false);
            textView.setText(tag);
            gvLabels.addView(textView);
        }
    }

    private void showTopTitle() {
        if (topTitleShown) {
            return;
        }
        topTitleShown = true;
        // Raises the app bar by 1 dp converted to pixels so it casts a shadow over the content
        // while collapsed.
        appbarPersonalHomepage.setTranslationZ(1 * getResources().getDisplayMetrics().density);
        viewStatusBar.setBackgroundColor(Color.WHITE);
        // The compact back arrow appears only when the page was opened with "canback";
        // hideTopTitle mirrors this.
        if (canBack) {
            ivTopTitleBack.setVisibility(View.VISIBLE);
        }
        viewTopTitleActionArea.setVisibility(View.VISIBLE);
        refreshDynamicNum();
    }

    private void hideTopTitle() {
        if (!topTitleShown) {
            return;
        }
        topTitleShown = false;
        appbarPersonalHomepage.setTranslationZ(0);
        viewStatusBar.setBackgroundColor(Color.TRANSPARENT);
        if (canBack) {
            ivTopTitleBack.setVisibility(View.GONE);
        }
        viewTopTitleActionArea.setVisibility(View.GONE);
        refreshDynamicNum();
    }

    @Override
    public void initData() {
        scrollThreshold = (int) (5 * getResources().getDisplayMetrics().density);
        // Created once and reused, so repeated initData calls from the retry handler do not build
        // a new presenter.
        if (presenter == null) presenter = new AccountPresenter(this);
        if (userId == 0) {
            return;
        }
        // The action string is the key onMessage matches when the result returns; the same key is
        // used by every reload in this class.
        presenter.loadProfileDetail("getUserProfileDetail", userId);
    }

    @Override
    public void onMessage(String action, Object result) {
        // Results arriving after the activity started finishing are dropped so views are not
        // updated on a closing screen.
        if (isActivityFinishing()) {
            return;
        }

        if ("getUserProfileDetail".equals(action)) {
            profile = (UserProfileDetailResponse) result;
            userAdorn = profile.getUserAdorn();
            // For the user's own page, the fresh avatar is copied into the login info and the chat
            // session so other screens show it.
            if (isMine) {
                LoginManager.getInstance().getUserInfo().mAvatar = profile.getUser().getAvatar();
                ChatSessionManager.getInstance().setAvatar(LoginManager.getInstance().getUserInfo().mAvatar);
            }
            final User user = profile.getUser();

            tvNickname.setText(user.getNickname());
            // Gender 0 gets the male icon and 1 the female icon; any other value leaves the
            // nickname's drawable unchanged.
            if (user.getGender() == 0) {
                tvNickname.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_new_male_icon, 0);
            } else if (user.getGender() == 1) {
                tvNickname.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_new_female_icon, 0);
            }
            tvUserid.setText("ID:" + user.getUid());
            // Tapping the ID copies the bare uid, without the "ID:" prefix, to the clipboard as
            // plain text.
            tvUserid.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    ClipboardManager clipManager = (ClipboardManager)context.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clipData = ClipData.newPlainText(null , String.valueOf(user.getUid()));
                    clipManager.setPrimaryClip(clipData);
                    ToastUtils.showRes(getActivity() , R.string.copied);
                }
            });

            avatarList = profile.getAvatarList();
            //头像
            int maleAvatarRes = R.drawable.default_avatar_male;
            // Avatar choice: a displayed adorn avatar wins, else the first album photo if any,
            // else the user avatar; gender 1 gets the female placeholder and all others the male
            // one.
            if (userAdorn == null || !userAdorn.isDisplay()) {
                if (avatarList != null && avatarList.size() > 0) {//相册
                    ftvAvatar.loadImage(avatarList.get(0).getAvatarUrl(), user.getGender() == 1 ? R.drawable.default_avatar_female : maleAvatarRes);
                } else {//头像
                    ftvAvatar.loadImage(user.getAvatar(), user.getGender() == 1 ? R.drawable.default_avatar_female : maleAvatarRes);
                }
            } else {//动态头像
                ftvAvatar.loadImage(userAdorn.getAvatar(), user.getGender() == 1 ? R.drawable.default_avatar_female : maleAvatarRes);
            }
            //签名
            if (TextUtils.isEmpty(user.getSignature())) {
                tvSignature.setText(R.string.no_signature_text);
            } else {
                tvSignature.setText(user.getSignature());
            }
            // Level and charm are written to both the expanded header and the compact top title so
            // the two stay in step.
            tvUserLevel.setText(StringUtils.formatCount(String.valueOf(user.getLevel())));
            tvTopTitleUserLevel.setText(StringUtils.formatCount(String.valueOf(user.getLevel())));
            tvUserCharm.setText(StringUtils.formatCount(String.valueOf(profile.getCharm())));
            tvTopTitleUserCharm.setText(StringUtils.formatCount(String.valueOf(profile.getCharm())));

            //个人标签
            tagList = profile.getTagList();
            if (tagList.size() > 0) {
                gvLabels.setVisibility(View.VISIBLE);
                refreshTags();
            } else {//隐藏
                gvLabels.setVisibility(View.GONE);
            }
            if (profile.isSubscribed()) {
                ivSubscribe.setImageResource(R.drawable.ic_user_subscribe);
            }else {
                ivSubscribe.setImageResource(R.drawable.ic_user_unsubscribe);
            }

        } else if ("removeFriend".equals(action)) {
            // After removing a friend the page reloads the profile and then closes its activity.
            ToastUtils.showRes(context, R.string.menu_delete_toast);
            if (presenter != null) {
                presenter.loadProfileDetail("getUserProfileDetail", userId);
            }
            getActivity().finish();

        } else if ("addBlacklist".equals(action)) {
            ToastUtils.showRes(context, R.string.menu_add_backlist_toast);
            if (presenter != null) {
                presenter.loadProfileDetail("getUserProfileDetail", userId);
            }
        } else if ("removeBlacklist".equals(action)) {
            ToastUtils.showRes(context, R.string.menu_cancel_blacklist_toast);
            if (presenter != null) {
                presenter.loadProfileDetail("getUserProfileDetail", userId);
            }
        } else if ("use3DAvatar".equals(action)) {
            // Flips the local display flag and reports it to the chat session as 1 or 0; the
            // Envelope(4) posted next is a code onMessageEvent handles by reloading the profile.
            if (userAdorn != null) {
                userAdorn.setDisplay(!userAdorn.isDisplay());
                ChatSessionManager.getInstance().setUserStatus(userAdorn.isDisplay() ? 1 : 0);
            }
            EventBus.post(new Envelope(4));
        }else if ("requestUserSubscribe".equals(action)) {
            // Subscribe and unsubscribe results update the cached profile and icon directly,
            // without a reload, so the next click sends the opposite request.
            profile.setSubscribed(true);
            ivSubscribe.setImageResource(R.drawable.ic_user_subscribe);
            ToastUtils.showRes(getActivity() , R.string.subscribe_success);
        }else if ("requestUserUnsubscribe".equals(action)) {
            profile.setSubscribed(false);
            ivSubscribe.setImageResource(R.drawable.ic_user_unsubscribe);
            ToastUtils.showRes(getActivity() , R.string.unsubscribe_success);
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register in initViews so bus events stop reaching a destroyed view.
        EventBus.unregister(this);
    }

    @OnClick
    public void onClick(View view) {
        // In adolescent mode every click routed here shows the restriction dialog and does nothing
        // else.
        if (AppPrefs.getInstance().isAdolescentMode()) {
            KasUtil.showAdolescentRestrictDialog();
            return;
        }
        switch (view.getId()) {
            case R.id.iv_top_title_back:
            case R.id.iv_back:
                getActivity().finish();
                break;
            case R.id.iv_more:
            case R.id.iv_top_title_more:
                // The same button opens settings on the user's own page and the report/blacklist
                // menu on someone else's.
                if (isMine) {
                    MineActivity.start(context);
                } else {
                    showMoreDialog();
                }
                break;
            case R.id.iv_subscribe:
                if (profile != null) {
                    // Sends the request opposite to the cached state; the result returns to
                    // onMessage under the matching action string.
                    if (profile.isSubscribed()) {
                        presenter.unsubscribeUser("requestUserUnsubscribe" , profile.getUser().getUid());
                    }else {
                        presenter.subscribeUser("requestUserSubscribe" , profile.getUser().getUid());
                    }
                }
                break;
            case R.id.iv_chatto:
                // The chat button only notifies the IM layer about this uid; nothing else happens
                // here.
                ImCallbacks.NOTIFY.notifyUserUpdate(userId);
                break;
            case R.id.iv_cotake_photo:
                if (profile != null) {
                    VoiceRecordActivity.startWithUser(context, 3, profile.getUser());
                }
                break;
            case R.id.ftv_avatar:
                // The avatar browser opens only for other users, only once the profile has loaded
                // and only while avatarLocked is false.
                if (!isMine && !avatarLocked && profile != null) {
                    openAvatarBrowser();
                }
                break;
            case R.id.tv_user_charm:
            case R.id.tv_top_title_user_charm:   //魅力值
                // Charm and level pages open only on the user's own profile; on other users' pages
                // these taps do nothing.
                if (isMine) {
                    Analytics.getInstance().getTracker().onEvent("MY_CHARM");
                    ActivityNavigator.openH5(context, MyHttpManager.getH5Url(7), getResources().getString(R.string.my_charm_value));
                }
                break;
            case R.id.tv_user_level:
            case R.id.tv_top_title_user_level: //用户等级
                if (isMine) {
                    Analytics.getInstance().getTracker().onEvent("MY_LEVEL");
                    ActivityNavigator.openH5(context, MyHttpManager.getH5Url(6), getResources().getString(R.string.my_level));
                }
                break;
            default:
                break;
        }
    }

    @Subscribe
    public void onMessageEvent(Envelope event) {
        // Codes 0, 4 and 11 reload the profile; on the user's own page the uid is re-read from the
        // login info first so the page follows the current account.
        switch (event.code) {
            case 0:
            case 4:
            case 11:
                if (isMine) {
                    userId = AppUtils.parseLong(LoginManager.getInstance().getUserInfo().mUserID);
                }
                if (presenter != null) {
                    presenter.loadProfileDetail("getUserProfileDetail", userId);
                }
                break;
            default:
                break;
        }
    }

    @Subscribe
    public void onNotifyEvent(CodeBox codeBox) {
        // Code 1 reloads and hides the empty view when the network is up, otherwise shows the
        // loading-failed state.
        if (codeBox.code == 1) {
            if (DensityUtils.isNetworkAvailable()) {
                presenter.loadProfileDetail("getUserProfileDetail", userId);
                emptyLoadingView.setStatus(EmptyLoadingView.STATUS_HIDE);
            } else {
                emptyLoadingView.setStatus(EmptyLoadingView.STATUS_LOADING_FAILED);
            }
        }
    }


    @Subscribe
    public void onDynamicUpdateNumEvent(OffsetCount event) {
        // offset --》 userId
        // count --》 dynamicNum
        if (tvTopTitleDynamicNum != null) {
            // Counts posted for other users are ignored; a matching count is formatted and given a
            // fixed suffix.
            if (userId == event.getOffset()) {
                tvTopTitleDynamicNum.setText(StringUtils.formatCount(String.valueOf(event.getCount()))+"条动态");
            }
        }
    }

    @Override
    public boolean handleTouch(MotionEvent event) {
        // Tracks whether a finger is down for onAppBarOffsetChanged; up or cancel also lifts any
        // pager swipe block that listener set.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                if (vpMine != null) {
                    vpMine.setTouchDisabled(false);
                }
                break;
        }
        return super.handleTouch(event);
    }

    private void showMoreDialog() {
        if (profile == null) {
            return;
        }
        OptionsSelectDialog optionsSelectDialog = new OptionsSelectDialog();
        // The blacklist state is captured when the dialog is built, so option 1 acts on the state
        // shown when the menu opened, even if the profile reloads meanwhile.
        final boolean black = profile.getRelation().isBlack();
        if (black) {
            optionsSelectDialog.setOptions(new String[]{getString(R.string.menu_report),
                    getString(R.string.menu_cancel_blacklist)});
        } else {
            optionsSelectDialog.setOptions(new String[]{getString(R.string.menu_report),
                    getString(R.string.menu_add_backlist)});
        }
        optionsSelectDialog.setListener(new OptionsSelectDialog.SelectDialogListener() {

            @Override
            public void onOptionSelected(int position) {

                if (position == 0) {
                    // Option 0 opens the report dialog with this page's uid.
                    ReportUserDialog dialog = new ReportUserDialog();
                    Bundle args = new Bundle();
                    args.putLong("uid", userId);
                    dialog.setArguments(args);
                    dialog.showDialog(getFragmentManager());
                } else if (position == 1) {
                    if (black) {
                        if (presenter != null) {
                            presenter.removeFromBlacklist("removeBlacklist", userId);
                        }
                    } else {
                        if (presenter != null) {
                            presenter.addToBlacklist("addBlacklist", userId);
                        }
                    }
                }
            }

            @Override
            public void onCancel() {

            }
        });
        optionsSelectDialog.showDialog(getChildFragmentManager());
    }

    private void openAvatarBrowser() {
        // Wraps the profile in a single home-page card, packs it into a one-item NavItems, and
        // passes it as JSON so BrowseUserActivity can show it as a list of one.
        HomePageCard card = new HomePageCard();
        card.setName(profile.getUser().getNickname());
        card.setCover(profile.getUser().getLargeAvatar());
        card.setType(0);
        card.setTargetKey(String.valueOf(profile.getUser().getUid()));
        card.setStyle(1);
        card.getMeta().setSubscribe(profile.isSubscribed());
        card.getMeta().setUserTags(profile.getTagList());
        card.getMeta().setUser(profile.getUser());
        card.getMeta().setAdorn(profile.getUserAdorn());


        List<HomePageCard> cardList = new ArrayList<>();
        cardList.add(card);
        HomePageResponse.NavItems navItems = new HomePageResponse.NavItems();
        navItems.setCount(cardList.size());
        navItems.setItems(cardList);
        String data = JsonUtils.toJson2(navItems);

        BrowseUserActivity.start(getActivity(), data, false);
    }

    /**
     * Supplies the tab pages: two (dynamic and album) on the user's own profile, only the dynamic
     * page for other users.
     */
    private class PersonalPagerAdapter extends FragmentPagerAdapter {
        public PersonalPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    // Keeps a reference so pull-to-refresh can call refresh on the dynamic page.
                    dynamicFragment = PersonalDynamicFragment.newInstance(userId);
                    return dynamicFragment;
                case 1:
                    return PersonalAlbumFragment.newInstance();
            }
            return null;
        }

        @Override
        public int getCount() {
            return isMine ? 2 : 1;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles follow page order: dynamic first, album second.
            switch (position) {
                case 0:
                    return "动态";
                case 1:
                    return "相册";
            }
            return "";
        }
    }
}
