package com.miroro.oasis.ui.fragment.game;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.LongSparseArray;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miroro.oasis.ConfigManager;
import com.miroro.oasis.R;
import com.miroro.oasis.bean.ActionInfo;
import com.miroro.oasis.bean.AvatarBeans.UserAdorn;
import com.miroro.oasis.bean.BaseGameRoom;
import com.miroro.oasis.bean.GameBeans.BaseGameInfo;
import com.miroro.oasis.bean.GameBeans.BaseGamePlayer;
import com.miroro.oasis.bean.GameBeans.GameRoomUserAdornResponse;
import com.miroro.oasis.bean.OptionTipsInfo;
import com.miroro.oasis.bean.User;
import com.miroro.oasis.component.agora.AgoraPacketProcessing;
import com.miroro.oasis.constants.ChatInfo;
import com.miroro.oasis.mvp.BaseMvpFragment;
import com.miroro.oasis.mvp.MvpPresenter;
import com.miroro.oasis.myhttp.HttpCallback;
import com.miroro.oasis.myhttp.MyHttpManager;
import com.miroro.oasis.session.LoginManager;
import com.miroro.oasis.toolkit.avatar2.AvatarResDownloadManager;
import com.miroro.oasis.ui.activity.game.GameSpectatorListActivity;
import com.miroro.oasis.ui.dialog.GameInviteDialog;
import com.miroro.oasis.ui.dialog.OptionTipsDialog;
import com.miroro.oasis.ui.dialog.ReportUserDialog;
import com.miroro.oasis.ui.dialog.UserProfileDialog;
import com.miroro.oasis.ui.fragment.View_Banrrage;
import com.miroro.oasis.ui.uikit.GamePlayerListView;
import com.miroro.oasis.ui.uikit.GameSettingPopup;
import com.miroro.oasis.ui.uikit.HotWordsPopup;
import com.miroro.oasis.utils.ActivityNavigator;
import com.miroro.oasis.widget.GiftSurfaceView;
import com.miroro.oasis.widget.gifts.RoomSendGiftView;
import com.miroro.oasis.widget.menu.KasBaseMenuView;
import com.miroro.zues.SafeClickListener;
import com.miroro.zues.bus.EventBus;
import com.miroro.zues.toolkit.analytics.Analytics;
import com.miroro.zues.utils.DensityUtils;
import com.miroro.zues.utils.JsonUtils;
import com.miroro.zues.utils.LogUtils;
import com.miroro.zues.utils.ToastUtils;
import com.miroro.zues.utils.AppUtils;
import com.miroro.zues.widget.emanate.view.EmanateView;
import com.miroro.zues.widget.fresco.FrescoThumbnailView;
import com.miroro.zues.widget.kpswitch.util.KPSwitchHandler;
import com.miroro.zues.widget.kpswitch.util.KeyboardUtil;
import com.jalrirel.vplayer.UnityBridge;
import com.jalvebex.unity3d.core.ExpressionBean;
import com.jalvebex.unity3d.core.FaceTracker;
import com.jalvebex.unity3d.unity.Interface.IUnityDataProvider;
import com.jalvebex.unity3d.unity.Interface.OnSceneReadyListener;
import com.jalvebex.unity3d.unity.Model.Enum.BSGeneratorMode;
import com.jalvebex.unity3d.unity.Model.Enum.FaceTrackerType;
import com.jalvebex.unity3d.unity.Model.Enum.NativeAction;
import com.jalvebex.unity3d.unity.Model.Enum.RoleCameraLookDirection;
import com.jalvebex.unity3d.unity.Model.Massage.GenerateRoleDataBack;
import com.jalvebex.unity3d.unity.Model.Massage.NativeMassageBack;
import com.jalvebex.unity3d.widget.CameraTextureView;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import tv.miroro.athena.ChatSessionManager;
import tv.miroro.athena.callback.ImCallbackUtils;
import tv.miroro.basis.router.Router;
import tv.miroro.basis.router.facade.component.OnlineGroupVoice;
import tv.miroro.basis.router.facade.component.UploadComponent;

/**
 * P is the presenter, GI the game-info type that loadGameInfo deserializes, RI the room type given
 * to bindRoom, and GP the player type passed to setPlayers.
 */
public abstract class BaseGameFragment<P extends MvpPresenter, GI extends BaseGameInfo, RI extends BaseGameRoom, GP extends BaseGamePlayer> extends
        BaseMvpFragment<P> {
    /**
     * Assigned only in bindRoom. The more-menu tap, onChatClicked, showUserProfile,
     * showInviteDialog, the quit confirmation and onDestroyView all dereference room.getGame(), so
     * bindRoom must run before any of them.
     */
    protected RI room;
    protected View danmuContainer;
    protected boolean adornsLoaded = false;
    /**
     * Gates setPlayerStatus and is passed on to the spectator list screen.
     */
    protected boolean showPlayerStatus = true;
    protected boolean selfOut = false;
    protected long roomId;
    /**
     * Read from the "join_room_game_info_json" argument. initData parses its "meta" object for
     * roomTips, heartbeat and chatWords.
     */
    protected String joinRoomInfoJson;
    /**
     * Filled by initData and handed to View_Banrrage.newInstance when the posted initDanmu runs.
     */
    protected String roomTips;
    /**
     * Parsed from the logged-in user's id in initData, and used to address the user's own seat in
     * the mic-status helpers.
     */
    protected long userId;
    protected View chatArea;
    protected ImageView giftButton;
    protected GamePlayerListView playerListView;
    protected ImageView freeMicButton;
    protected ImageButton danmuSendButton;

    protected EmanateView emanateView;
    protected GestureDetector gestureDetector;
    /**
     * This class only reads it (spectator tap, showSendGift, indexOfPlayer, uploadRecordings). The
     * spectator tap checks it for null, while indexOfPlayer and uploadRecordings dereference it
     * directly.
     */
    protected GI gameInfo;

    protected EditText danmuInput;
    protected View footerView;
    protected ImageView hotWordButton;
    protected View_Banrrage danmuFragment;
    protected FrescoThumbnailView avatarView;
    /**
     * Parent that the shared UnityPlayer view is moved into by showUnityPlayer.
     */
    RelativeLayout unityContainer;
    /**
     * Camera preview whose preview processor supplies the local face values read by
     * faceDataProvider and pushExpressionData.
     */
    CameraTextureView cameraView;
    /**
     * Role that switchToRole asked for before it was preloaded. A later request overwrites an
     * earlier one, and onRolePreloaded shows it and clears it when that role finishes.
     */
    private String pendingRoleId;
    /**
     * Role currently shown, which is hidden before another is shown. It starts as the logged-in
     * user's id and changes only after ShowRole reports success.
     */
    private String currentRoleId;
    /**
     * Roles whose resources finished downloading before the Unity scene was ready.
     * preloadPendingRoles replays them when the scene-ready listener fires.
     */
    private List<String> pendingAvatarRoles = new ArrayList<>();
    /**
     * Roles whose PreloadRole call succeeded. switchToRole shows a role at once only when it is
     * listed here, GetFaceCount enables remote face tracking only for listed roles, and
     * onDestroyView destroys them.
     */
    private List<String> readyRoles = new ArrayList<>();
    /**
     * Remote uids whose face tracking has already been switched on, so GetFaceCount sends
     * ToogleFaceTrack once per sender.
     */
    private List<String> faceTrackedRoles = new ArrayList<>();
    /**
     * Receives events from the danmu fragment: room notices, gift animations, targeted actions,
     * spectator counts and taps on chat lines.
     */
    private View_Banrrage.BanrrageCallback banrrageCallback = new View_Banrrage.BanrrageCallback() {
        @Override
        public void onNotice() {
            // A notice triggers a fresh fetch of the room info, which reaches subclasses through
            // pendingGameInfos.
            loadGameInfo();
        }

        @Override
        public void onAnimation(long sender, long receiver, String gift) {
            playGiftAnimation(sender, receiver, gift);
        }

        @Override
        public void onAction(ActionInfo info) {
            int action = info.action;
            // containsSelf treats a null or empty uid list as addressed to everyone, so only
            // actions that name other users are dropped here.
            if (!containsSelf(info.uids)) {
                return;
            }
            switch (action) {
                // Action 1 shows the toast text carried in actionMeta; every other action code is
                // ignored.
                case 1:
                    ToastUtils.show(getContext(), info.actionMeta.toast);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onSpectators(int num, List<User> list) {
            updateAudience(num, list);
        }

        @Override
        public void onChatClick(ChatInfo info) {
            // Lines with no user id or the id "-1" open nothing. Gifts are offered only for other
            // users, and the audience options only for other users who are seated players.
            // Long.parseLong throws if the id is not numeric.
            if (!TextUtils.isEmpty(info.mUserID) && !"-1".equals(info.mUserID)) {
                boolean canSendGift = !info.mUserID.equals(LoginManager.getInstance().getUserInfo().mUserID);
                boolean showAction = (!info.mUserID.equals(LoginManager.getInstance().getUserInfo().mUserID)) && indexOfPlayer(info.mUserID) != -1;
                showUserProfile(Long.parseLong(info.mUserID), info.mHeadIcon, info.mUserNickname, canSendGift, showAction);
            }
        }

        @Override
        public void onChatLongClick(ChatInfo info) {
            // A long press opens the same profile card as a tap, with the same two flags.
            if (!TextUtils.isEmpty(info.mUserID) && !"-1".equals(info.mUserID)) {
                boolean canSendGift = !info.mUserID.equals(LoginManager.getInstance().getUserInfo().mUserID);
                boolean showAction = (!info.mUserID.equals(LoginManager.getInstance().getUserInfo().mUserID)) && indexOfPlayer(info.mUserID) != -1;
                showUserProfile(Long.parseLong(info.mUserID), info.mHeadIcon, info.mUserNickname, canSendGift, showAction);
            }
        }
    };
    /**
     * Handle returned by KeyboardUtil.attach; onDestroyView hands it back to KeyboardUtil.detach.
     */
    private KPSwitchHandler keyboardSwitcher;
    /**
     * Kept as a field because onDestroyView must remove the same listener instance from the decor
     * view.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    private HotWordsPopup hotWordPopup;
    /**
     * Filled by initData. The hot-word popup receives this list when it is first created, on the
     * first tap of the hot-word button.
     */
    protected List<String> chatWords = new ArrayList<>();
    /**
     * Heartbeat subscription; cancelHeartbeat disposes it and sets it to null.
     */
    private Disposable timerDisposable;
    private View moreButton;
    private GameSettingPopup moreMenu;
    /**
     * loadGameInfo appends each fetched info here and then calls applyPendingGameInfo, which
     * subclasses implement to consume the list.
     */
    protected List<GI> pendingGameInfos = new ArrayList<>();

    private View spectatorArea;
    private FrescoThumbnailView audienceOneView;
    private FrescoThumbnailView audienceTwoView;
    private FrescoThumbnailView audienceThreeView;
    private TextView audienceNumText;
    private GiftSurfaceView giftSurface;
    private RoomSendGiftView sendGiftView;
    /**
     * The flying gift icon is drawn at 0.8 of the size of the view it starts from.
     */
    private double scaleFactor = 0.8;
    /**
     * Recordings created by createRecordPath. uploadRecordings removes an entry after it uploads
     * or after its third failed attempt.
     */
    private List<RecordFile> recordFiles = new ArrayList<>();
    /**
     * Adorn list from loadRoomAdorns. It stays null until that response arrives, and getUserAdorn
     * returns null until then.
     */
    protected List<GameRoomUserAdornResponse.Data.PlayerAdorn> players;

    /**
     * Registered in initUnityPlayer and removed in onDestroyView. It replays roles that downloaded
     * before the Unity scene was ready.
     */
    private OnSceneReadyListener sceneReadyListener = () -> preloadPendingRoles();
    private View contentArea;

    @Override
    protected void initViews() {
        EventBus.register(this);

        Bundle bundle = getArguments();
        // Assumes the fragment was created with arguments; roomId and the join JSON both come from
        // them.
        roomId = bundle.getLong("roomId");
        joinRoomInfoJson = bundle.getString("join_room_game_info_json");

        contentArea = findView(R.id.view_game_content_area);
        // Width is the screen width minus 13dp on each side, and height keeps a 345:315 ratio. For
        // a 1080px screen at density 3, 13dp is 39px, so width is 1080 - 78 = 1002 and height is
        // (int)(1002 / 345 * 315) = 914.
        ViewGroup.LayoutParams params = contentArea.getLayoutParams();
        params.width = DensityUtils.getScreenSize(getContext()).x - DensityUtils.dp2px(13.0F) * 2;
        params.height = (int) (params.width / 345.0F * 315.0F);
        contentArea.setLayoutParams(params);

        // Posted so that the content area has been laid out, because initDanmu sizes the danmu
        // container from contentArea.getBottom() and its parent's measured height.
        contentArea.post(() -> initDanmu());

        ImageView exitButton = findView(R.id.iv_game_quit);
        if (exitButton != null) {
            exitButton.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    onQuitClick();
                }
            });
        }

        freeMicButton = findView(R.id.iv_game_free_mic);

        spectatorArea = findView(R.id.view_spectator_area);
        spectatorArea.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // The spectator list needs the room and game ids from gameInfo, so taps are
                // ignored until gameInfo is set.
                if (gameInfo == null) return;
                GameSpectatorListActivity.startSpectatorList(getContext(), gameInfo.getRoom().getRoomId(),
                        gameInfo.getRoom().getGame().getId(), showPlayerStatus);
            }
        });
        audienceOneView = findView(R.id.fiv_audience_one);
        audienceTwoView = findView(R.id.fiv_audience_two);
        audienceThreeView = findView(R.id.fiv_audience_three);
        audienceNumText = findView(R.id.tv_audience_num);

        moreButton = findView(R.id.iv_game_more);
        moreButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // The popup is created on the first tap using the room's game id at that moment
                // and is reused afterwards; each tap toggles it.
                if (moreMenu == null) {
                    moreMenu = new GameSettingPopup(getContext(), room.getGame().getId(), roomId);
                }
                if (moreMenu.isShowing()) {
                    moreMenu.dismiss();
                } else {
                    moreMenu.showAsDropDown(moreButton, DensityUtils.dp2px(getContext(), -8.0F), 0);
                }
            }
        });

        playerListView = findView(R.id.view_game_players);
        // Optional seat listener hook; the base getPlayerListListener returns null, so no listener
        // is set unless a subclass overrides it.
        if (getPlayerListListener() != null) {
            playerListView.setSeatListener(getPlayerListListener());
        }

        giftSurface = findView(R.id.surface_gift_anim);

        footerView = findView(R.id.view_game_footer);
        hotWordButton = findView(R.id.iv_game_hot_word);
        danmuInput = findView(R.id.et_game_click_send_danmu);
        chatArea = findView(R.id.view_game_chat);

        chatButton = findView(R.id.iv_game_chat);
        chatButton.setOnClickListener(v -> onChatClicked(v));

        unreadCountText = findView(R.id.tv_unread_count);
        // The unread badge shows counts up to 99 and the text "n" above that; it is hidden when
        // the count is zero or less.
        int c = ChatSessionManager.getInstance().getAllStatus();
        if (c > 0) {
            unreadCountText.setText(c > 99 ? "n" : ("" + c));
            unreadCountText.setVisibility(View.VISIBLE);
        } else {
            unreadCountText.setVisibility(View.INVISIBLE);
        }

        giftButton = findView(R.id.iv_game_gift);
        giftButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // The subclass decides who receives a gift sent from the footer button.
                showSendGift(getGiftReceiverId());
            }
        });

        danmuSendButton = findView(R.id.ib_game_danmu_send);

        hotWordButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Created once with chatWords; picking a word sends it as danmu and closes the
                // popup.
                if (hotWordPopup == null) {
                    hotWordPopup = new HotWordsPopup(getContext(), chatWords);
                    hotWordPopup.setListener(this::onHotWordSelected);
                }
                if (hotWordPopup.isShowing()) {
                    hotWordPopup.dismiss();
                } else {
                    hotWordPopup.showAsDropDown(hotWordButton, DensityUtils.dp2px(getContext(), -3.0F), 0);
                }
            }

            private void onHotWordSelected(String content) {
                sendDanmu(content);
                hotWordPopup.dismiss();
            }
        });

        if (danmuInput != null) {
            danmuInput.setOnEditorActionListener((v, keyCode, event) -> onDanmuEditorAction(v, keyCode, event));
        }
        if (danmuSendButton != null) {
            // Same rule as the IME send action: empty input shows a toast, otherwise the field is
            // cleared and the text is sent.
            danmuSendButton.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    String danmu = danmuInput.getText().toString();
                    if (TextUtils.isEmpty(danmu)) {
                        ToastUtils.show(getContext(), "输入内容不能为空");
                    } else {
                        danmuInput.setText("");
                        sendDanmu(danmu);
                    }
                }
            });
        }

        // While the keyboard is up, the footer is lifted by the keyboard height and only the input
        // and send button stay visible; hiding the keyboard restores the margin and buttons. The
        // tap handler below treats a non-zero footer margin as meaning the keyboard is open.
        keyboardSwitcher = KeyboardUtil.attach(getActivity(), null, new KeyboardUtil.OnKeyboardShowingListener() {
            @Override
            public void onKeyboardShowing(boolean isShowing) {
                if (isShowing) {
                    RelativeLayout.LayoutParams head = (RelativeLayout.LayoutParams) footerView.getLayoutParams();
                    head.bottomMargin = KeyboardUtil.getKeyboardHeight(getContext());
                    footerView.setLayoutParams(head);

                    danmuContainer.setBackgroundResource(R.drawable.shape_game_danmu_bg);
                    giftButton.setVisibility(View.GONE);
                    chatArea.setVisibility(View.GONE);
                    danmuSendButton.setVisibility(View.VISIBLE);
                    hotWordButton.setVisibility(View.GONE);
                } else {
                    RelativeLayout.LayoutParams head = (RelativeLayout.LayoutParams) footerView.getLayoutParams();
                    head.bottomMargin = 0;
                    footerView.setLayoutParams(head);

                    danmuContainer.setBackgroundResource(0);
                    giftButton.setVisibility(View.VISIBLE);
                    chatArea.setVisibility(View.VISIBLE);
                    danmuSendButton.setVisibility(View.GONE);
                    hotWordButton.setVisibility(View.VISIBLE);
                }
            }
        }, true);

        // Taps reach this detector through handleTouch. A single tap closes the keyboard, the gift
        // panel, the more menu and the hot-word popup when it lands outside their own buttons or
        // panel, and returning false leaves the tap unconsumed.
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (footerView != null) {
                    RelativeLayout.LayoutParams head = (RelativeLayout.LayoutParams) footerView.getLayoutParams();
                    if (head.bottomMargin != 0 && !isTouchInside(e, danmuSendButton)) {
                        KeyboardUtil.hideKeyboard(getActivity());
                    }
                }

                if (sendGiftView != null && sendGiftView.isShown() && !isTouchInside(e, sendGiftView)) {
                    sendGiftView.hide();
                }

                // Taps on a popup's own toggle button are left to that button's click handler, so
                // the handler is not fighting a dismissal made here in the same tap.
                if (moreMenu != null && !isTouchInside(e, moreButton)) {
                    moreMenu.dismiss();
                }

                if (hotWordPopup != null && !isTouchInside(e, hotWordButton)) {
                    hotWordPopup.dismiss();
                }

                return false;
            }
        });
        if (getActivity() != null) {
            // Re-fits the danmu container to the space below the content area on every global
            // layout of the window, for example after the keyboard opens or closes.
            layoutListener = () -> updateDanmuContainerHeight();
            getActivity().getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }

        // Unity is set up last, after unityContainer's parent layout and the other views are
        // found.
        initUnityPlayer();
    }

    protected ImageView chatButton;
    protected TextView unreadCountText;

    /**
     * Opens the IM entrance and logs the event with the room's game id, so room must already be
     * bound.
     */
    private void onChatClicked(View v) {
        tv.miroro.athena.common.ActivityNavigator.openIMEntrance(context);
        Analytics.getInstance().getTracker().onEvent("PARTY_IM_ENTRANCE", "FB_PARTY_ID", String.valueOf(room.getGame().getId()), "FB_ROOM_ID", String.valueOf(roomId));
    }

    private boolean onDanmuEditorAction(TextView v, int keyCode, KeyEvent event) {
        // Only the send action on the danmu input sends text. The method returns true for every
        // editor action, so all of them count as handled.
        if (v.getId() == R.id.et_game_click_send_danmu && keyCode == EditorInfo.IME_ACTION_SEND) {
            String danmu = danmuInput.getText().toString();
            if (TextUtils.isEmpty(danmu)) {
                ToastUtils.show(getContext(), "输入内容不能为空");
            } else {
                danmuInput.setText("");
                sendDanmu(danmu);
            }
        }
        return true;
    }

    /**
     * Keeps the container filling the space from the content area's bottom to the bottom of its
     * parent. For example, a parent of 1800px and a content bottom of 1000px give 800px. Layout
     * params are reset only when the height changes, because setLayoutParams requests another
     * layout, which fires this global listener again.
     */
    private void updateDanmuContainerHeight() {
        if (danmuContainer != null) {
            View parent = (View) danmuContainer.getParent();
            int h = parent.getMeasuredHeight() - contentArea.getBottom();
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)danmuContainer.getLayoutParams();
            if (layoutParams.height != h) {
                layoutParams.height = h;
                danmuContainer.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Shows the user's 3D role when their adorn is marked for display, and optionally starts the
     * camera for face driving. Otherwise it hides Unity and loads the large avatar image, falling
     * back to the small one, with a placeholder chosen by gender: 1 gives the female image and any
     * other value the male one.
     */
    protected void showPlayerAvatar(User user, boolean showFaceTrack) {
        UserAdorn userAdorn = getUserAdorn(user.getUid());
        if (userAdorn != null && userAdorn.isDisplay()) {
            if (showFaceTrack) {
                openCameraFaceDrive(true);
            }
            switchToRole("" + user.getUid());
        } else {
            hideUnityPlayer();

            if (!TextUtils.isEmpty(user.getLargeAvatar())) {
                avatarView.loadImage(user.getLargeAvatar(),
                        user.getGender() == 1 ? R.drawable.default_big_female : R.drawable.default_big_male);
            } else {
                avatarView.loadImage(user.getAvatar(), user.getGender() == 1 ? R.drawable.default_big_female : R.drawable.default_big_male);
            }
        }
    }

    /**
     * Replays roles queued while the Unity scene was not ready.
     */
    private void preloadPendingRoles() {
        for (String role : pendingAvatarRoles) {
            preloadRole(role);
        }
    }

    /**
     * Opens the profile card. Chat opens a direct chat when ConfigManager is initialised and
     * otherwise posts a NOTIFY through ImCallbackUtils with the uid. Send Gift reopens the gift
     * panel for that uid, and Report opens ReportUserDialog with the uid as its argument. The
     * analytics call reads room, so bindRoom must have run.
     */
    protected void showUserProfile(long userId, String avatar, String nickname, boolean showChatAndSendGift, boolean showAudienceOptions) {
        UserProfileDialog.UserSimpleProfile simpleProfile = new UserProfileDialog.UserSimpleProfile(userId, avatar, nickname, showChatAndSendGift, showAudienceOptions);
        UserProfileDialog profileDialog = new UserProfileDialog();
        profileDialog.setListener(new UserProfileDialog.ProfileActionListener() {
            @Override
            public void onChat(long uid) {
                if (ConfigManager.getInstance().isInited()) {
                    tv.miroro.athena.common.ActivityNavigator.openSingleChat(getContext(), String.valueOf(uid), nickname, avatar);
                } else {
                    ImCallbackUtils.Action.NOTIFY.call(uid);
                }
            }

            @Override
            public void onSendGift(long uid) {
                showSendGift(uid);
            }

            @Override
            public void onReport(long uid) {
                ReportUserDialog reportUserDialog = new ReportUserDialog();
                Bundle bundle = new Bundle();
                bundle.putLong("uid", uid);
                reportUserDialog.setArguments(bundle);
                reportUserDialog.showDialog(getChildFragmentManager());
            }
        });

        Bundle bundle = new Bundle();
        bundle.putParcelable("simpleProfile", simpleProfile);
        profileDialog.setArguments(bundle);
        profileDialog.showDialog(getChildFragmentManager());

        Analytics.getInstance().getTracker().onEvent("PERSONAL_CARD", "FB_PARTY_ID", String.valueOf(room.getGame().getId()),
                "FB_ROOM_ID", String.valueOf(roomId),
                "FB_UID", String.valueOf(userId)
        );
    }

    /**
     * Registers for scene-ready events, starts with the logged-in user as the current role, and
     * then attaches the player view.
     */
    private void initUnityPlayer() {
        LogUtils.debug(tag, "Unity initUnityPlayer ");
        cameraView = findView(R.id.ctv_camera_preview);
        unityContainer = findView(R.id.rl_unity_container);

        UnityBridge.Ins().AddOnSceneReadyListener(sceneReadyListener);
        currentRoleId = LoginManager.getInstance().getUserInfo().mUserID;
        showUnityPlayer();
    }

    /**
     * A view can have only one parent, so the shared player view is removed from its previous
     * parent before it is added here. removeAllViews clears every child of that old parent, not
     * just the player view. It also sets expressionDataProvider, which switchToRole overrides
     * right after this call, and turns local face tracking on.
     */
    protected void showUnityPlayer() {
        LogUtils.debug(tag, "Unity showUnityPlayer ");
        UnityBridge.Ins().ToogleCamPose(LoginManager.getInstance().getUserInfo().mUserID, RoleCameraLookDirection.Half);

        UnityPlayer unityPlayer = UnityBridge.Ins().GetUnityPlayer();
        UnityBridge.Ins().setUnityDataProvider(expressionDataProvider);
        ViewParent fragmentRootContainer = unityPlayer.getView().getParent();
        if (fragmentRootContainer != null) {
            ((ViewGroup) fragmentRootContainer).removeAllViews();
        }
        unityContainer.addView(unityPlayer.getView());
        unityPlayer.requestFocus();
        String uid = LoginManager.getInstance().getUserInfo().mUserID;
        UnityBridge.Ins().ToogleFaceTrack(uid, FaceTrackerType.XiangxinOfAndroid, true, s -> onFaceTrackOpened(s));
    }

    private void onFaceTrackOpened(String s) {
        LogUtils.debug(tag, "ToogleFaceTrack" + s);
    }

    /**
     * Detaches the player view the same way showUnityPlayer does and turns the local user's face
     * tracking off.
     */
    protected void hideUnityPlayer() {
        LogUtils.debug(tag, "Unity hideUnityPlayer ");
        ViewParent fragmentRootContainer = UnityBridge.Ins().GetUnityPlayer().getView().getParent();
        if (fragmentRootContainer != null) {
            ((ViewGroup) fragmentRootContainer).removeAllViews();
        }
        String uid = LoginManager.getInstance().getUserInfo().mUserID;
        UnityBridge.Ins().ToogleFaceTrack(uid, FaceTrackerType.XiangxinOfAndroid, false, s -> onFaceTrackClosed(s));
    }

    private void onFaceTrackClosed(String s) {
        LogUtils.debug(tag, "ToogleFaceTrack" + s);
    }

    /**
     * When status is true, the preview starts and restarts by itself but stays invisible, because
     * it only feeds face tracking. When false, auto start is disabled before the preview stops. It
     * does nothing when the layout has no camera view.
     */
    protected void openCameraFaceDrive(boolean status) {
        LogUtils.debug(tag, "Unity openCameraFaceDrive " + status);
        if (cameraView != null) {
            if (status) {
                cameraView.startPreview(null);
                cameraView.setAutoStartPreview(true);
                cameraView.setVisibility(View.INVISIBLE);
            } else {
                cameraView.setAutoStartPreview(false);
                cameraView.stopPreview();
            }
        }
    }

    /**
     * Feeds Unity with expression data received from other users.
     */
    protected IUnityDataProvider expressionDataProvider = new IUnityDataProvider() {
        // Last bean parsed by GetFaceCount. The other getters return real values only when this
        // bean's sender and source match the requested id and tracker type.
        private ExpressionBean currentBean;

        @Override
        public float[] GetExpressionData(FaceTrackerType trackerType, String id) {
            // Each byte is divided by 128, so 64 becomes 0.5 and -128 becomes -1.0. A shorter or
            // missing array leaves the remaining values at zero, a longer one is cut to 56, and a
            // non-matching request gets 56 zeros.
            if (currentBean != null && currentBean.getFromUid() == AppUtils.parseLong(id) && currentBean.getSource() == trackerType.ordinal()) {
                byte[] e = currentBean.getFace_e();
                float[] f = new float[56];
                int n = e == null ? 0 : Math.min(e.length, f.length);
                for (int i = 0; i < n; i++) {
                    f[i] = (float) (e[i] * 1.0 / 128);
                }
                LogUtils.debug(tag, "exp=" + Arrays.toString(f));
                return f;
            }
            return new float[56];
        }

        @Override
        public float[] GetHeadRotationData(FaceTrackerType trackerType, String id) {
            // Head rotation uses the same byte/128 decoding into 4 values, and non-matching
            // requests get zeros.
            if (currentBean != null && currentBean.getFromUid() == AppUtils.parseLong(id) && currentBean.getSource() == trackerType.ordinal()) {
                byte[] e = currentBean.getHead();
                float[] f = new float[4];
                int n = e == null ? 0 : Math.min(e.length, f.length);
                for (int i = 0; i < n; i++) {
                    f[i] = (float) (e[i] * 1.0 / 128);
                }
                LogUtils.debug(tag, "head=" + Arrays.toString(f));

                return f;
            }
            return new float[4];
        }

        @Override
        public float[] GetHeadTranslation(FaceTrackerType trackerType, String id) {
            // Head translation decodes the same way into 3 values.
            if (currentBean != null && currentBean.getFromUid() == AppUtils.parseLong(id) && currentBean.getSource() == trackerType.ordinal()) {
                byte[] e = currentBean.getHead_t();
                float[] f = new float[3];
                int n = e == null ? 0 : Math.min(e.length, f.length);
                for (int i = 0; i < n; i++) {
                    f[i] = (float) (e[i] * 1.0 / 128);
                }
                LogUtils.debug(tag, "head_t=" + Arrays.toString(f));
                return f;
            }
            return new float[3];
        }

        @Override
        public float[] GetEyesRotation(FaceTrackerType trackerType, String id) {
            // Eye rotation decodes the same way into 2 values.
            if (currentBean != null && currentBean.getFromUid() == AppUtils.parseLong(id) && currentBean.getSource() == trackerType.ordinal()) {
                byte[] e = currentBean.getEyes();
                float[] f = new float[2];
                int n = e == null ? 0 : Math.min(e.length, f.length);
                for (int i = 0; i < n; i++) {
                    f[i] = (float) (e[i] * 1.0 / 128);
                }
                LogUtils.debug(tag, "eyes=" + Arrays.toString(f));
                return f;
            }
            return new float[2];
        }

        @Override
        public int GetFaceCount(FaceTrackerType trackerType, String id) {
            LogUtils.debug(tag, "GetFaceCount trackerType=" + trackerType + ",id=" + id);
            // Refreshes currentBean from the voice component on each call. A bean with sender 0 is
            // ignored. A bean from the requested id returns its face count; otherwise, if its
            // source ordinal is a valid FaceTrackerType and the sender's role is preloaded but not
            // yet tracked, face tracking is switched on for that sender once and 0 is returned.
            String exp = Router.getInstance().getComponent(OnlineGroupVoice.class).getExpressionBeanString();
            if (!AppUtils.isNullOrNullString(exp)) {
                currentBean = JsonUtils.fromJsonSafe(exp, ExpressionBean.class);
                if (currentBean != null) {
                    LogUtils.debug(tag, "GetFaceCount from trackerType=" + currentBean.getSource() + ",fromuid=" + currentBean.getFromUid());
                }
                if (currentBean != null && currentBean.getFromUid() != 0) {
                    if (currentBean.getFromUid() == AppUtils.parseLong(id)) {
                        LogUtils.debug(tag, "Face count=" + currentBean.getFace());
                        return currentBean.getFace();
                    }
                    int trackerValue = currentBean.getSource();
                    FaceTrackerType[] trackerTypes = FaceTrackerType.values();
                    if (trackerValue >= 0 && trackerValue < trackerTypes.length
                            && readyRoles.contains(String.valueOf(currentBean.getFromUid()))
                            && !faceTrackedRoles.contains(String.valueOf(currentBean.getFromUid()))) {
                        UnityBridge.Ins().ToogleFaceTrack("" + currentBean.getFromUid(), trackerTypes[trackerValue], true, null);
                        faceTrackedRoles.add(String.valueOf(currentBean.getFromUid()));
                    }
                }
            }
            return 0;
        }

        @Override
        public void TakePhotoForBundle(int i) {

        }

        @Override
        public void HidePreview(boolean b) {

        }
    };

    /**
     * Feeds Unity with face data from the local camera.
     */
    protected IUnityDataProvider faceDataProvider = new IUnityDataProvider() {
        @Override
        public float[] GetExpressionData(FaceTrackerType trackerType, String id) {
            // Without a camera view, the arrays returned are shorter than the ones in
            // expressionDataProvider (1 value here instead of 56).
            if (cameraView == null) return new float[1];

            float[] f = cameraView.getPreviewProcessor().getExpression();

            LogUtils.debug(tag, "exp=" + Arrays.toString(f));
            return f;
        }

        @Override
        public float[] GetHeadRotationData(FaceTrackerType trackerType, String id) {
            if (cameraView == null) return new float[1];

            // Real head, translation and eye values are returned only while
            // FaceTracker.lastTracking is 1; otherwise zero arrays of 4, 3 and 2 values are
            // returned.
            if (FaceTracker.lastTracking == 1) {
                float[] f = cameraView.getPreviewProcessor().getRotation();
                LogUtils.debug(tag, "head=" + Arrays.toString(f));
                return f;
            }
            return new float[4];
        }

        @Override
        public float[] GetHeadTranslation(FaceTrackerType trackerType, String id) {
            if (cameraView == null) return new float[3];

            if (FaceTracker.lastTracking == 1) {
                float[] f = cameraView.getPreviewProcessor().getTranslation();
                LogUtils.debug(tag, "head_trans=" + Arrays.toString(f));
                return f;
            }
            return new float[3];
        }

        @Override
        public float[] GetEyesRotation(FaceTrackerType trackerType, String id) {
            if (cameraView == null) return new float[1];

            if (FaceTracker.lastTracking == 1) {
                float[] f = cameraView.getPreviewProcessor().getPupilPos();
                LogUtils.debug(tag, "eyes=" + Arrays.toString(f));
                return f;
            }
            return new float[2];
        }

        @Override
        public int GetFaceCount(FaceTrackerType trackerType, String id) {
            if (cameraView == null) return 0;

            // Each poll of the face count also pushes the local face data to peers, so the push
            // rate follows how often Unity asks for the count.
            pushExpressionData();
            return cameraView.getPreviewProcessor().getTrackingState();
        }

        @Override
        public void TakePhotoForBundle(int size) {
        }

        @Override
        public void HidePreview(boolean draw) {

        }
    };

    /**
     * Reattaches the player, then picks the data source: the camera for the user's own role,
     * received expressions for anyone else. This must follow showUnityPlayer, which resets the
     * provider. An unready role is stored in pendingRoleId and shown later by onRolePreloaded.
     */
    protected void switchToRole(String roleId) {
        LogUtils.debug(tag, "Unity unitySwitchToRole " + roleId);
        showUnityPlayer();
        if (roleId.equals(LoginManager.getInstance().getUserInfo().mUserID)) {
            UnityBridge.Ins().setUnityDataProvider(faceDataProvider);
        } else {
            UnityBridge.Ins().setUnityDataProvider(expressionDataProvider);
        }
        if (readyRoles.contains(roleId)) {
            LogUtils.debug(tag, "Unity SwichRoleVisible " + roleId);
            UnityBridge.Ins().HideRole(currentRoleId, s -> onHideRoleResult(s));
            UnityBridge.Ins().ShowRole(roleId, BSGeneratorMode.XiangxinFacedrive, s -> onShowRoleResult(roleId, s));
        } else {
            pendingRoleId = roleId;
        }
    }

    /**
     * currentRoleId changes only when Unity reports success. For the user's own role, face-track
     * mode is re-entered after it is shown.
     */
    private void onShowRoleResult(String roleId, String s) {
        LogUtils.debug(tag, "ShowRole" + s);
        NativeMassageBack back = JsonUtils.fromJsonSafe(s, NativeMassageBack.class);
        if (back.success) {
            currentRoleId = roleId;
            if (roleId.equals(LoginManager.getInstance().getUserInfo().mUserID)) {
                UnityBridge.Ins().DoAction(roleId, BSGeneratorMode.XiangxinFacedrive, NativeAction.EnterFacetrack, null);
            }
        }
    }

    private void onHideRoleResult(String s) {
        LogUtils.debug(tag, "HideRole" + s);
    }

    /**
     * Packs the local face data into bytes and sends it to the other users through Agora.
     */
    private void pushExpressionData() {
        // Start time for the cost log at the end.
        long s = System.currentTimeMillis();
        LogUtils.debug(tag, "AgoraPacketProcessing.pushAudioExternalData");
        ExpressionBean bean = new ExpressionBean();
        bean.setFromUid(AppUtils.parseLong(LoginManager.getInstance().getUserInfo().mUserID));
        bean.setSource(FaceTrackerType.XiangxinOfAndroid.ordinal());

        bean.setFace(cameraView.getPreviewProcessor().getTrackingState());

        // Negative expression values are clamped to 0 in the processor's own array before packing,
        // so only 0..127 is sent for the 56 expression values.
        float[] exp = cameraView.getPreviewProcessor().getExpression();
        byte[] e = new byte[56];
        for (int i = 0; i < 56; i++) {
            if (exp[i] < 0) {
                exp[i] = 0;
            }
            // Each value is scaled by 128 and narrowed to a signed byte, and
            // expressionDataProvider divides by 128 to undo it. For example, 0.5 becomes 64 and
            // decodes back to 0.5, while 0.3 becomes 38 (truncated) and decodes to about 0.297.
            // Values of 1.0 or more are capped at 127, which decodes to about 0.992.
            e[i] = (byte) Math.min(exp[i] * 128, 127f);
        }
        bean.setFace_e(e);

        // Rotation, translation and eye values are multiplied by 128 and cast without a cap, so
        // -0.5 becomes -64, while 1.5 becomes 192, which narrows to the byte -64.
        float[] head = cameraView.getPreviewProcessor().getRotation();
        byte[] h = new byte[4];
        for (int i = 0; i < 4; i++) {
            h[i] = (byte) (head[i] * 128);
        }
        bean.setHead(h);

        float[] head_t = cameraView.getPreviewProcessor().getTranslation();
        byte[] h_t = new byte[3];
        for (int i = 0; i < 3; i++) {
            h_t[i] = (byte) (head_t[i] * 128);
        }
        bean.setHead_t(h_t);

        float[] eyes = cameraView.getPreviewProcessor().getPupilPos();
        byte[] ey = new byte[2];
        for (int i = 0; i < 2; i++) {
            ey[i] = (byte) (eyes[i] * 128);
        }
        bean.setEyes(ey);

        // The whole bean travels as a JSON string and is read back on the other side through
        // OnlineGroupVoice in expressionDataProvider.
        String b = JsonUtils.toJson(bean);
        LogUtils.debug(tag, "experssionBean len= " + b.length() + "exp=" + b);
        AgoraPacketProcessing.pushAudioExternalData(b);
        LogUtils.debug(tag, "AgoraPacketProcessing.pushAudioExternalData cost=" + (System.currentTimeMillis() - s));
    }

    /**
     * Fetches every player's adorns for this room, keeps them in players for getUserAdorn, and
     * downloads each role's resources. Errors and the finish callback are ignored.
     */
    protected void loadRoomAdorns() {
        MyHttpManager.getInstance().getPlayerInfo(roomId, new HttpCallback() {
            @Override
            public void onError(int status, String msg) {

            }

            @Override
            public void onSuccess(String rawData, JSONObject data) {
                GameRoomUserAdornResponse rsp = JsonUtils.fromJson(rawData, GameRoomUserAdornResponse.class);
                players = rsp.getData().getPlayers();

                AvatarResDownloadManager.getInstance().downloadRoleAdorns(players, new AvatarResDownloadManager.AvatarListener() {
                    @Override
                    public void onRoleComplete(String roleId) {
                        // A role is preloaded at once only when the Unity scene is ready;
                        // otherwise it waits in pendingAvatarRoles for the scene-ready listener.
                        if (UnityBridge.Ins().isSceneReady()) {
                            preloadRole(roleId);
                        } else {
                            pendingAvatarRoles.add(roleId);
                        }
                    }

                    @Override
                    public void onRoleFailed(String roleId) {
                        LogUtils.error(tag, "Unity cache avatar failed!!! roleID=" + roleId);
                    }

                    @Override
                    public void onAllComplete() {

                    }
                });
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * The result arrives asynchronously in onRolePreloaded.
     */
    private void preloadRole(String roleId) {
        LogUtils.debug(tag, "Unity PreloadRole " + roleId);
        UnityBridge.Ins().PreloadRole(roleId, BSGeneratorMode.XiangxinFacedrive, s -> onRolePreloaded(roleId, s));
    }

    private void onRolePreloaded(String roleId, String result) {
        LogUtils.debug(tag, "Unity PreloadRole " + result);
        // On success the role is marked ready, gets the half camera pose and enters face-track
        // mode. If it is the role switchToRole was waiting for, the current role is hidden, this
        // one is shown and the pending id is cleared. A failed preload leaves the role out of
        // readyRoles.
        GenerateRoleDataBack data = JsonUtils.fromJson(result, GenerateRoleDataBack.class);
        if (data.success) {
            readyRoles.add(roleId);
            UnityBridge.Ins().ToogleCamPose(roleId, RoleCameraLookDirection.Half);

            UnityBridge.Ins().DoAction(roleId, BSGeneratorMode.XiangxinFacedrive, NativeAction.EnterFacetrack, null);
            if (!AppUtils.isNullOrNullString(pendingRoleId)) {
                if (pendingRoleId.equals(roleId)) {
                    LogUtils.debug(tag, "Unity ShowRole " + roleId);
                    UnityBridge.Ins().HideRole(currentRoleId, s -> onPreloadHideRoleResult(s));
                    UnityBridge.Ins().ShowRole(pendingRoleId, BSGeneratorMode.XiangxinFacedrive, s -> onPreloadShowRoleResult(roleId, s));
                    // Cleared right after ShowRole is issued, so a failed show is not retried
                    // here.
                    pendingRoleId = null;
                }
            }
        }
    }

    /**
     * Face-track mode for this role was already entered in onRolePreloaded, so only currentRoleId
     * is updated on success.
     */
    private void onPreloadShowRoleResult(String roleId, String s) {
        LogUtils.debug(tag, "ShowRole" + s);
        NativeMassageBack back = JsonUtils.fromJsonSafe(s, NativeMassageBack.class);
        if (back.success) {
            currentRoleId = roleId;
        }
    }

    private void onPreloadHideRoleResult(String s) {
        LogUtils.debug(tag, "HideRole" + s);
    }

    /**
     * Scans the whole list and keeps the last adorn whose uid matches. Returns null before the
     * adorns load or when no entry matches.
     */
    protected UserAdorn getUserAdorn(long uid) {
        UserAdorn mUserAdorn = null;
        if (players == null) {
            return null;
        }
        for (GameRoomUserAdornResponse.Data.PlayerAdorn playerAdorn : players) {
            if (playerAdorn.getMeta() != null && playerAdorn.getMeta().getUserAdorn() != null) {
                if (uid == playerAdorn.getMeta().getUserAdorn().getUid()) {
                    mUserAdorn = playerAdorn.getMeta().getUserAdorn();
                }
            }
        }

        return mUserAdorn;
    }

    /**
     * Any missing key throws and is caught, which skips the remaining steps. For example, a "meta"
     * without "roomTips" makes getString throw, so the heartbeat never starts and no chat words
     * load. The heartbeat defaults to 30 seconds when "heartbeat" is absent.
     */
    @Override
    protected void initData() {
        try {
            userId = Long.parseLong(LoginManager.getInstance().getUserInfo().mUserID);
            JSONObject jsonObject = new JSONObject(joinRoomInfoJson);
            roomTips = jsonObject.optJSONObject("meta").getString("roomTips");

            int heartbeatSeconds = jsonObject.optJSONObject("meta").optInt("heartbeat", 30);
            startHeartbeat(heartbeatSeconds);

            JSONArray chatWordsArray = jsonObject.optJSONObject("meta").getJSONArray("chatWords");
            // Cleared before filling, so a repeated call does not duplicate the words.
            chatWords.clear();
            for (int i = 0; i < chatWordsArray.length(); i++) {
                chatWords.add(chatWordsArray.getString(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The Unity player is forwarded the configuration change, start, resume and pause events,
        // matching the fragment lifecycle.
        UnityBridge.Ins().GetUnityPlayer().configurationChanged(newConfig);
    }

    @Override
    public void onStart() {
        super.onStart();
        UnityBridge.Ins().GetUnityPlayer().start();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        UnityBridge.Ins().GetUnityPlayer().resume();

        if (getActivity() != null) {
            // The screen is kept on only while the fragment is resumed; onPause clears the flag.
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public void onPause() {
        // Unity is paused before super.onPause, the reverse of onResume, where it resumes after
        // super.
        UnityBridge.Ins().GetUnityPlayer().pause();

        if (getActivity() != null) {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Teardown stops the heartbeat, destroys each preloaded role except the user's own, and
        // clears readyRoles. It then unregisters the scene listener, cancels downloads and
        // detaches the keyboard and layout listeners. The exit analytics call reads room.
        cancelHeartbeat();
        for (String roleId : readyRoles){
            if (!roleId.equals(LoginManager.getInstance().getUserInfo().mUserID)) {
                UnityBridge.Ins().DestoryRole(roleId);
            }
        }
        readyRoles.clear();
        UnityBridge.Ins().RemoveOnSceneReadyListener(sceneReadyListener);

        AvatarResDownloadManager.getInstance().cancelAll();

        KeyboardUtil.detach(getActivity(), keyboardSwitcher);
        if (getActivity() != null) {
            getActivity().getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
        super.onDestroyView();

        EventBus.unregister(this);

        Analytics.getInstance().getTracker().onEvent("PARTY_EXIT_ROOM", "FB_PARTY_ID", String.valueOf(room.getGame().getId()), "FB_ROOM_ID", String.valueOf(roomId));
    }

    /**
     * Compares the tap's raw screen position with the view's on-screen bounds, edges included. A
     * view at (100, 200) measuring 50x40 covers x 100..150 and y 200..240. A null view counts as
     * not touched.
     */
    private boolean isTouchInside(MotionEvent e, View v) {
        if (v == null) return false;

        float x = e.getRawX();
        float y = e.getRawY();

        int locations[] = new int[2];
        v.getLocationOnScreen(locations);
        int sx = locations[0];
        int sy = locations[1];

        int ex = locations[0] + v.getMeasuredWidth();
        int ey = locations[1] + v.getMeasuredHeight();

        return x >= sx && x <= ex && y >= sy && y <= ey;
    }

    private void initDanmu() {
        danmuContainer = findView(R.id.view_game_danmu_container);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) danmuContainer.getLayoutParams();
        // Same height rule as updateDanmuContainerHeight, applied once before the child fragment
        // is added.
        layoutParams.height = ((View) danmuContainer.getParent()).getMeasuredHeight() - contentArea.getBottom();
        danmuContainer.setLayoutParams(layoutParams);

        danmuFragment = View_Banrrage.newInstance(roomId, roomTips);
        danmuFragment.setCallback(banrrageCallback);

        // commitAllowingStateLoss lets the posted commit go through even if the fragment state has
        // already been saved when the post runs.
        getChildFragmentManager().beginTransaction().add(R.id.view_game_danmu_container, danmuFragment).commitAllowingStateLoss();
    }

    /**
     * Reuses an EmanateView already placed in the activity's content root under this id, so
     * repeated calls do not stack views. The cast requires context to be an Activity.
     */
    protected void createEmanateView() {
        ViewGroup content = (ViewGroup) ((Activity) context).findViewById(android.R.id.content);
        View view = content.findViewById(R.id.video_player_emanate_view);
        if (view == null) {
            emanateView = new EmanateView(context);
            emanateView.setId(R.id.video_player_emanate_view);
            content.addView(emanateView);
        } else {
            emanateView = (EmanateView) view;
        }
    }

    /**
     * Stores the room and fills the name and room-id labels when the layout has them.
     */
    protected void bindRoom(RI room) {
        this.room = room;
        TextView gameNameLabel = findView(R.id.tv_game_name);
        if (gameNameLabel != null) {
            gameNameLabel.setText(this.room.getGame().getName());
        }
        TextView roomIdLabel = findView(R.id.tv_game_room_id);
        if (roomIdLabel != null) {
            roomIdLabel.setText(String.format(getString(R.string.game_room_id_tip), this.room.getRoomId()));
        }
    }

    protected void updateAudience(int num, List<User> list) {
        // The count is always updated. A null list leaves the three avatar slots unchanged.
        audienceNumText.setText(String.valueOf(num));

        if (list != null) {
            for (int i = 0; i < 3; i++) {
                User user;
                try {
                    // Slots past the end of the list are reloaded from a new, empty User instead
                    // of being left unchanged.
                    user = list.get(i);
                } catch (IndexOutOfBoundsException e) {
                    user = new User();
                }
                switch (i) {
                    case 0:
                        audienceOneView.loadImage(user.getAvatar(), R.drawable.ic_game_spectator_default_avatar);
                        break;
                    case 1:
                        audienceTwoView.loadImage(user.getAvatar(), R.drawable.ic_game_spectator_default_avatar);
                        break;
                    case 2:
                        audienceThreeView.loadImage(user.getAvatar(), R.drawable.ic_game_spectator_default_avatar);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    protected void setPlayers(List<GP> players) {
        if (players == null) return;
        playerListView.setPlayers(players);
    }

    /**
     * Each seat helper forwards to the player list and does nothing before the list view is found.
     */
    protected void showPlayerMicOn(int seat) {
        if (playerListView != null) {
            playerListView.selectSeat(seat);
        }
    }

    protected void showPlayerMicOff(int seat) {
        if (playerListView != null) {
            playerListView.confirmSeat(seat);
        }
    }

    protected void showPlayerSpeaking(int seat) {
        if (playerListView != null) {
            playerListView.deselectSeat(seat);
        }
    }

    protected void clearPlayerSeats() {
        if (playerListView != null) {
            playerListView.clearSelection();
        }
    }

    /**
     * Only the user's own seat is updated, and only while showPlayerStatus is true.
     */
    protected void setPlayerStatus(int status) {
        if (playerListView != null && showPlayerStatus) {
            playerListView.updateMicByUid(userId, status);
        }
    }

    protected void updatePlayerStatuses(LongSparseArray<Integer> array) {
        if (playerListView != null) {
            playerListView.updateMicStates(userId, array);
        }
    }

    private boolean containsSelf(List<Long> uids) {
        // A null or empty list counts as addressed to everyone. Otherwise ids are compared as
        // strings, so [5, 42] contains self when the user's id is "42".
        if (uids == null || uids.size() == 0) return true;

        boolean found = false;
        String selfString = LoginManager.getInstance().getUserInfo().mUserID;
        for (Long uid : uids) {
            if (String.valueOf(uid).equals(selfString)) {
                found = true;
            }
        }
        return found;
    }

    @Override
    public boolean handleTouch(MotionEvent ev) {
        // Once the detector exists, every touch passed here goes to it instead of the superclass.
        if (gestureDetector != null) {
            return gestureDetector.onTouchEvent(ev);
        }
        return super.handleTouch(ev);
    }

    protected GamePlayerListView.GamePlayerSeatListener getPlayerListListener() {
        return null;
    }

    protected abstract boolean shouldConfirmExit();

    protected abstract boolean isRoomActive();

    protected abstract long getGiftReceiverId();

    /**
     * Shows a confirm dialog when the subclass asks for one, and otherwise exits at once.
     * Confirming exits and logs the escape event.
     */
    public void onQuitClick() {
        if (shouldConfirmExit()) {
            OptionTipsInfo optionTipsInfo = new OptionTipsInfo();
            optionTipsInfo.setContent(getResources().getString(R.string.game_exit_tips));
            optionTipsInfo.setYesText(getResources().getString(R.string.game_exit_confirm));
            optionTipsInfo.setNoText(getResources().getString(R.string.dialog_tip_cancel));

            OptionTipsDialog dialog = new OptionTipsDialog();
            dialog.setListener(new OptionTipsDialog.TipsDialogListener() {
                @Override
                public void onYes() {
                    performExit();
                    Analytics.getInstance().getTracker().onEvent("PARTY_ESCAPE", "FB_PARTY_ID", String.valueOf(room.getGame().getId()), "FB_ROOM_ID", String.valueOf(roomId));
                }

                @Override
                public void onNo() {

                }
            });
            Bundle args = new Bundle();
            args.putSerializable("optiontipsinfo", optionTipsInfo);
            dialog.setArguments(args);
            dialog.showDialog(getChildFragmentManager());
        } else {
            performExit();
        }
    }

    protected abstract void performExit();

    /**
     * Yes opens the H5 page that MyHttpManager.getH5Url(4) returns, titled with the my-account
     * string.
     */
    protected void showBuyCsDouTips(String content) {
        OptionTipsInfo optionTipsInfo = new OptionTipsInfo();
        optionTipsInfo.setContent(content);
        optionTipsInfo.setYesText(getResources().getString(R.string.tip_to_get_cs_dou));
        optionTipsInfo.setNoText(getResources().getString(R.string.dialog_tip_cancel));

        OptionTipsDialog dialog = new OptionTipsDialog();
        dialog.setListener(new OptionTipsDialog.TipsDialogListener() {
            @Override
            public void onYes() {
                ActivityNavigator.openH5(getContext(), MyHttpManager.getH5Url(4), getResources().getString(R.string.my_account));
            }

            @Override
            public void onNo() {

            }
        });
        Bundle args = new Bundle();
        args.putSerializable("optiontipsinfo", optionTipsInfo);
        dialog.setArguments(args);
        dialog.showDialog(getChildFragmentManager());
    }

    /**
     * Called after each fetched game info is appended to pendingGameInfos.
     */
    protected abstract void applyPendingGameInfo();

    private void loadGameInfo() {
        // Fetches the room and deserializes its "data" field; errors are ignored.
        MyHttpManager.getInstance().getRoom(roomId, null, new HttpCallback() {
            @Override
            public void onError(int status, String msg) {

            }

            @Override
            public void onSuccess(String rawData, JSONObject data) {
                // The "data" object is deserialized with the subclass's getGameInfoClass type.
                GI gameInfo = JsonUtils.fromJson(data.optString("data"), getGameInfoClass());

                pendingGameInfos.add(gameInfo);

                applyPendingGameInfo();
            }

            @Override
            public void onFinish() {

            }
        });
    }

    protected abstract Class<GI> getGameInfoClass();

    /**
     * The first call finds the panel, sets its layout mode and listeners, and creates the emanate
     * view. Every call then passes the current gameInfo and receiver and shows the panel.
     */
    public void showSendGift(long receiver) {
        if (sendGiftView == null) {
            sendGiftView = findView(R.id.view_room_send_gift);
            if (context.getResources().getDisplayMetrics().density < 2) {
                sendGiftView.applyLayoutMode(true, false);
            } else {
                sendGiftView.applyLayoutMode(true, false);
            }
            sendGiftView.setMenuListener(new KasBaseMenuView.MenuStateListener() {
                @Override
                public void onMenuShown() {
                }

                @Override
                public void onMenuHidden() {
                }
            });
            sendGiftView.setGiftSelectListener(new RoomSendGiftView.GiftSelectListener() {
                @Override
                public void onGiftSelected(View startView, String gift) {
                    // The icon flies from the chosen gift view. A start view at x < 0 or y <= 0 is
                    // skipped. For a 100x100 view at (300, 1500), the icon is 80x80 and starts at
                    // (310, 1510), centred in the view.
                    if (emanateView != null && startView != null) {
                        int[] location = new int[2];
                        startView.getLocationOnScreen(location);
                        if (location[0] < 0 || location[1] <= 0) {
                            return;
                        }
                        // The cached drawable is preferred, and AppUtils.getDrawable is used only
                        // when the cache has none.
                        Drawable fromCache = AppUtils.getCachedDrawable(gift);
                        Drawable drawable = null;
                        if (fromCache == null) {
                            drawable = AppUtils.getDrawable(gift);
                        } else {
                            drawable = fromCache;
                        }

                        emanateView.setEmanateDrawable(drawable, (int) (startView.getMeasuredWidth() * scaleFactor),
                                (int) (startView.getMeasuredHeight() * scaleFactor));
                        if (startView != null) {
                            int startLeft = (int) (location[0] + (startView.getMeasuredWidth() - startView.getMeasuredWidth() * scaleFactor) / 2.0);
                            int startTop = (int) (location[1] + (startView.getMeasuredHeight() - startView.getMeasuredHeight() * scaleFactor) / 2.0);
                            emanateView.setStartPosition(startLeft, startTop);
                        }
                        emanateView.startEmanate();
                    }
                }
            });
            createEmanateView();
        }

        if (sendGiftView != null) {
            sendGiftView.setGameInfo(gameInfo, receiver);
            sendGiftView.show();
        }
    }

    protected abstract void sendDanmu(String content);

    private void startHeartbeat(int heartbeatSeconds) {
        // Any earlier timer is disposed first. interval emits at once and then every
        // heartbeatSeconds, so with 30 a heartbeat for roomId goes out at 0s, 30s, 60s and so on,
        // until onDestroyView cancels it.
        cancelHeartbeat();
        timerDisposable = Observable.interval(0L, heartbeatSeconds, TimeUnit.SECONDS)
                .subscribe(time -> {
                    sendHeartbeat(time);
                });
    }

    private void sendHeartbeat(Long time) throws Exception {
        MyHttpManager.getInstance().sendHeartbeat(roomId);
    }

    /**
     * Also clears the field, so a later startHeartbeat starts from a clean state.
     */
    private void cancelHeartbeat() {
        if (timerDisposable != null && !timerDisposable.isDisposed()) {
            timerDisposable.dispose();
            timerDisposable = null;
        }
    }

    /**
     * The invite dialog receives this room's id and its game id, so room must be bound.
     */
    protected void showInviteDialog() {
        Bundle args = new Bundle();
        args.putLong("room_id", roomId);
        args.putLong("game_id", room.getGame().getId());
        GameInviteDialog inviteDialog = new GameInviteDialog();
        inviteDialog.setArguments(args);
        inviteDialog.showDialog(getChildFragmentManager());
    }

    /**
     * Returns the last index whose player uid matches, or -1 for an empty uid or no match.
     * Requires gameInfo to be set.
     */
    protected int indexOfPlayer(String uid) {
        if (TextUtils.isEmpty(uid)) return -1;
        int index = -1;
        for (int i = 0; i < gameInfo.getPlayers().size(); i++) {
            if (gameInfo.getPlayers().get(i) instanceof BaseGamePlayer) {
                if (uid.equals(String.valueOf(((BaseGamePlayer) gameInfo.getPlayers().get(i)).getUser().getUid()))) {
                    index = i;
                }
            }
        }

        return index;
    }

    /**
     * Seats 1 to 6 map to their icons; any other seat returns 0.
     */
    public static int getSeatIconRes(int seat) {
        switch (seat) {
            case 1:
                return R.drawable.ic_game_player_seat_1;
            case 2:
                return R.drawable.ic_game_player_seat_2;
            case 3:
                return R.drawable.ic_game_player_seat_3;
            case 4:
                return R.drawable.ic_game_player_seat_4;
            case 5:
                return R.drawable.ic_game_player_seat_5;
            case 6:
                return R.drawable.ic_game_player_seat_6;
        }
        return 0;
    }

    /**
     * White variant of the same 1 to 6 seat mapping, again 0 for other seats.
     */
    public static int getWhiteSeatIconRes(int seat) {
        switch (seat) {
            case 1:
                return R.drawable.ic_game_player_seat_white_1;
            case 2:
                return R.drawable.ic_game_player_seat_white_2;
            case 3:
                return R.drawable.ic_game_player_seat_white_3;
            case 4:
                return R.drawable.ic_game_player_seat_white_4;
            case 5:
                return R.drawable.ic_game_player_seat_white_5;
            case 6:
                return R.drawable.ic_game_player_seat_white_6;
        }
        return 0;
    }

    /**
     * The animation is skipped when either seat location has a negative coordinate. The path
     * length is -80dp in pixels, for example -240 at density 3.
     */
    protected void playGiftAnimation(long sender, long receiver, String gift) {
        if (playerListView == null) return;
        PointF p1 = playerListView.getSeatLocation(sender);
        if (p1.x < 0 || p1.y < 0) {
            return;
        }
        PointF p2 = playerListView.getSeatLocation(receiver);
        if (p2.x < 0 || p2.y < 0) {
            return;
        }
        int length = (int) (-80.0f * getResources().getDisplayMetrics().density);
        giftSurface.addGift(gift, p1, p2, length, playerListView.getMeasuredHeight());
    }

    /**
     * One recording to upload. uploaded is true while an upload is in flight or done, and
     * retryCount counts failures.
     */
    class RecordFile {
        String filePath;
        boolean uploaded;

        RecordFile(String path, boolean flag) {
            filePath = path;
            uploaded = flag;
        }

        int retryCount = 0;
    }

    protected String createRecordPath() {
        // Names the file "record" plus the current millisecond time with an .aac extension, in the
        // app's music directory on external storage, and registers it as not yet uploaded.
        String path = context.getExternalFilesDir(Environment.DIRECTORY_MUSIC).getAbsolutePath() +
                File.separator +
                "record" +
                System.currentTimeMillis() +
                ".aac";
        recordFiles.add(new RecordFile(path, false));
        return path;
    }

    protected void uploadRecordings() {
        UploadComponent uploadComponent = Router.getInstance().getComponent(UploadComponent.class);
        if (uploadComponent == null) return;

        for (RecordFile recordFile : recordFiles) {
            File file = new File(recordFile.filePath);
            // Skips files that no longer exist and ones already in flight. The flag is set before
            // the request, so a second call does not start a duplicate upload.
            if (!file.exists() || recordFile.uploaded) {
                continue;
            }
            recordFile.uploaded = true;

            // Game 1 uploads as file type 3 and game 4 as type 4. For any other game the method
            // returns, leaving this file and the later ones as they are.
            int gameId = gameInfo.getRoom().getGame().getId();
            int fileType = -1;
            if (gameId == 1) {
                fileType = 3;
            } else if (gameId == 4) {
                fileType = 4;
            }
            if (fileType == -1) return;

            uploadComponent.uploadFile(fileType, "aac", file, new UploadComponent.UploadCallback() {

                @Override
                public void onSuccess(UploadComponent.UploadResult result) {
                    // On success the URL is reported for the game, the entry is dropped and the
                    // local file deleted.
                    MyHttpManager.getInstance().reportRecord(gameId, result.url);
                    recordFiles.remove(recordFile);
                    file.delete();
                }

                @Override
                public void onFailure(int step, @Nullable String scope, @Nullable Throwable e) {
                    // A failure clears the flag so a later call retries. At the third failure the
                    // entry is dropped and the file deleted.
                    recordFile.retryCount++;
                    recordFile.uploaded = false;
                    if (recordFile.retryCount >= 3) {
                        recordFiles.remove(recordFile);
                        file.delete();
                    }
                }

                @Override
                public void onStart() {

                }
            });
        }

    }

    enum FreeMicStatus {
        Open,
        Close,
        Disable
    }

    enum CenterImageAnimType {
        GameStart,
        GameStartSpectator,
        GameResult,
    }

}
