/*
 * Runs one chat screen: the message list, the input bar with its emoji and extended-menu panel,
 * the settings drop-down, and the long-press copy and delete popups. onCreate reads the
 * conversation group, window type and talkTo from the arguments and builds an
 * IMMessageListPresenter from them. createContentView wires the views and listeners. setupViews
 * then hands the fragment to the presenter with setValue, registers on EventBus and asks the
 * presenter to show messages. onDestroyView unregisters the fragment and clears it from the
 * presenter. Bus events are dispatched in onMessageEvent by their numeric kind, and the public
 * methods update the screen with loaded or changed data.
 */
package tv.miroro.athena.ui.fragment;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.finalteam.rxgalleryfinal.bean.MediaBean;
import cn.finalteam.rxgalleryfinal.rxbus.RxBusResultDisposable;
import cn.finalteam.rxgalleryfinal.rxbus.event.ImageMultipleResultEvent;

import com.miroro.gallery.GalleryLauncher;
import com.miroro.gallery.callback.PickCallback;
import com.miroro.imclient.message.category.chat.notify.ImNotifyMessage;
import com.miroro.zues.bus.EventBus;
import com.miroro.zues.toolkit.analytics.Analytics;
import com.miroro.zues.utils.AppUtils;
import com.miroro.zues.utils.DensityUtils;
import com.miroro.zues.utils.ToastUtils;
import com.miroro.zues.utils.systemBar.StatusBarUtil;
import com.miroro.zues.widget.adapterview.recyclerview.itemdecration.HorizonalDecoration;
import com.miroro.zues.widget.adapterview.recyclerview.layoutmanager.KasLinearLayoutManager;
import com.miroro.zues.widget.fresco.FrescoThumbnailView;
import com.miroro.zues.widget.fresco.ImageSizes;
import com.miroro.zues.widget.kpswitch.callback.KeyboardHost;
import com.miroro.zues.widget.kpswitch.util.KPSwitchHandler;
import com.miroro.zues.widget.kpswitch.util.KeyboardAttacher;
import com.miroro.zues.widget.kpswitch.util.KeyboardUtil;
import com.miroro.zues.widget.kpswitch.widget.KPSwitchPanelLinearLayout;
import com.jalrirel.vplayer.UnityBridge;
import com.unity3d.player.UnityPlayer;
import com.yanzhenjie.permission.checker.DoubleChecker;
import com.yanzhenjie.permission.checker.PermissionChecker;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import tv.miroro.athena.ChatManager;
import tv.miroro.athena.ChatSessionManager;
import tv.miroro.athena.R;
import tv.miroro.athena.im2.ImApi;
import tv.miroro.athena.common.ActivityNavigator;
import tv.miroro.athena.common.IMUtils;
import tv.miroro.athena.common.VoicePlayer;
import tv.miroro.athena.model.database.IMDatabaseManager;
import tv.miroro.athena.model.event.BaseEvent;
import tv.miroro.athena.model.event.IMEvent;
import tv.miroro.athena.model.event.KeyedEvent;
import tv.miroro.athena.model.event.SubscriberChangeEvent;
import tv.miroro.athena.model.event.TimedEvent;
import tv.miroro.athena.model.im.ImMessageConversation;
import tv.miroro.athena.model.im.KasImContact;
import tv.miroro.athena.model.im.KasImMessage;
import tv.miroro.athena.model.messagebody.VoiceMessageBody;
import tv.miroro.athena.model.user.IMUserInfo;
import tv.miroro.athena.ui.activity.VideoCallActivity;
import tv.miroro.athena.ui.adapter.IMMessageAdapter;
import tv.miroro.athena.ui.base.IMBaseFragment;
import tv.miroro.athena.ui.dialog.WordsCopyDialog;
import tv.miroro.athena.widget.LoadMoreHeader;
import tv.miroro.athena.widget.RedDot;
import tv.miroro.athena.widget.VideoPlayView;
import tv.miroro.athena.widget.keyboardpanel.ChatExtenedMenu;
import tv.miroro.athena.widget.keyboardpanel.ChatPrimaryMenu;
import tv.miroro.athena.widget.keyboardpanel.FlytoEmojiLayout;
import tv.miroro.athena.widget.keyboardpanel.MediaPicker;
import tv.miroro.athena.widget.keyboardpanel.VoiceRecorderView;
import tv.miroro.basis.rxjava.RxExecutor;
import tv.miroro.basis.rxjava.annotation.Subscribe;
import tv.miroro.basis.rxjava.thread.EventThread;
import tv.miroro.internal.core.utils.UriUtils;

/**
 * 聊天窗口
 */
public class IMMessageListFragment extends IMBaseFragment implements View.OnClickListener {
    /**
     * Created only in the branch of createContentView that enables pull-to-refresh.
     * onRefreshLoadMore and onLoadMoreFinished read it to attach or clear the scroll-after-load
     * listener.
     */
    private LoadMoreHeader loadMoreHeader;
    private IMMessageListPresenter messagePresenter;
    private IMMessageAdapter messageAdapter;
    /**
     * The host activity cast to KeyboardHost, or null when onAttach's cast fails. Every use checks
     * for null first, and isCallbackEnabled falls back to true when it is null.
     */
    private KeyboardHost activityKpSwitchCallback;
    private KPSwitchHandler kpSwitchHandler;
    private KeyboardUtil.OnKeyboardShowingListener kpSwitchCallback;
    /**
     * Mirrors the soft keyboard state reported through kpSwitchCallback. hideKeyboardPanel reads
     * it to decide whether the keyboard needs hiding.
     */
    private boolean keyboardShown = false;
    /**
     * While true, incoming messages scroll the list to the end. A user drag clears it, and
     * resetNewMessageCount sets it back, so new messages only pile up in the counter while the
     * user is reading older ones.
     */
    private boolean autoScroll = true;
    /**
     * Adds up the incoming messages for talkTo while autoScroll is false. onNewMessagesReceived
     * shows it on the scroll-to-bottom button, and resetNewMessageCount sets it back to zero.
     */
    private int newMessageCount = 0;
    /**
     * Adapter index of the first unread message, set by onContactLoaded when at least 15 are
     * unread. A value of -1 means there is no jump target, and the scroll-to-top button ignores
     * clicks in that state.
     */
    private int newMessageFirstPosition = -1;
    /**
     * Read from the arguments with a default of 1. With 2 the status bar spacer is zero-height,
     * the settings entrance is hidden, keyboard and panel changes are posted on EventBus, and back
     * posts an IMEvent. With 1 the input bar's bottom margin is adjusted instead and back finishes
     * the activity.
     */
    private int windowType;
    /**
     * Five dp converted to pixels, passed to the red dot with each count update.
     */
    private int redDotOffset;
    private LinearLayoutManager messageLayoutManager;
    protected GestureDetector gestureDetector;
    /**
     * Held per instance. onCreate sets it from the arguments and onDestroy clears it to null. The
     * settings actions, unread filtering and subscribe matching all read it.
     */
    private String talkTo;
    private String conversationGroup;
    /**
     * Parallel to extendedMenuTitles and extendedMenuIcons by index. Each id is the cat value that
     * extendedMenuListener branches on, so 2 pairs with the gallery title, 1 with take picture and
     * 3 with play together.
     */
    private static final int[] extendedMenuIds = new int[]{2, 1, 3};
    private static final int[] extendedMenuTitles = new int[]{
            R.string.im_menu_item_gallery,
            R.string.im_menu_item_take_picture,
            R.string.im_menu_item_play_together
    };

    private RecyclerView messageListView;
    private PopupWindow copyMenuPopup;
    /**
     * Filled by the off-screen measuring pass in initPopupMenus. Until that pass has run they stay
     * zero, and popups are then placed with no width or height correction.
     */
    private int copyMenuWidth;
    private int copyMenuHeight;
    /**
     * Taken from the timestamp of the long-press TimedEvent and passed to removeMessage when
     * delete is tapped.
     */
    private long selectedMessageId;
    private String selectedText;
    /**
     * Type codes used by onMessageEvent to choose between the two popups and by showPopupAt to
     * show the chosen one.
     */
    private final int windowTypePopupCopy = 1;
    private final int windowTypePopupDelete = 2;
    private PopupWindow deleteMenuPopup;
    private int deleteMenuWidth;
    private PtrFrameLayout refreshLayout;
    private FlytoEmojiLayout emojiLayout;
    private ChatExtenedMenu extendedMenu;
    private RelativeLayout unityContainer;
    private ChatPrimaryMenu primaryMenu;
    private KPSwitchPanelLinearLayout kpSwitchPanel;
    private TextView scrollTopButton;
    private TextView scrollBottomButton;
    private VoiceRecorderView voiceRecorderView;
    private VideoPlayView videoPlayView;
    private TextView titleView;
    private TextView subscribeButton;
    private ImageView genderIcon;
    private View rootView;
    private RedDot redDot;
    private LinearLayout settingsLayout;
    private TextView settingBlacklistButton;
    private TextView settingReportButton;
    private TextView settingDisturbButton;
    private TextView settingDetailButton;
    private ImageView settingsEntrance;
    private PermissionChecker permissionAction = new DoubleChecker();

    /**
     * Handles the four settings rows. Each row acts on talkTo: it is parsed as a long for the
     * presenter and report calls, and passed as the raw string to openUserSpace.
     */
    private View.OnClickListener settingsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int vid = v.getId();
            if (vid == R.id.tv_setting_disturb) {
                // 屏蔽消息的Menu.
                if (messagePresenter.isDisturbing()) {
                    // 已屏蔽, 取消屏蔽
                    messagePresenter.cancelNoDisturb(AppUtils.parseLong(talkTo));
                } else {

                    messagePresenter.setNoDisturb(AppUtils.parseLong(talkTo));
                }

            } else if (vid == R.id.tv_setting_blacklist) {
                // 黑名单Menu.
                if (messagePresenter.isBlacklisted()) {
                    // 在黑名单中, 取消黑名单
                    messagePresenter.removeFromBlacklist(AppUtils.parseLong(talkTo));
                } else {
                    // 不在黑名单中
                    messagePresenter.addToBlacklist(AppUtils.parseLong(talkTo));
                }

            } else if (vid == R.id.tv_setting_detail) {
                // 信息Menu.
                ActivityNavigator.openUserSpace(getContext(), talkTo, null);
            } else if (vid == R.id.tv_setting_report) {
                // 举报Menu.
                ChatManager.getCallback().showReportUser(getFragmentManager(), AppUtils.parseLong(talkTo));
            }
            // This runs after any clicked id, including ids not matched above, so the settings
            // menu always closes after a tap.
            animateSettingsMenu(false);
        }
    };
    /**
     * Shared by the copy and delete buttons of the copy popup and by the only button of the delete
     * popup. Both popups are dismissed before acting.
     */
    private View.OnClickListener copyDeleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismissPopupMenus();
            if (v.getId() == R.id.tv_copy) {
                // 复制
                ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                // getSystemService can return null; in that case the copy is skipped silently.
                if (cm != null) {
                    cm.setPrimaryClip(ClipData.newPlainText("text", selectedText));
                }
            } else if (v.getId() == R.id.tv_delete) {
                // 删除
                messagePresenter.removeMessage(selectedMessageId);
            }
        }
    };
    /**
     * Must hold at least as many entries as extendedMenuIds, because the setup loop indexes this
     * array with that array's length.
     */
    private int[] extendedMenuIcons = new int[]{
            R.drawable.im_menu_item_photo_gallery,
            R.drawable.im_menu_item_take_picture,
            R.drawable.im_menu_item_play_together,
    };
    private ChatExtenedMenu.OnMenuItemClickListener extendedMenuListener = new ChatExtenedMenu.OnMenuItemClickListener() {
        @Override
        public void onItemClick(int cat, View view) {
            // cat 2 opens a multi-image picker. Its result arrives as an ImageMultipleResultEvent,
            // and empty or null result lists send nothing.
            if (cat == 2) {
                MediaPicker.getInstance().pickImages(IMMessageListFragment.this.getActivity(),
                        new RxBusResultDisposable<ImageMultipleResultEvent>() {
                            @Override
                            protected void onEvent(ImageMultipleResultEvent e) throws Exception {
                                onResult(e);
                            }

                            protected void onResult(ImageMultipleResultEvent res) throws Exception {
                                if (!AppUtils.isCollectionEmpty(res.getResult())) {
                                    sendMediaMessages(res.getResult());
                                }
                            }

                        });
            } else if (cat == 1) {
                // cat 1 takes a single Uri, turns it into a file path and wraps it in a
                // one-element MediaBean list. That way it reaches the same sendMediaMessages path
                // as the gallery. A null Uri or an empty path is dropped with no message.
                MediaPicker.getInstance().pickMediaWithCallback(getActivity(), new PickCallback() {
                    @Override
                    public void onPicked(@Nullable Uri uri) {
                        if (uri != null) {
                            String filePath = UriUtils.getPath(getActivity(), uri);
                            if (!TextUtils.isEmpty(filePath)) {
                                List<MediaBean> mediaBeans = new ArrayList<>();
                                MediaBean bean = new MediaBean();
                                bean.setOriginalPath(filePath);
                                mediaBeans.add(bean);
                                sendMediaMessages(mediaBeans);
                            }
                        }
                    }

                    @Override
                    public void onCancel(@Nullable Uri uri) {

                    }

                    @Override
                    public void onFailure() {
                        ToastUtils.showRes(getActivity(), R.string.im_get_photo_failure);
                    }

                    @Override
                    public void onError(@NonNull String msg) {
                        ToastUtils.show(getActivity(), msg);
                    }

                    // The picker library asks for the activity through this override, which
                    // returns the fragment's current activity.
                    @NonNull
                    @Override
                    public Activity getActivity() {
                        return IMMessageListFragment.this.getActivity();
                    }
                });
            } else if (cat == 3) {
                // cat 3 leaves the choice to the presenter.
                messagePresenter.openUserPicker();
            }
        }
    };
    private ChatPrimaryMenu.PrimaryMenuListener primaryMenuListener = new ChatPrimaryMenu.PrimaryMenuListener() {

        @Override
        public void onVoiceClick() {
            // Voice and keyboard modes both close the emoji and extended panel first. Otherwise
            // the panel and the keyboard or recorder would be shown together.
            kpSwitchPanel.setVisibility(View.GONE);
            KeyboardUtil.hideKeyboard(primaryMenu.getInputEdit());
        }

        @Override
        public void onKeyboardClick() {
            kpSwitchPanel.setVisibility(View.GONE);
            KeyboardUtil.showKeyboard(primaryMenu.getInputEdit());
        }

        @Override
        public boolean onVoiceTouch(View v, MotionEvent event) {
            // Voice playback and every video playback are stopped before recording starts, so the
            // recorder does not overlap other audio. The recorder's return value decides whether
            // the touch is consumed.
            stopVoicePlayback();
            messagePresenter.stopOtherVideoPlay(0L);
            return voiceRecorderView.onPressToSpeakTouch(v, event, voiceRecordCallback);
        }

        @Override
        public void onSendText(String text) {
            // Text from the input bar is sent with no mention id.
            sendTextMessage(text, null);
        }

        @Override
        public void onAtInput(CharSequence s, int start, int count) {

        }

        @Override
        public void onCallClick() {
            // Calls are refused with a toast while in a party room. Otherwise call info is loaded
            // with talkTo parsed as an int, unlike the long parsing used elsewhere.
            if (ChatManager.getCallback().isInPartyRoom()) {
                ToastUtils.showRes(getContext(), R.string.im_chat_cannot_call);
            } else {
                messagePresenter.loadCallInfo(AppUtils.parseInt(talkTo));
            }
        }
    };
    /**
     * 语音录制回调
     */
    private VoiceRecorderView.RecordCallback voiceRecorderListener = new VoiceRecorderView.RecordCallback() {
    };
    /**
     * Receives the recorded video's path together with a preview image path. Nothing is sent if
     * the activity is finishing or if either path is null or a null string.
     */
    private VoiceRecorderView.RecordListener voiceRecordCallback = new VoiceRecorderView.RecordListener() {

        @Override
        public void onRecordFinished(String videoPath, String imagePath, int duration, int size) {
            if (!isActivityFinishing()) {
                if (AppUtils.isNullOrNullString(videoPath)
                        || AppUtils.isNullOrNullString(imagePath)) {
                    return;
                }
                messagePresenter.sendVideoMessage(videoPath, imagePath, duration, size);
            }
        }
    };

    public IMMessageListFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // An activity that is not a KeyboardHost throws ClassCastException here. It is caught, and
        // the fragment then works without the host callbacks.
        try {
            activityKpSwitchCallback = (KeyboardHost) context;
        } catch (Exception e) {
            activityKpSwitchCallback = null;
        }
    }

    public static IMMessageListFragment newInstance(String userId, String target) {

        // Uses window type 1, the layout whose back button finishes the activity.
        return newInstance(userId, 1, target);
    }

    public static IMMessageListFragment newInstance(String userId, int windowType, String target) {
        IMMessageListFragment fragment = new IMMessageListFragment();
        Bundle args = new Bundle();
        // These keys must match the ones onCreate reads back.
        args.putString("conversationGroup", userId);
        args.putInt("window_type", windowType);
        args.putString("talkTo", target);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments are dereferenced without a null check, so the fragment must be built
        // through newInstance or be given equivalent arguments.
        Bundle bundle = this.getArguments();
        conversationGroup = bundle.getString("conversationGroup");
        windowType = bundle.getInt("window_type", 1);
        talkTo = bundle.getString("talkTo");
        // The presenter exists from here on. This lets setupViews and listeners use it without
        // null checks, except scrollToLastMessage, which checks anyway.
        this.messagePresenter = new IMMessageListPresenter(conversationGroup, talkTo);
        UnityBridge.SetCurrentActivity(this.getActivity());
        Analytics.getInstance().getTracker().onEvent("IM_MESSAGE_LIST");
    }

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.im_fragment_message_list, container, false);
        View statusBarView = rootView.findViewById(R.id.empty_status_bar);
        if (statusBarView != null) {
            ViewGroup.LayoutParams statusBarParams = statusBarView.getLayoutParams();
            statusBarParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            // The spacer that makes room for the status bar gets zero height in window type 2 and
            // the real status bar height otherwise. In both cases it is fully transparent.
            if (windowType == 2) {
                statusBarParams.height = 0;
            } else {
                statusBarParams.height = StatusBarUtil.getStatusBarHeight(getContext());
            }
            statusBarView.setLayoutParams(statusBarParams);
            statusBarView.setBackgroundColor(Color.argb(0, 0, 0, 0));
        }
        if (windowType == 2) {
            // 悬浮窗口.
            RelativeLayout rl = (RelativeLayout)rootView.findViewById(R.id.rl_title);
            rl.setBackground(getResources().getDrawable(R.drawable.im_half_screen_background));
        }

        redDot = (RedDot) rootView.findViewById(R.id.tv_red_dot);
        redDot.setStyle(ContextCompat.getColor(context, R.color.im_white), 13, DensityUtils.dp2px(context, 18.0F));
        redDotOffset = DensityUtils.dp2px(context, 5.0F);
        titleView = (TextView) rootView.findViewById(R.id.tv_tittle_name);
        subscribeButton = (TextView) rootView.findViewById(R.id.tv_subscribe);
        subscribeButton.setOnClickListener(this);
        genderIcon = (ImageView) rootView.findViewById(R.id.iv_gender);
        refreshLayout = (PtrFrameLayout) rootView.findViewById(R.id.ptr_refresh);
        scrollTopButton = (TextView) rootView.findViewById(R.id.tv_scrolltop);
        scrollBottomButton = (TextView) rootView.findViewById(R.id.tv_scrollbottom);
        voiceRecorderView = (VoiceRecorderView) rootView.findViewById(R.id.chat_voice_record_view);
        videoPlayView = (VideoPlayView) rootView.findViewById(R.id.chat_video_play_view);
        primaryMenu = (ChatPrimaryMenu) rootView.findViewById(R.id.chat_primary_menu);
        primaryMenu.setSendOnly(ChatManager.getCallback().isInPartyRoom());
        kpSwitchPanel = (KPSwitchPanelLinearLayout) rootView.findViewById(R.id.chat_extended_container);
        extendedMenu = (ChatExtenedMenu) rootView.findViewById(R.id.chat_extended_menu);
        emojiLayout = (FlytoEmojiLayout) rootView.findViewById(R.id.chat_emoji_menu);
        unityContainer = (RelativeLayout) rootView.findViewById(R.id.rl_unity_container);


        // When the host fixes the panel height, the panel is locked with a 230 dp helper height,
        // so opening it does not depend on the measured keyboard height.
        if (this.activityKpSwitchCallback != null && this.activityKpSwitchCallback.isPanelHeightFixed()
                && kpSwitchPanel != null) {
            kpSwitchPanel.setLocked(true);
            kpSwitchPanel.setPanelFrozen(false);
            kpSwitchPanel.setHelperHeight(DensityUtils.dp2px(context, 230.0F));
        }

        messageListView = (RecyclerView) rootView.findViewById(R.id.lv_message_list);
        messageLayoutManager = new KasLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        messageListView.setLayoutManager(messageLayoutManager);
        messageAdapter = new IMMessageAdapter(context);
        messageListView.setAdapter(messageAdapter);
        HorizonalDecoration.Builder horizonalDecoration = new HorizonalDecoration.Builder(getActivity());
        horizonalDecoration.setColorRes(android.R.color.transparent).showLastDivider()
                .setSizeRes(R.dimen.im_message_padding_top);
        messageListView.addItemDecoration(horizonalDecoration.build());

        // Keeps the new-message state in step with manual scrolling. Reaching the bottom clears
        // the counter, and dragging stops auto-scroll.
        messageListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // 用户停止滑动
                    int lastPosition = messageLayoutManager.findFirstVisibleItemPosition();
                    int itemCount = messageLayoutManager.getItemCount();
                    int visibleCount = messageLayoutManager.getChildCount();
                    if (visibleCount + lastPosition >= itemCount) {
                        // 滑动至底部
                        resetNewMessageCount();
                    }
                } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    // 用户拖动
                    autoScroll = false;
                    // Once the user has dragged to or above the first unread message, the jump
                    // button has done its job. It is hidden and the target is cleared.
                    if (newMessageFirstPosition >= 0
                            && messageLayoutManager.findFirstVisibleItemPosition() <= newMessageFirstPosition) {
                        newMessageFirstPosition = -1;
                        if (scrollTopButton != null) {
                            scrollTopButton.setVisibility(View.GONE);
                        }
                    }
                }
            }

        });

        // For this target pull-to-refresh is disabled and no LoadMoreHeader is created, so history
        // loading is never triggered from the list.
        if ("101".equals(talkTo)) {
            refreshLayout = (PtrFrameLayout) rootView.findViewById(R.id.ptr_refresh);
            refreshLayout.setEnabled(false);
        } else {
            refreshLayout = (PtrFrameLayout) rootView.findViewById(R.id.ptr_refresh);
            loadMoreHeader = new LoadMoreHeader(context);
            refreshLayout.setHeaderView(loadMoreHeader);
            refreshLayout.addPtrUIHandler(loadMoreHeader);
            // A pull-down starts a history load. Completion comes back through onLoadMoreFinished,
            // which calls refreshComplete.
            refreshLayout.setPtrHandler(new PtrDefaultHandler() {
                @Override
                public void onRefreshBegin(PtrFrameLayout frame) {
                    onRefreshLoadMore();
                }
            });
        }

        emojiLayout.setup(getChildFragmentManager(), (pocketId, thumbPath, pocketPath) -> {
            sendPocketMessage(pocketId, thumbPath, pocketPath);
        });

        // Adds one extended-menu item per id. Each item shares extendedMenuListener, which tells
        // them apart by id.
        for (int i = 0; i < extendedMenuIds.length; i++) {
            extendedMenu.addItem(extendedMenuIds[i], extendedMenuIcons[i], context.getString(extendedMenuTitles[i]), extendedMenuListener);
        }
        primaryMenu.setListener(primaryMenuListener);
        kpSwitchCallback = (value) -> {
            onKeyboardStateChanged(value);
        };
        // Without a KeyboardHost the keyboard callback is enabled by default.
        boolean isCallbackEnabled = this.activityKpSwitchCallback != null ? this.activityKpSwitchCallback.isCallbackEnabled() : true;
        // The returned handler is kept so that onDestroy can detach it from the activity.
        this.kpSwitchHandler = KeyboardUtil.attach(getActivity(), kpSwitchPanel, kpSwitchCallback, isCallbackEnabled);
        // Binds the emoji button, the input field and the panel. Toggling between them reports
        // through onPanelSwitched.
        KeyboardAttacher.attach(kpSwitchPanel, primaryMenu.getEmojiButton(), primaryMenu.getInputEdit(), (value) -> {
            onPanelSwitched(value);
        });
        rootView.findViewById(R.id.iv_back).setOnClickListener(this);
        scrollTopButton.setOnClickListener(this);
        scrollBottomButton.setOnClickListener(this);
        settingsEntrance = (ImageView) rootView.findViewById(R.id.iv_settings_entrance);
        // System targets get no settings entrance, subscribe button or gender icon. For other
        // targets the host may show a bind-phone dialog whose callback finishes the activity.
        if (ChatSessionManager.isSystemTarget(talkTo)) {
            settingsEntrance.setVisibility(View.INVISIBLE);
            subscribeButton.setVisibility(View.INVISIBLE);
            genderIcon.setVisibility(View.GONE);
        } else {
            ChatManager.getCallback().showBindPhoneDialog(context, () -> finishActivity());
        }
        settingsEntrance.setOnClickListener(this);
        // shouldInterceptTouch always returns true, so the root view consumes every touch that
        // reaches it. Touches do not fall through to views behind the fragment.
        rootView.setOnTouchListener((v, ev) -> {
            return shouldInterceptTouch(v, ev);

        });
        // Must come after settingsEntrance is assigned above, because the popup measuring pass
        // anchors to it.
        this.initPopupMenus();
        this.initSettingViews(this.rootView);
        // Fed from handleTouchEvent. A single tap above the input field hides the keyboard and
        // panel. It returns false, so the tap is still delivered normally.
        this.gestureDetector = new GestureDetector(this.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent ev) {
                if (IMMessageListFragment.this.isTouchOutsideInput(ev)) {
                    IMMessageListFragment.this.hideKeyboardPanel();
                }

                return false;
            }
        });
        return rootView;
    }

    private void sendPocketMessage(int pocketId, String thumbPath, String pocketPath) {
        messagePresenter.sendPocketMessage(pocketId, thumbPath, pocketPath);
    }

    /**
     * Reacts to the keyboard showing or hiding. It sets the input mode, restores the emoji panel
     * when needed, resizes the layout and scrolls to the last message.
     */
    private void onKeyboardStateChanged(boolean value) {
        keyboardShown = value;
        if (keyboardShown && primaryMenu != null) {
            // Input mode 1 is the keyboard mode that onPanelSwitched and hideKeyboardPanel also
            // restore.
            primaryMenu.setInputMode(1);
        }
        if (!value) {
            if (activityKpSwitchCallback != null) {
                activityKpSwitchCallback.setKeyboardHidden(true);
            }
            // 键盘从显示到收起
            if (primaryMenu.getInputMode() == 2
                    && kpSwitchPanel.getVisibility() != View.VISIBLE) {
                // 表情模式下面板未显示时，延迟重新显示表情面板
                RxExecutor.postDelayed(null, EventThread.MAIN_THREAD, 30L, TimeUnit.MILLISECONDS, () -> {
                    showKpSwitchPanel();
                });
            }
        }

        // The floating window only reports the keyboard state on the bus as kind 17. The
        // full-screen layout pushes the input bar up by the keyboard height, or back to 0 when it
        // hides.
        if (windowType == 2) {
            EventBus.post(new BaseEvent(17, keyboardShown));
        } else {
            if (value) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) primaryMenu.getLayoutParams();
                params.bottomMargin = KeyboardUtil.getKeyboardHeight(getContext());
                primaryMenu.setLayoutParams(params);
            } else {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) primaryMenu.getLayoutParams();
                params.bottomMargin = 0;
                primaryMenu.setLayoutParams(params);
            }
        }
        // Kind 18 with true is posted whenever the panel ends up visible, whatever the keyboard
        // did.
        if (kpSwitchPanel.getVisibility() == View.VISIBLE) {
            EventBus.post(new BaseEvent(18, true));
        }
        scrollToLastMessage();

    }

    private void showKpSwitchPanel() {
        kpSwitchPanel.setVisibility(View.VISIBLE);
        scrollToLastMessage();
    }

    /**
     * Called when the attacher opens or closes the panel. Opening switches to emoji mode (2),
     * shows the emoji grid, hides the extended menu and re-attaches the Unity view. Both paths
     * post kind 18 with the new state.
     */
    private void onPanelSwitched(boolean show) {
        if (primaryMenu == null) {
            return;
        }

        if (show) {
            // 点击其他按钮打开底部面板
            if (activityKpSwitchCallback != null && activityKpSwitchCallback.isPanelHeightFixed()) {
                // With a fixed panel height no extra height is added when the panel opens.
                kpSwitchPanel.setExtraHeight(0);
            }
            primaryMenu.setInputMode(2);
            emojiLayout.setVisibility(View.VISIBLE);
            resumeUnityPlayer();
            extendedMenu.setVisibility(View.GONE);

            EventBus.post(new BaseEvent(18, true));
        } else {
            primaryMenu.setInputMode(1);
            EventBus.post(new BaseEvent(18, false));
        }
        scrollToLastMessage();
    }

    private void finishActivity() {
        // getActivity is not null-checked; this is only reached from the bind-phone dialog
        // callback.
        getActivity().finish();
    }

    /**
     * Menu preparation.
     */
    private void initPopupMenus() {
        // Builds both popups, then measures them off screen. Each menu starts INVISIBLE and is
        // shown as a drop-down under settingsEntrance once that view is laid out. One post later
        // it is measured, dismissed and made visible, so later long presses can center the popup.
        copyMenuPopup = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        copyMenuPopup.setOutsideTouchable(false);
        View popupMenuView = LayoutInflater.from(context).inflate(R.layout.view_window_menu_copy_delete, null);
        LinearLayout menuLayout = (LinearLayout) popupMenuView.findViewById(R.id.ll_menu);
        TextView copyButton = (TextView) popupMenuView.findViewById(R.id.tv_copy);
        copyButton.setOnClickListener(copyDeleteClickListener);
        TextView deleteButton = (TextView) popupMenuView.findViewById(R.id.tv_delete);
        deleteButton.setOnClickListener(copyDeleteClickListener);
        menuLayout.setVisibility(View.INVISIBLE);

        copyMenuPopup.setContentView(popupMenuView);
        // Posting waits until settingsEntrance has been attached and laid out, so the popup has a
        // valid anchor.
        settingsEntrance.post(() -> {
            showCopyMenu(menuLayout);
        });

        deleteMenuPopup = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        deleteMenuPopup.setOutsideTouchable(false);
        View deletePopupMenuView = LayoutInflater.from(context).inflate(R.layout.view_window_menu_delete, null);
        LinearLayout deleteMenuLayout = (LinearLayout) deletePopupMenuView.findViewById(R.id.ll_menu);
        TextView soloDeleteButton = (TextView) deletePopupMenuView.findViewById(R.id.tv_delete);
        soloDeleteButton.setOnClickListener(copyDeleteClickListener);
        deleteMenuLayout.setVisibility(View.INVISIBLE);
        deleteMenuPopup.setContentView(deletePopupMenuView);
        settingsEntrance.post(() -> {
            showDeleteMenu(deleteMenuLayout);
        });
    }

    private void showCopyMenu(LinearLayout layout) {
        copyMenuPopup.showAsDropDown(settingsEntrance);

        // A second post lets the popup lay out its content first, so the measured sizes are not
        // zero.
        layout.post(() -> {
            onCopyMenuMeasured(layout);
        });
    }

    private void onCopyMenuMeasured(LinearLayout layout) {
        copyMenuHeight = layout.getMeasuredHeight();
        copyMenuWidth = layout.getMeasuredWidth();
        // Dismissing right after measuring keeps the user from seeing the menu. Making the layout
        // visible prepares it for real showings.
        dismissPopupMenus();
        layout.setVisibility(View.VISIBLE);
    }

    private void showDeleteMenu(LinearLayout layout) {
        deleteMenuPopup.showAsDropDown(settingsEntrance);
        layout.post(() -> {
            onDeleteMenuMeasured(layout);
        });
    }

    private void onDeleteMenuMeasured(LinearLayout layout) {
        // Only the width is stored for this popup. Its vertical offset is computed with
        // copyMenuHeight for both popup types.
        deleteMenuWidth = layout.getMeasuredWidth();

        dismissPopupMenus();
        layout.setVisibility(View.VISIBLE);
    }

    /**
     * Binds the four settings rows to settingsClickListener. Window type 2 also hides the entrance
     * again, whatever createContentView set.
     */
    private void initSettingViews(View rootView) {
        settingsLayout = (LinearLayout) rootView.findViewById(R.id.ll_setting);
        settingDetailButton = (TextView) rootView.findViewById(R.id.tv_setting_detail);
        settingDetailButton.setOnClickListener(settingsClickListener);
        settingDisturbButton = (TextView) rootView.findViewById(R.id.tv_setting_disturb);
        settingDisturbButton.setOnClickListener(settingsClickListener);
        settingReportButton = (TextView) rootView.findViewById(R.id.tv_setting_report);
        settingReportButton.setOnClickListener(settingsClickListener);
        settingBlacklistButton = (TextView) rootView.findViewById(R.id.tv_setting_blacklist);
        settingBlacklistButton.setOnClickListener(settingsClickListener);
        if (windowType == 2) {
            settingsEntrance.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * On success the subscribe button is hidden and a toast confirms the change. Otherwise the
     * button is shown again.
     */
    public void onSubscribeChanged(boolean subscribed) {
        if (subscribed) {
            subscribeButton.setVisibility(View.INVISIBLE);
            ToastUtils.showRes(context, R.string.im_subscribe_success);
        } else {
            subscribeButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each label names the action the next tap will take. When no-disturb is already on, for
     * example, the disturb row reads as the close option. Kind 6 is posted after every update.
     */
    public void updateSettingLabels(boolean isBlackByOwn, boolean isBlackByOuter, boolean isBeSubscribed) {
        if (isBlackByOwn) {
            settingDisturbButton.setText(R.string.im_close_msg_ignore);
        } else {
            settingDisturbButton.setText(R.string.im_open_msg_ignore);
        }

        if (isBlackByOuter) {
            settingBlacklistButton.setText(R.string.im_contact_cancel_blacklist);
        } else {
            settingBlacklistButton.setText(R.string.im_contact_blacklist);
        }

        if (isBeSubscribed) {
            subscribeButton.setVisibility(View.INVISIBLE);
        } else {
            subscribeButton.setVisibility(View.VISIBLE);
        }
        EventBus.post(new BaseEvent(6, null));
    }

    /**
     * Visibility changes as soon as the animation starts. The hidden state is INVISIBLE, so the
     * menu keeps its layout space and can still be hit-tested by isSettingsMenuTouchedOutside.
     */
    private void animateSettingsMenu(boolean isShow) {
        if (isShow) {
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.settingdialog_in);
            settingsLayout.startAnimation(animation);
            settingsLayout.setVisibility(View.VISIBLE);
        } else {
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.settingdialog_out);
            settingsLayout.startAnimation(animation);
            settingsLayout.setVisibility(View.INVISIBLE);
        }
    }

    public void showToast(int stringRes) {
        ToastUtils.showRes(context, stringRes);
    }

    public void showToast(String text) {
        ToastUtils.show(context, text);
    }

    @Override
    protected void setupViews() {
        // The presenter gets the fragment before the bus registration and the first showMessages
        // call, so early results can reach the views.
        messagePresenter.setValue(this);
        EventBus.register(this);
        messagePresenter.setForeground(true);
        messagePresenter.showMessages();

        // System targets have no user settings, so none are loaded for them.
        if (!ChatSessionManager.isSystemTarget(talkTo)) {
            messagePresenter.loadUserSettings(AppUtils.parseLong(talkTo));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume reconnects IM and moves the shared Unity player into this screen's
        // container.
        ImApi.reconnect();
        resumeUnityPlayer();
    }

    /**
     * Detaches the shared Unity view from its current parent by removing every child of that
     * parent, not only the player view. It then adds the view here, gives it focus and resumes it,
     * and hides the host's pet.
     */
    private void resumeUnityPlayer() {
        UnityPlayer unityPlayer = UnityBridge.Ins().GetUnityPlayer();
        ViewParent viewParent = unityPlayer.getView().getParent();
        if (viewParent != null) {
            ((ViewGroup) viewParent).removeAllViews();
        }
        unityContainer.addView(unityPlayer.getView());
        unityPlayer.requestFocus();
        unityPlayer.resume();
        ChatManager.getCallback().showPet(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the shared player and lets the host show its pet again. Any voice message being
        // played is also stopped.
        UnityBridge.Ins().GetUnityPlayer().pause();
        ChatManager.getCallback().showPet(true);
        stopVoicePlayback();
    }

    @Override
    public void onDestroyView() {
        // Undoes setupViews in reverse order: the bus registration first, then the presenter's
        // foreground state and its reference to this fragment.
        EventBus.unregister(this);
        this.messagePresenter.onPause();
        this.messagePresenter.setForeground(false);
        this.messagePresenter.clearValue();
        super.onDestroyView();
    }

    /**
     * context is cast to Activity for detaching the keyboard handler. The callbacks are cleared,
     * conversations are saved asynchronously through the database manager, and the adapter is
     * removed from the list.
     */
    @Override
    public void onDestroy() {
        talkTo = null;
        VoicePlayer.release();
        KeyboardUtil.detach((Activity) context, this.kpSwitchHandler);
        kpSwitchHandler = null;
        kpSwitchCallback = null;
        if (activityKpSwitchCallback != null) {
            activityKpSwitchCallback.onPanelDestroyed();
        }
        GalleryLauncher.release();
        IMDatabaseManager.runAsync(() -> releaseIm());
        messageListView.setAdapter(null);

        super.onDestroy();
    }

    /**
     * Saves all conversations and returns true. Any exception is left to propagate to the caller
     * of runAsync.
     */
    private static Boolean releaseIm() throws Exception {
        ChatSessionManager.getInstance().saveConversations();
        return true;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Voice playback stops as soon as the fragment becomes invisible, for example inside a
        // pager.
        if (!isVisibleToUser) {
            stopVoicePlayback();
        }
    }

    /**
     * Shows the popup chosen by type as a drop-down from view at the given offsets. Unknown types
     * and null popups do nothing.
     */
    private void showPopupAt(int type, View view, int xOff, int yOff) {
        if (type == windowTypePopupCopy) {
            if (copyMenuPopup != null) {
                copyMenuPopup.showAsDropDown(view, xOff, yOff);
            }
        } else if (type == windowTypePopupDelete) {
            if (deleteMenuPopup != null) {
                deleteMenuPopup.showAsDropDown(view, xOff, yOff);
            }
        }
    }

    private void dismissPopupMenus() {
        if (copyMenuPopup != null) {
            copyMenuPopup.dismiss();
        }
        if (deleteMenuPopup != null) {
            deleteMenuPopup.dismiss();
        }
    }

    /**
     * IM连接相关错误处理
     *
     * @param event 事件
     */
    @Subscribe
    public void onImErrorEvent(KeyedEvent event) {
        if (isActivityFinishing()) {
            return;
        }
        if (event.code == 5) {
            getActivity().finish();
        }
    }

    /**
     * Dispatches bus events by kind. Nothing is handled while the activity is finishing, because
     * most branches touch views or the activity.
     */
    @Subscribe
    public void onMessageEvent(BaseEvent event) {
        if (isActivityFinishing()) {
            return;
        }
        if (event.kind == 1) {
            onUnreadMessages((Map) event.payload);
        } else if (event.kind == 4) {
            if (messageAdapter != null) {
                messageAdapter.notifyDataSetChanged();
            }
        } else if (event.kind == 100) {
            // A long press on a message. A TextView gets the copy-and-delete popup unless its text
            // contains the marker checked below, and any other view gets the delete-only popup.
            if (event instanceof TimedEvent) {
                View view = (View) event.payload;
                int type = windowTypePopupCopy;
                if (event.payload != null && event.payload instanceof TextView) {
                    type = windowTypePopupCopy;
                } else {
                    type = windowTypePopupDelete;

                }
                if (event.payload instanceof TextView) {
                    TextView textView = (TextView) event.payload;

                    selectedText = textView.getText().toString();
                    if (selectedText.contains("[0_\u7535\u8bdd]")) {
                        type = windowTypePopupDelete;
                    }
                }

                selectedMessageId = ((TimedEvent) event).timestamp;
                // Places the popup above the pressed view and centers it. With a view 200 wide and
                // 80 tall, a copy width of 120 and a height of 60, the offsets are x = 100 - 60 =
                // 40 and y = -80 - 60 = -140.
                int yOffset = -view.getHeight() - copyMenuHeight;
                int xOffset = view.getWidth() / 2;
                if (type == windowTypePopupCopy) {
                    xOffset -= copyMenuWidth / 2;
                } else if (type == windowTypePopupDelete) {
                    xOffset -= deleteMenuWidth / 2;
                }
                showPopupAt(type, view, xOffset, yOffset);
            }
        } else if (event.kind == 101) {
            // Only TextView payloads open the copy dialog. If the label matches the current
            // contact's userId, a plain copy dialog opens. Otherwise a dialog with a report action
            // opens, which calls onWordsCopy.
            if (event instanceof TimedEvent) {
                if (event.payload == null) {
                    return;
                }
                if (!(event.payload instanceof TextView)) {
                    return;
                }
                String targetUserId = ((TimedEvent) event).label;
                if (ChatSessionManager.getInstance().getCurrentContact() != null
                        && targetUserId.equals(ChatSessionManager.getInstance().getCurrentContact().userId)) {
                    WordsCopyDialog.showCopyDialog((TextView) event.payload, getFragmentManager(),
                            getResources().getDrawable(R.drawable.im_message_to_bg),
                            getResources().getDrawable(R.drawable.im_message_to_bg));
                } else {
                    WordsCopyDialog.showCopyDialogWithReport((TextView) event.payload, getFragmentManager(),
                            getResources().getDrawable(R.drawable.im_message_from_bg),
                            getResources().getDrawable(R.drawable.im_message_from_bg),
                            () -> {
                                onWordsCopy(event.payload, targetUserId);
                            });
                }
            }
        } else if (event.kind == 5) {
            // The payload is an adapter position. Any exception from the adapter update is
            // swallowed.
            int position = (int) event.payload;
            try {
                messageAdapter.notifyItemChanged(position);
            } catch (Exception e) {
            }
        } else if (event.kind == 3) {
            messagePresenter.updateUnreadCount();
        } else if (event.kind == 12) {
            if (event.payload instanceof String) {
                messagePresenter.markImageSendFailed((String) event.payload);
            }
        } else if (event.kind == 15) {
            // Only notify type 3 with full user metadata shows the friend-request bar.
            ImNotifyMessage msg = (ImNotifyMessage) event.payload;
            if (msg != null && msg.getNotifyType() == 3
                    && msg.getMeta() != null
                    && msg.getMeta().getUser() != null) {
                showFriendRequest(msg.getMeta().getUser().getUid(),
                        msg.getMeta().getUser().getAvatar(),
                        msg.getMeta().getUser().getGender());
            }
        } else if (event.kind == 19) {
            // Contact updates for other users are ignored. Gender "0" sets the male icon and "1"
            // the female icon; any other value leaves the icon unchanged.
            KasImContact contact = (KasImContact) event.payload;
            if (contact.userId.equals(talkTo)) {
                titleView.setText(contact.nickname);
                if (contact.gender.equals("0")) {
                    genderIcon.setImageResource(R.drawable.ic_user_male);
                } else if (contact.gender.equals("1")) {
                    genderIcon.setImageResource(R.drawable.ic_user_female);
                }
                messagePresenter.updateNickname(contact.avatarUrl);
                if (messageAdapter != null) {
                    messageAdapter.notifyDataSetChanged();
                }
            }
        } else if (event.kind == 102) {
            // Kind 102 stops every video except the one whose id is the payload. Kind 103 plays
            // the next unread video after the one given.
            messagePresenter.stopOtherVideoPlay((long) (event.payload));
        } else if (event.kind == 103) {
            messagePresenter.playNextUnreadVideo((Long) event.payload);
        } else if (event.kind == 23) {
            String info = (String) event.payload;
            ToastUtils.show(getContext(), info);
        }
    }

    /**
     * Opens the report dialog with the message text and the sender id.
     */
    private void onWordsCopy(Object payload, String targetUserId) {
        ActivityNavigator.showReportDialog(context, ((TextView) payload).getText().toString(), targetUserId);
    }

    /**
     * Does nothing before the root view exists or when the layout has no friend-request bar.
     */
    public void hideFriendRequest() {
        if (rootView == null
                || rootView.findViewById(R.id.rl_friend_request) == null) {
            return;
        }
        rootView.findViewById(R.id.rl_friend_request).setVisibility(View.GONE);
    }

    /**
     * Shows the friend-request bar with the user's avatar. The placeholder is female for
     * avatarType "1" and male otherwise. The add button sends the request for that userId.
     */
    private void showFriendRequest(long userId, String avatar, String avatarType) {
        if (rootView == null) {
            return;
        }
        rootView.findViewById(R.id.rl_friend_request).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.btn_add_friend).setOnClickListener((view) -> onAddFriendClick(userId, view));
        ((FrescoThumbnailView) rootView.findViewById(R.id.iv_friend_request_avatar)).loadImage(
                avatar,
                "1".equals(avatarType) ? R.drawable.default_avatar_female : R.drawable.default_avatar_male,
                ImageSizes.DEFAULT, ImageSizes.DEFAULT);
    }

    private void onAddFriendClick(long userId, View view) {
        messagePresenter.addFriend(userId);
    }

    /**
     * Jumps without animation to the presenter's last message. For example, 12 messages scroll to
     * index 11, and an empty or missing list does nothing.
     */
    private void scrollToLastMessage() {
        if (messagePresenter == null || messagePresenter.messages == null) {
            return;
        }
        int position = messagePresenter.messages.size();
        if (position > 0) {
            --position;
            messageListView.scrollToPosition(position);
        }
    }

    public void scrollToPosition(int position) {
        if (messageListView != null) {
            messageListView.smoothScrollToPosition(position);
        }
    }

    /**
     * 订阅状态变化处理
     *
     * @param event 事件
     */
    @Subscribe
    public void onSubscribeEvent(SubscriberChangeEvent event) {
        if (isActivityFinishing()) {
            return;
        }

        if (!AppUtils.isNullOrNullString(event.subject)
                && event.subject.equals(talkTo)) {
            messagePresenter.setReceiveScope(event.subscribed);
        }
    }

    @Override
    public void onClick(View v) {
        // While the video play view is visible, every click here is ignored.
        if (videoPlayView.getVisibility() == View.VISIBLE) {
            return;
        } else if (v.getId() == R.id.iv_back) {
            // Window type 1 finishes the activity. Type 2 posts an IMEvent with state 2 for the
            // host to close the floating window. Other types do nothing.
            if (windowType == 1) {
                getActivity().finish();
            } else if (windowType == 2) {
                IMEvent event = new IMEvent();
                event.state = 2;
                event.eventType = windowType;
                EventBus.post(event);
            }
        } else if (v.getId() == R.id.tv_scrolltop) {
            // Without a recorded first-unread position the button is inert. After a jump the
            // position is cleared, so a second tap does nothing.
            if (newMessageFirstPosition < 0) {
                return;
            }
            autoScroll = false;
            scrollTopButton.setVisibility(View.GONE);
            messageListView.smoothScrollToPosition(newMessageFirstPosition);
            newMessageFirstPosition = -1;
        } else if (v.getId() == R.id.tv_scrollbottom) {
            // Clears the counter and auto-scroll state, then smoothly scrolls to the last message
            // index.
            resetNewMessageCount();
            int size = messagePresenter.messages.size();
            messageListView.smoothScrollToPosition(size - 1);
        } else if (v.getId() == R.id.iv_settings_entrance) {
            if (settingsLayout.getVisibility() == View.VISIBLE) {
                animateSettingsMenu(false);
            } else {
                animateSettingsMenu(true);
            }
        } else if (v.getId() == R.id.tv_subscribe) {
            messagePresenter.subscribeUser(talkTo);
        }
    }

    @Override
    public boolean handleKeyEvent(int keyCode, KeyEvent keyEvent) {
        // Back first closes the video view, then the keyboard or panel. It returns false only when
        // neither was open, so the host can handle back itself.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (videoPlayView.getVisibility() == View.VISIBLE) {
                videoPlayView.setVisibility(View.GONE);
                return true;
            }

            if (hideKeyboardPanel()) {
                return true;
            } else {
                return false;
            }
        } else if (keyCode == KeyEvent.KEYCODE_DEL) {
            // Delete keys are forwarded to the input field and consumed; they return false only
            // when no input field exists.
            if (primaryMenu != null) {
                if (primaryMenu.getInputEdit() != null) {
                    primaryMenu.getInputEdit().dispatchKeyEvent(keyEvent);
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Runs four independent checks on every touch and returns false, so the touch always continues
     * to normal dispatch.
     */
    @Override
    public boolean handleTouchEvent(MotionEvent event) {
        // 1. 收起键盘和Panel.
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(event);
        }
        // 2. 点击Setting区, 收起设置区.
        if (isSettingsMenuTouchedOutside(event)) {
            hideSettingsMenu();
        }
        // 3. 收起Popup menu
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            dismissPopupMenus();
        }
        // 4. 收起视频播放
        if (isVoicePlayTouchedOutside(event)) {
            hideVoicePlayView();
        }
        return false;
    }

    private void hideVoicePlayView() {

        // Uses INVISIBLE, so isVoicePlayTouchedOutside and the visibility checks in onClick and
        // handleKeyEvent treat it as closed.
        videoPlayView.setVisibility(View.INVISIBLE);

    }

    /**
     * Does the same as animateSettingsMenu(false) and always returns true.
     */
    private boolean hideSettingsMenu() {
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.settingdialog_out);
        settingsLayout.startAnimation(animation);
        settingsLayout.setVisibility(View.INVISIBLE);
        return true;
    }

    /**
     * True only while the settings menu is visible and the touch is on neither the entrance nor
     * the menu. Tapping the entrance is left to onClick.
     */
    private boolean isSettingsMenuTouchedOutside(MotionEvent event) {
        return (settingsLayout.getVisibility() == View.VISIBLE)
                && (!isTouchInsideView(event, settingsEntrance))
                && !isTouchInsideView(event, settingsLayout);
    }

    private boolean isVoicePlayTouchedOutside(MotionEvent event) {

        return (videoPlayView.getVisibility() == View.VISIBLE)
                && (!isTouchInsideView(event, videoPlayView));

    }

    /**
     * Compares raw screen coordinates with the view's on-screen rectangle, edges included. A view
     * at (100, 200) measured 50 x 40 contains the touch (150, 240) but not (151, 240).
     */
    private boolean isTouchInsideView(MotionEvent event, View v) {
        if (v == null) {
            return false;
        }
        float x = event.getRawX(), y = event.getRawY();
        int[] pos = new int[2];
        v.getLocationOnScreen(pos);
        int left = pos[0];
        int top = pos[1];
        int right = pos[0] + v.getMeasuredWidth();
        int bottom = pos[1] + v.getMeasuredHeight();
        if (x >= left && x <= right && y >= top && y <= bottom) {
            return true;
        }
        return false;
    }

    /**
     * Called with a loaded conversation and its messages. It sets the title, shows or hides the
     * input bar, shows the unread jump button when needed, fills the adapter and scrolls to the
     * end. A null conversation changes nothing.
     */
    public void onContactLoaded(ImMessageConversation contact, List<KasImMessage> messages) {
        if (contact == null) {
            return;
        }

        titleView.setText(IMUtils.fetchDisplayName(contact));
        // Passing true here hides the input bar and panel; passing false shows the input bar in
        // keyboard mode.
        if (ChatSessionManager.isSystemTarget(contact.key)) {
            setChatInputVisible(true);
        } else {
            setChatInputVisible(false);
        }
        resetNewMessageCount();
        int unreadCount = contact.unreadCount;
        // For example, 40 messages with 20 unread point the jump button at index 20. With only 10
        // loaded and 20 unread the index would be -10, so it is clamped to 0.
        if (unreadCount >= 15) {
            //有15条以上未读消息，显示按钮
            int firstMessagePosition = messages.size() - unreadCount;
            newMessageFirstPosition = (firstMessagePosition < 0 ? 0 : firstMessagePosition);
            String msg = String.format(context.getString(R.string.im_newmessage_notify), unreadCount);
            scrollTopButton.setText(msg);
            scrollTopButton.setVisibility(View.VISIBLE);
            Animation scrollTopButtonAnim = AnimationUtils.loadAnimation(context, R.anim.im_slide_in_right_anim);
            scrollTopButton.startAnimation(scrollTopButtonAnim);
        } else {
            //未读消息少于15条，不显示按钮
            scrollTopButton.setVisibility(View.GONE);
        }
        messageAdapter.setMessages(messages);
        messageAdapter.notifyDataSetChanged();
        if (messages.size() > 0) {
            // 滚动至最后一条
            messageListView.scrollToPosition(messages.size() - 1);
        }
        // Refreshed after the adapter holds the new messages.
        messagePresenter.updateUnreadCount();
    }

    public void setRedDotCount(int count) {
        if (redDot == null) {
            return;
        }
        // Draws the count on the red dot with its background and the offset computed in
        // createContentView. Nothing happens before the dot is found.
        redDot.setCount(count, R.drawable.im_message_list_red_dot_bg, redDotOffset);
    }

    /**
     * Refreshes the whole list. While auto-scroll is on it jumps to the last message and clears
     * the counter. Otherwise it shows the accumulated count on the scroll-to-bottom button.
     */
    private void onNewMessagesReceived() {
        messageAdapter.notifyDataSetChanged();

        if (autoScroll) {
            int position = messagePresenter.messages.size();
            if (position > 0) {
                messageListView.scrollToPosition(position - 1);
            }
            resetNewMessageCount();
        } else if (scrollBottomButton != null) {
            // 提示收到了多少条新消息
            String msg = String.format(context.getString(R.string.im_newmessage_notify), newMessageCount);
            scrollBottomButton.setText(msg);
            scrollBottomButton.setVisibility(View.VISIBLE);
            final Animation scrollBottomButtonAnim = AnimationUtils.loadAnimation(context, R.anim.im_slide_in_right_anim);
            scrollBottomButton.startAnimation(scrollBottomButtonAnim);
        }
    }

    /**
     * Handles the end of a history load. No inserted rows only shows a toast. On a list that was
     * empty the whole list is refreshed and scrolled to the last inserted row. Otherwise the rows
     * are inserted at the top, and the list scrolls up by the header height once the header
     * finishes.
     */
    public void onLoadMoreFinished(int rowCount, int insertedCount) {
        refreshLayout.refreshComplete();
        if (insertedCount == 0) {
            ToastUtils.showRes(context, R.string.im_load_more_empty);
        } else {
            if (rowCount == 0) {
                messageAdapter.notifyDataSetChanged();
                messageListView.scrollToPosition(insertedCount - 1);
            } else {
                messageAdapter.notifyItemRangeInserted(0, insertedCount);
                loadMoreHeader.setCompleteListener(() -> {
                    scrollByHeaderHeight();
                });
            }

        }
    }

    /**
     * Skipped while the activity is finishing or before the list and refresh layout exist.
     */
    private void scrollByHeaderHeight() {
        if (isActivityFinishing()) {
            return;
        }

        if (messageListView != null
                && refreshLayout != null) {
            // A negative dy scrolls the content up by the value that refreshLayout.getHeaderHeight() returns.
            messageListView.smoothScrollBy(0, -refreshLayout.getHeaderHeight());
        }
    }

    /**
     * A touch below the input field's top edge (window y against event y) counts as inside, and so
     * does any action other than ACTION_UP. When there is no EditText, every touch counts as
     * outside.
     */
    public boolean isTouchOutsideInput(MotionEvent ev) {
        if (this.primaryMenu == null) {
            return false;
        }

        View inputView = primaryMenu.getInputEdit();
        if (inputView != null && inputView instanceof EditText) {
            int[] location = new int[]{0, 0};
            inputView.getLocationInWindow(location);
            int inputTop = location[1];
            if (ev.getY() > inputTop) {
                return false;
            }

            if (ev.getAction() != MotionEvent.ACTION_UP) {
                return false;
            }
        }

        return true;
    }

    /**
     * Closes whatever is open, the panel and then the keyboard, and resets keyboard input mode. It
     * returns true when anything was closed, which also scrolls to the last message. INVISIBLE
     * counts as open just like VISIBLE.
     */
    public boolean hideKeyboardPanel() {
        boolean hidden = false;

        // 隐藏表情图文混排面板
        if (kpSwitchPanel != null
                && (kpSwitchPanel.getVisibility() == View.VISIBLE || kpSwitchPanel.getVisibility() == View.INVISIBLE)) {
            kpSwitchPanel.setVisibility(View.GONE);
            if (windowType == 2) {
                // Only the floating window reports the panel closing on the bus.
                EventBus.post(new BaseEvent(18, false));
            }
            primaryMenu.setInputMode(1);
            hidden = true;
        }
        if (keyboardShown) {
            KeyboardUtil.hideKeyboard((Activity) context);
            primaryMenu.setInputMode(1);
            hidden = true;
        }
        if (hidden) {
            scrollToLastMessage();
        }
        return hidden;
    }

    /**
     * true removes the input bar entirely. false shows it in keyboard-input mode with the panel
     * and the soft keyboard both closed.
     */
    private void setChatInputVisible(boolean visible) {
        if (visible) {
            primaryMenu.setVisibility(View.GONE);
            kpSwitchPanel.setVisibility(View.GONE);
            KeyboardUtil.hideKeyboard(primaryMenu.getInputEdit());
        } else {
            primaryMenu.setVisibility(View.VISIBLE);
            kpSwitchPanel.setVisibility(View.GONE);
            primaryMenu.showKeyboardInput();
            KeyboardUtil.hideKeyboard(primaryMenu.getInputEdit());
        }
    }

    /**
     * Resets the new-message state before sending, so the sent message is followed by auto-scroll.
     */
    private void sendTextMessage(String content, String atId) {
        resetNewMessageCount();
        messagePresenter.sendTextMessage(content, atId);
    }

    private void sendMediaMessages(List<MediaBean> imageBeanList) {
        resetNewMessageCount();
        messagePresenter.sendImages(imageBeanList);
    }

    /**
     * The map is keyed by user id. Only the list for talkTo counts; empty maps, other
     * conversations and empty lists change nothing.
     */
    private void onUnreadMessages(Map<String, ArrayList<KasImMessage>> messages) {
        if (messages == null || messages.isEmpty()) {
            return;
        }
        if (!messages.containsKey(talkTo)) {
            //不是当前聊天对象
            return;
        }
        List<KasImMessage> incomingMessages = messages.get(talkTo);
        if (AppUtils.isCollectionEmpty(incomingMessages)) {
            return;
        }
        newMessageCount += incomingMessages.size();
        onNewMessagesReceived();
    }

    /**
     * Turns auto-scroll back on, clears the counter and hides the scroll-to-bottom button.
     */
    private void resetNewMessageCount() {
        autoScroll = true;
        newMessageCount = 0;
        if (scrollBottomButton != null) {
            scrollBottomButton.setVisibility(View.GONE);
        }
    }

    /**
     * Only acts while something is playing. The playing message's state is set back to 0 and the
     * list is redrawn so its play indicator updates.
     */
    private void stopVoicePlayback() {
        if (VoicePlayer.getInstance().isPlaying()) {
            VoicePlayer.getInstance().stop();
            VoiceMessageBody playing = VoicePlayer.getInstance().getPlayingMessage();
            if (playing != null) {
                playing.state = 0;
                if (messageAdapter != null) {
                    messageAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * get more messages when pulling down
     */
    private void onRefreshLoadMore() {
        loadMoreHeader.setCompleteListener(null);
        IMUserInfo userInfo = ChatSessionManager.getUserInfo();
        if (userInfo == null || AppUtils.isNullOrNullString(userInfo.uid)) {
            refreshLayout.refreshComplete();
            return;
        }
        messagePresenter.loadHistory();
    }

    /**
     * Redraws a single row. It does nothing before the adapter is created.
     */
    public void onMessageItemChanged(int position) {
        if (messageAdapter != null) {
            messageAdapter.notifyItemChanged(position);
        }
    }

    public void openVideoCall(IMEvent event) {
        // Screen metrics are initialized before the call activity starts, and full-screen mode is
        // applied to this activity after the start call.
        DensityUtils.initScreen(getContext());
        VideoCallActivity.start(context, event, true);
        DensityUtils.setFullScreen(getActivity(), true);

    }

    /**
     * Always returns true; used as the root view's touch listener.
     */
    private static boolean shouldInterceptTouch(View view, MotionEvent event) {
        return true;
    }

}
