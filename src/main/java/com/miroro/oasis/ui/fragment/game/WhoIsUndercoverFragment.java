/*
 * Drives the screen for a round-based word game for both seated players and spectators. Each room
 * update becomes one visible step: preparing, countdown, start, speaking turns, voting, vote
 * result, final result or an aborted match. updateGameInfo is the hub: it stores the new info,
 * refreshes seat state, then switches on the room status to show one step and start that step's
 * RxJava timer or animator. Each timer and animator lives in its own field and is cancelled before
 * reuse and again in performExit. User actions go to the presenter, which answers through the
 * View2 callbacks. Role and volume events from the voice component arrive on the RTC listener and
 * are posted to the main thread.
 */
package com.miroro.oasis.ui.fragment.game;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.os.Build;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Group;
import android.support.v7.widget.GridLayout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.miroro.oasis.R;
import com.miroro.oasis.event.CodeBox;
import com.miroro.oasis.event.Envelope;
import com.miroro.oasis.event.Spacer;
import com.miroro.oasis.message.flag.Blank;
import com.miroro.oasis.message.flag.EnabledFlag;
import com.miroro.oasis.bean.GameBeans.BaseGamePlayer;
import com.miroro.oasis.bean.GameBeans.WhoIsUndercoverGameInfo;
import com.miroro.oasis.bean.GameBeans.WhoIsUndercoverGamePlayer;
import com.miroro.oasis.bean.GameBeans.WhoIsUndercoverVoteResult;
import com.miroro.oasis.bean.GameResultInfo;
import com.miroro.oasis.bean.User;
import com.miroro.oasis.component.onlinegroupvoice.SoundPoolHelper;
import com.miroro.oasis.mvp.MvpPresenter;
import com.miroro.oasis.mvp.contract.GameLobbyContract;
import com.miroro.oasis.mvp.presenter.WhoIsUndercoverPresenter;
import com.miroro.oasis.session.LoginManager;
import com.miroro.oasis.ui.uikit.GameOutTipBinder;
import com.miroro.oasis.ui.uikit.GamePlayerListView;
import com.miroro.oasis.utils.AnimationUtils2;
import com.miroro.oasis.utils.AppPrefs;
import com.miroro.oasis.widget.CircleWaveProgressView;
import com.miroro.oasis.widget.ZanSurfaceView;
import com.miroro.zues.SafeClickListener;
import com.miroro.zues.bus.EventBus;
import com.miroro.zues.toolkit.analytics.Analytics;
import com.miroro.zues.utils.DensityUtils;
import com.miroro.zues.utils.JsonUtils;
import com.miroro.zues.utils.ToastUtils;
import com.miroro.zues.widget.fresco.FrescoThumbnailView;
import com.miroro.zues.widget.progress.CircleWaitStrokeProgress;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.List;
import java.util.concurrent.TimeUnit;

import com.tbruyelle.rxpermissions2.RxPermissions;
import tv.miroro.athena.common.ActivityNavigator;
import tv.miroro.basis.router.Router;
import tv.miroro.basis.router.facade.component.OnlineGroupVoice;
import tv.miroro.basis.rxjava.RxExecutor;
import tv.miroro.basis.rxjava.annotation.Subscribe;
import tv.miroro.basis.rxjava.thread.EventThread;

/**
 * 谁是卧底界面实现
 */
public class WhoIsUndercoverFragment extends BaseGameFragment implements
        GameLobbyContract.View2<WhoIsUndercoverGameInfo> {

    /**
     * Each Group toggles the views of one step. hideAllSteps hides all of them, and each show
     * method then reveals only its own.
     */
    private Group titleGroup;
    private TextView titleText;

    private SVGAImageView bgAnimView;

    private Group prepareGroup;
    private ImageButton inviteButton;
    private ImageButton prepareButton;
    private TextView ruleText;
    private ImageView stepTipImage;

    private Group speakGroup;
    private ZanSurfaceView zanView;
    private ImageButton sayHiButton;
    private TextView myWordText;

    private GridLayout voteGrid;

    private Group voteOutGroup;
    private FrescoThumbnailView voteOutAvatar;
    private TextView voteOutTip1;
    private TextView voteOutTip2;

    private Group deuceGroup;
    private GridLayout deuceGrid;
    private TextView deuceExplainText;
    private TextView deuceTitleText;

    private Group resultGroup;
    private ImageView resultWinImage;
    private TextView undercoverTitleText;
    private GridLayout undercoverGrid;
    private TextView normalTitleText;
    private GridLayout normalGrid;

    private Group recommendGroup;
    private FrescoThumbnailView recommendAvatar;
    private TextView recommendTitleText;
    private TextView recommendExplainText;
    private ImageView recommendSayHiImage;

    private Group escapeGroup;
    private TextView escapeExplainText;

    private Button playAgainButton;
    private TextView againCountDownText;

    private CircleWaveProgressView countDownView;
    private CircleWaitStrokeProgress actionProgress;

    private ViewGroup rootView;

    /**
     * The player whose turn it is, set from describeUid in status 2. startSpeakStep and the say-hi
     * button both read it, so it must be set before either runs.
     */
    private WhoIsUndercoverGamePlayer speakingPlayer;
    /**
     * Local prepared flag. It decides whether the prepare button calls readyUp or cancelReady. It
     * is set from the seat list while the room is inactive, from onPrepareStateChanged, and
     * cleared when a game starts.
     */
    private boolean prepared;
    /**
     * Set by the RTC role callback. Readings for the local stream update the local status only
     * while this is true.
     */
    private boolean micEnabled;
    private String word;
    /**
     * Chooses what updateAgainCountDown rewrites. It is true after the result status -4, which
     * updates the play-again button label. It is false after the aborted status -3, which updates
     * the restart text instead.
     */
    private boolean isPlayAgainMode = true;
    /**
     * Serves as both the seat listener and the seat adapter. updateGameInfo calls setState on it,
     * so it must hold the instance made in getPlayerListListener before the first update.
     */
    private GameOutTipBinder playerListAdapter;

    @Override
    protected GamePlayerListView.GamePlayerSeatListener getPlayerListListener() {
        // The anonymous subclass is kept in a field so later room updates can push the status into
        // the same seat list the base class shows.
        playerListAdapter = new GameOutTipBinder(getContext()) {
            @Override
            public void onSeatClicked(int seatIndex, BaseGamePlayer player, GamePlayerListView.SeatViewHolder holder) {
                // A negative uid is handled as a free seat: clicking it asks the presenter to move
                // there. A seat with a real user opens that user's profile instead.
                if (player.getUser().getUid() < 0) {
                    // 已入座并准备时不能换座位
                    if (showPlayerStatus && prepared) {
                        ToastUtils.show(WhoIsUndercoverFragment.this.getContext(), "准备状态下不能换座位哦~");
                        return;
                    }
                    ((GameLobbyContract.Presenter) presenter).switchSeat(player.getOrder());
                }
                else {
                    // Both flags are false only when the clicked seat is the local user, so one's
                    // own profile opens without the menu and follow actions.
                    boolean showMenu = !String.valueOf(player.getUser().getUid()).equals(LoginManager
                            .getInstance().getUserInfo().mUserID);
                    boolean showFollow = !String.valueOf(player.getUser().getUid()).equals(LoginManager
                            .getInstance().getUserInfo().mUserID);
                    showUserProfile(player.getUser().getUid(), player.getUser()
                            .getAvatar(), player.getUser().getNickname(), showMenu, showFollow);
                }
            }
        };
        return playerListAdapter;
    }

    private OnlineGroupVoice groupVoice;

    /**
     * These callbacks may run off the main thread, so every path that changes views is posted to
     * EventThread.MAIN_THREAD through RxExecutor.
     */
    private OnlineGroupVoice.RtcEventListener rtcListener = new OnlineGroupVoice.RtcEventListener() {
        @Override
        public void onClientRoleChanged(int oldRole, int newRole) {

            // Role value 1 turns on the local volume display. Role value 2 turns it off and posts
            // a reset that sets the local speaking status to 0, so no stale level stays on screen.
            if (newRole == 1) {
                micEnabled = true;
            }
            else if (newRole == 2) {
                micEnabled = false;
                RxExecutor.post(null, EventThread.MAIN_THREAD, () -> resetPlayerStatus());
            }
        }

        @Override
        public void onAudioVolumeIndication(LongSparseArray<Integer> speakers, int totalVolume) {
            // A null map is dropped here, before posting, so updateSpeakers never receives null.
            if (speakers == null) {
                return;
            }
            RxExecutor.post(null, EventThread.MAIN_THREAD, () -> updateSpeakers(speakers));
        }

        @Override
        public void onJoinChannelSuccess(String channel, int type, int info) {

        }

        // A map with a single entry keyed 0 carries only the local stream and updates only the
        // local status, guarded by micEnabled. Any other map is passed whole to
        // updatePlayerStatuses. Example: {0: 80} with the mic off changes nothing; {12: 40, 30: 0}
        // goes to updatePlayerStatuses.
        private void updateSpeakers(LongSparseArray<Integer> speakers) {
            // 只有本地一路时 key 为 0
            if (speakers.size() == 1 && speakers.keyAt(0) == 0) {
                if (micEnabled) {
                    setPlayerStatus(speakers.valueAt(0));
                }
            }
            else {
                updatePlayerStatuses(speakers);
            }
        }

        private void resetPlayerStatus() {
            setPlayerStatus(0);
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_game_who_is_undercover;
    }

    @Override
    public MvpPresenter createPresenter() {
        return createGamePresenter();
    }

    public GameLobbyContract.Presenter createGamePresenter() {
        return new WhoIsUndercoverPresenter();
    }

    private SoundPoolHelper soundHelper;

    @Override
    protected void initViews() {
        // The base class binds its shared views first. freeMicButton is one of them and gets its
        // click handler here.
        super.initViews();

        // The parser is created before any status is applied, because loadVoteWaitingAnim uses it
        // on every vote step.
        svgaParser = new SVGAParser(getContext());
        freeMicButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // The tag holds the last FreeMicStatus written by updateFreeMicButton. With no tag
                // yet, the press does nothing.
                if (freeMicButton.getTag() == null) {
                    return;
                }
                FreeMicStatus status = (FreeMicStatus) freeMicButton.getTag();
                switch (status) {
                    // Closing is applied locally at once and logged with op "0". Opening instead
                    // goes through checkFreeMic and waits for onFreeMicResult, which logs op "1"
                    // only on success.
                    case Open:
                        updateFreeMicButton(FreeMicStatus.Close);
                        ToastUtils.show(getContext(), getContext().getString(R.string
                                .game_free_mic_close));
                        Analytics.getInstance().getTracker().onEvent("PARTY_FREE_MIC", "FB_PARTY_ID", String
                                        .valueOf(room.getGame().getId()), "FB_ROOM_ID",
                                String.valueOf(roomId), "FB_FREE_MIC_OP",
                                "0");
                        break;
                    case Close:
                        ((GameLobbyContract.Presenter) presenter).checkFreeMic();
                        break;
                    case Disable:
                        ToastUtils.show(getContext(), getContext().getString(R.string
                                .game_free_mic_disable));
                        break;
                    default:
                        break;
                }
            }
        });
        bgAnimView = findView(R.id.svga_game_content_bg);
        titleGroup = findView(R.id.group_game_content_title);
        titleText = findView(R.id.tv_game_content_title);
        prepareGroup = findView(R.id.group_game_prepare);
        inviteButton = findView(R.id.btn_game_content_invite);
        inviteButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                showInviteDialog();
            }
        });
        prepareButton = findView(R.id.btn_game_content_prepare);
        prepareButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // The press is routed by the local prepared flag: true goes to cancelReady, false to
                // readyUp.
                if (prepared) {
                    ((GameLobbyContract.Presenter) presenter).cancelReady();
                }
                else {
                    ((GameLobbyContract.Presenter) presenter).readyUp();
                }
            }
        });
        ruleText = findView(R.id.tv_game_content_rule);
        stepTipImage = findView(R.id.iv_game_step_tip);
        countDownView = findView(R.id.view_game_content_count_down);
        speakGroup = findView(R.id.group_game_content_speak_public);
        avatarView = findView(R.id.fiv_game_content_speak_avatar);
        zanView = findView(R.id.v_game_content_speak_zan);
        // Taps on zanView and presses on the say-hi button both act on the current speaker; see
        // sendZan and onSayHiClicked.
        zanView.setOnZanListener(() -> sendZan());
        sayHiButton = findView(R.id.btn_game_content_speak_say_hi);
        sayHiButton.setOnClickListener(v -> onSayHiClicked(v));
        myWordText = findView(R.id.tv_game_content_gaming_my_word);
        voteGrid = findView(R.id.gl_game_content_vote);
        voteOutGroup = findView(R.id.group_game_content_vote_out);
        voteOutAvatar = findView(R.id.fiv_game_content_vote_out_avatar);
        voteOutTip1 = findView(R.id.tv_game_content_vote_out_tip_1);
        voteOutTip2 = findView(R.id.tv_game_content_vote_out_tip_2);
        deuceGroup = findView(R.id.group_game_content_vote_deuce);
        deuceGrid = findView(R.id.gl_game_content_vote_deuce);
        deuceExplainText = findView(R.id.tv_game_content_vote_deuce_explain);
        deuceTitleText = findView(R.id.tv_game_content_vote_deuce_title);
        resultGroup = findView(R.id.group_game_content_result);
        resultWinImage = findView(R.id.iv_game_content_result_win);
        undercoverTitleText = findView(R.id.tv_game_content_result_undercover_title);
        undercoverGrid = findView(R.id.gl_game_content_result_undercover_list);
        normalTitleText = findView(R.id.tv_game_content_result_normal_title);
        normalGrid = findView(R.id.gl_game_content_result_normal_list);
        recommendGroup = findView(R.id.group_game_content_recommend_player);
        recommendAvatar = findView(R.id.fiv_game_recommend_player_avatar);
        recommendTitleText = findView(R.id.tv_game_recommend_player_title);
        recommendExplainText = findView(R.id.tv_game_recommend_player_explain);
        recommendSayHiImage = findView(R.id.iv_game_recommend_player_say_hi);
        playAgainButton = findView(R.id.btn_game_prepare_again);
        escapeGroup = findView(R.id.group_game_content_result_escape);
        escapeExplainText = findView(R.id.tv_game_content_result_escape_explain);
        againCountDownText = findView(R.id.tv_game_content_game_again_count_down);
        actionProgress = findView(R.id.progress_game_action);
        // Pressing the ring ends the local turn early. The mic drops to audience, the ring hides
        // and the presenter is told through endTurn. The speak timer sends endTurnOnTimeUp instead
        // when time runs out.
        actionProgress.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                groupVoice.setClientRole(OnlineGroupVoice.ClientRole.Audience);
                actionProgress.setVisibility(View.GONE);
                ((GameLobbyContract.Presenter) presenter).endTurn();
            }
        });
        // The slide animations switch clipping on this view on while they run and off when they
        // end.
        rootView = findView(R.id.view_game_root);
    }

    private void sendZan() {
        // The thumbs-up is sent only during the speaking step (status 2), to the current speaker. The
        // analytics event is logged on every tap.
        if (((WhoIsUndercoverGameInfo) gameInfo).getRoom().getStatus() == 2) {
            ((GameLobbyContract.Presenter) presenter).thumbsUp(((WhoIsUndercoverGameInfo) gameInfo)
                    .getMeta().getDescribeUid());
        }
        Analytics.getInstance().getTracker().onEvent("PARTY_ZAN", "FB_PARTY_ID", String
                        .valueOf(room.getGame().getId()), "FB_ROOM_ID",
                String.valueOf(roomId));
    }

    private void onSayHiClicked(View view) {
        // speakingPlayer is the current speaker. The button is visible only when that speaker is
        // someone else, so this never opens a chat with oneself.
        ActivityNavigator.openSingleChat(getContext(), "" + speakingPlayer.getUser()
                .getUid(), speakingPlayer.getUser().getNickname(), speakingPlayer.getUser().getAvatar());
        Analytics.getInstance().getTracker().onEvent("PARTY_SAYHI", "FB_PARTY_ID", String
                .valueOf(room.getGame().getId()), "FB_ROOM_ID", String.valueOf(roomId));
    }

    @Override
    protected void initData() {
        // The base data is set up first. The presenter then gets the room id and loads the first
        // page of spectators, the same request that status 0 repeats each round.
        super.initData();

        ((GameLobbyContract.Presenter) presenter).setRoomId(roomId);
        ((GameLobbyContract.Presenter) presenter).loadSpectators("", 3);
        // 请求录音权限
        new RxPermissions(getActivity()).request("android.permission.RECORD_AUDIO").subscribe(
                WhoIsUndercoverFragment::ignoreResult);

        // The voice component may be absent. Without it no channel is joined, but soundHelper is
        // still built with the null reference.
        groupVoice = Router.getInstance().getComponent(OnlineGroupVoice.class);
        if (groupVoice != null) {
            groupVoice.init(getActivity().getApplication());
            groupVoice.registerRtcEventListener(rtcListener);
            // 加入频道
            OnlineGroupVoice.AudioConfig option = new OnlineGroupVoice.AudioConfig();
            // Volume indication must be on for onAudioVolumeIndication to deliver the levels that
            // drive speaking status.
            option.enableVolumeIndication = true;
            option.audioProfile = 4;
            // The channel name is the room id as text. The uid is the logged-in user id read with
            // Integer.parseInt, so it has to be a decimal int.
            groupVoice.joinChannel(String.valueOf(roomId), Integer.parseInt(LoginManager.getInstance
                    ().getUserInfo().mUserID), option);

            // The voice change mode follows the saved preference. onOnlineVoiceChangeSettingUpdate
            // runs the same logic again when that setting changes.
            if (AppPrefs.getInstance().isVoiceChangeOpen()) {
                groupVoice.setVoiceChangeType(OnlineGroupVoice.VoiceChangeType.fromValue(AppPrefs.getInstance()
                        .getVoiceChangeType()));
            }
            else {
                groupVoice.setVoiceChangeType(OnlineGroupVoice.VoiceChangeType.Off);
            }
        }

        soundHelper = new SoundPoolHelper(getContext(), groupVoice);
        soundHelper.preload(SoundPoolHelper.SoundType.GameSelfStartSpeak);

        // The join response is parsed as the first room state and applied through the same
        // updateGameInfo path as later updates. If parsing gives null, both the update and the
        // room analytics event are skipped.
        WhoIsUndercoverGameInfo data = JsonUtils.fromJson(joinRoomInfoJson, WhoIsUndercoverGameInfo
                .class);
        if (data != null) {
            updateGameInfo(data);
            Analytics.getInstance().getTracker().onEvent("PARTY_ROOM", "FB_PARTY_ID", String
                            .valueOf(data.getRoom().getGame().getId()), "FB_ROOM_ID",
                    String.valueOf(data.getRoom().getRoomId()));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    protected Class<WhoIsUndercoverGameInfo> getGameInfoClass() {
        return WhoIsUndercoverGameInfo.class;
    }

    @Override
    protected void applyPendingGameInfo() {
        // 只应用最后一条待处理的游戏信息
        WhoIsUndercoverGameInfo info = (WhoIsUndercoverGameInfo) pendingGameInfos.get(pendingGameInfos.size() - 1);
        // The list must hold at least one entry, since get(size - 1) on an empty list throws.
        // Every earlier entry is dropped unapplied, because each entry carries the whole room
        // state.
        pendingGameInfos.clear();
        updateGameInfo(info);
    }

    @Override
    protected void sendDanmu(String danmu) {
        ((GameLobbyContract.Presenter) presenter).sendChat(danmu);
    }

    @Override
    protected boolean shouldConfirmExit() {
        // Exit is confirmed only for a seated player who is not yet out, in an active room status.
        // Spectators, eliminated players and anyone in a waiting status leave at once.
        return gameInfo != null && ((WhoIsUndercoverGameInfo) gameInfo).getRoom() != null && showPlayerStatus &&
                isRoomActive() && !selfOut;
    }

    @Override
    protected boolean isRoomActive() {
        // The active statuses are -2 (start), 2 (speaking), 3 (voting) and 4 (vote result). This
        // reads gameInfo without a null check, so it must run only after gameInfo is set.
        return ((WhoIsUndercoverGameInfo) gameInfo).getRoom().getStatus() == -2
                || ((WhoIsUndercoverGameInfo) gameInfo).getRoom().getStatus() == 2
                || ((WhoIsUndercoverGameInfo) gameInfo).getRoom().getStatus() == 3
                || ((WhoIsUndercoverGameInfo) gameInfo).getRoom().getStatus() == 4;
    }

    @Override
    protected long getGiftReceiverId() {
        // Gifts go to the describeUid speaker only in status 2. Every other status returns -1.
        if (((WhoIsUndercoverGameInfo) gameInfo).getRoom().getStatus() == 2) {
            return ((WhoIsUndercoverGameInfo) gameInfo).getMeta().getDescribeUid();
        }
        return -1;
    }

    @Override
    protected void performExit() {
        // All timers and animators are stopped and the sound helper is released first, so none of
        // their callbacks run after the screen starts closing.
        bgAnimView.stopAnimation();
        cancelCountDown();
        cancelVoteCountDown();
        cancelDeuceCountDown();
        cancelAgainCountDown();
        cancelSpeakCountDown();
        cancelCenterAnim();
        cancelScheduledAnim();
        cancelGameAnim();
        cancelWordRevealAnim();
        cancelSpeakWordAnim();
        soundHelper.release();
        ((GameLobbyContract.Presenter) presenter).quitRoom();
        groupVoice.unregisterRtcEventListener();
        groupVoice.leaveChannel();
        getActivity().finish();
        groupVoice.destroy();
    }

    public void updateGameInfo(WhoIsUndercoverGameInfo info) {
        // Updates that arrive while the activity is finishing are dropped, so no view is touched
        // on a closing screen.
        if (isActivityFinishing()) {
            return;
        }

        WhoIsUndercoverGameInfo previous = (WhoIsUndercoverGameInfo) gameInfo;
        // statusChanged must be computed before gameInfo is replaced. A null previous counts as a
        // change, so the first update always runs its status's one-time effects.
        boolean statusChanged = previous == null || previous.getRoom().getStatus() != info.getRoom
                ().getStatus();
        gameInfo = info;
        bindRoom(info.getRoom());
        // 更新座位状态
        updateSeatState(info.getPlayers());
        // 更新所有玩家的状态
        playerListAdapter.setState(info.getRoom().getStatus(), isRoomActive());
        setPlayers(info.getPlayers());
        // Only a non-empty word replaces the stored one. A later update without a word keeps the
        // earlier word for the vote and result steps.
        if (!TextUtils.isEmpty(info.getMeta().getWord())) {
            word = info.getMeta().getWord();
        }
        // 更新动画状态
        if (info.getRoom().getStatus() == 2) {
            // In the speaking status the background SVGA pauses. In any other status a paused
            // drawable resumes from its current frame through stepToFrame(frame, true).
            if (bgAnimView.isAnimating()) {
                bgAnimView.pauseAnimation();
            }
        }
        else {
            if (!bgAnimView.isAnimating() && bgAnimView.getDrawable() instanceof SVGADrawable) {
                int frame = ((SVGADrawable) bgAnimView.getDrawable()).getCurrentFrame();
                bgAnimView.stepToFrame(frame, true);
            }
        }
        // resetOnStatusChange cancels any pending vote-out or tie reveal. A reveal scheduled in
        // status 4 therefore never appears once a different status has arrived.
        if (statusChanged) {
            resetOnStatusChange();
        }
        // Room adorns load once per active match. Status 0 clears adornsLoaded, so the next match
        // loads them again.
        if (!adornsLoaded && isRoomActive()) {
            loadRoomAdorns();
            adornsLoaded = true;
        }
        switch (info.getRoom().getStatus()) {
            // 比赛结果
            case -4:
                // Most effects are gated on statusChanged, so repeated updates within the same
                // status do not replay sounds or restart the slide animations. The -1 countdown is
                // not gated: each update restarts its timer and its sound.
                if (statusChanged) {
                    soundHelper.play(SoundPoolHelper.SoundType.GameResultShow);
                }
                isPlayAgainMode = true;
                if (statusChanged) {
                    showResultStep();
                }
                break;
            // 有成员离开，比赛终止
            case -3:
                if (statusChanged) {
                    updateFreeMicButton(FreeMicStatus.Disable);
                }
                // An aborted match clears the seats and switches the again-countdown to
                // restart-text mode. Both the escape text and the countdown take the same meta
                // seconds.
                clearPlayerSeats();
                isPlayAgainMode = false;
                showEscape(info.getMeta().getLastNickname(), info.getMeta().getSeconds());
                startAgainCountDown(info.getMeta().getSeconds());
                break;
            // 开局
            case -2:
                if (statusChanged) {
                    updateFreeMicButton(FreeMicStatus.Disable);
                }
                if (statusChanged) {
                    soundHelper.play(SoundPoolHelper.SoundType.GameStart);
                }
                // A new game clears the local prepared flag, so the prepare button shows its
                // unprepared icon when the next round begins.
                setPreparedState(false);
                if (statusChanged) {
                    showGameStart();
                }
                break;
            // 开局倒计时
            case -1:
                // The ring is reset and the timer restarted from the seconds in each update. A
                // later update with fewer seconds re-syncs the display.
                showPrepareCountDown(info.getMeta().getSeconds());
                startCountDown(info.getMeta().getSeconds());
                soundHelper.play(SoundPoolHelper.SoundType.GameCountDown);
                break;
            // 未开始
            case 0:
                // Clearing the flag here lets the next match load adorns again once the room
                // becomes active.
                adornsLoaded = false;
                ((GameLobbyContract.Presenter) presenter).loadSpectators("", 3);
                // Free mic is closed on entering status 0, except when coming from -1. A countdown
                // that falls back to 0 keeps the current free mic setting. Example: 4 → 0 closes
                // it; -1 → 0 leaves it as it was.
                if (statusChanged && (previous == null || previous.getRoom().getStatus() != -1)) {
                    updateFreeMicButton(FreeMicStatus.Close);
                }
                cancelCountDown();
                showPrepareStep();
                break;
            // 发言
            case 2:
                if (statusChanged) {
                    updateFreeMicButton(FreeMicStatus.Disable);
                }
                // Without a matching player the update is ignored, and speakingPlayer keeps its
                // previous value.
                WhoIsUndercoverGamePlayer speaker = findPlayer(info.getMeta().getDescribeUid());
                if (speaker == null) {
                    break;
                }
                speakingPlayer = speaker;
                // The first turn after the start (previous status -2) goes through an intro that
                // ends in startSpeakStep. Seated players get the word slide at once. Spectators
                // first see the start tip slide out, which then chains into the same word slide.
                // Every later turn starts the step directly.
                if (previous != null && previous.getRoom().getStatus() == -2) {
                    if (showPlayerStatus) {
                        playSpeakWordAnim();
                    }
                    else {
                        playGameAnim(CenterImageAnimType.GameStartSpectator);
                    }
                }
                else {
                    startSpeakStep();
                }
                break;
            // 投票
            case 3:
                if (statusChanged) {
                    updateFreeMicButton(FreeMicStatus.Disable);
                }
                // Voting ends the speaking timer and hides the action ring, since a speaker may
                // still hold them when the status changes.
                soundHelper.play(SoundPoolHelper.SoundType.GameStartVote);
                cancelSpeakCountDown();
                actionProgress.setVisibility(View.GONE);
                clearPlayerSeats();
                // The SVGA is parsed asynchronously. On a first vote, cells that want the waiting
                // animation may find voteWaitingSvga still null and show none.
                loadVoteWaitingAnim();
                showVoteStep(info.getPlayers(), info.getMeta().getVoteSeconds());
                startVoteCountDown(info.getMeta().getVoteSeconds());
                break;
            // 投票结果
            case 4:
                if (statusChanged) {
                    updateFreeMicButton(FreeMicStatus.Disable);
                }
                // The vote ring stops and the per-player results show at once. After the meta
                // seconds, either the tie grid or the eliminated player replaces them.
                cancelVoteCountDown();
                showVoteResultStep(info.getMeta().getResult());
                startDeuceCountDown(info.getMeta().getSeconds(), info.getMeta().isTie(), info
                        .getMeta().getOut(), info.getMeta().getPkList(), info.getMeta().isPK());
                break;
            default:
                break;
        }
    }

    /**
     * 取消出局结果的延时显示并停止倒计时音效
     */
    private void resetOnStatusChange() {
        cancelDeuceCountDown();
        soundHelper.stop(SoundPoolHelper.SoundType.GameCountDown);
    }

    @Override
    public void onPrepareStateChanged(boolean prepared) {
        // Presenter reply after readyUp or cancelReady. It sets the flag the prepare button reads
        // on the next press, and the button icon.
        setPreparedState(prepared);
    }

    @Override
    public void onBuyCsDouTips(String hint) {
        showBuyCsDouTips(hint);
    }

    /**
     * seatIndex is the vote grid cell index used when the vote was sent.
     */
    @Override
    public void onVoted(int seatIndex) {
        markVoted(seatIndex);
    }

    @Override
    public void onAudienceLoaded(List<User> users, int total, String breakpoint) {
        // Only the total and the user list are passed on; the breakpoint is not used here.
        updateAudience(total, users);
    }

    @Override
    public void onFreeMicResult(boolean success) {
        // Success sets Open, which through updateFreeMicButton also makes the local user a
        // broadcaster. Failure only shows a toast and leaves the button state unchanged.
        if (success) {
            updateFreeMicButton(FreeMicStatus.Open);
            ToastUtils.show(getContext(), getString(R.string.game_free_mic_open));
            Analytics.getInstance().getTracker().onEvent("PARTY_FREE_MIC", "FB_PARTY_ID", String
                            .valueOf(room.getGame().getId()), "FB_ROOM_ID",
                    String.valueOf(roomId), "FB_FREE_MIC_OP",
                    "1");
        }
        else {
            ToastUtils.show(getContext(), getString(R.string.game_free_mic_no_ability));
        }
    }

    /**
     * Linear search by uid over the current player list. It returns null when there is no info, no
     * list or no matching player.
     */
    private WhoIsUndercoverGamePlayer findPlayer(long uid) {
        if (gameInfo == null || ((WhoIsUndercoverGameInfo) gameInfo).getPlayers() == null) {
            return null;
        }
        for (WhoIsUndercoverGamePlayer player : ((WhoIsUndercoverGameInfo) gameInfo).getPlayers()) {
            if (player.getUser().getUid() == uid) {
                return player;
            }
        }
        return null;
    }

    /**
     * stepTipImage is made INVISIBLE rather than GONE so it stays laid out, and the getRight and
     * getLeft values used by the slide animations stay real. Every show step begins with this call
     * so only its own views remain.
     */
    private void hideAllSteps() {
        titleGroup.setVisibility(View.GONE);
        prepareGroup.setVisibility(View.GONE);
        ruleText.setVisibility(View.GONE);
        stepTipImage.setVisibility(View.INVISIBLE);
        speakGroup.setVisibility(View.GONE);
        openCameraFaceDrive(false);
        sayHiButton.setVisibility(View.GONE);
        myWordText.setVisibility(View.GONE);
        voteGrid.setVisibility(View.GONE);
        stopVoteItemAnims();
        voteOutGroup.setVisibility(View.GONE);
        deuceGroup.setVisibility(View.GONE);
        countDownView.setVisibility(View.GONE);
        resultGroup.setVisibility(View.GONE);
        recommendGroup.setVisibility(View.GONE);
        playAgainButton.setVisibility(View.GONE);
        escapeGroup.setVisibility(View.GONE);
    }

    /**
     * 未开局，准备阶段
     */
    private void showPrepareStep() {
        // The play-again button is hidden here as well as inside hideAllSteps; either call leaves
        // it gone.
        playAgainButton.setVisibility(View.GONE);
        hideAllSteps();
        // Only seated players get the invite and prepare buttons. Spectators see just the title
        // and the rule text.
        if (showPlayerStatus) {
            prepareGroup.setVisibility(View.VISIBLE);
        }
        titleGroup.setVisibility(View.VISIBLE);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) titleText
                .getLayoutParams();
        // Here the title sits at 12% of the area height. The vote and result steps use 5.4% and
        // the escape step uses 29%, so each step sets the bias it needs.
        layoutParams.verticalBias = 0.12f;
        titleText.setLayoutParams(layoutParams);
        titleText.setText(getResources().getString(R.string.game_step_prepare));
        ruleText.setVisibility(View.VISIBLE);
        ruleText.setText(((WhoIsUndercoverGameInfo) gameInfo).getRoom().getGame().getRule());
        // On API 23 and below the content area is asked to lay out again after the bias change.
        requestLayoutIfNeeded();
    }

    /**
     * Keeps the flag and the button icon in step, so the icon always shows the state that the next
     * press will toggle.
     */
    private void setPreparedState(boolean prepared) {
        this.prepared = prepared;
        if (prepared) {
            prepareButton.setImageResource(R.drawable.ic_game_prepared);
        }
        else {
            prepareButton.setImageResource(R.drawable.ic_game_preparing);
        }
    }

    private void showPrepareCountDown(int seconds) {
        hideAllSteps();
        if (showPlayerStatus) {
            prepareGroup.setVisibility(View.VISIBLE);
        }
        titleGroup.setVisibility(View.VISIBLE);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) titleText
                .getLayoutParams();
        layoutParams.verticalBias = 0.12f;
        titleText.setLayoutParams(layoutParams);
        titleText.setText(getResources().getString(R.string.game_step_prepare));
        ruleText.setVisibility(View.VISIBLE);
        ruleText.setText(((WhoIsUndercoverGameInfo) gameInfo).getRoom().getGame().getRule());
        // Max and progress are both set to seconds, so the ring starts full before startCountDown
        // ticks it down.
        countDownView.setVisibility(View.VISIBLE);
        countDownView.setMaxProgress(seconds);
        countDownView.setProgress(seconds);
        requestLayoutIfNeeded();
    }

    private Disposable countDownDisposable;

    /**
     * cancelCountDown disposes countDownDisposable, so any earlier countdown stops before the new
     * one starts. With seconds = 5, the values 0 to 4 show 5 to 1. The value 5 gives left = 0,
     * which stops the ring, shows 0 and disposes the countdown.
     */
    private void startCountDown(int seconds) {
        cancelCountDown();
        countDownView.startAnimation();
        // Ticks are observed on the main thread because each one changes the ring.
        countDownDisposable = Observable.interval(0, 1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
                .subscribe(l -> {
                    long left = seconds - l;
                    if (left <= 0) {
                        countDownView.stopAnimation();
                        updateCountDown(0);
                        cancelCountDown();
                        return;
                    }
                    updateCountDown((int) left);
                });
    }

    /**
     * Disposes only a live subscription and then clears the field, so calling it again does
     * nothing.
     */
    private void cancelCountDown() {
        if (countDownDisposable != null && !countDownDisposable.isDisposed()) {
            countDownDisposable.dispose();
            countDownDisposable = null;
        }
    }

    private void updateCountDown(int seconds) {
        countDownView.setProgress(seconds);
    }

    /**
     * 开局
     */
    private void showGameStart() {
        hideAllSteps();
        // The tip slides in with the start image. When it lands, scheduleCenterAnim decides what
        // follows after a one-second pause.
        playCenterAnim(CenterImageAnimType.GameStart);
        Analytics.getInstance().getTracker().onEvent("PARTY_START", "FB_PARTY_ID", String
                        .valueOf(room.getGame().getId()), "FB_ROOM_ID",
                String.valueOf(roomId), "FB_BATTLE_ID", String.valueOf(room.getGameStatusId()));
    }

    private void showWordReveal(String word) {
        hideAllSteps();
        // Runs only for seated players, at the end of the GameStart slide-out, and shows the word
        // that updateGameInfo stored.
        playWordRevealAnim(word);
    }

    /**
     * 开始当前玩家的发言阶段
     */
    private void startSpeakStep() {
        // isSelfSpeaker is true whenever the current speaker is the local user, not only for the
        // first turn.
        boolean isSelfSpeaker = String.valueOf(speakingPlayer.getUser().getUid()).equals
                (LoginManager.getInstance().getUserInfo().mUserID);
        if (isSelfSpeaker) {
            soundHelper.play(SoundPoolHelper.SoundType.GameSelfStartSpeak);
            ToastUtils.show(getContext(), getResources().getString(R.string.game_self_speak_tips));
        }
        // The same describeSeconds value sizes the ring in showSpeakStep and drives the timer, so
        // both start full and end together.
        showSpeakStep(speakingPlayer, ((WhoIsUndercoverGameInfo) gameInfo).getMeta().getDescribeSeconds(),
                isSelfSpeaker);
        startSpeakCountDown(((WhoIsUndercoverGameInfo) gameInfo).getMeta().getDescribeSeconds(), isSelfSpeaker);
    }

    /**
     * 显示发言阶段
     */
    private void showSpeakStep(WhoIsUndercoverGamePlayer player, int seconds, boolean isSelfSpeaker) {
        hideAllSteps();
        speakGroup.setVisibility(View.VISIBLE);
        showPlayerAvatar(player.getUser(), isSelfSpeaker);
        countDownView.setVisibility(View.VISIBLE);
        countDownView.setMaxProgress(seconds);
        countDownView.setProgress(seconds);
        // 自己发言时不能给自己点赞
        if (isSelfSpeaker) {
            // Disabling zanView on one's own turn means sendZan is never triggered for oneself.
            zanView.setZanEnabled(false);
        }
        else {
            zanView.setZanEnabled(true);
        }
        // For seated players the word sits top-right, at vertical 0.03 and horizontal 0.95. That
        // is exactly where the playSpeakWordAnim slide ends.
        if (showPlayerStatus) {
            myWordText.setVisibility(View.VISIBLE);
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) myWordText
                    .getLayoutParams();
            layoutParams.verticalBias = 0.03f;
            layoutParams.horizontalBias = 0.95f;
            myWordText.setLayoutParams(layoutParams);
            // The same fixed suffix follows the word wherever it is shown.
            myWordText.setText(word + "(单卧底)");
        }
        if (!isSelfSpeaker) {
            sayHiButton.setVisibility(View.VISIBLE);
        }
        else {
            sayHiButton.setVisibility(View.GONE);
        }
        // The seat order is passed as order - 1; for example, order 3 gives 2.
        showPlayerSpeaking(player.getOrder() - 1);
        requestLayoutIfNeeded();
    }

    private ValueAnimator speakWordAnimator;

    /**
     * cancel() on this animator also delivers onAnimationEnd, so cancelSpeakWordAnim still runs
     * startSpeakStep. That call needs speakingPlayer to be set.
     */
    private void playSpeakWordAnim() {
        // Any running slide is cancelled first. Because cancel also delivers onAnimationEnd, the
        // old animation still starts its speak step before the new one begins.
        cancelSpeakWordAnim();
        speakWordAnimator = ValueAnimator.ofFloat(0, 1);
        speakWordAnimator.setDuration(500);
        AnimationUtils2.resetAnimatorScale();
        speakWordAnimator.setInterpolator(new LinearInterpolator());
        speakWordAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                // Spectators see no word, but the animation still runs its 500 ms so the chain
                // into startSpeakStep stays the same for everyone.
                if (showPlayerStatus) {
                    myWordText.setVisibility(View.VISIBLE);
                    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams)
                            myWordText
                                    .getLayoutParams();
                    layoutParams.verticalBias = 0.5f;
                    layoutParams.horizontalBias = 0.5f;
                    myWordText.setLayoutParams(layoutParams);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                startSpeakStep();
            }
        });
        speakWordAnimator.addUpdateListener(valueAnimator -> onSpeakWordAnimUpdate
                (valueAnimator));
        speakWordAnimator.start();
    }

    /**
     * The biases move linearly with the fraction. Example: at 0.5 they are 0.265 and 0.725; at 1
     * they reach 0.03 and 0.95, the top-right spot that showSpeakStep sets.
     */
    private void onSpeakWordAnimUpdate(ValueAnimator valueAnimator) {
        if (showPlayerStatus) {
            float fraction = (float) valueAnimator.getAnimatedValue();
            // 向上、向右移动
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) myWordText
                    .getLayoutParams();
            layoutParams.verticalBias = 0.5f - 0.47f * fraction;
            layoutParams.horizontalBias = 0.5f + 0.45f * fraction;
            myWordText.setLayoutParams(layoutParams);
        }
    }

    private void cancelSpeakWordAnim() {
        // Only a running animator is cancelled and cleared. A finished one is left in the field
        // and replaced by the next start.
        if (speakWordAnimator != null && speakWordAnimator.isRunning()) {
            speakWordAnimator.cancel();
            speakWordAnimator = null;
        }
    }

    private Disposable speakDisposable;

    /**
     * isSelfSpeaker is true when the local user is the speaker. Only the speaker becomes a broadcaster
     * and gets the action ring. When the time runs out, the speaker is put back to audience and
     * endTurnOnTimeUp is sent.
     */
    private void startSpeakCountDown(int seconds, boolean isSelfSpeaker) {
        cancelSpeakCountDown();
        countDownView.startAnimation();
        if (isSelfSpeaker) {
            groupVoice.setClientRole(OnlineGroupVoice.ClientRole.Broadcaster);
            actionProgress.setVisibility(View.VISIBLE);
            actionProgress.setMax(seconds);
            actionProgress.setProgress(seconds);
        }
        else {
            groupVoice.setClientRole(OnlineGroupVoice.ClientRole.Audience);
            actionProgress.setVisibility(View.GONE);
        }
        // Example with seconds = 30: tick 0 shows 30, tick 29 shows 1, and tick 30 gives left = 0,
        // which shows 0 and disposes. Only the local speaker drops back to audience and reports
        // the timeout.
        speakDisposable = Observable.interval(0, 1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
                .subscribe(l -> {
                    long left = seconds - l;
                    if (left <= 0) {
                        updateSpeakCountDown(0, isSelfSpeaker);
                        cancelSpeakCountDown();
                        if (isSelfSpeaker) {
                            groupVoice.setClientRole(OnlineGroupVoice.ClientRole.Audience);
                            actionProgress.setVisibility(View.GONE);
                            ((GameLobbyContract.Presenter) presenter).endTurnOnTimeUp();
                        }
                        return;
                    }
                    updateSpeakCountDown((int) left, isSelfSpeaker);
                });
    }

    private void cancelSpeakCountDown() {
        // Unlike cancelCountDown, this also stops the ring animation, even when no timer is live.
        countDownView.stopAnimation();
        if (speakDisposable != null && !speakDisposable.isDisposed()) {
            speakDisposable.dispose();
            speakDisposable = null;
        }
    }

    private void updateSpeakCountDown(int seconds, boolean isSelfSpeaker) {
        countDownView.setProgress(seconds);
        // The action ring exists only for the local speaker, so it follows the main ring only in
        // that case.
        if (isSelfSpeaker) {
            actionProgress.setProgress(seconds);
        }
    }

    /**
     * Parsed once and reused for all six vote cells, each wrapped in its own SVGADrawable. It is
     * null until the parse completes.
     */
    private SVGAVideoEntity voteWaitingSvga;
    private SVGAParser svgaParser;

    private void showVoteStep(List<WhoIsUndercoverGamePlayer> players, int seconds) {
        hideAllSteps();
        countDownView.setVisibility(View.VISIBLE);
        countDownView.setMaxProgress(seconds);
        countDownView.setProgress(seconds);
        titleGroup.setVisibility(View.VISIBLE);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) titleText
                .getLayoutParams();
        layoutParams.verticalBias = 0.054f;
        titleText.setLayoutParams(layoutParams);
        titleText.setText(getResources().getString(R.string.game_step_vote));
        if (showPlayerStatus) {
            myWordText.setVisibility(View.VISIBLE);
            ConstraintLayout.LayoutParams wordParams = (ConstraintLayout.LayoutParams) myWordText
                    .getLayoutParams();
            wordParams.verticalBias = 0.25f;
            wordParams.horizontalBias = 0.5f;
            myWordText.setLayoutParams(wordParams);
            myWordText.setText(word + "(单卧底)");
        }
        else {
            // Spectators get the same bias but INVISIBLE, which keeps the view's space, so the
            // surrounding layout matches the seated case.
            myWordText.setVisibility(View.INVISIBLE);
            ConstraintLayout.LayoutParams wordParams = (ConstraintLayout.LayoutParams) myWordText
                    .getLayoutParams();
            wordParams.verticalBias = 0.25f;
            wordParams.horizontalBias = 0.5f;
            myWordText.setLayoutParams(wordParams);
        }
        // A null list leaves the grid hidden, since hideAllSteps already hid it.
        if (players == null) return;
        voteGrid.setVisibility(View.VISIBLE);
        inflateVoteItems();
        int previousN = 0;
        VoteItemHolder holder;
        // Six cells are filled in order. Each takes the next player with a non-negative uid, and
        // previousN marks where the search resumes. Example: uids [5, -1, 7] put 5 in cell 0 and 7
        // in cell 1; cells 2 to 5 stay INVISIBLE after resetViews.
        for (int childIndex = 0; childIndex < 6; childIndex++) {
            View child = voteGrid.getChildAt(childIndex);
            if (child == null) continue;
            if (child.getTag() == null) continue;
            holder = (VoteItemHolder) child.getTag();
            holder.resetViews();
            for (int i = previousN; i < players.size(); i++) {
                WhoIsUndercoverGamePlayer player = players.get(i);
                if (player.getUser().getUid() < 0) continue;
                holder.itemView.setVisibility(View.VISIBLE);
                holder.itemView.setAlpha(1);
                holder.avatarView.loadImage(player.getUser()
                        .getAvatar(), player.getUser().getGender() == 1 ? R.drawable
                        .default_avatar_female : R.drawable.default_avatar_male);
                holder.seatImage.setImageResource(getSeatIconRes(player.getOrder()));
                // seatIndex is the grid cell, not the seat order. The presenter echoes it back
                // through onVoted to markVoted.
                int seatIndex = childIndex;
                // For seated players the checks run in order: self, then eliminated (status 1),
                // then votable (meta vote 1). Any remaining player shows the waiting animation.
                if (showPlayerStatus) {
                    if (LoginManager.getInstance().getUserInfo().mUserID.equals(String.valueOf
                            (player.getUser().getUid()))) {
                        // 是自己
                        holder.tipText.setVisibility(View.VISIBLE);
                        holder.tipText.setText(getResources().getString(R.string.game_vote_me));
                    }
                    else if (player.getStatus() == 1) {
                        // 玩家已淘汰
                        holder.itemView.setAlpha((float) 0.4);
                        holder.tipText.setVisibility(View.VISIBLE);
                        holder.tipText.setText(getResources().getString(R.string.game_has_out));
                    }
                    else if (player.getMeta().getVote() == 1) {
                        // 玩家可以被投票
                        holder.voteButton.setVisibility(View.VISIBLE);
                        // A vote sends the cell index, the round's voteId read from the current
                        // gameInfo at click time, and the target's optionId.
                        holder.voteButton.setOnClickListener(new SafeClickListener() {
                            @Override
                            public void onSafeClick(View v) {
                                ((GameLobbyContract.Presenter) presenter).vote(seatIndex,
                                        ((WhoIsUndercoverGameInfo) gameInfo).getMeta().getVoteId(), player
                                                .getMeta().getOptionId());
                            }
                        });
                    }
                    else {
                        // 玩家不可被投票，等待其他玩家投票时播放动画
                        if (holder.waitingAnimView.getDrawable() instanceof SVGADrawable) {
                            holder.waitingAnimView.startAnimation();
                        }
                        else if (voteWaitingSvga != null) {
                            SVGADrawable drawable = new SVGADrawable(voteWaitingSvga);
                            holder.waitingAnimView.setImageDrawable(drawable);
                            holder.waitingAnimView.startAnimation();
                        }
                    }
                }
                else {
                    // 观众不可投票
                    if (player.getStatus() == 1) {
                        // 玩家已淘汰
                        holder.itemView.setAlpha((float) 0.4);
                        holder.tipText.setVisibility(View.VISIBLE);
                        holder.tipText.setText(getResources().getString(R.string.game_has_out));
                    }
                    else {
                        holder.tipText.setVisibility(View.VISIBLE);
                        holder.tipText.setText(getResources().getString(R.string.game_voting));
                    }
                }
                previousN = i + 1;
                break;
            }
        }
        requestLayoutIfNeeded();
    }

    private void markVoted(int seatIndex) {
        // Every still-visible vote button is hidden, so a single vote closes voting on all cells.
        // The chosen cell shows the voted text and the others switch to the waiting animation.
        for (int i = 0; i < voteGrid.getChildCount(); i++) {
            View child = voteGrid.getChildAt(i);
            if (child == null) continue;
            if (child.getTag() == null) continue;
            VoteItemHolder holder = (VoteItemHolder) child.getTag();
            if (holder.voteButton.getVisibility() == View.VISIBLE) {
                holder.voteButton.setVisibility(View.GONE);
                if (i == seatIndex) {
                    holder.tipText.setVisibility(View.VISIBLE);
                    holder.tipText.setText(getResources().getString(R.string.game_voted));
                }
                else {
                    // 播放投票中的动画
                    if (holder.waitingAnimView.getDrawable() instanceof SVGADrawable) {
                        holder.waitingAnimView.startAnimation();
                    }
                    else if (voteWaitingSvga != null) {
                        SVGADrawable drawable = new SVGADrawable(voteWaitingSvga);
                        holder.waitingAnimView.setImageDrawable(drawable);
                        holder.waitingAnimView.startAnimation();
                    }
                }
            }
        }
    }

    private void loadVoteWaitingAnim() {
        // The parse runs only while the entity is null. Errors are ignored, so the field stays
        // null and the next vote step tries again.
        if (voteWaitingSvga == null) {
            svgaParser.parse("svga/game_vote_waiting.svga", new SVGAParser.ParseCompletion() {
                @Override
                public void onComplete(SVGAVideoEntity videoItem) {
                    voteWaitingSvga = videoItem;
                }

                @Override
                public void onError() {

                }
            });
        }
    }

    private void stopVoteItemAnims() {
        // Called from hideAllSteps so waiting animations do not keep running under another step.
        for (int i = 0; i < voteGrid.getChildCount(); i++) {
            View child = voteGrid.getChildAt(i);
            if (child == null) continue;
            if (child.getTag() == null) continue;
            VoteItemHolder holder = (VoteItemHolder) child.getTag();
            if (holder.waitingAnimView.isAnimating()) {
                holder.waitingAnimView.stopAnimation();
            }
        }
    }

    private void updateVoteCountDown(int seconds) {
        countDownView.setProgress(seconds);
    }

    private Disposable voteDisposable;

    private void startVoteCountDown(int seconds) {
        cancelVoteCountDown();
        countDownView.startAnimation();
        voteDisposable = Observable.interval(0, 1, TimeUnit.SECONDS).observeOn(AndroidSchedulers
                        .mainThread()).subscribe(l -> {
            long left = seconds - l;
            // When time runs out the ring is hidden rather than set to 0. Nothing is sent to the
            // presenter on timeout.
            if (left <= 0) {
                countDownView.setVisibility(View.GONE);
                cancelVoteCountDown();
                return;
            }
            updateVoteCountDown((int) left);
        });
    }

    private void cancelVoteCountDown() {
        // The ring animation is stopped even when no timer is live, as happens when status 4
        // arrives.
        countDownView.stopAnimation();
        if (voteDisposable != null && !voteDisposable.isDisposed()) {
            voteDisposable.dispose();
            voteDisposable = null;
        }
    }

    private void showVoteResultStep(List<WhoIsUndercoverVoteResult> results) {
        hideAllSteps();
        titleGroup.setVisibility(View.VISIBLE);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) titleText
                .getLayoutParams();
        layoutParams.verticalBias = 0.054f;
        titleText.setLayoutParams(layoutParams);
        titleText.setText(getResources().getString(R.string.game_step_vote_result));
        // The word placement matches showVoteStep, so switching from voting to results does not
        // move it.
        if (showPlayerStatus) {
            myWordText.setVisibility(View.VISIBLE);
            ConstraintLayout.LayoutParams wordParams = (ConstraintLayout.LayoutParams) myWordText
                    .getLayoutParams();
            wordParams.verticalBias = 0.25f;
            wordParams.horizontalBias = 0.5f;
            myWordText.setLayoutParams(wordParams);
            myWordText.setText(word + "(单卧底)");
        }
        else {
            myWordText.setVisibility(View.INVISIBLE);
            ConstraintLayout.LayoutParams wordParams = (ConstraintLayout.LayoutParams) myWordText
                    .getLayoutParams();
            wordParams.verticalBias = 0.25f;
            wordParams.horizontalBias = 0.5f;
            myWordText.setLayoutParams(wordParams);
        }
        voteGrid.setVisibility(View.VISIBLE);
        inflateVoteItems();
        int previousN = 0;
        VoteItemHolder holder;
        // Cells are filled with the same skip-and-resume rule as showVoteStep, walking the result
        // list instead of the player list.
        for (int childIndex = 0; childIndex < 6; childIndex++) {
            View child = voteGrid.getChildAt(childIndex);
            if (child == null) continue;
            if (child.getTag() == null) continue;
            holder = (VoteItemHolder) child.getTag();
            holder.resetViews();
            for (int i = previousN; i < results.size(); i++) {
                WhoIsUndercoverVoteResult result = results.get(i);
                WhoIsUndercoverGamePlayer player = result.getPlayer();
                if (player.getUser().getUid() < 0) continue;
                holder.itemView.setVisibility(View.VISIBLE);
                holder.itemView.setAlpha(1);
                holder.avatarView.loadImage(player.getUser()
                        .getAvatar(), player.getUser().getGender() == 1 ? R.drawable
                        .default_avatar_female : R.drawable.default_avatar_male);
                holder.seatImage.setImageResource(getSeatIconRes(player.getOrder()));
                // Each result lists up to six voters as small avatars in a three-column sub-grid.
                // Missing indices get empty Views, so avatar positions stay fixed. Example: 2
                // voters fill j = 0 and 1 with avatars, and j = 2 to 5 with blanks.
                if (result.getRecords() != null && result.getRecords().size() > 0) {
                    holder.voteRecordGrid.setVisibility(View.VISIBLE);
                    holder.voteRecordGrid.removeAllViews();
                    for (int j = 0; j < 6; j++) {
                        try {
                            WhoIsUndercoverGamePlayer voter = (WhoIsUndercoverGamePlayer) result.getRecords()
                                    .get(j);
                            View item = LayoutInflater.from(getContext()).inflate(R
                                    .layout.item_game_content_vote_item_vote, null);
                            FrescoThumbnailView avatarView = item.findViewById(R.id
                                    .fiv_item_vote_item_avatar);
                            avatarView.loadImage(voter.getUser().getAvatar(), voter.getUser()
                                    .getGender() == 1 ? R.drawable.default_avatar_female : R
                                    .drawable.default_avatar_male);
                            item.setLayoutParams(createVoteLayoutParams(j));
                            holder.voteRecordGrid.addView(item);
                        }
                        catch (IndexOutOfBoundsException e) {
                            View item = new View(getContext());
                            item.setLayoutParams(createVoteLayoutParams(j));
                            holder.voteRecordGrid.addView(item);
                        }
                    }
                }
                else {
                    // With no voters the cell shows text instead. An eliminated player (status 1)
                    // is dimmed to 0.4 and marked as out; anyone else is marked as not voted.
                    holder.tipText.setVisibility(View.VISIBLE);
                    if (result.getPlayer().getStatus() == 1) {
                        // 玩家已淘汰
                        holder.itemView.setAlpha((float) 0.4);
                        holder.tipText.setText(getResources().getString(R.string.game_has_out));
                    }
                    else {
                        holder.tipText.setText(getResources().getString(R.string.game_not_voted));
                    }
                }
                previousN = i + 1;
                break;
            }
        }
        requestLayoutIfNeeded();
    }

    private Disposable deuceDisposable;

    /**
     * The reveal fires once, after the delay. isTie true shows the tie grid with players and
     * isPK; otherwise the single eliminated player `out` is shown.
     */
    private void startDeuceCountDown(int seconds, boolean isTie, WhoIsUndercoverGamePlayer out,
            List<WhoIsUndercoverGamePlayer> players, boolean isPK) {
        cancelDeuceCountDown();
        // Observable.timer fires once after the given seconds on the main thread. A status change
        // before then cancels it through resetOnStatusChange.
        deuceDisposable = Observable.timer(seconds, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
                .subscribe(v -> {
                    if (isTie) {
                        showDeuce(players, isPK);
                    }
                    else {
                        showVoteOut(out);
                    }
                });
    }

    private void cancelDeuceCountDown() {
        if (deuceDisposable != null && !deuceDisposable.isDisposed()) {
            deuceDisposable.dispose();
            deuceDisposable = null;
        }
    }

    /**
     * 显示出局
     */
    private void showVoteOut(WhoIsUndercoverGamePlayer player) {
        // A null player leaves the vote result step on screen.
        if (player == null) {
            return;
        }
        hideAllSteps();
        titleGroup.setVisibility(View.VISIBLE);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) titleText
                .getLayoutParams();
        layoutParams.verticalBias = 0.054f;
        titleText.setLayoutParams(layoutParams);
        titleText.setText(getResources().getString(R.string.game_step_vote_result));
        voteOutGroup.setVisibility(View.VISIBLE);
        voteOutAvatar.setCircle(true);
        voteOutAvatar.loadImage(player.getUser().getAvatar(),
                player.getUser().getGender() == 1 ? R.drawable.default_avatar_female : R.drawable
                        .default_avatar_male);
        // The tip shows the seat order; for example, order 4 gives "4号 出局".
        voteOutTip1.setText(player.getOrder() + "号 出局");
        voteOutTip2.setText("Ta是" + (player.getMeta().getIdentify() == 1 ? "卧底" : "平民"));

        // An identify value of 1 selects the first label and the success sound. Any other value
        // selects the second label and the failed sound.
        if (player.getMeta().getIdentify() == 1) {
            soundHelper.play(SoundPoolHelper.SoundType.GameSuccess);
        }
        else {
            soundHelper.play(SoundPoolHelper.SoundType.GameFailed);
        }
    }

    /**
     * 平票
     */
    private void showDeuce(List<WhoIsUndercoverGamePlayer> players, boolean isPK) {
        if (players == null) {
            return;
        }
        hideAllSteps();
        titleGroup.setVisibility(View.VISIBLE);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) titleText
                .getLayoutParams();
        layoutParams.verticalBias = 0.054f;
        titleText.setLayoutParams(layoutParams);
        titleText.setText(getResources().getString(R.string.game_step_vote_result));
        deuceGroup.setVisibility(View.VISIBLE);
        // Sizes are given in dp and scaled by density. At density 2 this gives an edge of 110 px,
        // a margin of 30 px and a row gap of 32 px.
        int edge = (int) (55 * (getContext().getResources().getDisplayMetrics().density));
        int margin = (int) (15 * (getContext().getResources().getDisplayMetrics().density));
        int vGap = (int) (16 * (getContext().getResources().getDisplayMetrics().density));
        deuceGrid.removeAllViews();
        // Four or more tied players use a fixed 2x3 grid padded with blank Views. Fewer use one
        // row with one column per player. Example: 5 players fill cells 0 to 4 at row i/3, column
        // i%3, and cell 5 gets a blank.
        if (players.size() >= 4) {
            deuceGrid.setRowCount(2);
            deuceGrid.setColumnCount(3);
            for (int i = 0; i < 6; i++) {
                try {
                    WhoIsUndercoverGamePlayer player = players.get(i);
                    FrescoThumbnailView view = (FrescoThumbnailView) LayoutInflater.from
                            (getContext()).inflate
                            (R.layout
                                    .item_game_vote_deuce, null);
                    GridLayout.Spec rowSpec = GridLayout.spec(i / 3, 1);
                    GridLayout.Spec columnSpec = GridLayout.spec(i % 3, 1);
                    GridLayout.LayoutParams params = new GridLayout.LayoutParams(rowSpec,
                            columnSpec);
                    params.width = edge;
                    params.height = edge;
                    params.leftMargin = margin;
                    params.rightMargin = margin;
                    // Only the second row gets a top margin, which separates the rows by vGap.
                    if (i >= 3) {
                        params.topMargin = vGap;
                    }
                    view.setLayoutParams(params);
                    view.loadImage(player.getUser().getAvatar(),
                            player.getUser().getGender() == 1 ? R.drawable.default_avatar_female :
                                    R.drawable.default_avatar_male);
                    deuceGrid.addView(view);
                }
                catch (IndexOutOfBoundsException e) {
                    View view = new View(getContext());
                    GridLayout.Spec rowSpec = GridLayout.spec(i / 3, 1);
                    GridLayout.Spec columnSpec = GridLayout.spec(i % 3, 1);
                    GridLayout.LayoutParams params = new GridLayout.LayoutParams(rowSpec,
                            columnSpec);
                    params.width = edge;
                    params.height = edge;
                    params.leftMargin = margin;
                    params.rightMargin = margin;
                    if (i >= 3) {
                        params.topMargin = vGap;
                    }
                    view.setLayoutParams(params);
                    deuceGrid.addView(view);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        else {
            deuceGrid.setRowCount(1);
            deuceGrid.setColumnCount(players.size());
            for (int i = 0; i < players.size(); i++) {
                try {
                    FrescoThumbnailView view = (FrescoThumbnailView) LayoutInflater.from
                            (getContext()).inflate
                            (R.layout
                                    .item_game_vote_deuce, null);
                    GridLayout.Spec rowSpec = GridLayout.spec(0, 1);
                    GridLayout.Spec columnSpec = GridLayout.spec(i, 1);
                    GridLayout.LayoutParams params = new GridLayout.LayoutParams(rowSpec,
                            columnSpec);
                    params.width = edge;
                    params.height = edge;
                    params.leftMargin = margin;
                    params.rightMargin = margin;
                    view.setLayoutParams(params);
                    view.loadImage(players.get(i).getUser().getAvatar(),
                            players.get(i).getUser().getGender() == 1 ? R.drawable
                                    .default_avatar_female : R.drawable.default_avatar_male);
                    deuceGrid.addView(view);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // The text lists every tied seat order. Example: orders 2 and 5 give "2号 5号 平票".
        StringBuilder contentBuilder = new StringBuilder();
        for (WhoIsUndercoverGamePlayer player : players) {
            contentBuilder.append(player.getOrder()).append("号 ");
        }
        contentBuilder.append("平票");
        deuceExplainText.setText(contentBuilder.toString());
        if (isPK) {
            deuceTitleText.setText(getResources().getString(R.string.game_deuce_title_pk));
        }
        else {
            deuceTitleText.setText(getResources().getString(R.string.game_deuce_title_no_pk));
        }
    }

    /**
     * 显示结果准备阶段，播放动画
     */
    private void showResultStep() {
        hideAllSteps();
        // Only the slide-in runs here. The result screen itself is built when the GameResult
        // slide-out ends in playGameAnim.
        playCenterAnim(CenterImageAnimType.GameResult);
        Analytics.getInstance().getTracker().onEvent("PARTY_RESULT", "FB_PARTY_ID", String
                        .valueOf(room.getGame().getId()), "FB_ROOM_ID",
                String.valueOf(roomId), "FB_BATTLE_ID", String.valueOf(room.getGameStatusId()));
    }

    /**
     * 显示结果步骤
     */
    private void showGameResult(GameResultInfo underResults, GameResultInfo normalResults, boolean
            undercoverWin, int seconds, User vip) {
        // Either group missing aborts the whole screen, so the result view never shows only one
        // side.
        if (underResults == null || normalResults == null) {
            return;
        }
        hideAllSteps();
        titleGroup.setVisibility(View.VISIBLE);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) titleText
                .getLayoutParams();
        layoutParams.verticalBias = 0.054f;
        titleText.setLayoutParams(layoutParams);
        titleText.setText(undercoverWin ? "卧底胜利" : "平民胜利");
        resultGroup.setVisibility(View.VISIBLE);
        // 设置胜利图标
        ConstraintLayout.LayoutParams resultWinLayoutParams = (ConstraintLayout.LayoutParams)
                resultWinImage.getLayoutParams();
        // The win icon is anchored to the winning side's title: bottom aligned, with its right
        // edge against the title's left edge.
        resultWinLayoutParams.bottomToBottom = (undercoverWin ? undercoverTitleText :
                normalTitleText).getId();
        resultWinLayoutParams.rightToLeft = (undercoverWin ? undercoverTitleText : normalTitleText)
                .getId();
        resultWinImage.setLayoutParams(resultWinLayoutParams);
        // 设置卧底词与列表
        WhoIsUndercoverGamePlayer player;
        View item;
        FrescoThumbnailView avatarView;
        undercoverTitleText.setText("卧底词：" + underResults.getWord());
        undercoverGrid.removeAllViews();
        // Each side fills six cells, padding with blank Views past its user list. Each reward is
        // shown as "+" followed by the player's meta point.
        for (int i = 0; i < 6; i++) {
            try {
                player = (WhoIsUndercoverGamePlayer) underResults.getUserList().get(i);
                item = LayoutInflater.from(getContext()).inflate(R.layout.item_game_result,
                        undercoverGrid, false);
                avatarView = item.findViewById(R.id.fiv_game_result_avatar);
                avatarView.loadImage(player.getUser().getAvatar(), player.getUser()
                        .getGender() == 1 ? R.drawable.default_avatar_female : R.drawable
                        .default_avatar_male);
                ((ImageView) item.findViewById(R.id.iv_game_result_seat)).setImageResource
                        (getWhiteSeatIconRes(player.getOrder()));
                ((TextView) item.findViewById(R.id.tv_game_result_reward)).setText("+" + player
                        .getMeta().getPoint());
                item.setLayoutParams(createVoteLayoutParams(i));
                undercoverGrid.addView(item);
            }
            catch (IndexOutOfBoundsException e) {
                item = new View(getContext());
                item.setLayoutParams(createVoteLayoutParams(i));
                undercoverGrid.addView(item);
            }
        }
        // 设置平民词与列表
        normalTitleText.setText("平民词：" + normalResults.getWord());
        normalGrid.removeAllViews();
        for (int i = 0; i < 6; i++) {
            try {
                player = (WhoIsUndercoverGamePlayer) normalResults.getUserList().get(i);
                item = LayoutInflater.from(getContext()).inflate(R.layout.item_game_result,
                        normalGrid, false);
                avatarView = item.findViewById(R.id.fiv_game_result_avatar);
                avatarView.loadImage(player.getUser().getAvatar(), player.getUser()
                        .getGender() == 1 ? R.drawable.default_avatar_female : R.drawable
                        .default_avatar_male);
                ((ImageView) item.findViewById(R.id.iv_game_result_seat)).setImageResource
                        (getWhiteSeatIconRes(player.getOrder()));
                ((TextView) item.findViewById(R.id.tv_game_result_reward)).setText("+" + player
                        .getMeta().getPoint());
                item.setLayoutParams(createVoteLayoutParams(i));
                normalGrid.addView(item);
            }
            catch (IndexOutOfBoundsException e) {
                item = new View(getContext());
                item.setLayoutParams(createVoteLayoutParams(i));
                normalGrid.addView(item);
            }
        }
        // The recommended player shows only for a non-null user with a positive uid. Otherwise the
        // group stays hidden from hideAllSteps.
        if (vip != null && vip.getUid() > 0) {
            // 显示最佳辅助
            recommendGroup.setVisibility(View.VISIBLE);
            recommendAvatar.loadImage(vip.getAvatar(), vip.getGender() == 1 ? R.drawable
                    .default_avatar_female : R.drawable.default_avatar_male);
            recommendSayHiImage.setOnClickListener(v -> onRecommendSayHi(vip, v));
        }
        // 显示再来一局按钮
        if (showPlayerStatus) {
            playAgainButton.setVisibility(View.VISIBLE);
            playAgainButton.setText("再来一局 " + seconds + "s");
            playAgainButton.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    ((GameLobbyContract.Presenter) presenter).playAgain(((WhoIsUndercoverGameInfo) gameInfo)
                            .getMeta().getGameStatusId());
                    Analytics.getInstance().getTracker().onEvent("PARTY_QUICK_START", "FB_PARTY_ID",
                            String.valueOf(room.getGame().getId()),
                            "FB_ROOM_ID", String.valueOf(roomId));
                }
            });
        }

        requestLayoutIfNeeded();
    }

    private void onRecommendSayHi(User recommend, View view) {
        // Opens a single chat with the recommended user and logs the tap separately from the
        // in-turn say-hi.
        ActivityNavigator.openSingleChat(getContext(), "" + recommend.getUid(),
                recommend.getNickname(), recommend.getAvatar());

        Analytics.getInstance().getTracker().onEvent("PARTY_BEST_ASSIST_HI", "FB_PARTY_ID",
                String.valueOf(room.getGame().getId()), "FB_ROOM_ID", String.valueOf(roomId));
    }

    /**
     * 显示有成员离开导致比赛终止
     */
    private void showEscape(String escaperName, int seconds) {
        hideAllSteps();
        titleGroup.setVisibility(View.VISIBLE);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) titleText
                .getLayoutParams();
        layoutParams.verticalBias = 0.29f;
        titleText.setLayoutParams(layoutParams);
        titleText.setText(getResources().getString(R.string.game_escape_title));
        escapeGroup.setVisibility(View.VISIBLE);
        // The name of the player who left comes from meta lastNickname, and the restart text below
        // uses the same seconds as startAgainCountDown.
        escapeExplainText.setText(String.format("由于成员%s离开，本场比赛已终止， " +
                "平台将对离场的选手进行处罚", escaperName));
        // Only the digits are colored. Example: seconds 10 gives "10 秒后重新开局" with characters 0 to
        // 1 colored.
        String secondText = String.valueOf(seconds);
        SpannableString explainSpan = SpannableString.valueOf(secondText + " 秒后重新开局");
        explainSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#FFFF3470")), 0,
                secondText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        againCountDownText.setText(explainSpan);
    }

    private void updateAgainCountDown(int seconds) {
        // One timer serves two screens, and the mode chosen in updateGameInfo decides which text
        // changes.
        if (isPlayAgainMode) {
            playAgainButton.setText("再来一局 " + seconds + "s");
        }
        else {
            String second = String.valueOf(seconds);
            SpannableString explainSpan = SpannableString.valueOf(second + " 秒后重新开局");
            explainSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#FFFF3470")), 0, second
                    .length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            againCountDownText.setText(explainSpan);
        }
    }

    private Disposable againDisposable;

    private void startAgainCountDown(int seconds) {
        cancelAgainCountDown();
        // The ticks follow the same pattern as the other countdowns, and the last tick writes 0
        // before disposing. The timer only rewrites text and sends nothing when it ends.
        againDisposable = Observable.interval(0, 1, TimeUnit.SECONDS).observeOn(AndroidSchedulers
                .mainThread
                        ()).subscribe(l -> {
                    long left = seconds - l;
                    if (left <= 0) {
                        updateAgainCountDown(0);
                        cancelAgainCountDown();
                        return;
                    }
                    updateAgainCountDown((int) left);
                });
    }

    private void cancelAgainCountDown() {
        if (againDisposable != null && !againDisposable.isDisposed()) {
            againDisposable.dispose();
            againDisposable = null;
        }
    }

    private ValueAnimator centerAnimator;

    private void playCenterAnim(CenterImageAnimType type) {
        // A start or result slide replaces the prepare countdown, so its timer is stopped first.
        cancelCountDown();
        // The translation runs from -distance to 0, so the tip enters from beyond the left edge.
        // The overshoot carries it slightly past 0 before it settles. Example: right 600 starts it
        // at -600.
        int distance = stepTipImage.getRight();
        centerAnimator = ValueAnimator.ofFloat(-1, 0);
        AnimationUtils2.resetAnimatorScale();
        centerAnimator.setDuration(500);
        centerAnimator.setInterpolator(new OvershootInterpolator());
        centerAnimator.addUpdateListener(valueAnimator -> onCenterAnimUpdate(distance,
                valueAnimator));
        centerAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Clipping is turned on only while the tip slides and restored when it lands.
                rootView.setClipChildren(true);
                stepTipImage.setVisibility(View.VISIBLE);
                stepTipImage.setTranslationX(distance * -1);
                switch (type) {
                    case GameStart:
                        stepTipImage.setImageResource(R.drawable.ic_game_start);
                        break;
                    case GameResult:
                        stepTipImage.setImageResource(R.drawable.ic_game_result);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                rootView.setClipChildren(false);
                scheduleCenterAnim(type);
            }
        });
        centerAnimator.start();
    }

    private void onCenterAnimUpdate(int distance, ValueAnimator valueAnimator) {
        float fraction = (float) valueAnimator.getAnimatedValue();
        stepTipImage.setTranslationX(fraction * distance);
    }

    private void cancelCenterAnim() {
        if (centerAnimator != null && centerAnimator.isRunning()) {
            centerAnimator.cancel();
            centerAnimator = null;
        }
    }

    private Disposable centerAnimDisposable;

    private void scheduleCenterAnim(CenterImageAnimType type) {
        cancelScheduledAnim();
        // After one second, GameStart continues only for seated players. For spectators the start
        // tip stays in place until the first speaking turn plays GameStartSpectator. GameResult
        // always continues.
        centerAnimDisposable = Observable.timer(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers
                .mainThread
                        ()).subscribe(v -> {
            if (type == CenterImageAnimType.GameStart) {
                if (showPlayerStatus) {
                    playGameAnim(type);
                }
            }
            else if (type == CenterImageAnimType.GameResult) {
                playGameAnim(type);
            }
        });
    }

    private void cancelScheduledAnim() {
        if (centerAnimDisposable != null && !centerAnimDisposable.isDisposed()) {
            centerAnimDisposable.dispose();
            centerAnimDisposable = null;
        }
    }

    private ValueAnimator gameAnimator;

    /**
     * The end action depends on the type: GameStart reveals the word for seated players,
     * GameResult builds the result screen and starts the again-countdown, and GameStartSpectator
     * chains into the speak-word animation.
     */
    private void playGameAnim(CenterImageAnimType type) {
        cancelGameAnim();
        // The distance is the content width minus the tip's left edge, so at fraction 1 the tip's
        // left edge reaches the area's right edge. Example: width 1080 and left 240 give 840.
        int distance = findView(R.id.view_game_content_area).getMeasuredWidth() - stepTipImage.getLeft();
        gameAnimator = ValueAnimator.ofFloat(0, 1);
        gameAnimator.setDuration(300);
        AnimationUtils2.resetAnimatorScale();
        gameAnimator.setInterpolator(new LinearInterpolator());
        gameAnimator.addUpdateListener(valueAnimator -> onGameAnimUpdate(distance, valueAnimator));
        gameAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                rootView.setClipChildren(true);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                rootView.setClipChildren(false);
                // The tip is hidden and its translation reset, so the next slide-in starts from a
                // clean position.
                stepTipImage.setVisibility(View.INVISIBLE);
                stepTipImage.setTranslationX(0);
                switch (type) {
                    case GameStart:
                        if (showPlayerStatus) {
                            showWordReveal(word);
                        }
                        break;
                    case GameResult:
                        // Free mic is opened for the result screen. The result and the
                        // again-countdown then use the meta seconds of the gameInfo current at the
                        // end of the animation.
                        updateFreeMicButton(FreeMicStatus.Open);
                        WhoIsUndercoverGameInfo info = (WhoIsUndercoverGameInfo) gameInfo;
                        showGameResult(info.getMeta().getSpyInfo(), info.getMeta()
                                .getGeneralInfo(), info.getMeta().getWin() == 1, info
                                .getMeta().getSeconds(), info.getMeta().getAssist());
                        startAgainCountDown(info.getMeta().getSeconds());
                        break;
                    case GameStartSpectator:
                        playSpeakWordAnim();
                        break;
                    default:
                        break;
                }
            }
        });
        gameAnimator.start();
    }

    private void onGameAnimUpdate(int distance, ValueAnimator valueAnimator) {
        float fraction = (float) valueAnimator.getAnimatedValue();
        stepTipImage.setTranslationX(fraction * distance);
    }

    private void cancelGameAnim() {
        if (gameAnimator != null && gameAnimator.isRunning()) {
            gameAnimator.cancel();
            gameAnimator = null;
        }
    }

    private ValueAnimator wordRevealAnimator;

    /**
     * Fades the word in at the center over 800 ms. There is no end listener, so the word stays
     * centered until playSpeakWordAnim moves it.
     */
    private void playWordRevealAnim(String word) {
        cancelWordRevealAnim();
        wordRevealAnimator = ValueAnimator.ofFloat(0, 1);
        wordRevealAnimator.setDuration(800);
        AnimationUtils2.resetAnimatorScale();
        wordRevealAnimator.setInterpolator(new LinearInterpolator());
        wordRevealAnimator.addUpdateListener(valueAnimator -> onWordRevealUpdate(valueAnimator));
        wordRevealAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                myWordText.setVisibility(View.VISIBLE);
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams)
                        myWordText
                                .getLayoutParams();
                layoutParams.verticalBias = 0.5f;
                layoutParams.horizontalBias = 0.5f;
                myWordText.setLayoutParams(layoutParams);
                myWordText.setText(word + "(单卧底)");
                myWordText.setAlpha(0);
            }
        });
        wordRevealAnimator.start();
    }

    private void onWordRevealUpdate(ValueAnimator valueAnimator) {
        float fraction = (float) valueAnimator.getAnimatedValue();
        myWordText.setAlpha(fraction);
    }

    private void cancelWordRevealAnim() {
        if (wordRevealAnimator != null && wordRevealAnimator.isRunning()) {
            wordRevealAnimator.cancel();
            wordRevealAnimator = null;
        }
    }

    /**
     * Zero size with weight 1f lets the cells split the grid equally. The index maps to row
     * index/3 and column index%3; for example, index 4 goes to row 1, column 1.
     */
    private GridLayout.LayoutParams createVoteLayoutParams(int index) {
        GridLayout.Spec rowSpec = GridLayout.spec(index / 3, 1f);
        GridLayout.Spec columnSpec = GridLayout.spec(index % 3, 1f);
        GridLayout.LayoutParams params = new GridLayout.LayoutParams(rowSpec, columnSpec);
        params.width = 0;
        params.height = 0;
        return params;
    }

    private void requestLayoutIfNeeded() {
        // The relayout runs only on API 23 (M) and below. Newer versions skip it.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            findView(R.id.view_game_content_area).requestLayout();
        }
    }

    private void inflateVoteItems() {
        // The six cells are built once. Later calls return once six children exist, so holders and
        // their listeners are reused across rounds.
        if (voteGrid != null && voteGrid.getChildCount() == 6) {
            return;
        }
        for (int index = 0; index < 6; index++) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout
                    .item_game_content_vote_result, null);
            // The VoteItemHolder tag is what every grid loop checks before casting.
            view.setTag(new VoteItemHolder(view));
            view.setLayoutParams(createVoteLayoutParams(index));
            voteGrid.addView(view);
        }
    }

    private void updateSeatState(List<WhoIsUndercoverGamePlayer> players) {
        // An index of -1 means the local user has no seat. The same player status is read two
        // ways: in an active room, 1 means out (selfOut); otherwise, 1 means prepared.
        int index = indexOfPlayer(LoginManager.getInstance().getUserInfo().mUserID);
        boolean isSeated = index != -1;
        if (isSeated) {
            if (isRoomActive()) {
                selfOut = players.get(index).getStatus() == 1;
            }
            else {
                setPreparedState(players.get(index).getStatus() == 1);
            }
        }
        // Work happens only when seated-ness changes. It posts EnabledFlag, then either reapplies
        // the saved free mic status on sitting down, or hides the button and resets it to Close on
        // standing up.
        if (isSeated != showPlayerStatus) {
            EventBus.post(new EnabledFlag(isSeated));
            showPlayerStatus = isSeated;
            if (showPlayerStatus) {
                if (freeMicButton.getTag() != null) {
                    updateFreeMicButton((FreeMicStatus) freeMicButton.getTag());
                }
            }
            else {
                updateFreeMicButton(null);
            }
        }
    }

    private void updateFreeMicButton(FreeMicStatus status) {
        // Each status also sets the voice role: Open makes the user a broadcaster, while Close and
        // Disable make the user audience. For a spectator the argument is ignored and the button
        // is reset to Close.
        if (showPlayerStatus) {
            freeMicButton.setVisibility(View.VISIBLE);
            switch (status) {
                case Open:
                    freeMicButton.setImageResource(R.drawable.ic_game_free_mic_open);
                    groupVoice.setClientRole(OnlineGroupVoice.ClientRole.Broadcaster);
                    break;
                case Close:
                    freeMicButton.setImageResource(R.drawable.ic_game_free_mic_close);
                    groupVoice.setClientRole(OnlineGroupVoice.ClientRole.Audience);
                    break;
                case Disable:
                    freeMicButton.setImageResource(R.drawable.ic_game_free_mic_disable);
                    groupVoice.setClientRole(OnlineGroupVoice.ClientRole.Audience);
                    break;
                default:
                    break;
            }
            // The tag is what the click handler and updateSeatState read back.
            freeMicButton.setTag(status);
        }
        else {
            freeMicButton.setVisibility(View.GONE);
            freeMicButton.setImageResource(R.drawable.ic_game_free_mic_close);
            groupVoice.setClientRole(OnlineGroupVoice.ClientRole.Audience);
            freeMicButton.setTag(FreeMicStatus.Close);
        }
    }

    @Subscribe
    public void onStandUpEvent(Blank event) {
        ((GameLobbyContract.Presenter) presenter).standUp();
    }

    @Subscribe
    public void onMessageEvent(Envelope envelope) {
        if (isActivityFinishing()) {
            return;
        }
        // Code 50 carries an unread count. Counts from 1 to 99 show as numbers, above 99 show "n",
        // and 0 or below hide the badge. Example: 120 shows "n".
        if (envelope.code == 50) {
            int count = (int) envelope.payload;
            if (count > 0) {
                unreadCountText.setText(count > 99 ? "n" : count + "");
                unreadCountText.setVisibility(View.VISIBLE);
            }
            else {
                unreadCountText.setVisibility(View.INVISIBLE);
            }
        }
        else if (envelope.code == 1) {
            // Code 1 shows a toast when a context is still attached, then runs the full exit.
            if (getContext() != null) {
                ToastUtils.show(getContext(), getContext().getString(R.string.game_logout_tips));
            }
            performExit();
        }
    }

    @Subscribe
    public void onNotifyEvent(CodeBox event) {
        if (event.code == 1) {
            // Code 1 only warns when the network is unavailable and a context exists.
            if (!DensityUtils.isNetworkAvailable() && getContext() != null) {
                ToastUtils.show(getContext(), getContext().getString(R.string.check_network));
            }
        }
    }

    @Subscribe
    public void onOnlineVoiceChangeSettingUpdate(Spacer event) {
        // Re-applies the saved voice change setting, using the same logic as initData, when the
        // component exists.
        if (groupVoice != null) {
            if (AppPrefs.getInstance().isVoiceChangeOpen()) {
                groupVoice.setVoiceChangeType(OnlineGroupVoice.VoiceChangeType.fromValue(AppPrefs
                        .getInstance().getVoiceChangeType()));
            }
            else {
                groupVoice.setVoiceChangeType(OnlineGroupVoice.VoiceChangeType.Off);
            }
        }
    }

    /**
     * Holds the views of one vote grid cell and is stored as that cell's tag by inflateVoteItems.
     */
    class VoteItemHolder {
        View itemView;
        FrescoThumbnailView avatarView;
        ImageView seatImage;
        GridLayout voteRecordGrid;
        TextView tipText;
        ImageButton voteButton;
        SVGAImageView waitingAnimView;

        VoteItemHolder(View itemView) {
            this.itemView = itemView;
            avatarView = itemView.findViewById(R.id.fiv_game_content_vote_item_avatar);
            seatImage = itemView.findViewById(R.id.iv_game_content_vote_item_seat);
            voteRecordGrid = itemView.findViewById(R.id.gl_game_content_vote_result_item_vote);
            tipText = itemView.findViewById(R.id.tv_game_content_vote_item_text_tip);
            voteButton = itemView.findViewById(R.id.btn_game_content_vote_item_vote);
            waitingAnimView = itemView.findViewById(R.id.svga_game_content_vote_waiting_anim);
        }

        public void resetViews() {
            // The cell becomes INVISIBLE rather than GONE, so it keeps its grid slot. The fill
            // loops make used cells visible again.
            itemView.setVisibility(View.INVISIBLE);
            voteRecordGrid.setVisibility(View.GONE);
            tipText.setVisibility(View.GONE);
            voteButton.setVisibility(View.GONE);
            if (waitingAnimView.isAnimating()) {
                waitingAnimView.stopAnimation();
            }
        }
    }

    /**
     * The permission result is discarded; voice setup in initData continues whether or not it is
     * granted.
     */
    private static void ignoreResult(Boolean granted) throws Exception {

    }
}
