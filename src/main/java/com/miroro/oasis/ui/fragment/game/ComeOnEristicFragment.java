/*
 * Drives a party debate game screen from room snapshots that the presenter pushes or that come
 * from the join-room JSON. Each snapshot goes through onGameInfoChanged, which first refreshes
 * seat, self and microphone state and then runs the branch for the room status. Stage methods
 * share one countdown wave view and a set of RxJava interval subscriptions; each timer is started
 * by cancelling its predecessor, and performExit disposes all of them before leaving the voice
 * channel. A slide-in and slide-out banner animation links the start and result statuses to the
 * question and final-result screens. The voice service role changes with the free-mic button and
 * speaking turns, and voiceListener turns role and volume callbacks into seat indicators.
 */
package com.miroro.oasis.ui.fragment.game;

import android.Manifest;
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
import com.miroro.oasis.bean.GameBeans.ComeOnEristicGameInfo;
import com.miroro.oasis.bean.GameBeans.ComeOnEristicGamePlayer;
import com.miroro.oasis.bean.GameBeans.ComeOnEristicVoteResult;
import com.miroro.oasis.bean.User;
import com.miroro.oasis.component.onlinegroupvoice.SoundPoolHelper;
import com.miroro.oasis.mvp.MvpPresenter;
import com.miroro.oasis.mvp.contract.GameContract;
import com.miroro.oasis.mvp.presenter.ComeOnEristicGamePresenter;
import com.miroro.oasis.session.LoginManager;
import com.miroro.oasis.ui.uikit.GamePlayerListView;
import com.miroro.oasis.ui.uikit.GamePlayerSeatTipListener;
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
import com.jalrirel.vplayer.UnityBridge;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import tv.miroro.athena.common.ActivityNavigator;
import tv.miroro.basis.router.Router;
import tv.miroro.basis.router.facade.component.OnlineGroupVoice;
import tv.miroro.basis.rxjava.RxExecutor;
import tv.miroro.basis.rxjava.annotation.Subscribe;
import tv.miroro.basis.rxjava.thread.EventThread;

/**
 * Game screen driven entirely by room status pushes in ComeOnEristicGameInfo. onGameInfoChanged
 * maps each status to one stage: prepare (0), prepare countdown (-1), start animation (-2),
 * question (2), speaking (3), voting (4), vote results (5), final result (-4) and escape (-3).
 * Every stage method hides everything through hideAllStages first and then reveals only its own views.
 */
public class ComeOnEristicFragment extends BaseGameFragment implements GameContract.View2<ComeOnEristicGameInfo> {

    /**
     * Delegates to createGamePresenter, so the presenter is always the game-specific type that
     * every GameContract.Presenter cast below relies on.
     */
    @Override
    public MvpPresenter createPresenter() {
        return createGamePresenter();
    }

    public GameContract.Presenter createGamePresenter() {
        return new ComeOnEristicGamePresenter();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_game_come_on_eristic;
    }

    /**
     * The listener is also stored in playerSeatAdapter. onGameInfoChanged uses that field without
     * a null check, so this must run before the first game info is applied.
     */
    @Override
    protected GamePlayerListView.GamePlayerSeatListener getPlayerListListener() {
        playerSeatAdapter = new GamePlayerSeatTipListener(getContext()) {
            @Override
            public void onSeatClicked(int pos, BaseGamePlayer player, GamePlayerListView.SeatViewHolder holder) {
                // A negative uid marks an empty seat. Tapping one asks the presenter to switch to
                // that seat's order, unless this user is seated and already ready.
                if (player.getUser().getUid() < 0) {
                    if (showPlayerStatus && isReady) {
                        ToastUtils.show(ComeOnEristicFragment.this.getContext(), "准备状态下不能换座位哦~");
                    } else {
                        ((GameContract.Presenter) presenter).switchSeat(player.getOrder());
                    }
                } else {
                    // Both flags are false only when the tapped seat is the logged-in user. The
                    // uid is compared as a string because mUserID is a String.
                    boolean hasShare = !String.valueOf(player.getUser().getUid()).equals(LoginManager.getInstance().getUserInfo().mUserID);
                    boolean canInvite = !String.valueOf(player.getUser().getUid()).equals(LoginManager.getInstance().getUserInfo().mUserID);
                    showUserProfile(player.getUser().getUid(), player.getUser().getAvatar(),
                            player.getUser().getNickname(), hasShare, canInvite);
                }
            }
        };
        return playerSeatAdapter;
    }

    @Override
    protected void initViews() {
        super.initViews();
        svgaParser = new SVGAParser(getContext());
        // The button's tag holds its FreeMicStatus and is written only by updateFreeMic. Until
        // that first runs, the tag is null and clicks are ignored.
        freeMicButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                if (freeMicButton.getTag() == null) {
                    return;
                }
                FreeMicStatus status = (FreeMicStatus) freeMicButton.getTag();
                switch (status) {
                    case Open:
                        // Closing happens locally at once. Opening goes through checkFreeMic, and
                        // the button only becomes Open when showFreeMicResult reports success.
                        updateFreeMic(FreeMicStatus.Close);
                        ToastUtils.show(getContext(), getContext().getString(R.string.game_free_mic_close));
                        Analytics.getInstance().getTracker()
                                .onEvent("PARTY_FREE_MIC", "FB_PARTY_ID", String.valueOf(room.getGame().getId()),
                                        "FB_ROOM_ID", String.valueOf(roomId), "FB_FREE_MIC_OP", "0");
                        break;
                    case Close:
                        ((GameContract.Presenter) presenter).checkFreeMic();
                        break;
                    // Every stage except prepare and final result sets Disable, so during play a
                    // tap only explains why the mic can't open.
                    case Disable:
                        ToastUtils.show(getContext(), getContext().getString(R.string.game_free_mic_disable));
                        break;
                }
            }
        });
        backgroundSvga = findView(R.id.svga_game_content_bg);
        titleGroup = findView(R.id.group_game_content_title);
        titleText = findView(R.id.tv_game_content_title);
        prepareGroup = findView(R.id.group_game_prepare);
        inviteButton = findView(R.id.btn_game_content_invite);
        inviteButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                showInviteDialog();
            }
        });
        prepareButton = findView(R.id.btn_game_content_prepare);
        prepareButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                // isReady is the local mirror kept by setPreparedState from server pushes and
                // showReadyState. The button sends the opposite request and does not change the
                // icon itself.
                if (isReady) {
                    ((GameContract.Presenter) presenter).cancelReady();
                } else {
                    ((GameContract.Presenter) presenter).readyUp();
                }
            }
        });
        ruleText = findView(R.id.tv_game_content_rule);
        stepTipImage = findView(R.id.iv_game_step_tip);
        questionGroup = findView(R.id.group_game_content_question);
        questionNumberText = findView(R.id.tv_game_content_question_number);
        questionContentText = findView(R.id.tv_game_content_question_content);
        voteGroup = findView(R.id.group_game_content_vote);
        voteGrid = findView(R.id.gl_game_content_vote);
        fillTipGroup = findView(R.id.group_game_content_fill_tip);
        countDownWave = findView(R.id.view_game_content_count_down);

        // 发言
        speakPublicGroup = findView(R.id.group_game_content_speak_public);
        avatarView = findView(R.id.fiv_game_content_speak_avatar);
        zanView = findView(R.id.v_game_content_speak_zan);
        // The zan view reports taps through onZanClick, which decides from the room status whether
        // a thumbs-up is sent.
        zanView.setOnZanListener(() -> onZanClick());
        sayHiButton = findView(R.id.btn_game_content_speak_say_hi);
        sayHiButton.setOnClickListener(v -> onSayHiClicked(v));
        smallQuestionGroup = findView(R.id.group_game_content_question_small);
        smallQuestionText = findView(R.id.tv_game_content_question_small_content);
        smallQuestionToggle = findView(R.id.iv_game_content_question_small_action);
        smallQuestionToggle.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                // The current max-lines value is the only toggle state: one line means collapsed,
                // so a tap expands the text and switches the icon to the dismiss image, and the
                // next tap reverses both.
                if (smallQuestionText.getMaxLines() == 1) {
                    smallQuestionText.setMaxLines(Integer.MAX_VALUE);
                    smallQuestionToggle.setImageResource(R.drawable.ic_game_eristic_question_dismiss);
                } else {
                    smallQuestionText.setMaxLines(1);
                    smallQuestionToggle.setImageResource(R.drawable.ic_game_eristic_question_show);
                }
            }
        });
        resultGrid = findView(R.id.gl_game_content_result);
        recommendGroup = findView(R.id.group_game_content_recommend_player);
        recommendAvatar = findView(R.id.fiv_game_recommend_player_avatar);
        recommendTitle = findView(R.id.tv_game_recommend_player_title);
        recommendExplain = findView(R.id.tv_game_recommend_player_explain);
        recommendSayHi = findView(R.id.iv_game_recommend_player_say_hi);
        againButton = findView(R.id.btn_game_prepare_again);
        escapeGroup = findView(R.id.group_game_content_result_escape);
        escapeExplainText = findView(R.id.tv_game_content_result_escape_explain);
        againCountDownText = findView(R.id.tv_game_content_game_again_count_down);
        speakProgress = findView(R.id.progress_game_action);
        // Only the speaker sees speakProgress, as startSpeakTimer shows it only for the user's own
        // turn. Tapping it ends the turn early by dropping to audience and telling the presenter
        // the turn is over.
        speakProgress.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                // 当前玩家主动取消了发言
                voiceService.setClientRole(OnlineGroupVoice.ClientRole.Audience);
                speakProgress.setVisibility(View.GONE);
                ((GameContract.Presenter) presenter).endTurn();
            }
        });
        rootView = findView(R.id.view_game_root);
    }

    private void onZanClick() {
        // Only in status 3 does a zan send a thumbs-up for the current speaker. The analytics event
        // is reported in every status.
        if (((ComeOnEristicGameInfo) gameInfo).getRoom().getStatus() == 3) { // 赞TA
            ((GameContract.Presenter) presenter).thumbsUp(((ComeOnEristicGameInfo) gameInfo).getMeta().getDescribeUid());
        }
        Analytics.getInstance().getTracker().onEvent("PARTY_ZAN", "FB_PARTY_ID",
                String.valueOf(room.getGame().getId()), "FB_ROOM_ID", String.valueOf(roomId));
    }

    /**
     * currentSpeaker is set in the status 3 branch. The say-hi button is shown only when the
     * speaker is not the user, so the chat opens with another player.
     */
    private void onSayHiClicked(View view) {
        ActivityNavigator.openSingleChat(getContext(), "" + currentSpeaker.getUser().getUid(),
                currentSpeaker.getUser().getNickname(), currentSpeaker.getUser().getAvatar());
        Analytics.getInstance().getTracker().onEvent("PARTY_SAYHI", "FB_PARTY_ID", String.valueOf(room.getGame().getId()),
                "FB_ROOM_ID", String.valueOf(roomId));
    }

    /**
     * The room id is handed to the presenter before any request that needs it. Voice setup
     * follows, and the join-room JSON is replayed last through onGameInfoChanged so the first
     * screen is built on the same path as later pushes.
     */
    @Override
    protected void initData() {
        super.initData();
        ((GameContract.Presenter) presenter).setRoomId(roomId);
        ((GameContract.Presenter) presenter).loadSpectators("", 3);
        RxPermissions rxPermissions = new RxPermissions(getActivity());
        // The permission result is ignored, so the channel is joined whatever the user answers.
        rxPermissions.request(Manifest.permission.RECORD_AUDIO).subscribe(granted -> {
        });
        // When no voice component is registered, channel setup and voice changing are skipped, but
        // the sound helper is still created.
        voiceService = Router.getInstance().getComponent(OnlineGroupVoice.class);
        if (voiceService != null) {
            voiceService.init(getActivity().getApplication());
            voiceService.registerRtcEventListener(voiceListener);
            OnlineGroupVoice.AudioConfig options = new OnlineGroupVoice.AudioConfig();
            options.enableVolumeIndication = true;
            options.audioProfile = 4;
            // Integer.parseInt throws NumberFormatException if mUserID is not a decimal int.
            voiceService.joinChannel(String.valueOf(roomId), Integer.parseInt(LoginManager.getInstance().getUserInfo().mUserID), options);
            if (AppPrefs.getInstance().isVoiceChangeOpen()) {
                voiceService.setVoiceChangeType(OnlineGroupVoice.VoiceChangeType.fromValue(AppPrefs.getInstance().getVoiceChangeType()));
            } else {
                voiceService.setVoiceChangeType(OnlineGroupVoice.VoiceChangeType.Off);
            }
        }
        soundHelper = new SoundPoolHelper(getContext(), voiceService);
        soundHelper.preload(SoundPoolHelper.SoundType.GameSelfStartSpeak);

        // A JSON that fails to parse gives null, so the screen stays empty until the first push
        // and the room analytics event is not sent.
        ComeOnEristicGameInfo gameInfo = JsonUtils.fromJson(joinRoomInfoJson, ComeOnEristicGameInfo.class);
        if (gameInfo != null) {
            onGameInfoChanged(gameInfo);
            Analytics.getInstance().getTracker().onEvent("PARTY_ROOM", "FB_PARTY_ID", String.valueOf(gameInfo.getRoom().getGame().getId()),
                    "FB_ROOM_ID", String.valueOf(gameInfo.getRoom().getRoomId()));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    protected Class<ComeOnEristicGameInfo> getGameInfoClass() {
        return ComeOnEristicGameInfo.class;
    }

    @Override
    protected void applyPendingGameInfo() {
        // Only the newest queued info is applied and earlier ones are dropped. pendingGameInfos must not
        // be empty, because get(size - 1) throws on an empty list.
        ComeOnEristicGameInfo last = (ComeOnEristicGameInfo) pendingGameInfos.get(pendingGameInfos.size() - 1);
        pendingGameInfos.clear();
        onGameInfoChanged(last);
    }

    @Override
    protected void sendDanmu(String content) {
        ((GameContract.Presenter) presenter).sendChat(content);
    }

    /**
     * Exit asks for confirmation only for a seated player who is not out while a game is running.
     * A spectator, or a player knocked out mid-game, leaves at once.
     */
    @Override
    protected boolean shouldConfirmExit() {
        return gameInfo != null && ((ComeOnEristicGameInfo) gameInfo).getRoom() != null && showPlayerStatus && isRoomActive() && !selfOut;
    }

    /**
     * Statuses -2, 2, 3, 4 and 5 count as active; 0, -1, -3 and -4 do not. gameInfo and its room
     * must be non-null, which shouldConfirmExit checks before calling.
     */
    @Override
    protected boolean isRoomActive() {
        return ((ComeOnEristicGameInfo) gameInfo).getRoom().getStatus() == -2 ||
                ((ComeOnEristicGameInfo) gameInfo).getRoom().getStatus() == 2 ||
                ((ComeOnEristicGameInfo) gameInfo).getRoom().getStatus() == 3 ||
                ((ComeOnEristicGameInfo) gameInfo).getRoom().getStatus() == 4 ||
                ((ComeOnEristicGameInfo) gameInfo).getRoom().getStatus() == 5;
    }

    /**
     * Gifts go to the current speaker only while someone is speaking (status 3). Otherwise -1 is
     * returned.
     */
    @Override
    protected long getGiftReceiverId() {
        if (((ComeOnEristicGameInfo) gameInfo).getRoom().getStatus() == 3) {
            return ((ComeOnEristicGameInfo) gameInfo).getMeta().getDescribeUid();
        }
        return -1;
    }

    /**
     * All seven timers and both banner animators are stopped before the room is quit, so no
     * delayed callback touches views after finish. The voice listener is unregistered before the
     * channel is left, and the service is destroyed last.
     */
    @Override
    protected void performExit() {
        backgroundSvga.stopAnimation();
        cancelPrepareTimer();
        cancelAnswerTimer();
        cancelVoteTimer();
        cancelFillTipTimer();
        cancelAgainTimer();
        cancelSpeakTimer();
        cancelCenterIn();
        cancelCenterOutTimer();
        cancelCenterOut();

        soundHelper.release();
        ((GameContract.Presenter) presenter).quitRoom();
        voiceService.unregisterRtcEventListener();
        voiceService.leaveChannel();
        getActivity().finish();
        voiceService.destroy();
    }

    /**
     * isStateChanged gates the one-shot work. Statuses -4, -2 and 2 act only when the status
     * changes. Statuses 0, -1, -3, 3, 4 and 5 rerun their branch on every push, so two status 3
     * pushes with different speaker uids each rebuild the speaking stage for the new speaker.
     */
    public void onGameInfoChanged(ComeOnEristicGameInfo gameInfo) {
        if (isActivityFinishing()) {
            return;
        }
        ComeOnEristicGameInfo old = (ComeOnEristicGameInfo) this.gameInfo;
        // The first info always counts as a change. For example, old status 4 and new status 4
        // gives false, while old 4 and new 5 gives true.
        boolean isStateChanged = old == null || old.getRoom().getStatus() != gameInfo.getRoom().getStatus();
        // Stored before any helper runs, because isRoomActive and the stage methods read
        // this.gameInfo rather than the parameter.
        this.gameInfo = gameInfo;

        bindRoom(gameInfo.getRoom());
        // Runs before the seat adapter and stages are updated, so showPlayerStatus and selfOut
        // are current for them.
        updateSelfState(gameInfo.getPlayers());
        // 设置游戏状态，帮助部件更新
        playerSeatAdapter.setGameState(gameInfo.getRoom().getStatus(), isRoomActive());
        playerSeatAdapter.setSpeakingUid(gameInfo.getMeta().getDescribeUid());
        // 座位信息变更
        setPlayers(gameInfo.getPlayers());
        // 游戏背景动画
        if (gameInfo.getRoom().getStatus() == 3) {
            if (backgroundSvga.isAnimating()) {
                backgroundSvga.pauseAnimation();
            }
        } else {
            if (!backgroundSvga.isAnimating() && backgroundSvga.getDrawable() instanceof SVGADrawable) {
                int index = ((SVGADrawable) backgroundSvga.getDrawable()).getCurrentFrame();
                backgroundSvga.stepToFrame(index, true);
            }
        }

        // Leaving any status stops the countdown sound and drops a pending fill tip.
        if (isStateChanged) {
            stopCountDownSound();
        }

        // Room adorns load once per running game. Status 0 resets the flag so the next game loads
        // them again.
        if (!adornsLoaded && isRoomActive()) {
            loadRoomAdorns();
            adornsLoaded = true;
        }

        switch (gameInfo.getRoom().getStatus()) {
            // isPrepareStage true makes updateAgainCountDown write to the again button. The result
            // banner starts only once, on the change into -4.
            case -4:
                if (isStateChanged) {
                    soundHelper.play(SoundPoolHelper.SoundType.GameResultShow);
                }
                isPrepareStage = true;

                if (isStateChanged) {
                    showResultStage();
                }
                break;
            // isPrepareStage false sends again-countdown ticks to the escape text. Each push
            // rebuilds the escape screen and restarts the countdown from the server's seconds.
            case -3:
                if (isStateChanged) {
                    updateFreeMic(FreeMicStatus.Disable);
                }
                clearPlayerSeats();
                isPrepareStage = false;
                showEscape(gameInfo.getMeta().getLastNickname(), gameInfo.getMeta().getSeconds());
                startAgainTimer(gameInfo.getMeta().getSeconds());
                break;
            case -2:
                if (isStateChanged) {
                    updateFreeMic(FreeMicStatus.Disable);
                }
                if (isStateChanged) {
                    soundHelper.play(SoundPoolHelper.SoundType.GameStart);
                }
                // The ready flag is cleared when the game starts, so after the game the prepare
                // button shows the not-ready icon.
                setPreparedState(false);
                if (isStateChanged) {
                    showStartStage();
                }
                break;
            // Every push restarts the countdown from the server's seconds, which resyncs the wave
            // if pushes arrive mid-count.
            case -1:
                showPrepareCountDown(gameInfo.getMeta().getSeconds());
                startPrepareTimer(gameInfo.getMeta().getSeconds());
                soundHelper.play(SoundPoolHelper.SoundType.GameCountDown);
                break;
            case 0:
                adornsLoaded = false;
                ((GameContract.Presenter) presenter).loadSpectators("", 3);
                // A return from -1 to 0 means the countdown was cancelled, so the player's mic
                // choice is kept. Arriving from any other status, such as -4, resets the mic to
                // Close.
                if (isStateChanged && (old == null || old.getRoom().getStatus() != -1)) {
                    updateFreeMic(FreeMicStatus.Close);
                }
                cancelPrepareTimer();
                showPrepareStage();
                break;
            case 2:
                if (isStateChanged) {
                    updateFreeMic(FreeMicStatus.Disable);
                }
                // Coming from -2 means the start banner is still on screen. It slides out first,
                // and its end callback shows the question. Later rounds, for example 5 to 2, show
                // the question at once.
                boolean isGameStart = old != null && old.getRoom().getStatus() == -2;
                if (isStateChanged) {
                    if (isGameStart) {
                        playCenterImageOut(showPlayerStatus ? CenterImageAnimType.GameStart : CenterImageAnimType.GameStartSpectator);
                    } else {
                        showQuestionStage();
                        startAnswerTimer(gameInfo.getMeta().getSeconds());
                    }
                }

                break;
            case 3:
                if (isStateChanged) {
                    updateFreeMic(FreeMicStatus.Disable);
                }
                cancelAnswerTimer();
                // If the speaker uid is not among the players, the method returns without showing
                // the speaking stage.
                ComeOnEristicGamePlayer currentPlayer = getPlayerByUid(gameInfo.getMeta().getDescribeUid());
                if (currentPlayer == null) {
                    return;
                }
                currentSpeaker = currentPlayer;
                startSpeak();
                break;
            case 4:
                if (isStateChanged) {
                    updateFreeMic(FreeMicStatus.Disable);
                }
                // Each push replays the vote sound, ends the speaking turn and rebuilds the vote
                // grid with a fresh vote countdown.
                soundHelper.play(SoundPoolHelper.SoundType.GameStartVote);
                cancelSpeakTimer();
                speakProgress.setVisibility(View.GONE);
                clearPlayerSeats();
                loadVoteWaitingAnim();
                showVoteStage(gameInfo.getPlayers(), gameInfo.getMeta().getVoteSeconds());
                startVoteTimer(gameInfo.getMeta().getVoteSeconds());
                break;
            case 5:
                if (isStateChanged) {
                    updateFreeMic(FreeMicStatus.Disable);
                }
                cancelVoteTimer();
                showVoteResultStage(gameInfo.getMeta().getResult());
                // The fill tip is scheduled only when getHasNext returns 1. Otherwise this result
                // screen stays until the next push.
                if (gameInfo.getMeta().getHasNext() == 1) {
                    startFillTipTimer(gameInfo.getMeta().getSeconds());
                }
                break;
        }
    }

    /**
     * Also cancels the fill tip timer, so a status change never shows the fill tip for a stage
     * that has already ended.
     */
    private void stopCountDownSound() {
        cancelFillTipTimer();
        soundHelper.stop(SoundPoolHelper.SoundType.GameCountDown);
    }

    @Override
    public void showReadyState(boolean isReady) {
        setPreparedState(isReady);
    }

    @Override
    public void onVoted(int cellIndex) {
        // cellIndex is a vote-grid cell index, the same index handed to vote in showVoteStage.
        markVoted(cellIndex);
    }

    @Override
    public void showBalanceNotEnough(String msg) {
        showBuyCsDouTips(msg);
    }

    @Override
    public void showAudience(List<User> users, int count, String breakpoint) {
        updateAudience(count, users);
    }

    /**
     * Open is reached only here, after the server accepts the request. A failure leaves the button
     * in its current state.
     */
    @Override
    public void showFreeMicResult(boolean isSuccess) {
        if (isSuccess) {
            updateFreeMic(FreeMicStatus.Open);
            ToastUtils.show(getContext(), getString(R.string.game_free_mic_open));
            Analytics.getInstance().getTracker().onEvent("PARTY_FREE_MIC", "FB_PARTY_ID", String.valueOf(room.getGame().getId()),
                    "FB_ROOM_ID", String.valueOf(roomId), "FB_FREE_MIC_OP", "1");
        } else {
            ToastUtils.show(getContext(), getString(R.string.game_free_mic_no_ability));
        }
    }

    /**
     * Linear search over the current players. Returns null when there is no game info, no player
     * list or no matching uid.
     */
    private ComeOnEristicGamePlayer getPlayerByUid(long uid) {
        if (gameInfo == null || ((ComeOnEristicGameInfo) gameInfo).getPlayers() == null) {
            return null;
        }
        for (ComeOnEristicGamePlayer player : ((ComeOnEristicGameInfo) gameInfo).getPlayers()) {
            if (player.getUser().getUid() == uid) {
                return player;
            }
        }
        return null;
    }

    /**
     * stepTipImage is made INVISIBLE rather than GONE, so it keeps its laid-out position for the
     * banner animations that read getRight and getLeft. Hiding also stops camera face drive and
     * any vote waiting animations.
     */
    private void hideAllStages() {
        titleGroup.setVisibility(View.GONE);
        prepareGroup.setVisibility(View.GONE);
        ruleText.setVisibility(View.GONE);
        stepTipImage.setVisibility(View.INVISIBLE);
        questionGroup.setVisibility(View.GONE);
        speakPublicGroup.setVisibility(View.GONE);
        openCameraFaceDrive(false);
        sayHiButton.setVisibility(View.GONE);
        smallQuestionGroup.setVisibility(View.GONE);
        countDownWave.setVisibility(View.GONE);
        voteGroup.setVisibility(View.GONE);
        stopVoteAnims();
        fillTipGroup.setVisibility(View.GONE);
        recommendGroup.setVisibility(View.GONE);
        againButton.setVisibility(View.GONE);
        resultGrid.setVisibility(View.GONE);
        escapeGroup.setVisibility(View.GONE);
    }

    /**
     * The prepare screen without a countdown; showPrepareCountDown builds the same screen with one.
     */
    private void showPrepareStage() {
        againButton.setVisibility(View.GONE);
        hideAllStages();
        // 准备按钮
        if (showPlayerStatus) {
            prepareGroup.setVisibility(View.VISIBLE);
        }
        // 标题
        titleGroup.setVisibility(View.VISIBLE);
        // Each stage sets its own title bias: 0.12 for prepare, 0.054 for vote, result and final
        // result, and 0.29 for escape. The params must be set back for ConstraintLayout to apply
        // the new bias.
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) titleText.getLayoutParams();
        params.verticalBias = 0.12f;
        titleText.setLayoutParams(params);
        titleText.setText(getResources().getString(R.string.game_step_prepare));
        // 规则
        ruleText.setVisibility(View.VISIBLE);
        ruleText.setText(((ComeOnEristicGameInfo) gameInfo).getRoom().getGame().getRule());
        requestAreaLayout();
    }

    /**
     * Keeps isReady and the prepare icon in step. Both server pushes and showReadyState pass
     * through here.
     */
    private void setPreparedState(boolean isReady) {
        this.isReady = isReady;
        if (isReady) {
            prepareButton.setImageResource(R.drawable.ic_game_prepared);
        } else {
            prepareButton.setImageResource(R.drawable.ic_game_preparing);
        }
    }

    private void showPrepareCountDown(int maxSeconds) {
        hideAllStages();
        // 准备按钮
        if (showPlayerStatus) {
            prepareGroup.setVisibility(View.VISIBLE);
        }
        // 标题
        titleGroup.setVisibility(View.VISIBLE);
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) titleText.getLayoutParams();
        params.verticalBias = 0.12f;
        titleText.setLayoutParams(params);
        titleText.setText(getResources().getString(R.string.game_step_prepare));
        // 规则
        ruleText.setVisibility(View.VISIBLE);
        ruleText.setText(((ComeOnEristicGameInfo) gameInfo).getRoom().getGame().getRule());
        // 倒计时
        countDownWave.setVisibility(View.VISIBLE);
        // The wave starts full. For example, 10 seconds gives max 10 and progress 10, and
        // startPrepareTimer then lowers the progress each second.
        countDownWave.setMaxProgress(maxSeconds);
        countDownWave.setProgress(maxSeconds);
        requestAreaLayout();
    }

    private void startPrepareTimer(int maxSeconds) {
        // cancelPrepareTimer disposes any earlier prepareTimer, so only one loop drives the wave.
        cancelPrepareTimer();
        countDownWave.startAnimation();
        // interval(0, 1s) ticks s = 0, 1, 2 and so on, and the remaining time is maxSeconds - s.
        // With 10 seconds, s = 0 shows 10 and s = 10 shows 0, stops the wave and disposes. A zero
        // or negative value ends on the first tick.
        prepareTimer = Observable.interval(0L, 1L, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(s -> {
            if ((maxSeconds - s) <= 0) {
                countDownWave.stopAnimation();
                updatePrepareCountDown(0);
                cancelPrepareTimer();
            } else {
                updatePrepareCountDown((int) (maxSeconds - s));
            }
        });
    }

    /**
     * The field is nulled only after a successful dispose. Calling this when nothing is running
     * does nothing.
     */
    private void cancelPrepareTimer() {
        if (prepareTimer != null && !prepareTimer.isDisposed()) {
            prepareTimer.dispose();
            prepareTimer = null;
        }
    }

    private void updatePrepareCountDown(int remainSeconds) {
        countDownWave.setProgress(remainSeconds);
    }

    /**
     * The start banner slides in here. scheduleCenterOut does nothing for GameStart, so the banner
     * stays until the status 2 push calls playCenterImageOut.
     */
    private void showStartStage() {
        hideAllStages();
        playCenterImageIn(CenterImageAnimType.GameStart);
        Analytics.getInstance().getTracker().onEvent("PARTY_START", "FB_PARTY_ID", String.valueOf(room.getGame().getId()),
                "FB_ROOM_ID", String.valueOf(roomId), "FB_BATTLE_ID", String.valueOf(room.getGameStatusId()));
    }

    private void showQuestionStage() {
        hideAllStages();
        questionGroup.setVisibility(View.VISIBLE);
        // Shows the round as current/total, for example 2/5.
        questionNumberText.setText(((ComeOnEristicGameInfo) gameInfo).getMeta().getRound() + "/" + ((ComeOnEristicGameInfo) gameInfo).getMeta().getTotalRound());
        questionContentText.setText(((ComeOnEristicGameInfo) gameInfo).getMeta().getQuestion());
        requestAreaLayout();
    }

    private void startAnswerTimer(int maxSeconds) {
        cancelAnswerTimer();
        countDownWave.setVisibility(View.VISIBLE);
        countDownWave.setMaxProgress(maxSeconds);
        countDownWave.setProgress(maxSeconds);
        // This timer ends on s > maxSeconds, not <= 0. With 15 seconds, s = 15 shows 0 and s = 16
        // disposes. It does not start the wave animation, and the status 3 branch cancels it when
        // speaking begins.
        answerTimer = Observable.interval(0L, 1L, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(s -> {
            if (s > maxSeconds) {
                cancelAnswerTimer();
            } else {
                updateAnswerCountDown((int) (maxSeconds - s));
            }
        });
    }

    private void cancelAnswerTimer() {
        if (answerTimer != null && !answerTimer.isDisposed()) {
            answerTimer.dispose();
            answerTimer = null;
        }
    }

    private void updateAnswerCountDown(int remainSeconds) {
        countDownWave.setProgress(remainSeconds);
    }

    // 发言
    private void startSpeak() {
        // Self-detection compares the speaker's uid string with mUserID. Only the speaker gets the
        // toast and start sound. Both the view and the timer use the server's describeSeconds.
        boolean isSelfSpeak = String.valueOf(currentSpeaker.getUser().getUid()).equals(LoginManager.getInstance().getUserInfo().mUserID);
        if (isSelfSpeak) {
            ToastUtils.show(getContext(), getResources().getString(R.string.game_eristic_self_speak_tips));
            soundHelper.play(SoundPoolHelper.SoundType.GameSelfStartSpeak);
        }
        showSpeaker(currentSpeaker, ((ComeOnEristicGameInfo) gameInfo).getMeta().getDescribeSeconds(), isSelfSpeak);
        startSpeakTimer(((ComeOnEristicGameInfo) gameInfo).getMeta().getDescribeSeconds(), isSelfSpeak);
    }

    /**
     * On the user's own turn zan is disabled and say-hi is hidden, so a player can neither thumb
     * up nor chat with themselves.
     */
    private void showSpeaker(ComeOnEristicGamePlayer player, int maxSeconds, boolean isMe) {
        hideAllStages();
        speakPublicGroup.setVisibility(View.VISIBLE);
        showPlayerAvatar(player.getUser(), isMe);
        countDownWave.setVisibility(View.VISIBLE);
        countDownWave.setMaxProgress(maxSeconds);
        countDownWave.setProgress(maxSeconds);
        if (isMe) {
            zanView.setZanEnabled(false);
        } else {
            zanView.setZanEnabled(true);
        }
        if (!isMe) {
            sayHiButton.setVisibility(View.VISIBLE);
        } else {
            sayHiButton.setVisibility(View.GONE);
        }
        smallQuestionGroup.setVisibility(View.VISIBLE);
        smallQuestionText.setText(((ComeOnEristicGameInfo) gameInfo).getMeta().getQuestion());
        // The seat order is passed minus one; for example, order 3 lights position 2.
        showPlayerMicOn(player.getOrder() - 1);
        requestAreaLayout();
    }

    /**
     * On the user's own turn the role becomes broadcaster and audio is recorded to a new path.
     * speakProgress appears so the turn can be ended early. Everyone else is set to audience.
     */
    private void startSpeakTimer(int maxSeconds, boolean isMe) {
        cancelSpeakTimer();
        countDownWave.startAnimation();
        if (isMe) {
            voiceService.setClientRole(OnlineGroupVoice.ClientRole.Broadcaster);
            voiceService.startAudioRecording(createRecordPath());
            speakProgress.setVisibility(View.VISIBLE);
            speakProgress.setMax(maxSeconds);
            speakProgress.setProgress(maxSeconds);
        } else {
            voiceService.setClientRole(OnlineGroupVoice.ClientRole.Audience);
            speakProgress.setVisibility(View.GONE);
        }
        speakTimer = Observable.interval(0L, 1L, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(s -> {
            // With 60 seconds, s = 0 shows 60 and s = 60 shows 0 and disposes. At that point the
            // speaker also drops back to audience and the stop control is hidden.
            if ((maxSeconds - s) <= 0) {
                updateSpeakCountDown(0, isMe);
                cancelSpeakTimer();
                if (isMe) {
                    voiceService.setClientRole(OnlineGroupVoice.ClientRole.Audience);
                    speakProgress.setVisibility(View.GONE);
                }
            } else {
                updateSpeakCountDown((int) (maxSeconds - s), isMe);
            }
        });
    }

    /**
     * Stops the wave animation even when no speak timer is running. That is why status 4 calls it
     * before starting the vote countdown.
     */
    private void cancelSpeakTimer() {
        countDownWave.stopAnimation();
        if (speakTimer != null && !speakTimer.isDisposed()) {
            speakTimer.dispose();
            speakTimer = null;
        }
    }

    private void updateSpeakCountDown(int remainSeconds, boolean isMe) {
        countDownWave.setProgress(remainSeconds);
        if (isMe) {
            speakProgress.setProgress(remainSeconds);
        }
    }

    // 投票
    private void showVoteStage(List<ComeOnEristicGamePlayer> players, int maxSeconds) {
        hideAllStages();
        countDownWave.setVisibility(View.VISIBLE);
        countDownWave.setMaxProgress(maxSeconds);
        countDownWave.setProgress(maxSeconds);

        // 标题
        titleGroup.setVisibility(View.VISIBLE);
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) titleText.getLayoutParams();
        params.verticalBias = 0.054f;
        titleText.setLayoutParams(params);
        titleText.setText(getResources().getString(R.string.game_eristic_step_vote));

        // Without a player list only the title and countdown appear, and the vote grid stays
        // hidden.
        if (players == null) {
            return;
        }

        voteGroup.setVisibility(View.VISIBLE);
        ensureVoteItems();

        // i walks the six grid cells and j walks the player list. Empty seats (uid < 0) are
        // skipped, and each cell takes the next real player. For players with uids [5, -1, 7],
        // cell 0 gets 5, cell 1 gets 7, and cells 2 to 5 stay invisible after reset.
        for (int i = 0, j = 0; i < 6; i++) {
            View v = voteGrid.getChildAt(i);
            if (v == null || v.getTag() == null) {
                continue;
            }
            VoteItemHolder holder = (VoteItemHolder) v.getTag();
            holder.reset();
            while (j < players.size()) {
                ComeOnEristicGamePlayer p = players.get(j);
                if (p.getUser().getUid() < 0) {
                    j++;
                    continue;
                }
                holder.itemView.setVisibility(View.VISIBLE);
                holder.itemView.setAlpha(1f);
                holder.avatar.loadImage(p.getUser().getAvatar(), p.getUser().getGender() == 1 ? R.drawable.default_avatar_female : R.drawable.default_avatar_male);
                holder.seat.setImageResource(getSeatIconRes(p.getOrder()));
                // A seated viewer sees a self label, an out label, or a vote button when the
                // player's meta vote flag is 1. A spectator only sees out or voting labels.
                if (showPlayerStatus) {
                    if (LoginManager.getInstance().getUserInfo().mUserID.equals(String.valueOf(p.getUser().getUid()))) {
                        // 是本人
                        holder.tip.setVisibility(View.VISIBLE);
                        holder.tip.setText(getResources().getString(R.string.game_vote_me));
                    } else {
                        if (p.getStatus() == 1) {
                            // 已出局
                            holder.itemView.setAlpha(0.4f);
                            holder.tip.setVisibility(View.VISIBLE);
                            holder.tip.setText(getResources().getString(R.string.game_has_out));
                        } else if (p.getMeta().getVote() == 1) {
                            // 可投票
                            holder.voteButton.setVisibility(View.VISIBLE);
                            // The cell index, not the player index, goes to the presenter. It
                            // returns through onVoted to markVoted, which compares it with cell
                            // positions.
                            final int voteIndex = i;
                            holder.voteButton.setOnClickListener(new SafeClickListener() {
                                @Override
                                public void onSafeClick(View view) {
                                    ((GameContract.Presenter) presenter).vote(voteIndex,
                                            ((ComeOnEristicGameInfo) gameInfo).getMeta().getVoteId(), p.getMeta().getOptionId());
                                }
                            });
                        }
                    }
                } else {
                    if (p.getStatus() == 1) {
                        // 已出局
                        holder.itemView.setAlpha(0.4f);
                        holder.tip.setVisibility(View.VISIBLE);
                        holder.tip.setText(getResources().getString(R.string.game_has_out));
                    } else {
                        holder.tip.setVisibility(View.VISIBLE);
                        holder.tip.setText(getResources().getString(R.string.game_voting));
                    }
                }
                j++;
                break;
            }
        }
        requestAreaLayout();
    }

    /**
     * Only cells still showing a vote button are changed, so out and self cells keep their labels.
     * The chosen cell shows the voted label, and every other votable cell plays the waiting
     * animation.
     */
    private void markVoted(int index) {
        for (int i = 0; i < voteGrid.getChildCount(); i++) {
            View v = voteGrid.getChildAt(i);
            if (v == null || v.getTag() == null) {
                continue;
            }
            VoteItemHolder holder = (VoteItemHolder) v.getTag();
            if (holder.voteButton.getVisibility() != View.VISIBLE) {
                continue;
            }
            holder.voteButton.setVisibility(View.GONE);
            if (i == index) {
                holder.tip.setVisibility(View.VISIBLE);
                holder.tip.setText(getResources().getString(R.string.game_voted));
            } else {
                // The waiting drawable is created once per cell from the cached entity and then
                // restarted. If the entity has not finished parsing, no animation plays.
                if (holder.waitingAnim.getDrawable() instanceof SVGADrawable) {
                    holder.waitingAnim.startAnimation();
                } else {
                    if (voteWaitingEntity != null) {
                        SVGADrawable drawable = new SVGADrawable(voteWaitingEntity);
                        holder.waitingAnim.setImageDrawable(drawable);
                        holder.waitingAnim.startAnimation();
                    }
                }
            }
        }
    }

    /**
     * The asset is parsed once and cached in voteWaitingEntity. An error leaves it null, so the
     * next status 4 push tries again.
     */
    private void loadVoteWaitingAnim() {
        if (voteWaitingEntity != null) {
            return;
        }
        svgaParser.parse("svga/game_vote_waiting.svga", new SVGAParser.ParseCompletion() {
            @Override
            public void onComplete(SVGAVideoEntity videoItem) {
                voteWaitingEntity = videoItem;
            }

            @Override
            public void onError() {
            }
        });
    }

    /**
     * Called from hideAllStages so no waiting animation survives a stage change.
     */
    private void stopVoteAnims() {
        for (int i = 0; i < voteGrid.getChildCount(); i++) {
            View v = voteGrid.getChildAt(i);
            if (v == null || v.getTag() == null) {
                continue;
            }
            VoteItemHolder holder = (VoteItemHolder) v.getTag();
            if (holder.waitingAnim.isAnimating()) {
                holder.waitingAnim.stopAnimation();
            }
        }
    }

    private void updateVoteCountDown(int remainSeconds) {
        countDownWave.setProgress(remainSeconds);
    }

    private void startVoteTimer(int maxSeconds) {
        cancelVoteTimer();
        countDownWave.startAnimation();
        voteTimer = Observable.interval(0L, 1L, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(s -> {
            if ((maxSeconds - s) <= 0) {
                // The wave is hidden when the vote time runs out. The vote result screen brings
                // its own title.
                countDownWave.setVisibility(View.GONE);
                cancelVoteTimer();
            } else {
                updateVoteCountDown((int) (maxSeconds - s));
            }
        });
    }

    /**
     * Like cancelSpeakTimer, this stops the wave animation even when no vote timer is running.
     */
    private void cancelVoteTimer() {
        countDownWave.stopAnimation();
        if (voteTimer != null && !voteTimer.isDisposed()) {
            voteTimer.dispose();
            voteTimer = null;
        }
    }

    // 投票结果
    private void showVoteResultStage(List<ComeOnEristicVoteResult> results) {
        hideAllStages();

        // 标题
        titleGroup.setVisibility(View.VISIBLE);
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) titleText.getLayoutParams();
        params.verticalBias = 0.054f;
        titleText.setLayoutParams(params);
        titleText.setText(getResources().getString(R.string.game_step_vote_result));

        voteGroup.setVisibility(View.VISIBLE);
        ensureVoteItems();

        // Cells and results are matched the same way as in showVoteStage, skipping results whose
        // player has a negative uid. results must not be null, because size() is called on it.
        for (int i = 0, j = 0; i < 6; i++) {
            View v = voteGrid.getChildAt(i);
            if (v == null || v.getTag() == null) {
                continue;
            }
            VoteItemHolder holder = (VoteItemHolder) v.getTag();
            holder.reset();
            while (j < results.size()) {
                ComeOnEristicVoteResult result = results.get(j);
                ComeOnEristicGamePlayer p = result.getPlayer();
                if (p.getUser().getUid() < 0) {
                    j++;
                    continue;
                }
                holder.itemView.setVisibility(View.VISIBLE);
                holder.itemView.setAlpha(1f);
                holder.avatar.loadImage(p.getUser().getAvatar(), p.getUser().getGender() == 1 ? R.drawable.default_avatar_female : R.drawable.default_avatar_male);
                holder.seat.setImageResource(getSeatIconRes(p.getOrder()));
                if (result.getRecords() != null && result.getRecords().size() > 0) {
                    holder.voteRecords.setVisibility(View.VISIBLE);
                    holder.voteRecords.removeAllViews();
                    // Each cell with votes gets exactly six slots in three columns. Records beyond
                    // the list's end throw IndexOutOfBoundsException and are filled with blank
                    // views. Two voters give two avatars and four blanks, so every cell keeps the
                    // same slot sizes.
                    for (int k = 0; k < 6; k++) {
                        try {
                            ComeOnEristicGamePlayer player = (ComeOnEristicGamePlayer) result.getRecords().get(k);
                            View voteView = LayoutInflater.from(getContext()).inflate(R.layout.item_game_content_vote_item_vote, null);
                            FrescoThumbnailView voteAvatar = voteView.findViewById(R.id.fiv_item_vote_item_avatar);
                            voteAvatar.loadImage(player.getUser().getAvatar(), player.getUser().getGender() == 1 ? R.drawable.default_avatar_female : R.drawable.default_avatar_male);
                            voteView.setLayoutParams(buildGridParams(k, 3));
                            holder.voteRecords.addView(voteView);
                        } catch (IndexOutOfBoundsException e) {
                            View voteView = new View(getContext());
                            voteView.setLayoutParams(buildGridParams(k, 3));
                            holder.voteRecords.addView(voteView);
                        }
                    }
                } else {
                    // A player without votes is labelled either out (dimmed) or not voted.
                    holder.tip.setVisibility(View.VISIBLE);
                    if (result.getPlayer().getStatus() == 1) {
                        // 已出局
                        holder.itemView.setAlpha(0.4f);
                        holder.tip.setText(getResources().getString(R.string.game_has_out));
                    } else {
                        holder.tip.setText(getResources().getString(R.string.game_not_voted));
                    }
                }
                j++;
                break;
            }
        }
        requestAreaLayout();
    }

    private void startFillTipTimer(int maxSeconds) {
        cancelFillTipTimer();
        // interval(1s) first emits t = 0 after one second, so the tip shows when t reaches
        // maxSeconds, about maxSeconds + 1 seconds later. With 5 it appears at about 6 seconds,
        // and a status change cancels it first.
        fillTipTimer = Observable.interval(1L, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(t -> {
            if (t >= maxSeconds) {
                cancelFillTipTimer();
                fillTipGroup.setVisibility(View.VISIBLE);
            }
        });
    }

    private void cancelFillTipTimer() {
        if (fillTipTimer != null && !fillTipTimer.isDisposed()) {
            fillTipTimer.dispose();
            fillTipTimer = null;
        }
    }

    // 结果
    private void showResultStage() {
        hideAllStages();
        playCenterImageIn(CenterImageAnimType.GameResult);
        Analytics.getInstance().getTracker().onEvent("PARTY_RESULT", "FB_PARTY_ID", String.valueOf(room.getGame().getId()),
                "FB_ROOM_ID", String.valueOf(roomId), "FB_BATTLE_ID", String.valueOf(room.getGameStatusId()));
    }

    private void showFinalResult(List<ComeOnEristicGamePlayer> players, int countDown, User reference) {
        // A null list returns before hideAllStages, so the previous screen stays.
        if (players == null) {
            return;
        }

        hideAllStages();

        // 标题
        titleGroup.setVisibility(View.VISIBLE);
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) titleText.getLayoutParams();
        params.verticalBias = 0.054f;
        titleText.setLayoutParams(params);
        titleText.setText(getResources().getString(R.string.game_eristic_normal_result));

        resultGrid.setVisibility(View.VISIBLE);
        resultGrid.removeAllViews();

        // Two columns, filled by i / 2 and i % 2. For example, i = 4 goes to row 2, column 0. Five
        // or six players need three rows; four or fewer need two.
        if (players.size() >= 5) {
            resultGrid.setRowCount(3);
        } else {
            resultGrid.setRowCount(2);
        }

        for (int i = 0; i < players.size(); i++) {
            ComeOnEristicGamePlayer player = players.get(i);
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_game_music_expert_game_result, resultGrid, false);

            ImageView rankNumView = view.findViewById(R.id.iv_game_music_expert_result_ranking_num);
            rankNumView.setImageResource(getWhiteSeatIconRes(player.getMeta().getRank()));

            ImageView rankIcon = view.findViewById(R.id.iv_game_music_expert_result_ranking_icon);
            // Ranks 1 to 3 get a medal icon; any other rank hides it.
            switch (player.getMeta().getRank()) {
                case 1:
                    rankIcon.setVisibility(View.VISIBLE);
                    rankIcon.setImageResource(R.drawable.ic_game_music_expert_result_no_one);
                    break;
                case 2:
                    rankIcon.setVisibility(View.VISIBLE);
                    rankIcon.setImageResource(R.drawable.ic_game_music_expert_result_no_two);
                    break;
                case 3:
                    rankIcon.setVisibility(View.VISIBLE);
                    rankIcon.setImageResource(R.drawable.ic_game_music_expert_result_no_three);
                    break;
                default:
                    rankIcon.setVisibility(View.GONE);
                    break;
            }

            FrescoThumbnailView avatar = view.findViewById(R.id.fiv_game_music_expert_result_avatar);
            avatar.loadImage(player.getUser().getAvatar(), player.getUser().getGender() == 1 ? R.drawable.default_avatar_female : R.drawable.default_avatar_male);

            TextView textWinNum = view.findViewById(R.id.tv_game_music_expert_win_num);
            SpannableString spannableString = new SpannableString("胜利 *" + player.getMeta().getCount());
            ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#FF5D3B00"));
            // The span starts at the fourth prefix character and runs through the count's digits.
            // With count 12 (two digits) it covers indices 3 to 6.
            spannableString.setSpan(span, 3, String.valueOf(player.getMeta().getCount()).length() + 4, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            textWinNum.setText(spannableString);

            TextView textNum = view.findViewById(R.id.tv_game_music_expert_point);
            textNum.setText(String.format(Locale.CHINA, "+%d分", player.getMeta().getPoint()));
            // Inflating with resultGrid as parent but without attaching gives the view
            // GridLayout.LayoutParams, so this cast holds. The row and column are then set in
            // place.
            GridLayout.LayoutParams p = (GridLayout.LayoutParams) view.getLayoutParams();
            p.rowSpec = GridLayout.spec(i / 2, 1);
            p.columnSpec = GridLayout.spec(i % 2, 1);
            view.setLayoutParams(p);

            resultGrid.addView(view);
        }
        // The assist card appears only for a positive uid. Its say-hi opens a chat with that user.
        if (reference != null && reference.getUid() > 0) {
            recommendGroup.setVisibility(View.VISIBLE);
            recommendAvatar.loadImage(reference.getAvatar(), reference.getGender() == 1 ? R.drawable.default_avatar_female : R.drawable.default_avatar_male);
            recommendSayHi.setOnClickListener(v -> onResultSayHiClicked(reference, v));
        }

        // Only seated players get the again button. Its label is overwritten each second by the
        // again timer, because isPrepareStage is true in status -4.
        if (showPlayerStatus) {
            againButton.setVisibility(View.VISIBLE);
            againButton.setText("再来一局 " + countDown + "s");
            againButton.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View view) {
                    ((GameContract.Presenter) presenter).playAgain(((ComeOnEristicGameInfo) gameInfo).getMeta().getGameStatusId());
                    Analytics.getInstance().getTracker().onEvent("PARTY_QUICK_START", "FB_PARTY_ID", String.valueOf(room.getGame().getId()),
                            "FB_ROOM_ID", String.valueOf(roomId));
                }
            });
        }

        requestAreaLayout();
    }

    private void onResultSayHiClicked(User reference, View v) {
        ActivityNavigator.openSingleChat(getContext(), "" + reference.getUid(),
                reference.getNickname(), reference.getAvatar());
        Analytics.getInstance().getTracker().onEvent("PARTY_BEST_ASSIST_HI", "FB_PARTY_ID", String.valueOf(room.getGame().getId()),
                "FB_ROOM_ID", String.valueOf(roomId));
    }

    private void showEscape(String nickname, int countDown) {
        hideAllStages();

        // 标题
        titleGroup.setVisibility(View.VISIBLE);
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) titleText.getLayoutParams();
        params.verticalBias = 0.29f;
        titleText.setLayoutParams(params);
        titleText.setText(getResources().getString(R.string.game_escape_title));

        escapeGroup.setVisibility(View.VISIBLE);
        escapeExplainText.setText(String.format("由于成员%s离开，本场比赛已终止，"
                + " 平台将对离场的选手进行处罚", nickname));
        String ct = String.valueOf(countDown);
        SpannableString content = SpannableString.valueOf(ct + " 秒后重新开局");
        ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#FFFF3470"));
        // Only the leading seconds are coloured. For example, 10 colours indices 0 to 2.
        content.setSpan(span, 0, ct.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        againCountDownText.setText(content);
    }

    /**
     * isPrepareStage picks the target: the final-result screen (-4) updates the again button, and
     * the escape screen (-3) updates the escape countdown text.
     */
    private void updateAgainCountDown(int remainSeconds) {
        if (isPrepareStage) {
            againButton.setText("再来一局 " + remainSeconds + "s");
        } else {
            String ct = String.valueOf(remainSeconds);
            SpannableString content = SpannableString.valueOf(ct + " 秒后重新开局");
            ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#FFFF3470"));
            content.setSpan(span, 0, ct.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            againCountDownText.setText(content);
        }
    }

    private void startAgainTimer(int maxSeconds) {
        cancelAgainTimer();
        // Same countdown as the prepare timer: s = 0 shows maxSeconds, and the tick where the
        // remainder reaches 0 shows 0 and disposes.
        againTimer = Observable.interval(0L, 1L, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(s -> {
            if ((maxSeconds - s) <= 0) {
                updateAgainCountDown(0);
                cancelAgainTimer();
            } else {
                updateAgainCountDown((int) (maxSeconds - s));
            }
        });
    }

    private void cancelAgainTimer() {
        if (againTimer != null && !againTimer.isDisposed()) {
            againTimer.dispose();
            againTimer = null;
        }
    }

    /**
     * The banner slides from one full right-edge width to the left of its resting place back to 0,
     * with overshoot, over 500 ms. A right edge of 600 starts it at -600. Only GameStart and
     * GameResult are passed here, and the prepare countdown is cancelled because the banner
     * replaces it.
     */
    private void playCenterImageIn(CenterImageAnimType type) {
        cancelPrepareTimer();
        int startX = stepTipImage.getRight();
        centerInAnimator = ValueAnimator.ofFloat(-1, 0);
        AnimationUtils2.resetAnimatorScale();
        centerInAnimator.setDuration(500);
        centerInAnimator.setInterpolator(new OvershootInterpolator());
        centerInAnimator.addUpdateListener(a -> {
            float v = (float) a.getAnimatedValue();
            stepTipImage.setTranslationX(v * startX);
        });
        centerInAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The root clips children only while the banner moves, so the off-position image
                // is not drawn outside the root. Clipping is turned off again at the end.
                rootView.setClipChildren(true);
                stepTipImage.setVisibility(View.VISIBLE);
                stepTipImage.setTranslationX(startX * -1);
                switch (type) {
                    case GameStart:
                        stepTipImage.setImageResource(R.drawable.ic_game_start);
                        break;
                    case GameResult:
                        stepTipImage.setImageResource(R.drawable.ic_game_result);
                        break;
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                rootView.setClipChildren(false);
                scheduleCenterOut(type);
            }
        });
        centerInAnimator.start();
    }

    private void cancelCenterIn() {
        if (centerInAnimator != null && centerInAnimator.isRunning()) {
            centerInAnimator.cancel();
            centerInAnimator = null;
        }
    }

    /**
     * One second after the slide-in ends, only GameResult slides out by itself. GameStart waits
     * for the status 2 push.
     */
    private void scheduleCenterOut(CenterImageAnimType type) {
        cancelCenterOutTimer();
        centerOutTimer = Observable.timer(1L, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(t -> {
            switch (type) {
                case GameStart:
                    break;
                case GameResult:
                    playCenterImageOut(type);
                    break;
            }
        });
    }

    private void cancelCenterOutTimer() {
        if (centerOutTimer != null && !centerOutTimer.isDisposed()) {
            centerOutTimer.dispose();
            centerOutTimer = null;
        }
    }

    // 出场动画
    private void playCenterImageOut(CenterImageAnimType type) {
        cancelCenterOut();
        // The distance moves the banner's left edge to the content area's right edge. A width of
        // 1080 and left of 240 give 840.
        int endX = findView(R.id.view_game_content_area).getMeasuredWidth() - stepTipImage.getLeft();
        centerOutAnimator = ValueAnimator.ofFloat(0, 1);
        centerOutAnimator.setDuration(300);
        AnimationUtils2.resetAnimatorScale();
        centerOutAnimator.setInterpolator(new LinearInterpolator());
        centerOutAnimator.addUpdateListener(a -> {
            float v = (float) a.getAnimatedValue();
            stepTipImage.setTranslationX(v * endX);
        });
        centerOutAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                rootView.setClipChildren(true);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                rootView.setClipChildren(false);
                stepTipImage.setVisibility(View.INVISIBLE);
                stepTipImage.setTranslationX(0);
                // The next screen is built from this.gameInfo at the time the animation ends, so
                // it uses the newest pushed meta rather than the meta that started the animation.
                switch (type) {
                    case GameStart:
                    case GameStartSpectator:
                        showQuestionStage();
                        startAnswerTimer(((ComeOnEristicGameInfo) gameInfo).getMeta().getSeconds());
                        break;
                    case GameResult:
                        // After the final result the mic opens again for seated players.
                        updateFreeMic(FreeMicStatus.Open);
                        showFinalResult(((ComeOnEristicGameInfo) gameInfo).getMeta().getPlayers(),
                                ((ComeOnEristicGameInfo) gameInfo).getMeta().getSeconds(),
                                ((ComeOnEristicGameInfo) gameInfo).getMeta().getAssist());
                        startAgainTimer(((ComeOnEristicGameInfo) gameInfo).getMeta().getSeconds());
                        break;
                }
            }
        });
        centerOutAnimator.start();
    }

    private void cancelCenterOut() {
        if (centerOutAnimator != null && centerOutAnimator.isRunning()) {
            centerOutAnimator.cancel();
            centerOutAnimator = null;
        }
    }

    /**
     * Cells are placed row-major: i = 4 with three columns goes to row 1, column 1. Zero size with
     * weight 1 makes every cell share the grid space equally.
     */
    private GridLayout.LayoutParams buildGridParams(int i, int cols) {
        GridLayout.Spec rowSpec = GridLayout.spec(i / cols, 1f);
        GridLayout.Spec columnSpec = GridLayout.spec(i % cols, 1f);
        GridLayout.LayoutParams params = new GridLayout.LayoutParams(rowSpec, columnSpec);
        params.width = 0;
        params.height = 0;
        return params;
    }

    private void requestAreaLayout() {
        // Only API 23 and below get the manual relayout.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            // 低版本系统上需要手动刷新内容区布局
            findView(R.id.view_game_content_area).requestLayout();
        }
    }

    /**
     * Builds the six vote cells once and tags each with its VoteItemHolder. stopVoteAnims,
     * markVoted and both vote stages skip untagged children.
     */
    private void ensureVoteItems() {
        if (voteGrid != null && voteGrid.getChildCount() == 6) {
            return;
        }
        for (int i = 0; i < 6; i++) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_game_content_vote_result, null);
            view.setTag(new VoteItemHolder(view));
            view.setLayoutParams(buildGridParams(i, 3));
            voteGrid.addView(view);
        }
    }

    private void updateSelfState(List<ComeOnEristicGamePlayer> players) {
        // indexOfPlayer returns -1 when the user has no seat. this.gameInfo is already the new
        // info here, so isRoomActive reflects the incoming status.
        int selfIndex = indexOfPlayer(LoginManager.getInstance().getUserInfo().mUserID);
        boolean selfExists = selfIndex != -1;
        if (selfExists) {
            // Player status 1 means different things by phase. During a running game it sets
            // selfOut; between games it is the ready flag.
            if (isRoomActive()) {
                selfOut = players.get(selfIndex).getStatus() == 1;
            } else {
                setPreparedState(players.get(selfIndex).getStatus() == 1);
            }
        }

        // Only a change between seated and spectator posts EnabledFlag and reapplies the mic. A
        // seated player gets the button's last status back; a spectator gets the hidden,
        // audience-only state.
        if (selfExists != showPlayerStatus) {
            EventBus.post(new EnabledFlag(selfExists));
            showPlayerStatus = selfExists;
            if (selfExists) {
                if (freeMicButton.getTag() != null) {
                    updateFreeMic((FreeMicStatus) freeMicButton.getTag());
                }
            } else {
                updateFreeMic(null);
            }
        }
    }

    /**
     * When seated, status must be non-null, because a switch on null throws NullPointerException.
     * Open and Close also swap the Unity data provider between face and expression, while Disable
     * leaves the provider as it was.
     */
    private void updateFreeMic(FreeMicStatus status) {
        if (showPlayerStatus) {
            freeMicButton.setVisibility(View.VISIBLE);
            switch (status) {
                case Open:
                    freeMicButton.setImageResource(R.drawable.ic_game_free_mic_open);
                    voiceService.setClientRole(OnlineGroupVoice.ClientRole.Broadcaster);
                    UnityBridge.Ins().setUnityDataProvider(faceDataProvider);
                    break;
                case Close:
                    freeMicButton.setImageResource(R.drawable.ic_game_free_mic_close);
                    voiceService.setClientRole(OnlineGroupVoice.ClientRole.Audience);
                    UnityBridge.Ins().setUnityDataProvider(expressionDataProvider);
                    break;
                case Disable:
                    freeMicButton.setImageResource(R.drawable.ic_game_free_mic_disable);
                    voiceService.setClientRole(OnlineGroupVoice.ClientRole.Audience);
                    break;
            }
            freeMicButton.setTag(status);
        } else {
            freeMicButton.setVisibility(View.GONE);
            freeMicButton.setImageResource(R.drawable.ic_game_free_mic_close);
            voiceService.setClientRole(OnlineGroupVoice.ClientRole.Audience);
            freeMicButton.setTag(FreeMicStatus.Close);
        }
    }

    @Subscribe
    public void onStandUpEvent(Blank event) {
        ((GameContract.Presenter) presenter).standUp();
    }

    @Subscribe
    public void onMessageEvent(Envelope event) {
        if (isActivityFinishing()) {
            return;
        }
        // Code 50 carries an int unread count. Counts above 99 show a fixed short label, and zero
        // or less hides the badge. Code 1 shows the logout toast and leaves the room.
        if (event.code == 50) {
            int count = (int) event.payload;
            if (count > 0) {
                unreadCountText.setText(count > 99 ? "n" : (count + ""));
                unreadCountText.setVisibility(View.VISIBLE);
            } else {
                unreadCountText.setVisibility(View.INVISIBLE);
            }
        } else if (event.code == 1) {
            if (getContext() != null) {
                ToastUtils.show(getContext(), getContext().getString(R.string.game_logout_tips));
            }
            performExit();
        }
    }

    @Subscribe
    public void onNotifyEvent(CodeBox event) {
        // Code 1 only triggers a network check, and the toast appears only when the device is
        // offline.
        if (event.code == 1) {
            if (!DensityUtils.isNetworkAvailable()) {
                if (getContext() != null) {
                    ToastUtils.show(getContext(), getContext().getString(R.string.check_network));
                }
            }
        }
    }

    /**
     * Reapplies the saved voice-change preference the same way initData does.
     */
    @Subscribe
    public void onOnlineVoiceChangeSettingUpdate(Spacer event) {
        if (voiceService != null) {
            if (AppPrefs.getInstance().isVoiceChangeOpen()) {
                voiceService.setVoiceChangeType(OnlineGroupVoice.VoiceChangeType.fromValue(AppPrefs.getInstance().getVoiceChangeType()));
            } else {
                voiceService.setVoiceChangeType(OnlineGroupVoice.VoiceChangeType.Off);
            }
        }
    }

    /**
     * Clipping on this root is switched on only while a banner animation runs.
     */
    private ViewGroup rootView;
    private SVGAImageView backgroundSvga;

    private Group titleGroup;
    private TextView titleText;

    private Group prepareGroup;
    private ImageButton inviteButton;
    private ImageButton prepareButton;

    private TextView ruleText;
    private ImageView stepTipImage;

    private Group questionGroup;
    private TextView questionNumberText;
    private TextView questionContentText;

    private Group speakPublicGroup;
    private ZanSurfaceView zanView;
    private ImageButton sayHiButton;
    private Group smallQuestionGroup;
    private TextView smallQuestionText;
    private ImageView smallQuestionToggle;

    private Group voteGroup;
    private GridLayout voteGrid;

    private Group fillTipGroup;

    private CircleWaveProgressView countDownWave;
    private GridLayout resultGrid;

    private Group recommendGroup;
    private FrescoThumbnailView recommendAvatar;
    private TextView recommendTitle;
    private TextView recommendExplain;
    private ImageView recommendSayHi;

    private Group escapeGroup;
    private TextView escapeExplainText;
    private TextView againCountDownText;

    private Button againButton;

    private CircleWaitStrokeProgress speakProgress;

    /**
     * Mirrors the server's ready flag; written only by setPreparedState.
     */
    private boolean isReady;
    private GamePlayerSeatTipListener playerSeatAdapter;
    /**
     * One subscription per countdown. Each is nulled after disposal so its cancel method can be
     * called any number of times.
     */
    private Disposable prepareTimer;
    private Disposable answerTimer;
    private Disposable voteTimer;
    private Disposable fillTipTimer;
    private Disposable againTimer;
    private Disposable speakTimer;
    private Disposable centerOutTimer;
    private ValueAnimator centerInAnimator;
    private ValueAnimator centerOutAnimator;
    private SVGAParser svgaParser;

    private SoundPoolHelper soundHelper;
    /**
     * Chooses which view the again countdown updates; set by statuses -4 and -3.
     */
    private boolean isPrepareStage = true;

    /**
     * Set only in status 3 when the speaker uid matches a player, so it can still hold the
     * previous speaker.
     */
    private ComeOnEristicGamePlayer currentSpeaker;

    /**
     * One holder per vote grid cell, stored as the cell's tag so cells can be reused across vote
     * and result stages.
     */
    class VoteItemHolder {
        View itemView;
        FrescoThumbnailView avatar;
        ImageView seat;
        GridLayout voteRecords;
        TextView tip;
        ImageButton voteButton;
        SVGAImageView waitingAnim;

        VoteItemHolder(View v) {
            itemView = v;
            avatar = v.findViewById(R.id.fiv_game_content_vote_item_avatar);
            seat = v.findViewById(R.id.iv_game_content_vote_item_seat);
            voteRecords = v.findViewById(R.id.gl_game_content_vote_result_item_vote);
            tip = v.findViewById(R.id.tv_game_content_vote_item_text_tip);
            voteButton = v.findViewById(R.id.btn_game_content_vote_item_vote);
            waitingAnim = v.findViewById(R.id.svga_game_content_vote_waiting_anim);
        }

        /**
         * INVISIBLE keeps the cell's grid slot, so unused cells don't shift the three-column
         * layout.
         */
        public void reset() {
            itemView.setVisibility(View.INVISIBLE);
            voteRecords.setVisibility(View.GONE);
            tip.setVisibility(View.GONE);
            voteButton.setVisibility(View.GONE);
            if (waitingAnim.isAnimating()) {
                waitingAnim.stopAnimation();
            }
        }
    }

    private OnlineGroupVoice voiceService;
    /**
     * Gates the local volume display; set from voice role callbacks.
     */
    private boolean isVoiceAllowed;
    /**
     * The UI work from these callbacks is posted to the main thread through RxExecutor.
     */
    private OnlineGroupVoice.RtcEventListener voiceListener = new OnlineGroupVoice.RtcEventListener() {
        @Override
        public void onClientRoleChanged(int oldRole, int newRole) {
            // A change from role 1 to role 2 stops audio recording and uploads the recordings.
            if (oldRole == 1 && newRole == 2 && voiceService != null) {
                voiceService.stopAudioRecording();
                uploadRecordings();
            }
            // Role 1 allows local volume display. Role 2 turns it off and resets the local level
            // to 0.
            if (newRole == 1) {
                isVoiceAllowed = true;
            } else if (newRole == 2) {
                isVoiceAllowed = false;
                RxExecutor.post(null, EventThread.MAIN_THREAD, () -> resetPlayerStatus());
            }
        }

        @Override
        public void onAudioVolumeIndication(LongSparseArray<Integer> userIdWithVolumes, int totalVolume) {
            if (userIdWithVolumes == null) {
                return;
            }
            RxExecutor.post(null, EventThread.MAIN_THREAD, () -> {
                // A report with one entry keyed 0 is the local user's level and is shown only
                // while isVoiceAllowed is true. Any other report updates the other players'
                // indicators.
                if (userIdWithVolumes.size() == 1 && userIdWithVolumes.keyAt(0) == 0) {
                    // 本地用户的音量
                    if (isVoiceAllowed) {
                        setPlayerStatus(userIdWithVolumes.valueAt(0));
                    }
                } else {
                    updatePlayerStatuses(userIdWithVolumes);
                }
            });
        }

        @Override
        public void onJoinChannelSuccess(String record, int count, int error) {

        }

        private void resetPlayerStatus() {
            setPlayerStatus(0);
        }
    };

    /**
     * Cached vote waiting animation, null until loadVoteWaitingAnim finishes parsing.
     */
    private SVGAVideoEntity voteWaitingEntity;

}
