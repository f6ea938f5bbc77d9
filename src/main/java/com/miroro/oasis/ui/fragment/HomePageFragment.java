/*
 * Runs the home screen. It shows a banner list of cards that can be dragged and flung over an icon
 * container, the two currency balances, badge dots for check-in and footprints, novice guide
 * overlays, a check-in reward animation and a video card player with a countdown ring. A
 * HomePresenter2 does the loading and calls back through the View2 methods, such as showBanners,
 * showHomePage, updateBalance and showCheckInCount. Event-bus subscribers react to envelopes and
 * refresh notices from elsewhere in the app. Touches reach handleTouch, which moves the banner's
 * translationY, hands a released drag to a Scroller ticked by an Rx interval, and can push the
 * banner into an expanded state. The translation bounds only hold after layoutBanner has run on
 * measured views, so showBanners posts it, or defers it to onResume.
 */
package com.miroro.oasis.ui.fragment;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.miroro.oasis.OasisActivity;
import com.miroro.oasis.R;
import com.miroro.oasis.StoragePaths;
import com.miroro.oasis.bean.CheckInRewardBean;
import com.miroro.oasis.bean.HomeNavItemBean;
import com.miroro.oasis.bean.HomePageCard;
import com.miroro.oasis.bean.HomePageResponse;
import com.miroro.oasis.bean.OptionTipsInfo;
import com.miroro.oasis.event.CodeBox;
import com.miroro.oasis.event.Envelope;
import com.miroro.oasis.event.Nothing;
import com.miroro.oasis.mvp.BaseMvpFragment;
import com.miroro.oasis.mvp.MvpPresenter;
import com.miroro.oasis.mvp.contract.HomePageContract;
import com.miroro.oasis.mvp.presenter.HomePresenter2;
import com.miroro.oasis.myhttp.MyHttpManager;
import com.miroro.oasis.session.LoginManager;
import com.miroro.oasis.toolkit.guide.GuideView;
import com.miroro.oasis.ui.activity.BrowseUserActivity;
import com.miroro.oasis.ui.activity.SoulTortureChallengeActivity;
import com.miroro.oasis.ui.activity.dynamic.DynamicTopicDetailActivity;
import com.miroro.oasis.ui.activity.game.GameActivity;
import com.miroro.oasis.ui.activity.login.AccountActivity;
import com.miroro.oasis.ui.activity.profile.AvatarCenterActivity;
import com.miroro.oasis.ui.activity.profile.PersonalEditActivity;
import com.miroro.oasis.ui.activity.profile.VoiceRecordActivity;
import com.miroro.oasis.ui.base.BaseDialog;
import com.miroro.oasis.ui.dialog.AdolescentDialog;
import com.miroro.oasis.ui.dialog.GameSelectDialog;
import com.miroro.oasis.ui.dialog.OptionTipsDialog;
import com.miroro.oasis.ui.dialog.PhotoTestWaitingDialog;
import com.miroro.oasis.utils.ActivityNavigator;
import com.miroro.oasis.utils.AppPrefs;
import com.miroro.oasis.utils.KasUtil;
import com.miroro.oasis.widget.video.VideoPlayerListenerAdapter;
import com.miroro.oasis.widget.video.VideoPlayerView;
import com.miroro.zues.SafeClickListener;
import com.miroro.zues.bus.EventBus;
import com.miroro.zues.toolkit.analytics.Analytics;
import com.miroro.zues.toolkit.anim.ViewAnimUtils;
import com.miroro.zues.utils.AppUtils;
import com.miroro.zues.utils.DensityUtils;
import com.miroro.zues.utils.LogUtils;
import com.miroro.zues.utils.StringUtils;
import com.miroro.zues.utils.ToastUtils;
import com.miroro.zues.utils.TouchUtils;
import com.miroro.zues.widget.adapterview.recyclerview.adapter.CommonRecyclerViewAdapter;
import com.miroro.zues.widget.animation.BezierPointEvaluator;
import com.miroro.zues.widget.fresco.FrescoThumbnailView;
import com.miroro.zues.widget.progress.CircleWaitStrokeProgress;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import tv.miroro.athena.im.callback.ImCallbacks;
import tv.miroro.basis.rxjava.annotation.Subscribe;

/**
 * Fragment hosted by an OasisActivity: several methods cast getActivity() to OasisActivity to
 * scale its player view and animate its tab bar. The presenter field is always cast to
 * HomePageContract.Presenter, which createPresenterImpl guarantees.
 */
public class HomePageFragment extends BaseMvpFragment implements View.OnClickListener, HomePageContract.View2 {
    private ConstraintLayout iconContainer;
    private FrescoThumbnailView avatarView;

    private TextView remainBiText;
    private TextView remainDouText;

    private ImageView petNoticeView;
    private ConstraintLayout checkedInLayout;
    private TextView bonusText;
    private ImageView bonusBg;
    /**
     * Five reward icons, filled by initCheckInViews in slots 0 to 4. showBonusReward fans them out
     * and flyBonusIcon sends each one to a balance text. The one in the last slot finishes last
     * and resets all of them.
     */
    private ImageView[] bonusIcons = new ImageView[5];

    private ImageView avatarChangeButton;
    private LinearLayout editIconsLayout;
    private ImageView arrowUpView;
    private ImageView arrowDownView;

    private View checkInDot;
    private View footPrintDot;

    private RecyclerView bannerRecycler;
    private View bannerBgView;
    private CommonRecyclerViewAdapter<HomePageCard> bannerAdapter;
    private View rootView;

    /**
     * Obtained in initViews and recycled in onDestroyView. handleTouch feeds it every event and
     * reads the Y velocity when a banner drag is released.
     */
    private VelocityTracker velocityTracker;
    private Scroller scroller;
    /**
     * Platform touch slop in pixels. A drag must move at least this far before it moves the banner
     * or the list.
     */
    private int touchSlop;
    private float lastTouchY;
    /**
     * 50 dp in pixels, for example 150 px at density 3.
     */
    private int pullThreshold;

    /**
     * Set by layoutBanner. bottomGap is the space from the icon container's bottom to the root's
     * bottom. The max translation is the resting, collapsed offset, and the min translation is the
     * offset the novice guide uses to reveal more of the list.
     */
    private int bottomGap;
    private int maxBannerTranslationY;
    private int minBannerTranslationY;

    private GameSelectDialog gameSelectDialog;

    /**
     * isDragging is set only when ACTION_DOWN lands inside the banner list. isFlinging means the
     * current drag is moving the banner itself, and the release will start a fling.
     */
    private boolean isDragging = false;
    private boolean isFlinging = false;

    /**
     * One ticks the Scroller during a fling and one ticks the video countdown. Each is disposed
     * and nulled by its stop method.
     */
    private Disposable flingDisposable;
    private Disposable progressTimer;

    /**
     * Passed to loadFeed once playback of the video card reaches three seconds. hasReportedPlay
     * keeps that report to once per fragment instance.
     */
    private long lastGameId = 0L;
    private boolean hasReportedPlay = false;

    /**
     * When true, the cover image stays visible after the video starts rendering.
     */
    private boolean keepCoverVisible;
    private FrescoThumbnailView videoView;
    private VideoPlayerView videoPlayer;
    /**
     * Player callbacks keep the cover image, the countdown ring and the tick timer in step with
     * the player state. They read the videoPlayer field, which releaseVideo sets to null.
     */
    private VideoPlayerView.PlayerListener videoListener = new VideoPlayerListenerAdapter() {
        @Override
        public void onRenderStart() {
            // Hides the cover once the first frame renders, unless keepCoverVisible asks for it to
            // stay.
            if (null != videoView && !keepCoverVisible) {
                videoView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onCompletion() {
            // A progressOffset of -1 marks "no resume point", so the next onPlay shows the full
            // duration. The ring is reset to full seconds, the cover comes back and the player is
            // released.
            progressOffset = -1;
            if (null != videoContainerView) {
                progressView.setProgress(videoPlayer.getDuration() / 1000);
            }
            if (null != videoView) {
                videoView.setVisibility(View.VISIBLE);
            }
            videoPlayer.stop();
            releaseVideo();
        }

        @Override
        public void onPlay() {
            // If playback starts while the fragment is not resumed, the player is stopped and
            // released at once, so audio never runs behind another screen.
            if (!isResumed()) {
                progressOffset = -1;
                if (null != videoView) {
                    videoView.setVisibility(View.VISIBLE);
                }
                videoPlayer.stop();
                releaseVideo();
                return;
            }
            if (null == videoPlayer) {
                return;
            }
            // The ring counts down in whole seconds. For example, a 15000 ms clip resumed at
            // offset 4000 gives max 15 and progress 11; with no offset the progress is 15.
            int progress = videoPlayer.getDuration();
            progressView.setMax(progress / 1000);
            if (progressOffset > 0) {
                progressView.setProgress((progress - progressOffset) / 1000);
            } else {
                progressView.setProgress(progress / 1000);
            }
            progressView.setBackgroundResource(R.drawable.ic_home_page_card_audio_playing);
            startProgressTimer();
        }

        @Override
        public void onPause() {
            progressView.setBackgroundResource(R.drawable.ic_home_page_card_audio_stopping);
            stopProgressTimer();
        }

        @Override
        public void onStop() {
            progressView.setBackgroundResource(R.drawable.ic_home_page_card_audio_stopping);
            stopProgressTimer();
        }

        @Override
        public void onVideoSizeChanged() {
            // Sizing needs the player, the container view and its texture view; if any of them is
            // missing, the callback does nothing.
            if (null == videoPlayer || null == videoContainerView || null == videoPlayer.getTextureView()) {
                return;
            }
            FrameLayout container = (FrameLayout) videoContainerView.findViewById(R.id.video_container);
            FrameLayout.LayoutParams originParams = (FrameLayout.LayoutParams) videoPlayer.getTextureView().getLayoutParams();
            originParams.gravity = Gravity.TOP;
            originParams.width = container.getMeasuredWidth();
            // The texture is sized to the container's measured width at a 9:16 ratio and pinned to
            // the top. For example, a width of 720 gives a height of 1280, so taller content runs
            // past the container's bottom.
            originParams.height = (int) ((container.getMeasuredWidth() / 9f) * 16);
            videoPlayer.getTextureView().setLayoutParams(originParams);
        }
    };

    /**
     * Ring whose max is the clip length in seconds and whose progress is the seconds remaining.
     */
    private CircleWaitStrokeProgress progressView;
    /**
     * Last sampled playback position in milliseconds, written by onProgressTick. It is -1 after
     * completion or after an aborted start.
     */
    private int progressOffset;
    private View videoContainerView;

    /**
     * The parser is created lazily by the first SVGA call. The finger animation is cached after
     * its first successful parse. guideView always holds the most recently built guide.
     */
    private SVGAParser svgaParser;
    private SVGAVideoEntity noviceFingerSvga;
    private GuideView guideView;

    /**
     * Set by envelopes with codes 0, 2 and 4. onResume reloads the avatar image once and then
     * clears the flag.
     */
    private boolean avatarDirty;

    /**
     * Only the first browse click passes the presenter's nav-item source to BrowseUserActivity;
     * later clicks pass null.
     */
    private boolean browseClicked;

    /**
     * H5 dialog opened by envelope code 10. It is dismissed when a code 12 reward envelope
     * arrives.
     */
    private BaseDialog rewardDialog;

    /**
     * Deferred work for the next onResume: one flag for a nav-item refresh requested while paused,
     * one for the banner layout when the first banners arrive while paused.
     */
    private boolean refreshOnResume = false;
    private boolean loadBannerOnResume = false;

    private boolean unusedFlag = true;

    /**
     * Delegates to createPresenterImpl so the concrete presenter is a HomePageContract.Presenter,
     * the type every presenter cast in this class expects.
     */
    @Override
    public MvpPresenter createPresenter() {
        return createPresenterImpl();
    }

    public HomePageContract.Presenter createPresenterImpl() {
        return new HomePresenter2();
    }

    @Override
    protected void initViews() {
        // Registration here is matched by EventBus.unregister in onDestroyView, so the subscribers
        // below live as long as the view.
        EventBus.register(this);
        scroller = new Scroller(getContext());
        velocityTracker = VelocityTracker.obtain();
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        touchSlop = configuration.getScaledTouchSlop();
        pullThreshold = (int) (50 * getResources().getDisplayMetrics().density);

        // Users without third-party login are sent to the account screen; logged-in users edit
        // their profile. The balance texts, the recreate button and banner clicks use the same
        // login gate.
        findView(R.id.view_home_page_avatar_area).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (!LoginManager.getInstance().isThirdPartyLogin()) {
                    AccountActivity.start(getContext());
                } else {
                    PersonalEditActivity.start(getContext());
                }
            }
        });
        avatarView = (FrescoThumbnailView) findView(R.id.fiv_home_page_avatar);
        // Null user info falls back to the bundled default avatar; otherwise the user's avatar URL
        // loads with the default as placeholder.
        if (LoginManager.getInstance().getUserInfo() != null) {
            avatarView.loadImage(LoginManager.getInstance().getUserInfo().mAvatar, R.drawable.default_avatar);
        } else {
            avatarView.loadResource(R.drawable.default_avatar);
        }
        findView(R.id.iv_check_in).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Posts an Envelope with code 10 carrying the presenter's quest frame, only if a
                // presenter and a frame exist. Code 10 is the onMessageEvent case that opens the
                // H5 reward dialog.
                if (presenter != null && ((HomePageContract.Presenter) presenter).getQuestFrame() != null) {
                    EventBus.post(new Envelope(10, ((HomePageContract.Presenter) presenter).getQuestFrame()));
                }
                // The new-item dot is cleared on every click, even when no frame was posted.
                checkInDot.setVisibility(View.GONE);
            }
        });
        checkInDot = findView(R.id.view_check_in_new_dot);
        footPrintDot = findView(R.id.view_foot_print_new_dot);
        // Opens H5 page 10 titled with the space-track string and clears the footprint dot.
        findView(R.id.iv_foot_print).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                ActivityNavigator.openH5(context, MyHttpManager.getH5Url(10),
                        context.getResources().getString(R.string.space_track));
                footPrintDot.setVisibility(View.GONE);
            }
        });
        remainDouText = (TextView) findView(R.id.tv_home_remain_dou);
        // Checks run in order: not logged in goes to the account screen, adolescent mode shows the
        // restriction dialog, and otherwise the tap is logged to analytics and H5 page 4 opens.
        // The coin text below does the same with page 5.
        remainDouText.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (!LoginManager.getInstance().isThirdPartyLogin()) {
                    AccountActivity.start(getContext());
                } else {
                    if (AppPrefs.getInstance().isAdolescentMode()) {
                        KasUtil.showAdolescentRestrictDialog();
                    } else {
                        Analytics.getInstance().getTracker().onEvent("MY_ACCOUNT_DOU");
                        ActivityNavigator.openH5(getContext(), MyHttpManager.getH5Url(4),
                                getResources().getString(R.string.active_task));
                    }
                }
            }
        });
        remainBiText = (TextView) findView(R.id.tv_home_remain_bi);
        remainBiText.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (!LoginManager.getInstance().isThirdPartyLogin()) {
                    AccountActivity.start(getContext());
                } else {
                    if (AppPrefs.getInstance().isAdolescentMode()) {
                        KasUtil.showAdolescentRestrictDialog();
                    } else {
                        Analytics.getInstance().getTracker().onEvent("MY_ACCOUNT_BI");
                        ActivityNavigator.openH5(getContext(), MyHttpManager.getH5Url(5),
                                getResources().getString(R.string.my_account));
                    }
                }
            }
        });
        findView(R.id.iv_recreate).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (!LoginManager.getInstance().isThirdPartyLogin()) {
                    AccountActivity.start(getContext());
                } else {
                    if (AppPrefs.getInstance().isAdolescentMode()) {
                        KasUtil.showAdolescentRestrictDialog();
                    } else {
                        AvatarCenterActivity.start(getActivity(), 0, 0);
                    }
                }
            }
        });
        // Browsing skips the login check and is blocked only in adolescent mode.
        findView(R.id.iv_browse).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (AppPrefs.getInstance().isAdolescentMode()) {
                    KasUtil.showAdolescentRestrictDialog();
                    return;
                }
                String defSource = null;
                if (!browseClicked) {
                    browseClicked = true;
                    defSource = ((HomePageContract.Presenter) presenter).getNavItems();
                }
                BrowseUserActivity.start(context, defSource);
            }
        });
        initIconEditViews();
        videoContainerView = findView(R.id.video_container);
        bannerBgView = findView(R.id.view_home_page_banner_bg);
        bannerRecycler = (RecyclerView) findView(R.id.rv_home_page_banner);
        bannerRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        // Item clicks go to onBannerItemClick with the adapter position.
        bannerAdapter = new CommonRecyclerViewAdapter<HomePageCard>(R.layout.item_home_page_banner, (v, position) -> onBannerItemClick(v, position)) {
            @Override
            public void bindItem(ViewHolder holder, HomePageCard data) {
                // Binding is skipped while the fragment is detached from its activity.
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                ((FrescoThumbnailView) holder.getView(R.id.fiv_home_page_banner_icon)).loadImage(data.getCover(), R.drawable.default_list_icon);
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.getView(R.id.fiv_home_page_banner_icon).getLayoutParams();
                // The last card gets a 40 dp bottom margin and the others 15 dp, leaving extra
                // room below the end of the list.
                if (holder.getAdapterPosition() == bannerAdapter.getItemCount() - 1) {
                    params.bottomMargin = DensityUtils.dp2px(getActivity(), 40);
                } else {
                    params.bottomMargin = DensityUtils.dp2px(getActivity(), 15);
                }
            }
        };
        bannerRecycler.setAdapter(bannerAdapter);
        rootView = findView(R.id.view_home_page_root);
        initCheckInViews();
    }

    /**
     * Card clicks pass the same login and adolescent gates as the balance texts before onCardClick
     * dispatches on the card type.
     */
    private void onBannerItemClick(View view, int position) {
        if (!LoginManager.getInstance().isThirdPartyLogin()) {
            AccountActivity.start(getContext());
        } else {
            if (AppPrefs.getInstance().isAdolescentMode()) {
                KasUtil.showAdolescentRestrictDialog();
            } else {
                onCardClick(bannerAdapter.getItem(position));
            }
        }
    }

    /**
     * Wires the five edit shortcuts and the two arrows to onClick, and sets the starting layout of
     * the icon container.
     */
    private void initIconEditViews() {
        iconContainer = (ConstraintLayout) findView(R.id.cl_icon_container);
        editIconsLayout = (LinearLayout) findView(R.id.ll_edit_icons);
        arrowDownView = (ImageView) findView(R.id.iv_arrow_down);
        arrowDownView.setOnClickListener(this);
        arrowUpView = (ImageView) findView(R.id.iv_arrow_up);
        arrowUpView.setOnClickListener(this);

        findView(R.id.iv_edit_face).setOnClickListener(this);
        findView(R.id.iv_edit_beauty_makeup).setOnClickListener(this);
        findView(R.id.iv_edit_clothes).setOnClickListener(this);
        findView(R.id.iv_edit_room_decoration).setOnClickListener(this);
        findView(R.id.iv_edit_pet).setOnClickListener(this);
        petNoticeView = (ImageView) findView(R.id.iv_edit_pet_notice);

        // Starts with a 130 dp bottom margin, the same value that animateIconContainer animates
        // from and back to.
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) iconContainer.getLayoutParams();
        params.bottomMargin = DensityUtils.dp2px(context, 130);
        iconContainer.setLayoutParams(params);
        // Posted so the container has been laid out before its visible bounds are measured.
        iconContainer.post(() -> updateIconBounds());

        avatarChangeButton = (ImageView) findView(R.id.iv_avatar_container_change);
        avatarChangeButton.setOnClickListener(v -> onAvatarChangeClick(v));
    }

    /**
     * Passes the container's on-screen visible width and height to the activity's
     * scaleUnityPlayer.
     */
    private void updateIconBounds() {
        Rect bounds = new Rect();
        iconContainer.getGlobalVisibleRect(bounds);
        ((OasisActivity) getActivity()).scaleUnityPlayer(bounds.width(), bounds.height());
    }

    /**
     * Collapses the expanded banner. bannerExpanded is cleared first so setBannerTranslation
     * accepts moves again. The button stays hidden until the next expansion finishes.
     */
    private void onAvatarChangeClick(View v) {
        ((OasisActivity) getActivity()).animateTabBar(false);
        bannerExpanded = false;
        avatarChangeButton.setVisibility(View.INVISIBLE);
        animateBannerTranslation(false);
        animateIconContainer(false);
    }

    /**
     * Binds the check-in reward overlay and fills the five bonusIcons slots in order.
     */
    private void initCheckInViews() {
        checkedInLayout = (ConstraintLayout) findView(R.id.cl_checked_in);
        bonusText = (TextView) findView(R.id.tv_bonus_text);
        bonusBg = (ImageView) findView(R.id.iv_bonus_bg);
        bonusIcons[0] = (ImageView) findView(R.id.iv_bonus_res1);
        bonusIcons[1] = (ImageView) findView(R.id.iv_bonus_res2);
        bonusIcons[2] = (ImageView) findView(R.id.iv_bonus_res3);
        bonusIcons[3] = (ImageView) findView(R.id.iv_bonus_res4);
        bonusIcons[4] = (ImageView) findView(R.id.iv_bonus_res5);
    }

    /**
     * Releases what initViews acquired: the velocity tracker, any running fling, the video player
     * and the event-bus registration.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (null != velocityTracker) {
            velocityTracker.recycle();
        }
        // forceEnd true also halts the Scroller, not just the tick subscription.
        stopFling(true);
        releaseVideo();
        EventBus.unregister(this);
    }

    /**
     * Maps each edit shortcut to an AvatarCenterActivity tab: face 3, makeup 4, clothes 1, room 2,
     * pet 5.
     */
    @Override
    public void onClick(View v) {
        // A tabIndex of -1 means the view was not a shortcut, so the arrow checks below handle it.
        int tabIndex = -1;
        if (v.getId() == R.id.iv_edit_face) {
            tabIndex = 3;
        } else if (v.getId() == R.id.iv_edit_beauty_makeup) {
            tabIndex = 4;
        } else if (v.getId() == R.id.iv_edit_clothes) {
            tabIndex = 1;
        } else if (v.getId() == R.id.iv_edit_room_decoration) {
            tabIndex = 2;
        } else if (v.getId() == R.id.iv_edit_pet) {
            tabIndex = 5;
        }
        if (-1 != tabIndex) {
            AvatarCenterActivity.start(getContext(), tabIndex, 0);
        }

        if (v.getId() == R.id.iv_arrow_down) {
            slideOutEditIcons();
        } else if (v.getId() == R.id.iv_arrow_up) {
            slideInEditIcons();
        }
    }

    /**
     * Gets the host's touch stream. It returns true when it consumes a move or a fling release,
     * and otherwise falls through to the base handler.
     */
    @Override
    public boolean handleTouch(MotionEvent event) {
        // Every event is added, including those outside the banner, and the tracker is cleared at
        // the end of each gesture.
        velocityTracker.addMovement(event);
        switch (event.getAction()) {
            // A touch-down inside the list stops any running fling so the finger takes over at the
            // current offset.
            case MotionEvent.ACTION_DOWN:
                if (TouchUtils.isTouchInView(event, bannerRecycler)) {
                    stopFling(true);
                    isDragging = true;
                    isFlinging = false;
                    lastTouchY = event.getY();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (isDragging) {
                    float diffY = event.getY() - lastTouchY;
                    // Once the banner has started moving, the slop check is skipped and every
                    // further move is applied.
                    if (isFlinging || Math.abs(diffY) >= touchSlop) {
                        //allow touch to banner recycler->avoid touch conflict
                        if (bannerRecycler.getTranslationY() == 0 && diffY < 0
                                || (bannerRecycler.getTranslationY() == 0 && diffY > 0 && bannerRecycler.canScrollVertically(-1))) {
                            // With the banner fully raised (translation 0), an upward drag, or a
                            // downward drag while the list can still scroll up, goes to the list
                            // instead of the banner.
                            bannerRecycler.dispatchTouchEvent(event);
                        } else {
                            // Otherwise the banner follows the finger. For example, translation
                            // 300 and diffY -20 gives 280, which setBannerTranslation then clamps.
                            isFlinging = true;
                            float translationY = bannerRecycler.getTranslationY() + diffY;
                            setBannerTranslation(translationY);
                        }
                        lastTouchY = event.getY();
                        return true;
                    }
                }
                break;
            // A release only flings if the drag was moving the banner. A plain tap or a list
            // scroll just clears the tracker.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isDragging) {
                    isDragging = false;
                    lastTouchY = 0;
                    if (isFlinging) {
                        isFlinging = false;
                        // Velocity is in pixels per second. The fling is bounded to Y between 0
                        // and maxBannerTranslationY, so a fling alone can never trigger the
                        // expansion in setBannerTranslation.
                        velocityTracker.computeCurrentVelocity(1000);
                        scroller.fling(0,
                                (int) bannerRecycler.getTranslationY(),
                                0,
                                (int) velocityTracker.getYVelocity(),
                                0, 0, 0, maxBannerTranslationY);
                        velocityTracker.clear();
                        startFling();
                        return true;
                    }
                }
                // Clears samples from non-banner gestures so they do not mix into the next fling's
                // velocity.
                velocityTracker.clear();
                break;
        }
        return super.handleTouch(event);
    }

    /**
     * Event-bus handler keyed by envelope code. Codes 0 and 2 mark the avatar stale and reload
     * banners, code 4 only marks the avatar, code 10 opens the reward dialog, code 12 plays the
     * reward, and code 13 hides the pet notice.
     */
    @Subscribe
    public void onMessageEvent(Envelope envelope) {
        if (envelope.code == 2
                || envelope.code == 0) {
            avatarDirty = true;
            // Banners reload unless extra is the integer 6. An extra that cannot be cast to int
            // throws, is printed, and skips the reload.
            try {
                if (envelope.extra == null || (int) envelope.extra != 6) {
                    ((HomePageContract.Presenter) presenter).loadBanner();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (envelope.code == 4) {
            avatarDirty = true;
        } else if (envelope.code == 10) {
            if (AppPrefs.getInstance().isAdolescentMode()) {
                return;
            }
            // Code 10 is ignored in adolescent mode or when there is no HomeNavItemBean payload.
            HomeNavItemBean item = (HomeNavItemBean) envelope.payload;
            if (item == null) {
                return;
            }
            // The frame's width and height are percentages of the screen. For example, a 1080x1920
            // screen with width 80 and height 50 gives a dialog of 864x960.
            Point point = DensityUtils.getScreenSize(context);
            int x = (int) ((point.x / 100.0) * (item.getMeta().getFrame().getWidth()));
            int y = (int) ((point.y / 100.0) * (item.getMeta().getFrame().getHeight()));
            // Kept so a later code 12 reward envelope can dismiss it.
            rewardDialog = KasUtil.showH5Dialog(getFragmentManager(), item.getTargetKey(), item.getMeta().getFrame().getKey(),
                    x, y, item.getMeta().getFrame().getDuration());
        } else if (envelope.code == 12) {
            // The reward dialog closes before the animation. The payload's type selects dou (1) or
            // bi (2); any other type shows nothing.
            if (null != rewardDialog) {
                rewardDialog.dismiss();
            }
            CheckInRewardBean rewardBean = (CheckInRewardBean) envelope.payload;
            showBonusReward(rewardBean.getType(), rewardBean.getBonus());
            Analytics.getInstance().getTracker().onEvent("CHECK_IN");
        } else if (envelope.code == 13) {
            petNoticeView.setVisibility(View.GONE);
        }
    }

    /**
     * A code 1 notice refreshes the nav items, only while the app is in the foreground.
     */
    @Subscribe
    public void onNotifyEvent(CodeBox codeBox) {
        if (codeBox.code == 1) {
            // Notices that arrive while the app is in the background are dropped, not deferred.
            if (!AppUtils.isForeground()) {
                return;
            }
            // If the fragment is not resumed, the refresh waits for onResume through
            // refreshOnResume.
            if (isResumed()) {
                ((HomePageContract.Presenter) presenter).loadNavItems();
            } else {
                refreshOnResume = true;
            }
        }
    }

    /**
     * Every Nothing event re-checks the novice guide. showNoviceGuide's own guards decide whether
     * anything shows.
     */
    @Subscribe
    public void onCheckNoviceEvent(Nothing nothing) {
        showNoviceGuide();
    }

    /**
     * Nav items load only for third-party logins; the ENTER_HOME event is logged for every user.
     */
    @Override
    protected void initData() {
        if (LoginManager.getInstance().isThirdPartyLogin()) {
            ((HomePageContract.Presenter) presenter).loadNavItems();
        }
        Analytics.getInstance().getTracker().onEvent("ENTER_HOME");
    }

    /**
     * May be called before the view exists, so the data refresh waits for a view. showNoviceGuide
     * has its own view check.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            showNoviceGuide();
            // Becoming visible reloads the two badge counts; becoming hidden pauses the video.
            if (null != getView()) {
                refreshHomeData();
            }
        } else {
            pauseVideo();
        }
    }

    /**
     * In order: the guide check, the deferred banner layout, the avatar reload if stale, and for
     * logged-in users any deferred nav refresh, the badge counts and the balance.
     */
    @Override
    public void onResume() {
        super.onResume();
        showNoviceGuide();
        if (loadBannerOnResume) {
            scheduleBannerLayout();
        }
        if (avatarDirty) {
            avatarDirty = false;
            if (LoginManager.getInstance().getUserInfo() != null) {
                // Unlike initViews, a placeholder of 0 is passed here.
                avatarView.loadImage(LoginManager.getInstance().getUserInfo().mAvatar, 0);
            } else {
                avatarView.loadResource(R.drawable.default_avatar);
            }
        }
        if (LoginManager.getInstance().isThirdPartyLogin()) {
            if (refreshOnResume) {
                refreshOnResume = false;
                ((HomePageContract.Presenter) presenter).loadNavItems();
            }
            refreshHomeData();
            requestRemainCounts();
        }
    }

    @Override
    public void onPause() {
        pauseVideo();
        super.onPause();
    }

    public static HomePageFragment newInstance() {
        return new HomePageFragment();
    }

    /**
     * Asks the presenter for both badge counts. The results arrive in showCheckInCount and
     * showFootPrintCount.
     */
    private void refreshHomeData() {
        ((HomePageContract.Presenter) presenter).loadCheckInCount();
        ((HomePageContract.Presenter) presenter).loadFootPrintCount();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_homepage;
    }

    /**
     * Parses the logged-in user's id for the balance request. onResume calls this only after its
     * third-party login check.
     */
    private void requestRemainCounts() {
        ((HomePageContract.Presenter) presenter).loadBalance(AppUtils.parseLong(LoginManager.getInstance().getUserInfo().mUserID));
    }

    /**
     * The yes button joins the given channel and the no button does nothing. The tips reach the
     * dialog through its arguments under the key "optiontipsinfo".
     */
    @Override
    public void showGameContinueTips(long channelId) {
        OptionTipsInfo optionTipsInfo = new OptionTipsInfo();
        optionTipsInfo.setContent(getResources().getString(R.string.game_continue_tips));
        optionTipsInfo.setYesText(getResources().getString(R.string.dialog_tip_confirm));
        optionTipsInfo.setNoText(getResources().getString(R.string.dialog_tip_cancel));
        OptionTipsDialog optionTipsDialog = new OptionTipsDialog();
        optionTipsDialog.setListener(new OptionTipsDialog.TipsDialogListener() {
            @Override
            public void onYes() {
                GameActivity.joinRoom(getContext(), channelId);
            }

            @Override
            public void onNo() {

            }
        });
        Bundle bundle = new Bundle();
        bundle.putSerializable("optiontipsinfo", optionTipsInfo);
        optionTipsDialog.setArguments(bundle);
        optionTipsDialog.showDialog(getChildFragmentManager());
    }

    /**
     * Closes any open game-select dialog before joining the room by channel id.
     */
    @Override
    public void enterGame(int gameId, long channelId) {
        if (gameSelectDialog != null) {
            gameSelectDialog.dismiss();
        }
        GameActivity.joinRoom(getContext(), channelId);
    }

    /**
     * Null lists are ignored. Only the first non-empty load, when the adapter was still empty,
     * sets up the banner's resting position; later loads just replace the data.
     */
    @Override
    public void showBanners(List<HomePageCard> cards) {
        if (null == cards) {
            return;
        }
        boolean firstTime = bannerAdapter.getData().size() == 0;
        bannerAdapter.setData(cards);
        // Layout needs measured views, so while paused it waits for onResume through
        // loadBannerOnResume.
        if (firstTime) {
            if (isResumed()) {
                scheduleBannerLayout();
            } else {
                loadBannerOnResume = true;
            }
        }
    }

    /**
     * Posted so layoutBanner runs after the next layout pass, when the measured sizes are valid.
     */
    private void scheduleBannerLayout() {
        bannerRecycler.post(() -> layoutBanner());
    }

    /**
     * Places the banner at its resting offset and derives the drag bounds. Example: root 1920,
     * icon bottom 1400 gives bottomGap 520. With a banner height of 1600 at density 3, max = 1600
     * - 520 - 60 = 1020, which leaves 580 px visible.
     */
    private void layoutBanner() {
        bottomGap = rootView.getMeasuredHeight() - iconContainer.getBottom();
        maxBannerTranslationY = (int) (bannerRecycler.getMeasuredHeight() - bottomGap -
                getContext().getResources().getDisplayMetrics().density * 20);
        LogUtils.debug(tag, "mMaxBannerTranslationY=" + maxBannerTranslationY);
        setBannerTranslation(maxBannerTranslationY);
        bannerBgView.setVisibility(View.VISIBLE);
        bannerRecycler.setVisibility(View.VISIBLE);
        // Visible height at rest. With the numbers above it is 580, which is larger than 170 dp
        // (510 px), so min equals max.
        int bannerVisibleHeight = bannerRecycler.getMeasuredHeight() - maxBannerTranslationY;
        int motionLayoutHeight = (int) (170 * getContext().getResources().getDisplayMetrics().density);
        // If the visible part is shorter than 170 dp, for example 400 px against 510 px, min is
        // max - 110. The guide then lifts the banner so 170 dp shows.
        minBannerTranslationY = bannerVisibleHeight > motionLayoutHeight
                ? maxBannerTranslationY
                : maxBannerTranslationY - (motionLayoutHeight - bannerVisibleHeight);
    }

    /**
     * Shows coins on the bi text and points on the dou text, caches both as strings in AppPrefs,
     * and toggles the pet notice.
     */
    @Override
    public void showHomePage(HomePageResponse response) {
        remainBiText.setText(StringUtils.formatCount("" + response.getData().getCoin()));
        remainDouText.setText(StringUtils.formatCount("" + response.getData().getPoint()));
        AppPrefs.getInstance().setCsBi("" + response.getData().getCoin(), null);
        AppPrefs.getInstance().setCsDou("" + response.getData().getPoint(), null);

        // INVISIBLE rather than GONE keeps the notice's layout space.
        petNoticeView.setVisibility(response.getData().isPetNotice() ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * The arguments run point then coins. Coins go to the bi text and points to the dou text, as
     * in showHomePage.
     */
    @Override
    public void updateBalance(int point, int coins) {
        remainBiText.setText(StringUtils.formatCount("" + coins));
        remainDouText.setText(StringUtils.formatCount("" + point));
        AppPrefs.getInstance().setCsBi("" + coins, null);
        AppPrefs.getInstance().setCsDou("" + point, null);
    }

    /**
     * Counts only turn the dots on. The click handlers are what hide them.
     */
    @Override
    public void showCheckInCount(long count) {
        if (count > 0) {
            checkInDot.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showFootPrintCount(long count) {
        if (count > 0) {
            footPrintDot.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Safe to call with no player. It pauses without releasing, so onResume does not restart
     * anything by itself.
     */
    private void pauseVideo() {
        if (null == videoPlayer) {
            return;
        }
        this.videoPlayer.pause();
    }

    /**
     * Setting the field to null makes later pause and release calls no-ops, and makes the
     * listener's checks skip their work.
     */
    private void releaseVideo() {
        if (null == videoPlayer) {
            return;
        }
        videoPlayer.stop();
        videoPlayer.release();
        videoPlayer = null;
    }

    /**
     * Stops any earlier timer first so only one runs. Ticks come every second, starting at once,
     * on the main thread.
     */
    private void startProgressTimer() {
        stopProgressTimer();
        progressTimer = Observable.interval(0L, 1L, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(l -> onProgressTick(l));
    }

    /**
     * Samples the position and shows the remaining seconds. For example, duration 15000 at
     * position 5000 shows 10.
     */
    private void onProgressTick(Long l) throws Exception {
        if (null != videoPlayer) {
            this.progressOffset = videoPlayer.getCurrentPosition();
            progressView.setProgress((videoPlayer.getDuration() - this.progressOffset) / 1000);
            // progressOffset is in milliseconds, so this checks for three seconds of playback.
            // hasReportedPlay is set even when the user is not third-party logged in, so the
            // report is then skipped for the rest of this fragment's life.
            if (progressOffset >= 3000 && !hasReportedPlay) {
                if (LoginManager.getInstance().isThirdPartyLogin()) {
                    ((HomePageContract.Presenter) presenter).loadFeed(lastGameId);
                }
                hasReportedPlay = true;
            }
        }
    }

    private void stopProgressTimer() {
        if (null != progressTimer && !progressTimer.isDisposed()) {
            progressTimer.dispose();
            progressTimer = null;
        }
    }

    /**
     * Dispatches on the card type; types not listed are ignored. Every branch reads the target key
     * in its own format: a user id, a channel id, a game id, a URL, a pet mode or a topic id.
     */
    private void onCardClick(HomePageCard card) {
        if (card.getType() == 2) {
            ImCallbacks.NOTIFY.notifyUserUpdate(AppUtils.parseLong(card.getTargetKey()));
        } else if (card.getType() == 1) {
            // Type 1 joins a game room. Games that StoragePaths does not support get a toast
            // instead.
            if (!StoragePaths.isSupportedGame(card.getMeta().getGameId())) {
                ToastUtils.show(getContext(), getString(R.string.game_not_support_tip));
                return;
            }
            long channelId = AppUtils.parseLong(card.getTargetKey());
            // A channel id of 0 is treated as an unparseable key and shows a toast.
            if (channelId == 0) {
                ToastUtils.show(getContext(), "解析房间号失败");
                return;
            }
            GameActivity.joinRoomWithCallback(getContext(), channelId, new GameActivity.JoinCallback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onFailure() {
                    // If the join fails on a style 2 card, a user update is raised for the card's
                    // meta user.
                    if (card.getStyle() == 2) {
                        ImCallbacks.NOTIFY.notifyUserUpdate(card.getMeta().getUser().getUid());
                    }
                }
            });
        } else if (card.getType() == 3) {
            // Type 3 matches a game. Game 5 opens the challenge screen once an avatar exists;
            // other supported games ask the presenter for a quick match.
            int gameId = AppUtils.parseInt(card.getTargetKey());
            if (!StoragePaths.isSupportedGame(gameId)) {
                ToastUtils.show(getContext(), getString(R.string.game_not_support_tip));
                return;
            }
            if (gameId == 5) {//灵魂拷问
                // Entering requires a built avatar (mUserAdorn set); otherwise a bottom dialog
                // offers to open the avatar center.
                if (LoginManager.getInstance().getUserInfo().mUserAdorn == null) {
                    if (getContext() == null) {
                        return;
                    }
                    KasUtil.showNormalBottomTipsDialog(((FragmentActivity) getContext()).getSupportFragmentManager(),
                            "", getContext().getString(R.string.soul_challenge_enter_fail_tips),
                            getContext().getString(R.string.soul_challenge_enter_fail_button), () -> goAvatarBuildForChallenge());
                    return;
                }
                SoulTortureChallengeActivity.start(getContext());
            } else {
                ((HomePageContract.Presenter) presenter).quickMatch(gameId);
            }
        } else if (card.getType() == 4) {
            // Type 4 opens the target key as an H5 URL with an empty title.
            String url = card.getTargetKey();
            ActivityNavigator.openH5(getContext(), url, "");
        } else if (card.getType() == 5) {
            String petTarget = card.getTargetKey();
            // Type 5 branches on the key: empty or "1" opens the photo test dialog behind the same
            // avatar gate as game 5, and "2", "3" and "4" open voice recording in modes 3, 0 and
            // 2. Other values do nothing.
            if (AppUtils.isEmptyString(petTarget) || "1".equals(petTarget)) {
                if (LoginManager.getInstance().getUserInfo().mUserAdorn == null) {
                    if (getContext() == null) {
                        return;
                    }
                    KasUtil.showNormalBottomTipsDialog(((FragmentActivity) getContext()).getSupportFragmentManager(),
                            "", getContext().getString(R.string.soul_challenge_enter_fail_tips),
                            getContext().getString(R.string.soul_challenge_enter_fail_button), () -> goAvatarBuildForPet());
                    return;
                }
                PhotoTestWaitingDialog dialog = new PhotoTestWaitingDialog();
                dialog.showDialog(getChildFragmentManager());
            } else if ("2".equals(petTarget)) {
                VoiceRecordActivity.start(context, 3);
            } else if ("3".equals(petTarget)) {
                VoiceRecordActivity.start(context, 0);
            } else if("4".equals(petTarget)){
                VoiceRecordActivity.start(context, 2);
            }
        } else if (card.getType() == 6) {
            // Type 6 opens the avatar center at the card's adornment type and subtype, behind the
            // same avatar gate.
            if (LoginManager.getInstance().getUserInfo().mUserAdorn == null) {
                if (getContext() == null) {
                    return;
                }
                KasUtil.showNormalBottomTipsDialog(((FragmentActivity) getContext()).getSupportFragmentManager(),
                        "", getContext().getString(R.string.soul_challenge_enter_fail_tips),
                        getContext().getString(R.string.soul_challenge_enter_fail_button), () -> goAvatarBuildForAdorn());
                return;
            }
            AvatarCenterActivity.start(getContext(), card.getMeta().getAdornmentType(), card.getMeta().getAdornmentSubType());
        } else if (card.getType() == 8) {
            // Type 8 opens a topic. Long.parseLong throws NumberFormatException on a non-numeric
            // key.
            DynamicTopicDetailActivity.start(getActivity(), Long.parseLong(card.getTargetKey()));
        }
    }

    /**
     * Each of the three handlers opens the avatar center at tab 0, subtab 0.
     */
    private void goAvatarBuildForChallenge() {
        AvatarCenterActivity.start(getContext(), 0, 0);
    }

    private void goAvatarBuildForPet() {
        AvatarCenterActivity.start(getContext(), 0, 0);
    }

    private void goAvatarBuildForAdorn() {
        AvatarCenterActivity.start(getContext(), 0, 0);
    }

    /**
     * Opening slides the banner and its background from the resting offset down to the screen
     * height, moving them out of view. Closing slides them back over 500 ms.
     */
    private void animateBannerTranslation(boolean open) {
        int height = DensityUtils.getScreenSize(context).y;
        ValueAnimator animator;
        if (open) {
            animator = ValueAnimator.ofInt(maxBannerTranslationY, height);
        } else {
            animator = ValueAnimator.ofInt(height, maxBannerTranslationY);
        }
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                bannerBgView.setTranslationY(value);
                bannerRecycler.setTranslationY(value);
            }
        });
        // An opening run starts 100 ms late and reveals the avatar change button when it ends. A
        // closing run leaves the button hidden.
        animator.setDuration(500);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (open) {
                    avatarChangeButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        if (open) {
            animator.setStartDelay(100);
        }
        animator.start();
    }

    /**
     * Opening shrinks the container's bottom margin from 130 dp to 0 and closing grows it back.
     * Each frame updates the layout params and rescales the player.
     */
    private void animateIconContainer(boolean open) {
        int bottomMargin = DensityUtils.dp2px(context, 130);
        ValueAnimator animator;
        if (open) {
            animator = ValueAnimator.ofInt(bottomMargin, 0);
        } else {
            animator = ValueAnimator.ofInt(0, bottomMargin);
        }
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int bottomMargin = (int) animation.getAnimatedValue();
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) iconContainer.getLayoutParams();
                params.bottomMargin = bottomMargin;
                iconContainer.setLayoutParams(params);
                // Rescaling on every frame keeps the player size in step with the container while
                // it grows or shrinks.
                updateUnityScale();
            }
        });
        animator.setDuration(500);
        animator.start();
    }

    private void updateUnityScale() {
        Rect bounds = new Rect();
        iconContainer.getGlobalVisibleRect(bounds);
        ((OasisActivity) getActivity()).scaleUnityPlayer(bounds.width(), bounds.height());
    }

    /**
     * Every banner move goes through here: drags, fling ticks, the initial layout and the guide.
     */
    private void setBannerTranslation(float translation) {
        // While expanded, every move is ignored until onAvatarChangeClick clears the flag.
        if (bannerExpanded) {
            return;
        }
        // Values above the top are clamped to 0, which is fully raised.
        if (translation < 0) {
            translation = 0;
        }
        // Only a drag past the resting offset gets here, since flings are bounded at max. On API
        // 24 and newer it triggers the expansion once; on older versions the move is dropped and
        // the banner stays where it was.
        if (translation > maxBannerTranslationY) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                ((OasisActivity) getActivity()).animateTabBar(true);
                bannerExpanded = true;
                animateBannerTranslation(true);
                animateIconContainer(true);
            }
        } else {
            bannerBgView.setTranslationY(translation);
            bannerRecycler.setTranslationY(translation);
        }
    }

    /**
     * True from a drag-triggered expansion until the avatar change button collapses it again.
     */
    private boolean bannerExpanded = false;

    /**
     * A two-step guide, shown only while the view exists, the page is visible, no adolescent
     * dialog is up and no guide is already showing.
     */
    private void showNoviceGuide() {
        if (null == getView()
                || !getUserVisibleHint()
                ||AdolescentDialog.isShowing) {
            return;
        }
        if (null != guideView && guideView.isShowing()) {
            return;
        }
        // Step one points at the video container. Step two runs only after step one is done.
        if (!AppPrefs.getInstance().isNoviceGuideSlideCardDone()) {
            if (null == videoContainerView) {
                return;
            }
            View target = videoContainerView.findViewById(R.id.video_container);
            if (null == target) {
                return;
            }
            // Marked done before showing, so each step appears at most once, even if it is
            // dismissed or never drawn.
            AppPrefs.getInstance().setNoviceGuideSlideCardDone(true);
            View view = LayoutInflater.from(getContext()).inflate(R.layout.view_novice_guide_slide_card, guideView, false);
            // The custom view sits 355 dp above the target's bottom anchor and intercepts touches.
            showGuide(target, view, DensityUtils.dp2px(getContext(), 5), GuideView.Direction.BOTTOM,
                    0, -DensityUtils.dp2px(getContext(), 355), true, false, null);
            playSlideFingerSvga((SVGAImageView) view.findViewById(R.id.svga_finger));
        } else if (!AppPrefs.getInstance().isNoviceGuideMatchGameDone()) {
            // findView returns the first bound card's icon. With no cards bound yet, step two
            // waits for a later call.
            View target = findView(R.id.fiv_home_page_banner_icon);
            if (null == target) {
                return;
            }
            // Lifts the banner to minBannerTranslationY so at least 170 dp of cards shows. The
            // guide is posted so it measures the target after the move.
            setBannerTranslation(minBannerTranslationY);
            bannerRecycler.post(() -> showMatchGuide(target));
        }
    }

    private void showMatchGuide(View target) {
        // Marked done before display, like step one.
        AppPrefs.getInstance().setNoviceGuideMatchGameDone(true);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_novice_guide_match_game, guideView, false);
        showGuide(target, view, DensityUtils.dp2px(getContext(), 5), GuideView.Direction.BOTTOM,
                0, -DensityUtils.dp2px(getContext(), 180),
                false, true, () -> clickView(target));
        playFingerSvga((SVGAImageView) view.findViewById(R.id.svga_finger));
    }

    /**
     * The guide callback clicks the highlighted card view.
     */
    private static void clickView(View view) {
        view.performClick();
    }

    /**
     * Builds a rounded-rectangle spotlight around the target with the custom view placed by
     * direction and offset.
     */
    private void showGuide(View target, View view, int padding, GuideView.Direction direction, int offsetX,
                           int offsetY, boolean interceptTouch, boolean dismissOnClose, GuideView.GuideViewCallback callback) {
        // Replaces guideView, so showNoviceGuide's "already showing" check sees only the latest
        // guide.
        guideView = GuideView.GuideViewBuilder.newInstance(getContext())
                .setTargetView(target)
                .setCustomGuideView(view)
                .setShape(GuideView.MyShape.RECTANGULAR)
                .setPadding(padding)
                .setRadius(DensityUtils.dp2px(getContext(), 8))
                .setDirection(direction)
                .setOffset(offsetX, offsetY)
                .setInterceptTouch(interceptTouch)
                .setDismissOnClose(dismissOnClose)
                .setCallback(callback)
                .build();
        if (null != getView()) {
            // The guide is built now but shown 300 ms later through showBuiltGuide, which calls
            // show(). Without a view, nothing is shown.
            getView().postDelayed(() -> showBuiltGuide(), 300);
        }
    }

    private void showBuiltGuide() {
        guideView.show();
    }

    /**
     * Caches the parsed finger animation so later match guides reuse it. A parse error leaves the
     * view without a drawable.
     */
    private void playFingerSvga(SVGAImageView fingerView) {
        if (null == noviceFingerSvga) {
            if (null == svgaParser) {
                svgaParser = new SVGAParser(getContext());
            }
            svgaParser.parse("svga/novice_guide_finger.svga", new SVGAParser.ParseCompletion() {
                @Override
                public void onComplete(SVGAVideoEntity videoItem) {
                    noviceFingerSvga = videoItem;
                    fingerView.setImageDrawable(new SVGADrawable(videoItem));
                    fingerView.startAnimation();
                }

                @Override
                public void onError() {

                }
            });
        } else {
            fingerView.setImageDrawable(new SVGADrawable(noviceFingerSvga));
            fingerView.startAnimation();
        }
    }

    /**
     * Unlike the match finger, this animation is parsed on every call and not cached.
     */
    private void playSlideFingerSvga(SVGAImageView fingerView) {
        if (null == svgaParser) {
            svgaParser = new SVGAParser(getContext());
        }
        svgaParser.parse("svga/novice_guide_slide_finger.svga", new SVGAParser.ParseCompletion() {
            @Override
            public void onComplete(SVGAVideoEntity videoItem) {
                fingerView.setImageDrawable(new SVGADrawable(videoItem));
                fingerView.startAnimation();
            }

            @Override
            public void onError() {

            }
        });
    }


    public void startFling() {
        // stopFling(false) drops the previous tick subscription without finishing the Scroller,
        // which handleTouch has just set up with the new fling.
        stopFling(false);
        // Ticks every 25 ms, about 40 updates a second, on the main thread, until the Scroller
        // finishes.
        flingDisposable = Observable.interval(0L, 25L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> onFlingTick(aLong));
    }

    /**
     * computeScrollOffset advances the fling by elapsed time. Once it returns false, the final
     * stop disposes this subscription.
     */
    private void onFlingTick(Long aLong) throws Exception {
        if (scroller.computeScrollOffset()) {
            setBannerTranslation(scroller.getCurrY());
        } else {
            stopFling(true);
        }
    }

    /**
     * forceEnd halts the Scroller. The tick subscription is disposed either way.
     */
    public void stopFling(boolean forceEnd) {
        if (!scroller.isFinished()) {
            if (forceEnd) {
                scroller.forceFinished(true);
            }
        }
        // Nulling the field lets repeated calls, such as the one from onDestroyView, do nothing.
        if (null != flingDisposable && !flingDisposable.isDisposed()) {
            flingDisposable.dispose();
            flingDisposable = null;
        }
    }

    /**
     * Slides the edit icons down by their visible height plus 100 px. For example, a 200 px row
     * moves 300 px. When the slide ends, the row is hidden and the up arrow fades in.
     */
    private void slideOutEditIcons() {
        Rect bounds = new Rect();
        editIconsLayout.getGlobalVisibleRect(bounds);
        int diff = (bounds.bottom - bounds.top) + 100;
        TranslateAnimation animation = new TranslateAnimation(0,0,0,diff);
        // fillAfter keeps the slid-down position drawn until the row is set to GONE.
        animation.setFillAfter(true);
        animation.setDuration(500);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                editIconsLayout.setVisibility(View.GONE);
                AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
                alphaAnimation.setDuration(300);
                alphaAnimation.setFillAfter(true);
                arrowUpView.startAnimation(alphaAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        editIconsLayout.startAnimation(animation);
    }

    /**
     * The row is made visible first so its bounds can be measured once the arrow's 200 ms fade-out
     * ends.
     */
    private void slideInEditIcons() {
        editIconsLayout.setVisibility(View.VISIBLE);
        AlphaAnimation animation = new AlphaAnimation(1, 0);
        animation.setDuration(200);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Rect bounds = new Rect();
                editIconsLayout.getGlobalVisibleRect(bounds);
                int diff = (bounds.bottom - bounds.top) + 100;
                // Starts at the same offset slideOutEditIcons used and returns to 0 with an
                // overshoot.
                TranslateAnimation translateAnimation = new TranslateAnimation(0,0, diff, 0);
                translateAnimation.setFillAfter(true);
                translateAnimation.setDuration(500);
                translateAnimation.setInterpolator(new OvershootInterpolator());
                editIconsLayout.startAnimation(translateAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        arrowUpView.startAnimation(animation);
    }

    /**
     * Shows the reward overlay and text for dou (1) or bi (2); any other type returns before
     * anything shows. The background then spins and the icons fly to the matching balance.
     */
    private void showBonusReward(int bonusType, int bonus) {
        if (bonusType == 1) {
            bonusText.setText(String.format(getString(R.string.reward_dou_tips), bonus));
            checkedInLayout.setVisibility(View.VISIBLE);
        } else if (bonusType == 2) {
            bonusText.setText(String.format(getString(R.string.reward_bi_tips), bonus));
            checkedInLayout.setVisibility(View.VISIBLE);
        } else {
            return;
        }
        // The drawable follows the type, so the icons match the balance they fly toward.
        int bonusRes = bonusType == 1 ? R.drawable.ic_3d_avatar_dou : R.drawable.ic_3d_avatar_bi;
        for (int i = 0; i < bonusIcons.length; i++) {
            bonusIcons[i].setImageResource(bonusRes);
            bonusIcons[i].setVisibility(View.VISIBLE);
            // The fan-out angle is (5 - i) * 30i degrees, giving 0, 120, 180, 180 and 120 for
            // slots 0 to 4.
            bonusIcons[i].setRotation((bonusIcons.length - i) * (30 * i));
        }
        AnimationSet animationSet = new AnimationSet(false);
        // The background is drawn at twice its size and turns 90 degrees over 800 ms, slowing at
        // the end.
        bonusBg.setScaleX(2);
        bonusBg.setScaleY(2);
        RotateAnimation rotateAnimation = new RotateAnimation(0f, 90f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animationSet.addAnimation(rotateAnimation);
        rotateAnimation.setInterpolator(new DecelerateInterpolator());
        animationSet.setFillAfter(true);
        animationSet.setDuration(800);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The fly-out is skipped if the activity is already finishing.
                if (isActivityFinishing()) return;
                for (int i = 0; i < bonusIcons.length; i++) {
                    // Each icon starts 100 ms after the previous one, so the last slot starts 400
                    // ms in and lands last.
                    flyBonusIcon(bonusIcons[i], bonusType, i * 100);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        bonusBg.startAnimation(animationSet);
    }

    /**
     * Flies one icon along a quadratic Bezier from its window position to the matching balance
     * text's window position, over 1000 ms after the given delay.
     */
    private void flyBonusIcon(ImageView icon, int bonusType, int startDelay) {
        int[] dropLocation = new int[2];
        if (bonusType == 1) {
            remainDouText.getLocationInWindow(dropLocation);
        } else {
            remainBiText.getLocationInWindow(dropLocation);
        }
        LogUtils.debug(tag, "dx=" + dropLocation[0] + ",dy=" + dropLocation[1]);
        int[] iconLocation = new int[2];
        icon.getLocationInWindow(iconLocation);
        LogUtils.debug(tag, "x=" + iconLocation[0] + ",y=" + iconLocation[1]);
        // The control point is picked at random, so each icon curves differently.
        Point controlPoint = BezierPointEvaluator.randomControlPoint(iconLocation[0], iconLocation[1],
                dropLocation[0], dropLocation[1]);
        LogUtils.debug(tag, "cx=" + controlPoint.x + ",cy=" + controlPoint.y);
        ValueAnimator animator = ValueAnimator.ofObject(new BezierPointEvaluator(controlPoint),
                new Point(iconLocation[0], iconLocation[1]),
                new Point(dropLocation[0], dropLocation[1]));
        animator.addUpdateListener(new BonusFlyListener(icon));
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Only the last icon's end hides the overlay, reloads the balance for the
                // logged-in user and resets every icon's translation and scale for the next
                // reward.
                if (icon == bonusIcons[bonusIcons.length - 1]) {
                    checkedInLayout.setVisibility(View.INVISIBLE);
                    ((HomePageContract.Presenter) presenter).loadBalance(AppUtils.parseLong(LoginManager.getInstance().getUserInfo().mUserID));
                    for (int i = 0; i < bonusIcons.length; i++) {
                        bonusIcons[i].setTranslationX(0);
                        bonusIcons[i].setTranslationY(0);
                        ViewAnimUtils.setScaleX(bonusIcons[i], 1);
                        ViewAnimUtils.setScaleY(bonusIcons[i], 1);
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.setTarget(icon);
        animator.setDuration(1000);
        animator.setStartDelay(startDelay);
        animator.start();
    }

    /**
     * Moves the icon along the animated point, turning it once and shrinking it to half size by
     * the end.
     */
    private class BonusFlyListener implements ValueAnimator.AnimatorUpdateListener {
        private View targetView;

        public BonusFlyListener(View targetView) {
            this.targetView = targetView;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            Point point = (Point) animation.getAnimatedValue();
            ViewAnimUtils.setX(targetView, point.x);
            ViewAnimUtils.setY(targetView, point.y);
            ViewAnimUtils.setRotation(targetView, animation.getAnimatedFraction() * 360);
            // Scale is 1 - fraction/2. At fraction 0.5 the icon is at 0.75 scale and 180 degrees
            // of rotation.
            ViewAnimUtils.setScaleX(targetView, 1 - (animation.getAnimatedFraction() / 2));
            ViewAnimUtils.setScaleY(targetView, 1 - (animation.getAnimatedFraction() / 2));
        }
    }
}
