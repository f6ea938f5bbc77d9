/*
 * Drives a feed screen: a collapsing header holding a banner carousel, shortcut buttons and a
 * publish button, above a one-page pager whose list shows a paged timeline. Header buttons and
 * banner cards send the user into games, challenges, web pages or the avatar center, several of
 * them only when the user has adornment data. Pull-to-refresh asks the presenter for main info and
 * the first timeline page; the presenter answers through showFindMain and showFindTimeLines, and
 * later pages are chained through the breakpoint cursor. The app bar offset decides when refresh
 * and load-more are allowed, and touches relayed through handleTouch lock the pager while the
 * header is dragged.
 */
package com.miroro.oasis.ui.fragment.dynamic;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.miroro.oasis.R;
import com.miroro.oasis.StoragePaths;
import com.miroro.oasis.bean.DynamicBeans.GetFindMainInfoResponse;
import com.miroro.oasis.bean.DynamicBeans.TimeLines;
import com.miroro.oasis.bean.HomePageCard;
import com.miroro.oasis.event.dynamic.Vacant;
import com.miroro.oasis.mvp.BaseMvpFragment;
import com.miroro.oasis.mvp.MvpPresenter;
import com.miroro.oasis.mvp.contract.FindMainContract;
import com.miroro.oasis.mvp.presenter.HomePresenter;
import com.miroro.oasis.myhttp.MyHttpManager;
import com.miroro.oasis.session.LoginManager;
import com.miroro.oasis.ui.activity.SoulTortureChallengeActivity;
import com.miroro.oasis.ui.activity.dynamic.DynamicMessageActivity;
import com.miroro.oasis.ui.activity.dynamic.DynamicPublishActivity;
import com.miroro.oasis.ui.activity.dynamic.DynamicTopicDetailActivity;
import com.miroro.oasis.ui.activity.game.GameActivity;
import com.miroro.oasis.ui.activity.profile.AvatarCenterActivity;
import com.miroro.oasis.ui.dialog.PhotoTestWaitingDialog;
import com.miroro.oasis.utils.ActivityNavigator;
import com.miroro.oasis.utils.AppPrefs;
import com.miroro.oasis.utils.KasUtil;
import com.miroro.zues.SafeClickListener;
import com.miroro.zues.bus.EventBus;
import com.miroro.zues.utils.AppUtils;
import com.miroro.zues.utils.DensityUtils;
import com.miroro.zues.utils.ToastUtils;
import com.miroro.zues.toolkit.analytics.Analytics;
import com.miroro.zues.widget.fresco.FrescoThumbnailView;
import com.miroro.zues.widget.psts.PagerSlidingTabStrip;
import com.miroro.zues.widget.psts.TabIcon;
import com.miroro.zues.widget.viewpager.KasViewPager;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.IHeaderView;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.header.progresslayout.ProgressLayout;
import com.youth.banner.Banner;
import com.youth.banner.loader.ImageLoaderInterface;

import java.util.List;

import tv.miroro.athena.im.callback.ImCallbacks;
import tv.miroro.basis.rxjava.annotation.Subscribe;

/**
 * Implements the View2 callbacks for the presenter built by newPresenter; every presenter call
 * here casts presenter to FindMainContract.Presenter.
 */
public class MainDynamicFindFragment extends BaseMvpFragment implements FindMainContract.View2 {
    private Banner bannerView;
    /**
     * Set by the pager adapter when it creates page 0; until then, timeline and topic results are
     * dropped.
     */
    private DynamicFindItemFragment itemFragment;
    private PagerSlidingTabStrip tabStrip;
    private KasViewPager viewPager;
    private View newDot;
    private TwinklingRefreshLayout refreshLayout;
    /**
     * Paging cursor taken from the last timeline response; empty means the next response is a
     * first page that replaces the list instead of appending to it.
     */
    private String breakpoint = "";
    /**
     * Set when a follow-up page comes back empty; while true, onOffsetChanged stops re-enabling
     * load-more, and only resetFeed clears it.
     */
    private boolean noMoreData = false;
    /**
     * Holds the last non-empty banner list; banner click positions index into it.
     */
    private List<HomePageCard> banners;
    private AppBarLayout appBarLayout;
    /**
     * Previous verticalOffset, so each callback can measure how far the header moved since the
     * last one.
     */
    private int lastOffset;
    /**
     * Minimum change in offset, in pixels, between two callbacks that counts as a finger drag;
     * assigned in initData.
     */
    private int scrollThreshold;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main_dynamic_find;
    }

    @Override
    protected void initViews() {
        // Registered here and unregistered in onDestroyView, so the Vacant subscription lasts as
        // long as the view.
        EventBus.register(this);

        bannerView = (Banner) findView(R.id.banner_find_header);
        bannerView.setImageLoader(new BannerImageLoader());
        bannerView.setOnBannerListener(position -> onBannerClick(position));

        findView(R.id.tv_find_header_who_is_undercover).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                ((FindMainContract.Presenter) presenter).quickMatch(2);
            }
        });
        findView(R.id.tv_find_header_soul_challenge).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {

                // Users without adornment data get a dialog whose button opens the avatar center
                // instead of the challenge; with no context the click does nothing.
                if (LoginManager.getInstance().getUserInfo().mUserAdorn == null) {

                    if (getContext() == null) {
                        return;
                    }
                    KasUtil.showOptionTipsDialog(((FragmentActivity) getContext()).getSupportFragmentManager(), "",
                            getContext().getString(R.string.soul_challenge_enter_fail_tips),
                            getContext().getString(R.string.soul_challenge_enter_fail_button),
                            () -> openAvatarBuild());
                } else {
                    SoulTortureChallengeActivity.start(getContext());
                }
            }

            private void openAvatarBuild() {
                AvatarCenterActivity.start(getContext(), 0, 0);
            }

        });

        findView(R.id.tv_find_header_photo_test).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                // Same adornment gate as the challenge button, but a ready user gets the
                // photo-test waiting dialog, hosted by this fragment's child manager.
                if (LoginManager.getInstance().getUserInfo().mUserAdorn == null) {
                    if (getContext() == null) {
                        return;
                    }
                    KasUtil.showOptionTipsDialog(((FragmentActivity) getContext()).getSupportFragmentManager(), "",
                            getContext().getString(R.string.soul_challenge_enter_fail_tips),
                            getContext().getString(R.string.soul_challenge_enter_fail_button),
                            () -> openAvatarBuild()
                    );
                } else {
                    new PhotoTestWaitingDialog().showDialog(getChildFragmentManager());
                }
            }

            private void openAvatarBuild() {
                AvatarCenterActivity.start(getContext(), 0, 0);
            }
        });
        findView(R.id.tv_find_header_active_task).setOnClickListener(new SafeClickListener() {

            @Override
            public void onSafeClick(View view) {

                // Adolescent mode stops here, before the tracking event is sent.
                if (AppPrefs.getInstance().isAdolescentMode()) {
                    KasUtil.showAdolescentRestrictDialog();
                    return;
                }

                Analytics.getInstance().getTracker().onEvent("MY_ACCOUNT_DOU");
                ActivityNavigator.openH5(getContext(), MyHttpManager.getH5Url(4),
                        getResources().getString(R.string.active_task)
                );
            }
        });
        findView(R.id.iv_find_new_dynamic).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                DynamicMessageActivity.start(getActivity());
                // The dot is shown again only by showNotificationCount, when the returned count is
                // greater than 0.
                newDot.setVisibility(View.GONE);
            }
        });
        newDot = findView(R.id.view_find_dynamic_new_dot);

        refreshLayout = (TwinklingRefreshLayout) findView(R.id.refresh_dynamic_find);
        refreshLayout.setOverScrollRefreshShow(false);
        // The header spinner is a ProgressLayout tinted with one fixed colour.
        ProgressLayout headerView = new ProgressLayout(getActivity());
        headerView.setColorSchemeColors(new int[]{Color.parseColor("#FFFF6677")});
        refreshLayout.setHeaderView(headerView);
        refreshLayout.setFloatRefresh(true);
        // onRefresh reloads the main info and restarts the feed from the first page. onLoadMore
        // requests the next 20 items after the current breakpoint.
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                ((FindMainContract.Presenter) presenter).refreshFindMain();
                // resetFeed clears the cursor and noMoreData, so the first-page response replaces
                // the list and load-more can be enabled again.
                resetFeed();
                // Notification count is loaded only for third-party logins, the same check used in
                // onResume and setUserVisibleHint.
                if (LoginManager.getInstance().isThirdPartyLogin()) {
                    ((FindMainContract.Presenter) presenter).loadNotificationCount();
                }
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                ((FindMainContract.Presenter) presenter).loadPopularTimeline(20, breakpoint);
            }
        });

        appBarLayout = (AppBarLayout) findView(R.id.bar_dynamic_find_header);
        // Each offset change goes to onOffsetChanged, which gates refresh and load-more on the
        // header position.
        appBarLayout.addOnOffsetChangedListener(
                (AppBarLayout.OnOffsetChangedListener) (appBarLayout, verticalOffset) -> onOffsetChanged(appBarLayout, verticalOffset));

        viewPager = (KasViewPager) findView(R.id.vp_find_dynamics);
        // The adapter creates the only page and stores it in itemFragment.
        viewPager.setAdapter(new TabPagerAdapter(getChildFragmentManager()));

        tabStrip = (PagerSlidingTabStrip) findView(R.id.psts_find_header_tab);
        tabStrip.setTypeface(null, Typeface.BOLD);
        tabStrip.setViewPager(viewPager);
        tabStrip.setSelectedTab(0);

        findView(R.id.iv_find_dynamic_publish).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                DynamicPublishActivity.start(getActivity());
            }
        });
    }

    /**
     * banners is assigned only when showFindMain gets a non-empty list, which is also the only
     * case that makes the banner view visible.
     */
    private void onBannerClick(int position) {
        handleCardClick(banners.get(position));
    }

    /**
     * An offset of 0 means the header is fully expanded, so pull-to-refresh works only at the top.
     * Load-more is enabled only when the header is fully collapsed: with a total scroll range of
     * 300 px, an offset of -300 gives abs 300 and enables it, while -299 disables it.
     */
    private void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        if (verticalOffset >= 0) {
            refreshLayout.setEnableRefresh(true);
        } else {
            refreshLayout.setEnableRefresh(false);
        }

        if (!noMoreData) {
            refreshLayout.setEnableLoadmore(Math.abs(verticalOffset) == appBarLayout.getTotalScrollRange());
        }

        // Lock the pager while the header is being dragged by the finger
        if (Math.abs(verticalOffset - lastOffset) > scrollThreshold && touching) {
            if (viewPager != null) {
                viewPager.setTouchDisabled(true);
            }
        }
        // The offset is stored after every callback, so the threshold compares consecutive
        // callbacks, not the distance from the top: with a 15 px threshold, a jump from -40 to -60
        // while a finger is down locks the pager.
        lastOffset = verticalOffset;
    }

    @Override
    protected void initData() {
        // Five density-independent pixels converted to raw pixels, e.g. a density of 3.0 gives 15.
        // The refresh started below runs the same onRefresh path as a user pull, loading main info
        // and the first page.
        scrollThreshold = (int) (getResources().getDisplayMetrics().density * 5);
        refreshLayout.startRefresh();
    }


    /**
     * True between ACTION_DOWN and ACTION_UP or ACTION_CANCEL, as relayed through handleTouch;
     * read by onOffsetChanged.
     */
    private boolean touching;

    @Override
    public void onResume() {
        super.onResume();
        if (LoginManager.getInstance().isThirdPartyLogin()) {
            ((FindMainContract.Presenter) presenter).loadNotificationCount();
        }
    }

    @Override
    public void onDestroyView() {
        EventBus.unregister(this);
        super.onDestroyView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Waits until the view exists, since a visibility hint can arrive before the view is
        // created.
        if (getView() != null && isVisibleToUser) {
            if (LoginManager.getInstance().isThirdPartyLogin()) {
                ((FindMainContract.Presenter) presenter).loadNotificationCount();
            }
        }
    }

    /**
     * Any Vacant event on the bus reloads the first page of the timeline.
     */
    @Subscribe
    public void onDynamicPuhlishSuccess(Vacant vacant) {
        resetFeed();
    }

    /**
     * Clearing breakpoint before the request makes showFindTimeLines treat the reply as a first
     * page and replace the list.
     */
    private void resetFeed() {
        noMoreData = false;
        breakpoint = "";
        ((FindMainContract.Presenter) presenter).loadPopularTimeline(20, "");
    }

    @Override
    public boolean handleTouch(MotionEvent ev) {
        // Every branch returns false, so events keep flowing to children; only the touching flag
        // and the pager lock change. Lifting or cancelling the finger is the only place the pager
        // is unlocked.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                if (viewPager != null) {
                    viewPager.setTouchDisabled(false);
                }
                return false;
            default:
                return false;
        }
    }

    @Override
    public MvpPresenter createPresenter() {
        return newPresenter();
    }

    /**
     * Returns HomePresenter typed as FindMainContract.Presenter, the type every presenter cast in
     * this class relies on.
     */
    public FindMainContract.Presenter newPresenter() {
        return new HomePresenter();
    }

    @Override
    public void showFindMain(GetFindMainInfoResponse.Data data) {
        // A null or empty banner list hides the carousel and leaves the previous banners field as
        // it was.
        if (data.getBanners() == null || data.getBanners().size() == 0) {
            bannerView.setVisibility(View.GONE);
        } else {
            bannerView.setVisibility(View.VISIBLE);
            banners = data.getBanners();
            bannerView.setImages(banners);
            bannerView.start();
        }
        // Topics are passed on only if the pager page already exists.
        if (itemFragment != null) {
            itemFragment.showTopics(data.getTopics());
        }
    }

    @Override
    public void showFindTimeLines(TimeLines timeLines) {
        // Both indicators are stopped whichever request this answers, since first pages and
        // follow-up pages share this callback.
        refreshLayout.finishRefreshing();
        refreshLayout.finishLoadmore();
        if (itemFragment != null) {
            // An empty breakpoint means the request came from resetFeed, so the list is replaced
            // and the refresh layout is pointed at this page's RecyclerView.
            if (TextUtils.isEmpty(breakpoint)) {
                RecyclerView recyclerView = itemFragment.getDynamicRecyclerView();
                if (recyclerView != null) {
                    refreshLayout.setTargetView(recyclerView);
                }
                itemFragment.showDynamics(timeLines.getItems());
            } else {
                // A follow-up page with no items marks the end: load-more is turned off here and
                // onOffsetChanged keeps it off until resetFeed.
                if (timeLines.getItems().size() > 0) {
                    itemFragment.appendDynamics(timeLines.getItems());
                } else {
                    noMoreData = true;
                    refreshLayout.setEnableLoadmore(false);
                }
            }
            // The cursor is taken from every response that reaches the page, so the next
            // onLoadMore continues after it; when itemFragment is null, the response and its
            // cursor are both discarded.
            breakpoint = timeLines.getBreakpoint();
        }
    }

    @Override
    public void showFindMainEmpty() {
        // Only stops the indicators; banners and list keep their current content.
        refreshLayout.finishRefreshing();
        refreshLayout.finishLoadmore();
    }

    @Override
    public void enterGame(int gameId, long roomId) {
        GameActivity.joinRoom(getContext(), roomId);
    }

    @Override
    public void showNotificationCount(long count) {
        // Never hides the dot; a zero count leaves it as it was.
        if (count > 0) {
            newDot.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The objects passed to setImages are HomePageCard items, so path is cast back to a card; each
     * banner page is an inflated item_find_banner layout.
     */
    private class BannerImageLoader implements ImageLoaderInterface<View> {
        @Override
        public void displayImage(Context context, Object path, View imageView) {
            HomePageCard card = (HomePageCard) path;
            FrescoThumbnailView bannerImage = (FrescoThumbnailView) imageView.findViewById(R.id.fiv_banner_image);
            bannerImage.loadImage(card.getCover(), R.drawable.default_list_icon);
        }

        @Override
        public View createImageView(Context context) {
            return LayoutInflater.from(context).inflate(R.layout.item_find_banner, null);
        }
    }

    /**
     * Dispatches on the card type; types other than 1 to 6 and 8 do nothing. Several branches
     * repeat the adornment gate used by the header buttons.
     */
    private void handleCardClick(final HomePageCard card) {
        if (card.getType() == 2) {
            // Type 2: the target key is parsed as a user id and passed to notifyUserUpdate.
            ImCallbacks.NOTIFY.notifyUserUpdate(AppUtils.parseLong(card.getTargetKey()));
        } else if (card.getType() == 1) {
            // Type 1 checks that the meta game id is supported, then parses the target key as a
            // room id; a parsed value of 0 stops with a toast before any join.
            if (!StoragePaths.isSupportedGame(card.getMeta().getGameId())) {
                ToastUtils.show(getContext(), getString(R.string.game_not_support_tip));
                return;
            }
            long targetId = AppUtils.parseLong(card.getTargetKey());
            if (targetId == 0) {
                ToastUtils.show(getContext(), "解析房间号失败");
                return;
            }

            GameActivity.joinRoomWithCallback(getContext(), targetId, new GameActivity.JoinCallback() {
                @Override
                public void onSuccess() {
                    // After a successful join, style 2 cards also pass the meta user's uid to
                    // notifyUserUpdate; a failed join does nothing.
                    if (card.getStyle() == 2) {
                        ImCallbacks.NOTIFY.notifyUserUpdate(card.getMeta().getUser().getUid());
                    }
                }

                @Override
                public void onFailure() {
                }
            });

        } else if (card.getType() == 3) {
            // Type 3: the target key is a game id; 5 takes the same adornment-gated challenge path
            // as the header button, and any other supported id goes to quickMatch.
            int gameId = AppUtils.parseInt(card.getTargetKey());
            if (!StoragePaths.isSupportedGame(gameId)) {
                ToastUtils.show(getContext(), getString(R.string.game_not_support_tip));
                return;
            }
            if (gameId == 5) {
                if (LoginManager.getInstance().getUserInfo().mUserAdorn == null) {
                    if (getContext() == null) {
                        return;
                    }

                    KasUtil.showOptionTipsDialog(((FragmentActivity) getContext()).getSupportFragmentManager(), "",
                            getContext().getString(R.string.soul_challenge_enter_fail_tips),
                            getContext().getString(R.string.soul_challenge_enter_fail_button),
                            () -> openAvatarBuildFromChallenge());
                } else {
                    SoulTortureChallengeActivity.start(getContext());
                }
            } else {
                ((FindMainContract.Presenter) presenter).quickMatch(gameId);
            }
        } else if (card.getType() == 4) {
            // Type 4: the target key is used directly as the web page URL, with an empty title.
            String url = card.getTargetKey();
            ActivityNavigator.openH5(getContext(), url, "");
        } else if (card.getType() == 5) {
            // Type 5 mirrors the photo-test header button.
            if (LoginManager.getInstance().getUserInfo().mUserAdorn == null) {
                if (getContext() == null) {
                    return;
                }
                KasUtil.showOptionTipsDialog(((FragmentActivity) getContext()).getSupportFragmentManager(), "",
                        getContext().getString(R.string.soul_challenge_enter_fail_tips),
                        getContext().getString(R.string.soul_challenge_enter_fail_button),
                        () -> openAvatarBuildFromPhotoTest()
                );
            } else {
                new PhotoTestWaitingDialog().showDialog(getChildFragmentManager());
            }
        } else if (card.getType() == 6) {
            // Type 6 opens the avatar center at the card's adornment type and subtype, or at 0 and
            // 0 through the dialog when the user has no adornment data.
            if (LoginManager.getInstance().getUserInfo().mUserAdorn == null) {
                if (getContext() == null) {
                    return;
                }
                KasUtil.showOptionTipsDialog(((FragmentActivity) getContext()).getSupportFragmentManager(), "",
                        getContext().getString(R.string.soul_challenge_enter_fail_tips),
                        getContext().getString(R.string.soul_challenge_enter_fail_button),
                        () -> openAvatarBuildFromAvatar());
            } else {
                AvatarCenterActivity.start(getContext(), card.getMeta().getAdornmentType(), card.getMeta().getAdornmentSubType());
            }
        } else if (card.getType() == 8) {
            // Type 8: the target key must be a decimal long; Long.parseLong throws
            // NumberFormatException for anything else, including null or an empty string.
            DynamicTopicDetailActivity.start(getActivity(), Long.parseLong(card.getTargetKey()));
        }
    }

    /**
     * The three openAvatarBuild helpers below all open the avatar center at type 0 and subtype 0.
     */
    private void openAvatarBuildFromChallenge() {
        AvatarCenterActivity.start(getContext(), 0, 0);
    }

    private void openAvatarBuildFromPhotoTest() {
        AvatarCenterActivity.start(getContext(), 0, 0);
    }

    private void openAvatarBuildFromAvatar() {
        AvatarCenterActivity.start(getContext(), 0, 0);
    }

    /**
     * Supplies the pager's pages, tab titles and tab icons for the tab strip.
     */
    private class TabPagerAdapter extends FragmentPagerAdapter implements PagerSlidingTabStrip.TabProvider {
        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                // Page 0 is kept in itemFragment so presenter results can reach it; newInstance
                // receives position + 1, which is 1 here.
                itemFragment = DynamicFindItemFragment.newInstance(position + 1);
                return itemFragment;
            } else {
                return new DynamicFindItemFragment();
            }
        }

        @Override
        public int getCount() {
            // A single page, so itemFragment is the only item fragment the pager shows.
            return 1;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            // Only position 0 has a title; any other position gets an empty string.
            if (position == 0) {
                return "推荐";
            }
            return "";
        }

        @Override
        public TabIcon getTabIcon(int i) {
            return new TabIcon(0x0, DensityUtils.dp2px(getActivity(), 7), DensityUtils.dp2px(getActivity(), 10), 0x0);
        }

        public int[] a(int i) {
            return null;
        }
    }
}
