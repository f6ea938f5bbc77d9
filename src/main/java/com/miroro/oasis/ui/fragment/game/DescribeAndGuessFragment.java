/*
 * Runs the client side of a describe-and-guess voice game, where one player describes a word and
 * others speak their guess. Each server snapshot (DescribeAndGuessGameInfo) passes through
 * showGameInfo, which stores it, refreshes seats and free-mic state, resets per-round state when
 * the room status changes, then switches on the status to show that stage's views. Stages start
 * RxJava one-second interval timers kept in Disposable fields. Each start method first disposes
 * its own earlier timer, and performExit disposes all of them before tearing down the voice
 * components. For the local replier, voice-channel audio frames are downsampled and fed to the
 * recognizer, whose text is matched against the target word and submitted as "1" or "0"; buttons
 * and zan/say-hi taps become presenter calls.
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
import com.miroro.oasis.message.flag.EnabledFlag;
import com.miroro.oasis.message.flag.Blank;
import com.miroro.oasis.bean.GameBeans.BaseGamePlayer;
import com.miroro.oasis.bean.GameBeans.DescribeAndGuessGameInfo;
import com.miroro.oasis.bean.GameBeans.DescribeAndGuessGamePlayer;
import com.miroro.oasis.bean.GameBeans.DescribeAndGuessQuestion;
import com.miroro.oasis.bean.User;
import com.miroro.oasis.component.onlinegroupvoice.SoundPoolHelper;
import com.miroro.oasis.mvp.MvpPresenter;
import com.miroro.oasis.mvp.contract.DescribeAndGuessContract;
import com.miroro.oasis.mvp.presenter.DescribeAndGuessGamePresenter;
import com.miroro.oasis.session.LoginManager;
import com.miroro.oasis.ui.uikit.GamePlayerListView;
import com.miroro.oasis.ui.uikit.GamePlayerTipBinder;
import com.miroro.oasis.utils.AnimationUtils2;
import com.miroro.oasis.utils.AppPrefs;
import com.miroro.oasis.widget.CircleWaveProgressView;
import com.miroro.oasis.widget.ZanSurfaceView;
import com.miroro.oasis.widget.textview.PMZDTypeStrokeTextView;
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
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import tv.miroro.athena.common.ActivityNavigator;
import tv.miroro.basis.router.Router;
import tv.miroro.basis.router.facade.component.OnlineGroupVoice;
import tv.miroro.basis.router.facade.component.TextMatcher;
import tv.miroro.basis.router.facade.component.VoiceRecognizer;
import tv.miroro.basis.rxjava.RxExecutor;
import tv.miroro.basis.rxjava.annotation.Subscribe;
import tv.miroro.basis.rxjava.thread.EventThread;

/**
 * Fragment for the describe-and-guess game. The presenter is created here and cast to
 * DescribeAndGuessContract.Presenter at each call, and snapshots come back through showGameInfo
 * and the View2 callbacks.
 */
public class DescribeAndGuessFragment extends BaseGameFragment implements DescribeAndGuessContract.View2<DescribeAndGuessGameInfo> {

    private ImageView contentTitleBg;
    private PMZDTypeStrokeTextView contentTitleText;
    private Group contentTitleGroup;
    private Group prepareGroup;
    private ImageButton inviteButton;
    private ImageButton prepareButton;
    private TextView ruleText;
    private ImageView stepTipImage;
    private Group questionSelectGroup;
    private GridLayout questionSelectGrid;
    private TextView questionChangeText;
    private TextView questionTipsText;
    private Group playerInfoGroup;
    private FrescoThumbnailView playerInfoAvatar;
    private TextView playerInfoNickname;
    private TextView answerRecognizingText;
    private Group speakPublicGroup;
    private ImageButton sayHiButton;
    private TextView speakTipText;
    private TextView describeWordText;

    private View fillTipBgView;
    private Group timeOutGroup;
    private Button timeOutCountDownButton;
    private Group fillTipAllFailedGroup;
    private Group answerResultGroup;
    private FrescoThumbnailView answerResultAvatar;
    private TextView answerResultNickname;
    private TextView answerResultText;
    private ImageView answerResultIcon;
    private TextView forestallAgainText;
    private Group answerShowGroup;
    private FrescoThumbnailView questionSetterAvatar;
    private TextView questionSetterNickname;
    private TextView answerWordText;
    private TextView answerZanText;
    private ZanSurfaceView zanSurface;
    private GridLayout resultGrid;
    private Group recommendPlayerGroup;
    private FrescoThumbnailView recommendPlayerAvatar;
    private TextView recommendPlayerTitle;
    private TextView recommendPlayerExplain;
    private ImageView recommendSayHiImage;
    private CircleWaveProgressView countDownWaveView;
    private Group resultEscapeGroup;
    private TextView resultEscapeExplainText;
    private TextView gameAgainCountDownText;
    private Button prepareAgainButton;
    private SVGAImageView contentBgSvga;

    private CircleWaitStrokeProgress actionProgress;

    private View forestallMicPrepareView;
    private TextView forestallMicPrepareBack;
    private TextView forestallMicPrepareFore;

    private ViewGroup rootView;


    /**
     * Local ready flag: prepareButton reads it to choose between cancelReady and readyUp, and
     * onSeatClicked reads it to block seat changes for a seated, prepared player.
     */
    private boolean prepared;
    /**
     * Set by rtcEventListener from the voice client role; while false, local volume reports do not
     * update the speaking indicator.
     */
    private boolean speakAllowed;
    /**
     * Word that recognized speech is matched against; showGameInfo only replaces it when a
     * snapshot carries a non-empty word.
     */
    private String targetWord;
    /**
     * Gate for onAudioFrame: only while true are frames downsampled and passed to the recognizer.
     * startRecognize sets it, and stopRecognize and resetRound clear it.
     */
    private boolean recognizing;
    /**
     * Current describer; showQuestionSelect also stores the examiner here, so it holds the
     * question setter before the describe step.
     */
    private DescribeAndGuessGamePlayer describer;
    /**
     * True when the local user is the describer. stopReplyCountDown, stopDescribeCountDown and
     * updateFreeMic read it to keep or drop the broadcaster role; resetRound clears it only when
     * the examine id changes.
     */
    private boolean isSelfDescribing;
    private DescribeAndGuessGamePlayer replier;
    private boolean isSelfReplying;
    /**
     * Seated player's rob-mic permission from the snapshot, refreshed by updatePlayers; it gates
     * the forestall animation and the robMic click.
     */
    private boolean forestallMicEnabled = false;
    /**
     * Chooses where updateAgainCountDown writes: true targets prepareAgainButton (result stage,
     * status -4), false the escape text (status -3).
     */
    private boolean canAgain = true;

    private OnlineGroupVoice voiceHelper;
    private VoiceRecognizer voiceRecognizer;
    private TextMatcher textMatcher;
    private SoundPoolHelper soundPlayer;

    /**
     * Timer handles, one per countdown. Each has a stop method that disposes it and sets it to
     * null, so a null or disposed handle means "not running"; the describe handle is tested this
     * way before restarting it.
     */
    private Disposable countDownDisposable;
    private Disposable quizCountDownDisposable;
    private Disposable timeOutCountDownDisposable;
    private Disposable againCountDownDisposable;
    private ValueAnimator centerImageAnimator;
    private ValueAnimator centerExitAnimator;
    private Disposable centerImageEndDisposable;
    private ValueAnimator forestallAnimator;
    private Disposable describeCountDownDisposable;
    private Disposable replyCountDownDisposable;
    private Disposable answerCountDownDisposable;

    /**
     * Seat binder built in getPlayerListListener; showGameInfo dereferences it on every snapshot
     * to push status and the examiner, describer and replier uids.
     */
    private GamePlayerTipBinder playerListAdapter;

    private SVGAParser svgaParser;

    @Override
    public MvpPresenter createPresenter() {
        return this.createGamePresenter();
    }

    public DescribeAndGuessContract.Presenter createGamePresenter() {
        return new DescribeAndGuessGamePresenter();
    }

    /**
     * Builds the seat binder and keeps it in playerListAdapter, so showGameInfo can update seat
     * highlights later.
     */
    @Override
    protected GamePlayerListView.GamePlayerSeatListener getPlayerListListener() {
        playerListAdapter = new GamePlayerTipBinder(getContext()) {
            @Override
            public void onSeatClicked(int position, BaseGamePlayer player, GamePlayerListView.SeatViewHolder holder) {
                // A negative uid takes the seat path: switchSeat is sent with the seat order,
                // except for a seated player who is already prepared.
                if (player.getUser().getUid() < 0) {
                    if (showPlayerStatus) {
                        if (prepared) {
                            ToastUtils.show(DescribeAndGuessFragment.this.getContext(), "准备状态下不能换座位哦~");
                            return;
                        }
                    }

                    ((DescribeAndGuessContract.Presenter) presenter).switchSeat(player.getOrder());

                } else {
                    boolean showSendGift = !String.valueOf(player.getUser().getUid()).equals(LoginManager.getInstance().getUserInfo().mUserID);
                    boolean showReport = !String.valueOf(player.getUser().getUid()).equals(LoginManager.getInstance().getUserInfo().mUserID);
                    showUserProfile(player.getUser().getUid(), player.getUser().getAvatar(), player.getUser().getNickname(), showSendGift, showReport);
                }
            }
        };
        return playerListAdapter;
    }

    /**
     * Precondition: pendingGameInfos is not empty. Only the newest queued snapshot is shown; the earlier
     * ones are dropped.
     */
    @Override
    protected void applyPendingGameInfo() {
        DescribeAndGuessGameInfo describeAndGuessGameInfo = (DescribeAndGuessGameInfo) pendingGameInfos.get(pendingGameInfos.size() - 1);
        pendingGameInfos.clear();
        showGameInfo(describeAndGuessGameInfo);
    }

    @Override
    protected void sendDanmu(String s) {
        ((DescribeAndGuessContract.Presenter) presenter).sendChat(s);
    }

    /**
     * Confirmation is asked only for a seated player who is not out while the room is active. The
     * null checks come first because isRoomActive dereferences the room without checking.
     */
    @Override
    protected boolean shouldConfirmExit() {
        return gameInfo != null
                && ((DescribeAndGuessGameInfo) gameInfo).getRoom() != null
                && showPlayerStatus
                && isRoomActive()
                && !selfOut;
    }

    /**
     * Active covers status -2 and 2 through 11. Statuses -4, -3, -1, 0 and 1 count as inactive, so
     * updatePlayers then reads a player's status 1 as "prepared" instead of "out".
     */
    @Override
    protected boolean isRoomActive() {
        return ((DescribeAndGuessGameInfo) gameInfo).getRoom().getStatus() == -2
                || ((DescribeAndGuessGameInfo) gameInfo).getRoom().getStatus() == 2
                || ((DescribeAndGuessGameInfo) gameInfo).getRoom().getStatus() == 3
                || ((DescribeAndGuessGameInfo) gameInfo).getRoom().getStatus() == 4
                || ((DescribeAndGuessGameInfo) gameInfo).getRoom().getStatus() == 5
                || ((DescribeAndGuessGameInfo) gameInfo).getRoom().getStatus() == 6
                || ((DescribeAndGuessGameInfo) gameInfo).getRoom().getStatus() == 7
                || ((DescribeAndGuessGameInfo) gameInfo).getRoom().getStatus() == 8
                || ((DescribeAndGuessGameInfo) gameInfo).getRoom().getStatus() == 9
                || ((DescribeAndGuessGameInfo) gameInfo).getRoom().getStatus() == 10
                || ((DescribeAndGuessGameInfo) gameInfo).getRoom().getStatus() == 11;
    }

    /**
     * Describe turn is status 4, 5, 6, 7, 8 or 10. resetRound keeps the describe countdown running
     * across changes within this set when the examine id stays the same.
     */
    private boolean isDescribeTurn() {
        return ((DescribeAndGuessGameInfo) gameInfo).getRoom().getStatus() == 4
                || ((DescribeAndGuessGameInfo) gameInfo).getRoom().getStatus() == 5
                || ((DescribeAndGuessGameInfo) gameInfo).getRoom().getStatus() == 6
                || ((DescribeAndGuessGameInfo) gameInfo).getRoom().getStatus() == 7
                || ((DescribeAndGuessGameInfo) gameInfo).getRoom().getStatus() == 8
                || ((DescribeAndGuessGameInfo) gameInfo).getRoom().getStatus() == 10;
    }

    /**
     * Gift target: in status 6 a player who is not the replier gives to the replier; otherwise,
     * during a describe turn, to the describer. For example, a spectator in status 6 with a found
     * replier gets the replier's uid, while in status 2 nobody qualifies and -1 is returned.
     */
    @Override
    protected long getGiftReceiverId() {
        if (!isSelfReplying && replier != null && ((DescribeAndGuessGameInfo) gameInfo).getRoom().getStatus() == 6) {
            return replier.getUser().getUid();
        }
        if (isDescribeTurn() && describer != null) {
            return describer.getUser().getUid();
        }

        return -1;
    }

    @Override
    protected void initViews() {
        super.initViews();
        svgaParser = new SVGAParser(getContext());
        // A null tag means no free mic state has been set yet, so the click is ignored. From
        // Close, checkFreeMic is sent and the button changes only when showFreeMicResult reports the result.
        freeMicButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (freeMicButton.getTag() == null) return;
                FreeMicStatus status = (FreeMicStatus) freeMicButton.getTag();
                switch (status) {
                    case Open:
                        updateFreeMic(FreeMicStatus.Close);
                        ToastUtils.show(getContext(), getContext().getString(R.string.game_free_mic_close));
                        break;
                    case Close:
                        ((DescribeAndGuessContract.Presenter) presenter).checkFreeMic();
                        break;
                    case Disable:
                        ToastUtils.show(getContext(), getContext().getString(R.string.game_free_mic_disable));
                        break;
                }

            }
        });
        contentBgSvga = findView(R.id.svga_game_content_bg);

        // Binds every stage view by id. showGameInfo and the show* methods only toggle visibility
        // and content on these, so this must run before the first snapshot is shown in initData.
        contentTitleGroup = findView(R.id.group_game_content_title);
        contentTitleText = findView(R.id.tv_game_content_title);
        contentTitleBg = findView(R.id.iv_game_content_title_bg);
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
                if (prepared) {
                    ((DescribeAndGuessContract.Presenter) presenter).cancelReady();
                } else {
                    ((DescribeAndGuessContract.Presenter) presenter).readyUp();
                }
            }
        });
        ruleText = findView(R.id.tv_game_content_rule);
        stepTipImage = findView(R.id.iv_game_step_tip);
        questionSelectGroup = findView(R.id.group_game_content_question_select);
        questionSelectGrid = findView(R.id.gl_game_content_question_select_content);
        questionChangeText = findView(R.id.tv_game_content_question_select_change);
        questionChangeText.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                ((DescribeAndGuessContract.Presenter) presenter).changeQuestions();
            }
        });
        questionTipsText = findView(R.id.tv_game_content_question_select_tips);
        playerInfoGroup = findView(R.id.group_game_content_player_info);
        playerInfoAvatar = findView(R.id.fiv_game_content_player_info_avatar);
        playerInfoNickname = findView(R.id.tv_game_content_player_info_nickname);
        answerRecognizingText = findView(R.id.tv_game_answer_recognizing_tip);
        String text = getString(R.string.game_ai_recognizing);
        answerRecognizingText.setText(text);
        speakPublicGroup = findView(R.id.group_game_content_speak_public);
        avatarView = findView(R.id.fiv_game_content_speak_avatar);
        zanSurface = findView(R.id.v_game_content_zan);
        zanSurface.setOnZanListener(() -> sendZan());
        sayHiButton = findView(R.id.btn_game_content_speak_say_hi);
        sayHiButton.setOnClickListener(v -> sayHi(v));
        speakTipText = findView(R.id.tv_game_content_speak_tip);
        describeWordText = findView(R.id.tv_game_content_gaming_describe_word);

        fillTipBgView = findView(R.id.view_game_content_fill_tip_bg);
        timeOutGroup = findView(R.id.group_game_content_select_time_out);
        timeOutCountDownButton = findView(R.id.btn_game_content_select_time_out_count_down);
        timeOutCountDownButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                ((DescribeAndGuessContract.Presenter) presenter).confirmTimeOut();
            }
        });
        fillTipAllFailedGroup = findView(R.id.group_game_content_fill_tip_all_failed);
        answerResultGroup = findView(R.id.group_game_content_answer_result);
        answerResultAvatar = findView(R.id.fiv_game_content_answer_result_avatar);
        answerResultNickname = findView(R.id.tv_game_content_answer_result_nickname);
        answerResultText = findView(R.id.tv_game_content_answer_result);
        answerResultIcon = findView(R.id.iv_game_content_answer_result_icon);
        forestallAgainText = findView(R.id.tv_game_content_forestall_answer_again);

        answerShowGroup = findView(R.id.group_game_content_answer_show);
        questionSetterAvatar = findView(R.id.fiv_game_content_answer_question_setter_avatar);
        questionSetterNickname = findView(R.id.tv_game_content_answer_question_setter_nickname);
        answerWordText = findView(R.id.tv_game_content_answer_word);
        answerZanText = findView(R.id.tv_game_content_answer_zan);
        answerZanText.setOnClickListener(v -> onAnswerZanClicked(v));
        resultGrid = findView(R.id.gl_game_content_result);
        recommendPlayerGroup = findView(R.id.group_game_content_recommend_player);
        recommendPlayerAvatar = findView(R.id.fiv_game_recommend_player_avatar);
        recommendPlayerTitle = findView(R.id.tv_game_recommend_player_title);
        recommendPlayerExplain = findView(R.id.tv_game_recommend_player_explain);
        recommendSayHiImage = findView(R.id.iv_game_recommend_player_say_hi);
        resultEscapeGroup = findView(R.id.group_game_content_result_escape);
        resultEscapeExplainText = findView(R.id.tv_game_content_result_escape_explain);
        gameAgainCountDownText = findView(R.id.tv_game_content_game_again_count_down);
        countDownWaveView = findView(R.id.view_game_content_count_down);
        prepareAgainButton = findView(R.id.btn_game_prepare_again);
        actionProgress = findView(R.id.progress_game_action);
        // The action button serves two stages: a rob-mic button during the description, and a
        // stop-answering button for the local replier.
        actionProgress.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Status 4 sends robMic for the current rob-mic id when seated with forestall
                // enabled. Status 6 lets the local replier stop the reply early and show the
                // recognizing tip.
                int status = ((DescribeAndGuessGameInfo) gameInfo).getRoom().getStatus();
                if (status == 4) {
                    if (showPlayerStatus && forestallMicEnabled) {
                        ((DescribeAndGuessContract.Presenter) presenter).robMic(((DescribeAndGuessGameInfo) gameInfo).getMeta().getRobmicId());
                        soundPlayer.play(SoundPoolHelper.SoundType.GameSelfForestallMic);
                    }

                } else if (status == 6) {
                    if (isSelfReplying) {
                        ((DescribeAndGuessContract.Presenter) presenter).endTurn();
                        stopReplyCountDown();
                        if (((DescribeAndGuessGameInfo) gameInfo).getRoom().getStatus() == 6) {
                            answerRecognizingText.setVisibility(View.VISIBLE);
                        }
                    }

                }
            }
        });

        forestallMicPrepareView = findView(R.id.view_game_forestall_mic_prepare);
        forestallMicPrepareBack = findView(R.id.tv_game_forestall_mic_prepare_back);
        forestallMicPrepareFore = findView(R.id.tv_game_forestall_mic_prepare_fore);
        rootView = findView(R.id.view_game_root);

    }

    /**
     * Same target as sayHi: the other replier in status 6, the describer otherwise. Status 11
     * sends thumbsUpGuessWord, any other status thumbsUp.
     */
    private void sendZan() {
        DescribeAndGuessGamePlayer player = null;
        if (!isSelfReplying && ((DescribeAndGuessGameInfo) gameInfo).getRoom().getStatus() == 6) {
            player = replier;
        } else {
            player = describer;
        }
        if (player == null) return;
        if (((DescribeAndGuessGameInfo) gameInfo).getRoom().getStatus() == 11)
            ((DescribeAndGuessContract.Presenter) presenter).thumbsUpGuessWord(player.getUser().getUid());
        else
            ((DescribeAndGuessContract.Presenter) presenter).thumbsUp(player.getUser().getUid());

        Analytics.getInstance().getTracker().onEvent("PARTY_ZAN", "FB_PARTY_ID", String.valueOf(room.getGame().getId()), "FB_ROOM_ID", String.valueOf(roomId));

    }

    /**
     * Opens a private chat with the same player sendZan would target, then logs the say-hi event.
     */
    private void sayHi(View v) {
        DescribeAndGuessGamePlayer player = null;
        if (!isSelfReplying && ((DescribeAndGuessGameInfo) gameInfo).getRoom().getStatus() == 6) {
            player = replier;
        } else {
            player = describer;
        }
        if (player == null) return;
        ActivityNavigator.openSingleChat(getContext(), player.getUser().getUid() + "", player.getUser().getNickname(), player.getUser().getAvatar());

        Analytics.getInstance().getTracker().onEvent("PARTY_SAYHI", "FB_PARTY_ID", String.valueOf(room.getGame().getId()), "FB_ROOM_ID", String.valueOf(roomId));
    }

    /**
     * Only adds a floating heart of 55 dp, converted to pixels by screen density (density 3 gives
     * 165 px); no presenter call is made here.
     */
    private void onAnswerZanClicked(View v) {
        final float density = getResources().getDisplayMetrics().density;
        zanSurface.addRandomHeart(55 * density);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Wires up the session: room id before spectators, voice components, sounds, then the first
     * snapshot from the join response. The join snapshot is shown last, after voiceHelper and
     * soundPlayer exist, because showGameInfo plays sounds and changes the client role.
     */
    @Override
    protected void initData() {
        super.initData();
        ((DescribeAndGuessContract.Presenter) presenter).setRoomId(roomId);
        ((DescribeAndGuessContract.Presenter) presenter).loadSpectators("", 3);
        RxPermissions rxPermission = new RxPermissions(getActivity());
        // The permission result is not inspected; the request only prompts for microphone access.
        rxPermission.request("android.permission.RECORD_AUDIO").subscribe(granted -> {
        });

        voiceRecognizer = Router.getInstance().getComponent(VoiceRecognizer.class);
        if (voiceRecognizer != null) {
            voiceRecognizer.init(getActivity().getApplication());
            // Every recognition result goes to onVoiceRecognized, which turns it into a submitted
            // answer.
            voiceRecognizer.registerVoiceRecognizeListener(result -> onVoiceRecognized(result));
        }
        textMatcher = Router.getInstance().getComponent(TextMatcher.class);
        voiceHelper = Router.getInstance().getComponent(OnlineGroupVoice.class);
        if (voiceHelper != null) {
            voiceHelper.init(getActivity().getApplication());
            voiceHelper.registerRtcEventListener(rtcEventListener);
            OnlineGroupVoice.AudioConfig joinChannelConfig = new OnlineGroupVoice.AudioConfig();
            joinChannelConfig.enableVolumeIndication = true;
            joinChannelConfig.audioProfile = 4;
            // The channel is named after the room id, and the user id is parsed to int as the
            // channel uid.
            voiceHelper.joinChannel(String.valueOf(roomId), Integer.parseInt(LoginManager.getInstance().getUserInfo().mUserID), joinChannelConfig);
            // Raw audio frames are forwarded to onAudioFrame, which ignores them unless
            // recognizing is set.
            voiceHelper.registerAudioFrameListener((frame, samples, bytesPerSample, channels, sampleRate) -> onAudioFrame(frame, samples, bytesPerSample, channels, sampleRate));
            if (AppPrefs.getInstance().isVoiceChangeOpen()) {
                voiceHelper.setVoiceChangeType(OnlineGroupVoice.VoiceChangeType.fromValue(AppPrefs.getInstance().getVoiceChangeType()));
            } else {
                voiceHelper.setVoiceChangeType(OnlineGroupVoice.VoiceChangeType.Off);
            }
        }

        soundPlayer = new SoundPoolHelper(getContext(), voiceHelper);
        soundPlayer.preload(SoundPoolHelper.SoundType.GameSelfStartSpeak);

        // Builds the first snapshot from the join-room JSON. A null parse result skips both the
        // display and the room analytics event.
        DescribeAndGuessGameInfo data = JsonUtils.fromJson(joinRoomInfoJson, DescribeAndGuessGameInfo.class);
        if (data != null) {
            showGameInfo(data);
            Analytics.getInstance().getTracker().onEvent("PARTY_ROOM", "FB_PARTY_ID", String.valueOf(data.getRoom().getGame().getId()), "FB_ROOM_ID", String.valueOf(data.getRoom().getRoomId()));
        }

    }

    /**
     * Matching uses pinyin first letters with ordered numbers against a single-word list holding
     * targetWord. Any match submits "1"; a miss, an empty result or no known word submits "0", so
     * each recognition produces exactly one submitAnswer.
     */
    private void onVoiceRecognized(String result) {
        if (!TextUtils.isEmpty(targetWord) && !TextUtils.isEmpty(result)) {
            List<String> words = new ArrayList<>();
            words.add(targetWord);
            StringBuilder similarKeys = new StringBuilder();
            boolean match = textMatcher.resultMatch(result, words, TextMatcher.MatchMode.PinyinFirstLetter, TextMatcher.NumMode.Order, similarKeys);
            if (match) {
                ((DescribeAndGuessContract.Presenter) presenter).submitAnswer("1");

            } else {
                ((DescribeAndGuessContract.Presenter) presenter).submitAnswer("0");
            }
        } else {
            ((DescribeAndGuessContract.Presenter) presenter).submitAnswer("0");
        }
    }

    // Downsamples the recorded frame to 8 kHz before passing it to the recognizer
    private void onAudioFrame(byte[] frame, int samples, int bytesPerSample, int channels, int sampleRate) {
        if (frame == null) return;
        if (recognizing) {
            // The ratio sampleRate / 8000 sets the step: at 16000 Hz the ratio is 2, so a 640-byte
            // frame yields 320 bytes. The loop copies the byte pair at source offset i*2 for each
            // even i, which is bytes 0–1, 4–5, 8–9 and so on: every second 16-bit sample.
            byte[] data = new byte[frame.length / (sampleRate / 8000)];
            for (int i = 0; i < data.length; i += 2) {
                data[i] = frame[i * (sampleRate / 8000)];
                data[i + 1] = frame[i * (sampleRate / 8000) + 1];
            }
            voiceRecognizer.recognize(data);
        }
    }

    @Override
    protected Class<DescribeAndGuessGameInfo> getGameInfoClass() {
        return DescribeAndGuessGameInfo.class;
    }

    /**
     * Shutdown order: UI animations and every timer are stopped first, then the presenter quits
     * the room, then recognizer and voice listeners are removed before the channel is left and
     * destroyed, and finally the activity finishes.
     */
    @Override
    protected void performExit() {
        contentBgSvga.stopAnimation();
        stopCountDown();
        stopAgainCountDown();
        // Cancelling a running ValueAnimator also delivers onAnimationEnd, and the center-image
        // end listener schedules a timer there, so cancelCenterImageEnd must come after
        // cancelCenterImageAnim to dispose that timer.
        cancelCenterImageAnim();
        cancelCenterImageEnd();
        cancelCenterExit();
        stopQuizCountDown();
        stopTimeOutCountDown();
        cancelForestallAnimation();
        stopDescribeCountDown();
        stopReplyCountDown();
        stopAnswerCountDown();
        soundPlayer.release();
        ((DescribeAndGuessContract.Presenter) presenter).quitRoom();
        voiceRecognizer.unregisterVoiceRecognizeListener();
        voiceRecognizer.destroy();
        voiceHelper.unregisterRtcEventListener();
        voiceHelper.unregisterAudioFrameListener();
        voiceHelper.leaveChannel();
        voiceHelper.destroy();
        getActivity().finish();
    }

    /**
     * Applies one server snapshot; it is the single entry point for both the join snapshot and
     * queued updates. Per-snapshot steps (bindRoom, seats, word, background animation) always run;
     * one-time stage effects such as sounds, stage layouts and countdown starts are guarded by
     * statusChanged, so repeated snapshots of the same status refresh data without replaying them.
     */
    public void showGameInfo(DescribeAndGuessGameInfo o) {
        if (isActivityFinishing()) {
            return;
        }
        DescribeAndGuessGameInfo oldData = (DescribeAndGuessGameInfo) gameInfo;
        // Both change flags compare against the previous snapshot, so they must be computed before
        // gameInfo is replaced; a first snapshot (no old data) counts as changed for both.
        boolean statusChanged = oldData == null || oldData.getRoom().getStatus() != o.getRoom().getStatus();
        boolean examineChanged = oldData == null || oldData.getMeta().getExamineId() != o.getMeta().getExamineId();

        this.gameInfo = o;
        bindRoom(o.getRoom());
        // The word is only overwritten when present, so a snapshot without a word keeps the
        // previous one for answer matching in onVoiceRecognized.
        if (!TextUtils.isEmpty(o.getMeta().getWord())) {
            targetWord = o.getMeta().getWord();
        }

        // updatePlayers runs before the adapter and the switch below because it sets
        // showPlayerStatus, forestallMicEnabled and selfOut, which both read.
        updatePlayers(o.getPlayers());
        // isRoomActive and isDescribeTurn read the new gameInfo stored above. A uid of 0 in the
        // meta leaves the binder's previous selector, speaker or answerer in place.
        playerListAdapter.setState(o.getRoom().getStatus(), isRoomActive(), isDescribeTurn());
        if (o.getMeta().getExamineUid() != 0) {
            playerListAdapter.setSelectorUid(o.getMeta().getExamineUid());
        }
        if (o.getMeta().getDescribeUid() != 0) {
            playerListAdapter.setSpeakerUid(o.getMeta().getDescribeUid());
        }
        if (o.getMeta().getReplyUid() != 0) {
            playerListAdapter.setAnswererUid(o.getMeta().getReplyUid());
        }
        setPlayers(o.getPlayers());

        // resetRound runs after the new snapshot is stored because it calls isDescribeTurn on the
        // new status.
        if (statusChanged) {
            resetRound(examineChanged);
        }

        // The looping background animation pauses in statuses 4 and 6–10 and resumes from its
        // current frame otherwise; stepToFrame with true restarts playback from that frame instead
        // of from the start.
        if (o.getRoom().getStatus() == 4
                || o.getRoom().getStatus() == 6
                || o.getRoom().getStatus() == 7
                || o.getRoom().getStatus() == 8
                || o.getRoom().getStatus() == 9
                || o.getRoom().getStatus() == 10) {
            if (contentBgSvga.isAnimating()) {
                contentBgSvga.pauseAnimation();
            }
        } else {
            if (!contentBgSvga.isAnimating()) {
                if (contentBgSvga.getDrawable() instanceof SVGADrawable) {
                    int currentFrame = ((SVGADrawable) contentBgSvga.getDrawable()).getCurrentFrame();
                    contentBgSvga.stepToFrame(currentFrame, true);
                }
            }
        }

        // Room adorns load once per game while the room is active; status 0 clears adornsLoaded,
        // so the next game loads them again.
        if (!adornsLoaded && isRoomActive()) {
            loadRoomAdorns();
            adornsLoaded = true;
        }

        switch (o.getRoom().getStatus()) {
            // Result stage: seats are cleared and canAgain is set on every snapshot, but the sound
            // and the result animation only play on entry; the animation later shows the ranking
            // and starts the play-again countdown.
            case -4:
                if (statusChanged) {
                    soundPlayer.play(SoundPoolHelper.SoundType.GameResultShow);
                }
                clearPlayerSeats();
                canAgain = true;
                if (statusChanged) {
                    showResult();
                }
                break;
            // Escape stage runs fully on every snapshot, so the text and the again countdown are
            // rebuilt from the latest seconds value each time.
            case -3:
                if (statusChanged) {
                    updateFreeMic(FreeMicStatus.Disable);
                }
                clearPlayerSeats();
                canAgain = false;
                showEscape(o.getMeta().getLastNickname(), o.getMeta().getSeconds());
                startAgainCountDown(o.getMeta().getSeconds());
                break;
            // Game start resets the local ready flag and, on entry, plays the start image; status
            // 2 later slides that image out.
            case -2:
                if (statusChanged) {
                    updateFreeMic(FreeMicStatus.Disable);
                }
                if (statusChanged)
                    soundPlayer.play(SoundPoolHelper.SoundType.GameStart);

                setPrepared(false);
                if (statusChanged) {
                    showStartStage();
                }
                break;
            // Runs on every snapshot in status -1. startCountDown disposes the previous timer
            // through stopCountDown first, so repeated snapshots resync the countdown
            // without stacking timers.
            case -1:
                showPrepareCountDown(o.getMeta().getSeconds());
                startCountDown(o.getMeta().getSeconds());
                soundPlayer.play(SoundPoolHelper.SoundType.GameCountDown);
                break;
            // Back in the lobby: free mic returns to Close, except when coming from the prepare
            // countdown (-1), where the player's existing free-mic choice is kept.
            case 0:
                adornsLoaded = false;
                ((DescribeAndGuessContract.Presenter) presenter).loadSpectators("", 3);
                if (statusChanged) {
                    if (!(oldData != null && oldData.getRoom().getStatus() == -1)) {
                        updateFreeMic(FreeMicStatus.Close);
                    }
                }
                stopCountDown();
                showPrepareStage();
                break;
            // Question selection. If the previous status was -2, the start image is still shown,
            // so its exit animation is played and its end listener opens the selection and the
            // quiz countdown. Any other previous status opens them directly.
            case 2:
                if (statusChanged) {
                    updateFreeMic(FreeMicStatus.Disable);
                }
                stopAnswerCountDown();
                boolean sameImageStatus = oldData != null && (oldData.getRoom().getStatus() == -2);
                if (statusChanged) {
                    if (sameImageStatus) {
                        playCenterImageExit(showPlayerStatus ? CenterImageAnimType.GameStart : CenterImageAnimType.GameStartSpectator);
                    } else {
                        showQuestionSelect();
                        startQuizCountDown(((DescribeAndGuessGameInfo) gameInfo).getMeta().getExamineSeconds());
                    }

                }
                break;
            case 3:
                if (statusChanged) {
                    updateFreeMic(FreeMicStatus.Disable);
                }
                showTimeOut();
                break;
            // Describe step, on entry only: the describer is looked up by uid; if the describer is
            // not among the players, nothing more happens for this snapshot.
            case 4:
                if (statusChanged) {
                    updateFreeMic(FreeMicStatus.Disable);
                }
                if (statusChanged) {
                    DescribeAndGuessGamePlayer describer = findPlayer(((DescribeAndGuessGameInfo) gameInfo).getMeta().getDescribeUid());
                    if (describer == null) return;
                    this.describer = describer;
                    isSelfDescribing = String.valueOf(this.describer.getUser().getUid()).equals(LoginManager.getInstance().getUserInfo().mUserID);
                    showDescribeStep();
                }
                break;
            // Rob-mic winner: handled only on the first snapshot entering status 5, and only when
            // the rob-mic user has a non-negative uid; a repeated status 5 snapshot returns at
            // once.
            case 5:
                if (!(oldData != null && oldData.getRoom().getStatus() == 5)) {
                    if (statusChanged) {
                        updateFreeMic(FreeMicStatus.Disable);
                    }
                    User robMicPlayer = o.getMeta().getRobmicUser();
                    if (robMicPlayer != null && robMicPlayer.getUid() >= 0) {
                        boolean isSelfRobMic = String.valueOf(robMicPlayer.getUid()).equals(LoginManager.getInstance().getUserInfo().mUserID);
                        if (statusChanged) {
                            showPlayerInfo(robMicPlayer, isSelfRobMic);
                        }
                    } else {
                        return;
                    }
                } else {
                    return;
                }
                break;
            // Reply step. Describer and replier are refreshed on every snapshot, and the describe
            // countdown restarts only if no timer is running, because resetRound keeps it alive
            // across a change from 4 to 6 with the same examine id. Seat indexes are order - 1, so
            // order 3 refers to seat index 2.
            case 6:
                if (statusChanged) {
                    updateFreeMic(FreeMicStatus.Disable);
                }
                DescribeAndGuessGamePlayer foundDescriber = findPlayer(o.getMeta().getDescribeUid());
                DescribeAndGuessGamePlayer foundReplier = findPlayer(o.getMeta().getReplyUid());
                if (foundDescriber == null || foundReplier == null) return;
                describer = foundDescriber;
                isSelfDescribing = String.valueOf(describer.getUser().getUid()).equals(LoginManager.getInstance().getUserInfo().mUserID);
                replier = foundReplier;
                isSelfReplying = String.valueOf(replier.getUser().getUid()).equals(LoginManager.getInstance().getUserInfo().mUserID);
                if (describeCountDownDisposable == null || describeCountDownDisposable.isDisposed())
                    startDescribeCountDown(isSelfDescribing, ((DescribeAndGuessGameInfo) gameInfo).getMeta().getDescribeSeconds());

                if (statusChanged) {
                    showPlayerMicOff(replier.getOrder() - 1);
                    showReplyStep();
                }
                break;
            // Answer submitted: the replier's seat shows speaking again, and the recognizer is
            // stopped while the recognizing tip stays visible until the result arrives.
            case 7:
                if (statusChanged) {
                    updateFreeMic(FreeMicStatus.Disable);
                }
                if (statusChanged) {
                    if (replier != null) {
                        showPlayerSpeaking(replier.getOrder() - 1);
                    }
                    stopRecognizeShowTip();
                }
                break;
            case 8:
                if (statusChanged) {
                    updateFreeMic(FreeMicStatus.Disable);
                }
                if (statusChanged) {
                    if (replier != null) {
                        showPlayerSpeaking(replier.getOrder() - 1);
                    }
                    showAnswerResult(o.getMeta().getReplyUser());
                }
                break;
            case 9:
                if (statusChanged) {
                    updateFreeMic(FreeMicStatus.Disable);
                }
                showAllFailed();
                break;
            case 10:
                if (statusChanged) {
                    updateFreeMic(FreeMicStatus.Disable);
                }
                showForestallAgain();
                break;
            // Answer reveal: the word and examiner are refreshed on each snapshot, but the
            // countdown that polls the thumbs-up count starts only on entry.
            case 11:
                if (statusChanged) {
                    updateFreeMic(FreeMicStatus.Disable);
                }
                clearPlayerSeats();
                stopDescribeCountDown();
                DescribeAndGuessGamePlayer examiner = findPlayer(((DescribeAndGuessGameInfo) gameInfo).getMeta().getExamineUid());
                if (examiner == null) return;
                showAnswerShow(examiner, ((DescribeAndGuessGameInfo) gameInfo).getMeta().getWord());
                if (statusChanged) {
                    startAnswerCountDown(((DescribeAndGuessGameInfo) gameInfo).getMeta().getSeconds(), examiner.getUser().getUid());
                }

                break;
            default:
                break;
        }
    }

    /**
     * Per-status-change cleanup. The reply countdown stops before isSelfReplying is cleared; its
     * stop path also stops recognition and drops the broadcaster role for anyone who is not the
     * describer. The describe countdown and action button survive only when the new status is
     * still a describe turn within the same examine round.
     */
    private void resetRound(boolean examineChanged) {
        soundPlayer.stop(SoundPoolHelper.SoundType.GameCountDown);
        recognizing = false;
        stopQuizCountDown();
        stopReplyCountDown();
        if (!isDescribeTurn() || examineChanged) {
            actionProgress.setVisibility(View.GONE);
            stopDescribeCountDown();
        }
        isSelfReplying = false;
        if (examineChanged) {
            isSelfDescribing = false;
        }
    }

    @Override
    public void showQuestions(List<DescribeAndGuessQuestion> questions) {
        fillQuestionGrid(questions);
    }

    @Override
    public void showBalanceNotEnough(String msg) {
        showBuyCsDouTips(msg);
    }

    @Override
    public void showReady(boolean ready) {
        setPrepared(ready);
    }

    @Override
    public void showAudience(List<User> users, int count, String breakpoint) {
        updateAudience(count, users);
    }

    @Override
    public void showFreeMicResult(boolean can) {
        if (can) {
            updateFreeMic(FreeMicStatus.Open);
            ToastUtils.show(getContext(), getString(R.string.game_free_mic_open));
            Analytics.getInstance().getTracker().onEvent("PARTY_FREE_MIC", "FB_PARTY_ID", String.valueOf(room.getGame().getId()), "FB_ROOM_ID", String.valueOf(roomId), "FB_FREE_MIC_OP", "1");
        } else {
            ToastUtils.show(getContext(), getString(R.string.game_free_mic_no_ability));
        }
    }

    @Override
    public void showThumbsUpCount(int num) {
        answerZanText.setText(String.valueOf(num));
    }

    /**
     * Linear search of the current snapshot's players by uid; returns null when there is no
     * snapshot, no player list or no match, and callers skip their stage in that case.
     */
    private DescribeAndGuessGamePlayer findPlayer(long uid) {
        if (gameInfo == null || ((DescribeAndGuessGameInfo) gameInfo).getPlayers() == null)
            return null;
        for (DescribeAndGuessGamePlayer player : ((DescribeAndGuessGameInfo) gameInfo).getPlayers()) {
            if (player.getUser().getUid() == uid) {
                return player;
            }
        }
        return null;
    }

    private void hideAllGameViews() {
        hideAllGameViews(false);
    }

    /**
     * Resets the content area to an empty stage before each show* method adds its own views. The
     * flag lets the reply step keep the face-drive camera running.
     */
    private void hideAllGameViews(boolean ignoreFaceDriveCamera) {
        // step title
        contentTitleGroup.setVisibility(View.GONE);
        // invite prepare
        prepareGroup.setVisibility(View.GONE);
        // rule
        ruleText.setVisibility(View.GONE);
        // step tip
        stepTipImage.setVisibility(View.INVISIBLE);
        // question select
        questionSelectGroup.setVisibility(View.GONE);
        // player info
        playerInfoGroup.setVisibility(View.GONE);
        // answer recognizing tip
        answerRecognizingText.setVisibility(View.GONE);
        // speak to public
        speakPublicGroup.setVisibility(View.GONE);
        if (!ignoreFaceDriveCamera) {
            openCameraFaceDrive(false);
        }
        // say hi button
        sayHiButton.setVisibility(View.GONE);
        // speak tip
        speakTipText.setVisibility(View.GONE);
        // answer show
        answerShowGroup.setVisibility(View.GONE);
        // zan surface
        zanSurface.setVisibility(View.GONE);
        // count down wave view
        countDownWaveView.setVisibility(View.GONE);
        // self describe indicator text
        describeWordText.setVisibility(View.GONE);
        // normal result grid
        resultGrid.setVisibility(View.GONE);
        // recommend assistant
        recommendPlayerGroup.setVisibility(View.GONE);
        // prepare again
        prepareAgainButton.setVisibility(View.GONE);
        // game escape
        resultEscapeGroup.setVisibility(View.GONE);

        // other
        hideOverlayTips();
    }

    private void hideOverlayTips() {
        fillTipBgView.setVisibility(View.GONE);
        timeOutGroup.setVisibility(View.GONE);
        answerResultGroup.setVisibility(View.GONE);
        fillTipAllFailedGroup.setVisibility(View.GONE);
        forestallAgainText.setVisibility(View.GONE);
    }

    /**
     * Lobby layout: the invite/prepare buttons appear only for a seated player, while the title
     * and game rule are shown to everyone.
     */
    private void showPrepareStage() {
        prepareAgainButton.setVisibility(View.GONE);
        hideAllGameViews();
        if (showPlayerStatus) {
            prepareGroup.setVisibility(View.VISIBLE);
        }
        showTitle(0.12f, 0, getResources().getString(R.string.game_step_prepare));
        ruleText.setVisibility(View.VISIBLE);
        ruleText.setText(((DescribeAndGuessGameInfo) gameInfo).getRoom().getGame().getRule());
        requestLayoutForOldSdk();
    }

    /**
     * Moves the title vertically through its constraint bias (0.054 near the top, 0.29 lower down)
     * and picks the background and stroke pair for type 0 or 1; any other type keeps the previous
     * images.
     */
    private void showTitle(float verticalBias, int type, String title) {
        contentTitleGroup.setVisibility(View.VISIBLE);
        ConstraintLayout.LayoutParams titleParams = (ConstraintLayout.LayoutParams) contentTitleText.getLayoutParams();
        titleParams.verticalBias = verticalBias;
        contentTitleText.setLayoutParams(titleParams);
        contentTitleText.setText(title);
        if (type == 0) {
            contentTitleBg.setImageResource(R.drawable.ic_game_content_title_bg);
            contentTitleText.setStrokeColor(Color.parseColor("#922d02"));
        } else if (type == 1) {
            contentTitleBg.setImageResource(R.drawable.ic_game_content_title_bg_blue);
            contentTitleText.setStrokeColor(Color.parseColor("#272371"));
        }
    }

    private void setPrepared(boolean ready) {
        prepared = ready;
        if (prepared) {
            prepareButton.setImageResource(R.drawable.ic_game_prepared);
        } else {
            prepareButton.setImageResource(R.drawable.ic_game_preparing);
        }
    }

    /**
     * Same layout as the lobby plus the wave countdown, filled to its maximum so it starts full.
     */
    private void showPrepareCountDown(int seconds) {
        hideAllGameViews();
        if (showPlayerStatus) {
            prepareGroup.setVisibility(View.VISIBLE);
        }
        showTitle(0.12f, 0, getResources().getString(R.string.game_step_prepare));
        ruleText.setVisibility(View.VISIBLE);
        ruleText.setText(((DescribeAndGuessGameInfo) gameInfo).getRoom().getGame().getRule());
        countDownWaveView.setVisibility(View.VISIBLE);
        countDownWaveView.setMaxProgress(seconds);
        countDownWaveView.setProgress(seconds);
        requestLayoutForOldSdk();
    }

    /**
     * Counts down on the wave view. The interval emits step 0 at once, so with 5 seconds the
     * values shown are 5, 4, 3, 2, 1, 0, and the timer disposes itself on the step that reaches 0.
     * Negative values are clamped to 0.
     */
    private void startCountDown(int seconds) {
        stopCountDown();
        countDownWaveView.startAnimation();
        countDownDisposable = Flowable.interval(0L, 1L, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
                .subscribe(step -> {
                    updateCountDown(seconds - step > 0 ? (int) (seconds - step) : 0);
                    if (seconds - step <= 0) {
                        stopCountDown();
                    }
                });

    }

    /**
     * The wave animation is stopped even when no timer is running, so this is also called to
     * silence the view before other animations.
     */
    private void stopCountDown() {
        countDownWaveView.stopAnimation();
        if (countDownDisposable == null || countDownDisposable.isDisposed()) return;
        countDownDisposable.dispose();
        countDownDisposable = null;
    }

    private void updateCountDown(int step) {
        countDownWaveView.setProgress(step);

    }

    private void showStartStage() {
        hideAllGameViews();
        playCenterImageAnim(CenterImageAnimType.GameStart);
        Analytics.getInstance().getTracker().onEvent("PARTY_START", "FB_PARTY_ID", String.valueOf(room.getGame().getId()), "FB_ROOM_ID", String.valueOf(roomId), "FB_BATTLE_ID", String.valueOf(room.getGameStatusId()));
    }

    /**
     * Question selection. The examiner, compared as a string uid, gets the word grid and a tip
     * whose leading number is colored. Everyone else sees the examiner's avatar, preferring the
     * large one, with say-hi and zan enabled. The examiner is stored as describer and their seat
     * shows mic on.
     */
    private void showQuestionSelect() {
        boolean self = String.valueOf(((DescribeAndGuessGameInfo) gameInfo).getMeta().getExamineUid()).equals(LoginManager.getInstance().getUserInfo().mUserID);
        DescribeAndGuessGamePlayer examiner = findPlayer(((DescribeAndGuessGameInfo) gameInfo).getMeta().getExamineUid());
        if (examiner == null) return;
        describer = examiner;
        showPlayerMicOn(describer.getOrder() - 1);
        hideAllGameViews();
        if (self) {
            questionSelectGroup.setVisibility(View.VISIBLE);
            fillQuestionGrid(((DescribeAndGuessGameInfo) gameInfo).getMeta().getQuizs());
            String secondText = String.valueOf(((DescribeAndGuessGameInfo) gameInfo).getMeta().getExamineSeconds());
            SpannableString spannableString = SpannableString.valueOf(secondText + " 秒内未选择将取消出题资格");
            // Only the leading digits are colored: for 15 seconds the span covers characters 0 to
            // 2, which is "15".
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FFFF3470")), 0, secondText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            questionTipsText.setText(spannableString);
        } else {
            speakPublicGroup.setVisibility(View.VISIBLE);

            if (!TextUtils.isEmpty(examiner.getUser().getLargeAvatar())) {
                avatarView.loadImage(examiner.getUser().getLargeAvatar(), examiner.getUser().getGender() == 0 ? R.drawable.default_avatar_male : R.drawable.default_avatar_female);
            } else {
                avatarView.loadImage(examiner.getUser().getAvatar(), examiner.getUser().getGender() == 0 ? R.drawable.default_avatar_male : R.drawable.default_avatar_female);
            }
            sayHiButton.setVisibility(View.VISIBLE);
            zanSurface.setVisibility(View.VISIBLE);
            zanSurface.setZanEnabled(true);
            speakTipText.setVisibility(View.VISIBLE);
            speakTipText.setText(getString(R.string.game_describe_and_guess_selecting_question));
        }
    }

    /**
     * Fills the grid in order, reusing existing child views and inflating one only when a position
     * has none; each word's click selects that word's quiz id. A null list leaves the grid
     * unchanged.
     */
    private void fillQuestionGrid(List<DescribeAndGuessQuestion> questions) {
        if (questions == null) return;
        for (int i = 0; i < questions.size(); i++) {
            View view = questionSelectGrid.getChildAt(i);
            if (view == null) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.item_game_describe_and_guess_select_word, questionSelectGrid, false);
                questionSelectGrid.addView(view);
            }
            DescribeAndGuessQuestion question = questions.get(i);
            TextView wordText = view.findViewById(R.id.tv_game_describe_and_guess_select_word);
            wordText.setText(question.getWord());
            wordText.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    ((DescribeAndGuessContract.Presenter) presenter).selectQuestion(question.getQuizId());
                }
            });

        }
    }

    /**
     * Quiz countdown: with 10 seconds it shows 10 down to 1 on steps 0–9, then 0 at step 10, and
     * stops.
     */
    private void startQuizCountDown(int seconds) {
        stopQuizCountDown();
        countDownWaveView.setVisibility(View.VISIBLE);
        countDownWaveView.setMaxProgress(seconds);
        countDownWaveView.setProgress(seconds);
        countDownWaveView.startAnimation();
        quizCountDownDisposable = Flowable.interval(0L, 1L, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(step -> {
            if (step >= seconds) {
                updateQuizCountDown(0);
                stopQuizCountDown();
            } else {
                updateQuizCountDown((int) (seconds - step));
            }
        });

    }

    private void stopQuizCountDown() {
        countDownWaveView.stopAnimation();
        if (quizCountDownDisposable == null || quizCountDownDisposable.isDisposed()) return;
        quizCountDownDisposable.dispose();
        quizCountDownDisposable = null;
    }

    private void updateQuizCountDown(int second) {
        countDownWaveView.setProgress(second);

    }

    /**
     * Selection timed out. The examiner gets a confirm button with its own countdown; other
     * viewers see the examiner with the failed icon and a time-out tip. Only overlay tips are
     * cleared, so the stage underneath stays.
     */
    private void showTimeOut() {
        boolean self = String.valueOf(((DescribeAndGuessGameInfo) gameInfo).getMeta().getExamineUid()).equals(LoginManager.getInstance().getUserInfo().mUserID);
        DescribeAndGuessGamePlayer examiner = findPlayer(((DescribeAndGuessGameInfo) gameInfo).getMeta().getExamineUid());
        if (examiner == null) return;
        hideOverlayTips();
        countDownWaveView.setVisibility(View.GONE);
        fillTipBgView.setVisibility(View.VISIBLE);
        if (self) {
            timeOutGroup.setVisibility(View.VISIBLE);
            startTimeOutCountDown(((DescribeAndGuessGameInfo) gameInfo).getMeta().getSeconds());
        } else {
            answerResultGroup.setVisibility(View.VISIBLE);
            answerResultAvatar.loadImage(examiner.getUser().getAvatar(), examiner.getUser().getGender() == 0 ? R.drawable.default_avatar_male : R.drawable.default_avatar_female);
            answerResultNickname.setText(examiner.getUser().getNickname());
            answerResultText.setText(getString(R.string.game_describe_and_guess_time_out_other_tips));
            answerResultIcon.setImageResource(R.drawable.ic_game_describe_and_guess_answer_failed);
        }
    }

    /**
     * Same 1 Hz schedule as the quiz countdown, but writes the remaining seconds into the confirm
     * button text.
     */
    private void startTimeOutCountDown(int seconds) {
        stopTimeOutCountDown();
        timeOutCountDownDisposable = Flowable.interval(0L, 1L, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(step -> {
            if (step >= seconds) {
                updateTimeOutText(0);
                stopTimeOutCountDown();
            } else {
                updateTimeOutText((int) (seconds - step));
            }
        });
    }

    private void stopTimeOutCountDown() {
        if (timeOutCountDownDisposable == null || timeOutCountDownDisposable.isDisposed()) return;
        timeOutCountDownDisposable.dispose();
        timeOutCountDownDisposable = null;

    }

    private void updateTimeOutText(int second) {
        timeOutCountDownButton.setText(String.format(getString(R.string.game_describe_and_guess_time_out_confirm), second));
    }

    /**
     * Describe step. isAgain 0 is the first description: the describer hears the start sound and
     * gets a fresh countdown, and seated players with rob-mic get the three-second forestall
     * animation. On a repeated description the countdown restarts only if not already running, and
     * rob-mic players get the button at once without the animation.
     */
    private void showDescribeStep() {
        hideAllGameViews();
        speakPublicGroup.setVisibility(View.VISIBLE);
        showPlayerInfo(describer.getUser(), isSelfDescribing);
        if (isSelfDescribing) {
            describeWordText.setVisibility(View.VISIBLE);
            describeWordText.setText(((DescribeAndGuessGameInfo) gameInfo).getMeta().getWord());
            if (((DescribeAndGuessGameInfo) gameInfo).getMeta().getIsAgain() == 0) {  //第一次描述
                ToastUtils.show(getContext(), getResources().getString(R.string.game_self_describe_tips));
                soundPlayer.play(SoundPoolHelper.SoundType.GameSelfStartSpeak);
                startDescribeCountDown(true, ((DescribeAndGuessGameInfo) gameInfo).getMeta().getDescribeSeconds());

            } else {   //重新描述，不直接播放语音
                if (describeCountDownDisposable == null || describeCountDownDisposable.isDisposed())
                    startDescribeCountDown(isSelfDescribing, ((DescribeAndGuessGameInfo) gameInfo).getMeta().getDescribeSeconds());

                countDownWaveView.setVisibility(View.VISIBLE);
                countDownWaveView.startAnimation();


            }
        } else {
            speakTipText.setVisibility(View.VISIBLE);
            speakTipText.setText(getString(R.string.game_describe_and_guess_describing));
            sayHiButton.setVisibility(View.VISIBLE);
            zanSurface.setVisibility(View.VISIBLE);
            zanSurface.setZanEnabled(true);
            if (((DescribeAndGuessGameInfo) gameInfo).getMeta().getIsAgain() == 0) {  //第一次描述
                startDescribeCountDown(false, ((DescribeAndGuessGameInfo) gameInfo).getMeta().getDescribeSeconds());
                if (showPlayerStatus && forestallMicEnabled) {
                    playForestallAnimation();
                }
            } else { //重新描述，不直接播放语音
                if (describeCountDownDisposable == null || describeCountDownDisposable.isDisposed())
                    startDescribeCountDown(isSelfDescribing, ((DescribeAndGuessGameInfo) gameInfo).getMeta().getDescribeSeconds());
                countDownWaveView.setVisibility(View.VISIBLE);
                countDownWaveView.startAnimation();
                if (showPlayerStatus && forestallMicEnabled) {
                    actionProgress.setVisibility(View.VISIBLE);
                    actionProgress.setBackgroundResource(R.drawable.ic_game_action_forestall_mic);
                }

            }
        }
        requestLayoutForOldSdk();
    }

    /**
     * Precondition: describer is set, since its seat is marked mic on. The local describer becomes
     * a broadcaster and sees a progress ring; others have the action button hidden here, and for
     * rob-mic players it comes back when the forestall animation ends.
     */
    private void startDescribeCountDown(boolean self, int seconds) {
        stopDescribeCountDown();
        showPlayerMicOn(describer.getOrder() - 1);
        if (self) {
            setBroadcaster();
            actionProgress.setVisibility(View.VISIBLE);
            actionProgress.setBackgroundResource(R.drawable.ic_game_player_describing_button_bg);

        } else {
            actionProgress.setVisibility(View.GONE);
        }

        countDownWaveView.setVisibility(View.VISIBLE);
        countDownWaveView.startAnimation();
        describeCountDownDisposable = Flowable.interval(0L, 1L, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
                .subscribe(step -> {
                    // The stop test is seconds - step < 0, so with 30 seconds the display runs 30
                    // down to 0 over steps 0–30 and the timer stops on step 31.
                    if (seconds - step < 0) {
                        updateDescribeCountDown(seconds, 0);
                        stopDescribeCountDown();
                    } else {
                        updateDescribeCountDown(seconds, (int) (seconds - step));
                    }
                });

    }

    /**
     * Stops the describer's broadcasting and hides the action button, except in status 6 for
     * non-describers, where the button belongs to the replier. The wave animation is also kept in
     * status 6 because the reply countdown drives it.
     */
    private void stopDescribeCountDown() {
        if (isSelfDescribing) {
            setAudience();

        }
        if (isSelfDescribing || ((DescribeAndGuessGameInfo) gameInfo).getRoom().getStatus() != 6) {
            actionProgress.setVisibility(View.GONE);
        }
        if (((DescribeAndGuessGameInfo) gameInfo).getRoom().getStatus() != 6) {
            countDownWaveView.stopAnimation();
        }
        if (describeCountDownDisposable == null || describeCountDownDisposable.isDisposed()) return;
        describeCountDownDisposable.dispose();
        describeCountDownDisposable = null;
    }

    /**
     * The describer's ring always tracks this countdown. Seated non-describers see it only in
     * status 4, as the rob-mic button. In status 6 the wave view belongs to the reply countdown,
     * so the describe countdown does not write to it.
     */
    private void updateDescribeCountDown(int seconds, int step) {
        if (isSelfDescribing) {
            actionProgress.setMax(seconds);
            actionProgress.setProgress(step);
            if (((DescribeAndGuessGameInfo) gameInfo).getRoom().getStatus() != 6) {
                countDownWaveView.setMaxProgress(seconds);
                countDownWaveView.setProgress(step);
            }
        } else {
            if (showPlayerStatus) {
                if (((DescribeAndGuessGameInfo) gameInfo).getRoom().getStatus() == 4) {
                    actionProgress.setMax(seconds);
                    actionProgress.setProgress(step);
                }
            }
            if (((DescribeAndGuessGameInfo) gameInfo).getRoom().getStatus() != 6) {
                countDownWaveView.setMaxProgress(seconds);
                countDownWaveView.setProgress(step);
            }

        }
    }

    private void setBroadcaster() {
        voiceHelper.setClientRole(OnlineGroupVoice.ClientRole.Broadcaster);

    }

    private void setAudience() {
        voiceHelper.setClientRole(OnlineGroupVoice.ClientRole.Audience);
    }

    /**
     * Three-second rob-mic lead-in: a 1100 ms run repeated twice gives three runs, and the
     * listener's counter shows 3, 2, 1 with one decrement per repeat. The action button is hidden
     * during the count and shown with the rob-mic background when it ends.
     */
    private void playForestallAnimation() {
        cancelForestallAnimation();
        forestallAnimator = ValueAnimator.ofFloat(0, 1);
        AnimationUtils2.resetAnimatorScale();
        forestallAnimator.setDuration(1100);
        forestallAnimator.setRepeatCount(2);
        forestallAnimator.setInterpolator(new LinearInterpolator());
        forestallAnimator.addUpdateListener(animation -> onForestallAnimUpdate(animation));
        forestallAnimator.addListener(new AnimatorListenerAdapter() {
            int countdown = 3;

            @Override
            public void onAnimationStart(Animator animation) {
                forestallMicPrepareView.setVisibility(View.VISIBLE);
                forestallMicPrepareBack.setText(String.valueOf(countdown));
                forestallMicPrepareBack.setAlpha(0.2f);
                forestallMicPrepareBack.setScaleX(1);
                forestallMicPrepareBack.setScaleY(1);
                forestallMicPrepareFore.setText(String.valueOf(countdown));
                actionProgress.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                forestallMicPrepareView.setVisibility(View.GONE);
                actionProgress.setVisibility(View.VISIBLE);
                actionProgress.setBackgroundResource(R.drawable.ic_game_action_forestall_mic);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                countdown--;
                forestallMicPrepareBack.setText(String.valueOf(countdown));
                forestallMicPrepareFore.setText(String.valueOf(countdown));
            }
        });
        forestallAnimator.start();
    }

    /**
     * Each run grows the back digit from scale 1 to 2 over the first 70% at alpha 0.2, then holds
     * scale 2 and fades. For example, value 0.35 gives scale 1.5, and value 0.85 gives alpha (1 −
     * 0.85) × 0.2 / 0.3 = 0.1.
     */
    private void onForestallAnimUpdate(ValueAnimator animation) {
        float value = (float) animation.getAnimatedValue();
        if (value < 0.7) {
            forestallMicPrepareBack.setAlpha(0.2f);
            forestallMicPrepareBack.setScaleX(1 + value / 0.7f);
            forestallMicPrepareBack.setScaleY(1 + value / 0.7f);
        } else {
            forestallMicPrepareBack.setAlpha((1 - value) * 0.2f / 0.3f);
            forestallMicPrepareBack.setScaleX(2);
            forestallMicPrepareBack.setScaleY(2);
        }
    }

    /**
     * Only a running animator is cancelled and released; a finished one stays referenced until the
     * next play replaces it.
     */
    private void cancelForestallAnimation() {
        if (forestallAnimator != null && forestallAnimator.isRunning()) {
            forestallAnimator.cancel();
            forestallAnimator = null;
        }
    }

    /**
     * Shows the given user as the turn holder with a self or other title. Here gender 1 picks the
     * female placeholder, and any other value picks the male one.
     */
    private void showPlayerInfo(User player, boolean self) {
        hideAllGameViews();
        if (self) {
            showTitle(0.054f, 0, getResources().getString(R.string.game_step_get_chance_self));

        } else {
            showTitle(0.054f, 0, getResources().getString(R.string.game_step_get_chance));
        }
        playerInfoGroup.setVisibility(View.VISIBLE);
        playerInfoAvatar.setAutoPlayAnimations(false);
        playerInfoAvatar.loadImage(player.getAvatar(), player.getGender() == 1 ? R.drawable.default_avatar_female : R.drawable.default_avatar_male);
        playerInfoNickname.setText(player.getNickname());
        requestLayoutForOldSdk();
    }

    /**
     * Reply step, keeping the face-drive camera. The local replier sees the describer's avatar,
     * hears the start sound, gets a toast with the reply seconds and starts the countdown, which
     * also starts recognition. Others see the replier's avatar, and the describer also sees the
     * word.
     */
    private void showReplyStep() {
        hideAllGameViews(true);
        zanSurface.setVisibility(View.VISIBLE);
        zanSurface.setZanEnabled(true);
        speakPublicGroup.setVisibility(View.VISIBLE);
        speakTipText.setVisibility(View.VISIBLE);
        sayHiButton.setVisibility(View.VISIBLE);
        if (isSelfReplying) {
            if (!TextUtils.isEmpty(describer.getUser().getLargeAvatar())) {
                avatarView.loadImage(describer.getUser().getLargeAvatar(), describer.getUser().getGender() == 0 ? R.drawable.default_avatar_male : R.drawable.default_avatar_female);
            } else {
                avatarView.loadImage(describer.getUser().getAvatar(), describer.getUser().getGender() == 0 ? R.drawable.default_avatar_male : R.drawable.default_avatar_female);
            }
            soundPlayer.play(SoundPoolHelper.SoundType.GameSelfStartSpeak);
            ToastUtils.show(getContext(), String.format(getString(R.string.game_describe_and_guess_answer_tip), ((DescribeAndGuessGameInfo) gameInfo).getMeta().getReplySeconds()));
            startReplyCountDown(((DescribeAndGuessGameInfo) gameInfo).getMeta().getReplySeconds());
        } else {
            if (!TextUtils.isEmpty(replier.getUser().getLargeAvatar())) {
                avatarView.loadImage(replier.getUser().getLargeAvatar(), replier.getUser().getGender() == 0 ? R.drawable.default_avatar_male : R.drawable.default_avatar_female);
            } else {
                avatarView.loadImage(replier.getUser().getAvatar(), replier.getUser().getGender() == 0 ? R.drawable.default_avatar_male : R.drawable.default_avatar_female);
            }
            if (isSelfDescribing) {
                describeWordText.setVisibility(View.VISIBLE);
                describeWordText.setText(((DescribeAndGuessGameInfo) gameInfo).getMeta().getWord());
            }

            startReplyCountDown(((DescribeAndGuessGameInfo) gameInfo).getMeta().getReplySeconds());

        }
        requestLayoutForOldSdk();
    }

    /**
     * For the local replier this also shows a full progress ring and starts recognition, so audio
     * frames reach the recognizer. It reuses the 1 Hz countdown schedule with a self-stop on the
     * step that reaches the full seconds.
     */
    private void startReplyCountDown(int seconds) {
        stopReplyCountDown();
        if (isSelfReplying) {
            actionProgress.setVisibility(View.VISIBLE);
            actionProgress.setMax(seconds);
            actionProgress.setProgress(seconds);
            actionProgress.setBackgroundResource(R.drawable.ic_game_player_speaking_button_bg);
            startRecognize();
        }
        countDownWaveView.setVisibility(View.VISIBLE);
        countDownWaveView.setMaxProgress(seconds);
        countDownWaveView.setProgress(seconds);
        countDownWaveView.startAnimation();
        replyCountDownDisposable = Flowable.interval(0L, 1L, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(step -> {
            if (step >= seconds) {
                updateReplyCountDown(seconds, 0);
                stopReplyCountDown();
            } else {
                updateReplyCountDown(seconds, (int) (seconds - step));
            }
        });

    }

    /**
     * Recognition is stopped and the action button hidden only when the local user is not the
     * describer, so a describer keeps broadcasting and keeps the button.
     */
    private void stopReplyCountDown() {
        if (!isSelfDescribing) {
            actionProgress.setVisibility(View.GONE);
            stopRecognize();
        }
        if (replyCountDownDisposable == null || replyCountDownDisposable.isDisposed()) return;
        replyCountDownDisposable.dispose();
        replyCountDownDisposable = null;
    }

    /**
     * The replier's ring always updates; the wave view is written only while status is still 6, so
     * a late tick after the status changes does not overwrite another stage's countdown.
     */
    private void updateReplyCountDown(int seconds, int second) {
        if (isSelfReplying) {
            actionProgress.setMax(seconds);
            actionProgress.setProgress(second);
        }
        if (((DescribeAndGuessGameInfo) gameInfo).getRoom().getStatus() == 6) {
            countDownWaveView.setMaxProgress(seconds);
            countDownWaveView.setProgress(second);
        }
    }

    /**
     * Turns on frame forwarding, switches to broadcaster and starts the recognizer.
     */
    private void startRecognize() {
        recognizing = true;
        voiceHelper.setClientRole(OnlineGroupVoice.ClientRole.Broadcaster);
        voiceRecognizer.start();
    }

    /**
     * Stops frame forwarding and switches back to audience; the recognizer itself is stopped
     * separately by stopRecognizeShowTip in status 7.
     */
    private void stopRecognize() {
        recognizing = false;
        voiceHelper.setClientRole(OnlineGroupVoice.ClientRole.Audience);

    }

    private void stopRecognizeShowTip() {
        voiceRecognizer.stop();
        answerRecognizingText.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the replier with success styling and sound when the meta result is 1, and failure
     * styling for any other value; a null user shows nothing.
     */
    private void showAnswerResult(User player) {
        if (player == null) return;
        hideOverlayTips();
        countDownWaveView.setVisibility(View.GONE);
        answerRecognizingText.setVisibility(View.GONE);
        fillTipBgView.setVisibility(View.VISIBLE);
        answerResultGroup.setVisibility(View.VISIBLE);
        answerResultAvatar.loadImage(player.getAvatar(), player.getGender() == 0 ? R.drawable.default_avatar_male : R.drawable.default_avatar_female);
        answerResultNickname.setText(player.getNickname());
        if (((DescribeAndGuessGameInfo) gameInfo).getMeta().getResult() == 1) {
            soundPlayer.play(SoundPoolHelper.SoundType.GameSuccess);
            answerResultText.setText(getString(R.string.game_describe_and_guess_answer_success_tips));
            answerResultIcon.setImageResource(R.drawable.ic_game_describe_and_guess_answer_success);
        } else {
            soundPlayer.play(SoundPoolHelper.SoundType.GameFailed);
            answerResultText.setText(getString(R.string.game_describe_and_guess_answer_failed_tips));
            answerResultIcon.setImageResource(R.drawable.ic_game_describe_and_guess_answer_failed);
        }
        requestLayoutForOldSdk();

    }

    private void showAllFailed() {
        soundPlayer.play(SoundPoolHelper.SoundType.GameAllFailed);
        hideOverlayTips();
        countDownWaveView.setVisibility(View.GONE);
        fillTipBgView.setVisibility(View.VISIBLE);
        fillTipAllFailedGroup.setVisibility(View.VISIBLE);
        requestLayoutForOldSdk();
    }

    private void showForestallAgain() {
        hideOverlayTips();
        countDownWaveView.setVisibility(View.GONE);
        fillTipBgView.setVisibility(View.VISIBLE);
        forestallAgainText.setVisibility(View.VISIBLE);
        requestLayoutForOldSdk();
    }

    /**
     * Reveals the word and who set it. Hearts are shown but zan is disabled on the surface, and
     * the clickable zan count is disabled for the examiner, whose uid matches the logged-in user.
     */
    private void showAnswerShow(DescribeAndGuessGamePlayer examiner, String word) {
        if (examiner == null) return;
        hideAllGameViews();
        zanSurface.setVisibility(View.VISIBLE);
        zanSurface.setZanEnabled(false);
        answerShowGroup.setVisibility(View.VISIBLE);
        questionSetterAvatar.loadImage(examiner.getUser().getAvatar(), examiner.getUser().getGender() == 0 ? R.drawable.default_avatar_male : R.drawable.default_avatar_female);
        questionSetterNickname.setText(examiner.getUser().getNickname());
        answerWordText.setText(word);
        if (String.valueOf(examiner.getUser().getUid()).equals(LoginManager.getInstance().getUserInfo().mUserID)) {
            answerZanText.setEnabled(false);
        } else {
            answerZanText.setEnabled(true);
        }
        requestLayoutForOldSdk();
    }

    private void startAnswerCountDown(int seconds, long uid) {
        stopAnswerCountDown();
        countDownWaveView.setVisibility(View.VISIBLE);
        countDownWaveView.setMaxProgress(seconds);
        countDownWaveView.setProgress(seconds);
        countDownWaveView.startAnimation();
        // While time remains loadThumbsUpCount is sent with the examiner uid on every tick, the first at
        // step 0; at the end only the view is zeroed.
        answerCountDownDisposable = Flowable.interval(0L, 1L, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(step -> {
            if (step >= seconds) {
                stopAnswerCountDown();
                updateAnswerCountDown(0);
            } else {
                updateAnswerCountDown((int) (seconds - step));
                ((DescribeAndGuessContract.Presenter) presenter).loadThumbsUpCount(uid);
            }
        });

    }

    private void stopAnswerCountDown() {
        countDownWaveView.stopAnimation();
        if (answerCountDownDisposable == null || answerCountDownDisposable.isDisposed())
            return;
        answerCountDownDisposable.dispose();
        answerCountDownDisposable = null;
    }

    private void updateAnswerCountDown(int second) {
        countDownWaveView.setProgress(second);
    }

    /**
     * Result entry: the ranking is not drawn here but after the result image slides in, waits one
     * second and slides out.
     */
    private void showResult() {
        hideAllGameViews();
        playCenterImageAnim(CenterImageAnimType.GameResult);
        Analytics.getInstance().getTracker().onEvent("PARTY_RESULT", "FB_PARTY_ID", String.valueOf(room.getGame().getId()), "FB_ROOM_ID", String.valueOf(roomId), "FB_BATTLE_ID", String.valueOf(room.getGameStatusId()));

    }

    /**
     * Ranking grid in two columns: item i goes to row i / 2, column i % 2. With five or more
     * players the grid has three rows, otherwise two, so index 4 lands in row 2, column 0. The
     * recommended player block appears only for a uid above 0, and the play-again button only for
     * seated players.
     */
    private void showNormalResult(List<DescribeAndGuessGamePlayer> players, int againSeconds, User similarPlayer) {
        if (players == null) return;
        hideAllGameViews();
        showTitle(0.054f, 0, getResources().getString(R.string.game_describe_and_guess_normal_result));
        resultGrid.setVisibility(View.VISIBLE);
        resultGrid.removeAllViews();
        if (players.size() >= 5) {
            resultGrid.setRowCount(3);
        } else {
            resultGrid.setRowCount(2);
        }
        for (int i = 0; i < players.size(); i++) {
            DescribeAndGuessGamePlayer player = players.get(i);
            View itemView = LayoutInflater.from(getContext()).inflate(R.layout.item_game_music_expert_game_result, resultGrid, false);
            if (String.valueOf(player.getUser().getUid()).equals(LoginManager.getInstance().getUserInfo().mUserID)) {
                itemView.setBackgroundResource(R.drawable.shape_game_result_item_self_bg);
            } else {
                itemView.setBackgroundResource(R.drawable.shape_corner_5_color_1dffffff);
            }
            ImageView rankNumText = itemView.findViewById(R.id.iv_game_music_expert_result_ranking_num);
            rankNumText.setImageResource(getWhiteSeatIconRes(player.getMeta().getRank()));

            ImageView rankingIcon = itemView.findViewById(R.id.iv_game_music_expert_result_ranking_icon);
            switch (player.getMeta().getRank()) {
                case 1:
                    rankingIcon.setVisibility(View.VISIBLE);
                    rankingIcon.setImageResource(R.drawable.ic_game_music_expert_result_no_one);
                    break;
                case 2:
                    rankingIcon.setVisibility(View.VISIBLE);
                    rankingIcon.setImageResource(R.drawable.ic_game_music_expert_result_no_two);
                    break;
                case 3:
                    rankingIcon.setVisibility(View.VISIBLE);
                    rankingIcon.setImageResource(R.drawable.ic_game_music_expert_result_no_three);
                    break;
                default:
                    rankingIcon.setVisibility(View.GONE);
                    break;
            }
            FrescoThumbnailView avatarView = itemView.findViewById(R.id.fiv_game_music_expert_result_avatar);
            avatarView.loadImage(player.getUser().getAvatar(), player.getUser().getGender() == 1 ? R.drawable.default_avatar_female : R.drawable.default_avatar_male);
            TextView winText = itemView.findViewById(R.id.tv_game_music_expert_win_num);
            SpannableString winContent = new SpannableString("胜利 *" + player.getMeta().getWin());
            // The prefix is four characters, so the span from index 3 to length + 4 colors the
            // marker character and the number: for win 12 it covers indexes 3 to 6.
            winContent.setSpan(new ForegroundColorSpan(Color.parseColor("#FF5D3B00")), 3, String.valueOf(player.getMeta().getWin()).length() + 4, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            winText.setText(winContent);
            TextView pointText = itemView.findViewById(R.id.tv_game_music_expert_point);
            pointText.setText(String.format(Locale.CHINA, "+%d分", player.getMeta().getPoint()));
            GridLayout.LayoutParams itemParams = (GridLayout.LayoutParams) itemView.getLayoutParams();
            itemParams.rowSpec = GridLayout.spec(i / 2, 1);
            itemParams.columnSpec = GridLayout.spec(i % 2, 1);
            itemView.setLayoutParams(itemParams);
            resultGrid.addView(itemView);

        }

        if (similarPlayer != null && similarPlayer.getUid() > 0) {
            recommendPlayerGroup.setVisibility(View.VISIBLE);
            recommendPlayerAvatar.loadImage(similarPlayer.getAvatar(), similarPlayer.getGender() == 1 ? R.drawable.default_avatar_female : R.drawable.default_avatar_male);
            recommendSayHiImage.setOnClickListener(v -> onRecommendSayHi(similarPlayer, v));
        }

        if (showPlayerStatus) {
            prepareAgainButton.setVisibility(View.VISIBLE);
            prepareAgainButton.setText("再来一局 " + againSeconds + "s");
            prepareAgainButton.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    ((DescribeAndGuessContract.Presenter) presenter).playAgain(((DescribeAndGuessGameInfo) gameInfo).getMeta().getGameStatusId());
                    Analytics.getInstance().getTracker().onEvent("PARTY_QUICK_START", "FB_PARTY_ID", String.valueOf(room.getGame().getId()), "FB_ROOM_ID", String.valueOf(roomId));
                }
            });
        }
        requestLayoutForOldSdk();


    }

    private void onRecommendSayHi(User similarPlayer, View v) {
        ActivityNavigator.openSingleChat(getContext(), similarPlayer.getUid() + "", similarPlayer.getNickname(), similarPlayer.getAvatar());
        Analytics.getInstance().getTracker().onEvent("PARTY_BEST_ASSIST_HI", "FB_PARTY_ID", String.valueOf(room.getGame().getId()), "FB_ROOM_ID", String.valueOf(roomId));
    }

    /**
     * Escape screen: names the player who left and shows a colored seconds value that
     * startAgainCountDown then refreshes every second.
     */
    private void showEscape(String nickname, int seconds) {
        hideAllGameViews();
        showTitle(0.29f, 0, getResources().getString(R.string.game_escape_title));
        resultEscapeGroup.setVisibility(View.VISIBLE);
        resultEscapeExplainText.setText(String.format("由于成员%s离开，本场比赛已终止， 平台将对离场的选手进行处罚", nickname));
        String secondText = String.valueOf(seconds);
        SpannableString spannableString = SpannableString.valueOf(secondText + " 秒后重新开局");
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FFFF3470")), 0, secondText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        gameAgainCountDownText.setText(spannableString);

    }

    private void updateAgainCountDown(int second) {

        if (canAgain) {
            prepareAgainButton.setText("再来一局 " + second + "s");
        } else {
            String secondText = String.valueOf(second);
            SpannableString spannableString = SpannableString.valueOf(secondText + " 秒后重新开局");
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FFFF3470")), 0, secondText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            gameAgainCountDownText.setText(spannableString);
        }

    }

    /**
     * Ticks each second into updateAgainCountDown, clamps at 0 and stops on the step where seconds
     * - step reaches 0; with 3 seconds it shows 3, 2, 1, 0.
     */
    private void startAgainCountDown(int seconds) {

        stopAgainCountDown();
        againCountDownDisposable = Flowable.interval(0L, 1L, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(step -> {
            updateAgainCountDown(seconds - step > 0 ? (int) (seconds - step) : 0);
            if (seconds - step <= 0) stopAgainCountDown();
        });

    }

    private void stopAgainCountDown() {
        if (againCountDownDisposable == null || againCountDownDisposable.isDisposed()) return;
        againCountDownDisposable.dispose();
        againCountDownDisposable = null;
    }

    /**
     * Slides the step image in from the left over 500 ms: the value goes from -1 to 0, so
     * translation starts at minus the image's right edge, fully outside the area, and overshoots
     * slightly past 0. Children are clipped only while the slide runs. The prepare countdown is
     * stopped first.
     */
    private void playCenterImageAnim(CenterImageAnimType animType) {
        stopCountDown();
        int imageX = stepTipImage.getRight();
        centerImageAnimator = ValueAnimator.ofFloat(-1, 0);
        centerImageAnimator.setDuration(500);
        AnimationUtils2.resetAnimatorScale();
        centerImageAnimator.setInterpolator(new OvershootInterpolator());
        centerImageAnimator.addUpdateListener(animation -> onCenterImageAnimUpdate(imageX, animation));
        centerImageAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                rootView.setClipChildren(true);
                stepTipImage.setVisibility(View.VISIBLE);
                stepTipImage.setTranslationX(imageX * -1);
                switch (animType) {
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
                scheduleCenterImageEnd(animType);
            }
        });
        centerImageAnimator.start();
    }

    private void onCenterImageAnimUpdate(int imageX, ValueAnimator animation) {
        float value = (float) animation.getAnimatedValue();
        stepTipImage.setTranslationX(imageX * value);

    }

    private void cancelCenterImageAnim() {
        if (centerImageAnimator != null && centerImageAnimator.isRunning()) {
            centerImageAnimator.cancel();
            centerImageAnimator = null;
        }
    }

    /**
     * After the slide-in, only the result image leaves automatically after one second; the start
     * image waits for the status 2 snapshot, which plays its exit.
     */
    private void scheduleCenterImageEnd(CenterImageAnimType animType) {
        cancelCenterImageEnd();
        centerImageEndDisposable = Flowable.timer(1L, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(it -> {
            switch (animType) {
                case GameStart:
                    break;
                case GameResult:
                    playCenterImageExit(animType);
                    break;
            }

        });

    }

    private void cancelCenterImageEnd() {
        if (centerImageEndDisposable == null || centerImageEndDisposable.isDisposed()) return;
        centerImageEndDisposable.dispose();
        centerImageEndDisposable = null;
    }

    /**
     * Slides the image right by the content width minus its left edge, which puts its left edge at
     * the area's right edge: with width 1080 and left 200 it moves 880 px in 300 ms. The end
     * listener resets the image and starts the next stage: question selection for a start image,
     * or free mic Open plus ranking and play-again countdown for a result image.
     */
    private void playCenterImageExit(CenterImageAnimType animType) {
        cancelCenterExit();
        int exitDistance = findView(R.id.view_game_content_area).getMeasuredWidth() - stepTipImage.getLeft();
        centerExitAnimator = ValueAnimator.ofFloat(0, 1);
        centerExitAnimator.setDuration(300);
        AnimationUtils2.resetAnimatorScale();
        centerExitAnimator.setInterpolator(new LinearInterpolator());
        centerExitAnimator.addUpdateListener(animation -> onCenterExitUpdate(exitDistance, animation));
        centerExitAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                rootView.setClipChildren(true);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                rootView.setClipChildren(false);
                stepTipImage.setVisibility(View.INVISIBLE);
                stepTipImage.setTranslationX(0);
                switch (animType) {
                    case GameStart:
                    case GameStartSpectator:
                        showQuestionSelect();
                        startQuizCountDown(((DescribeAndGuessGameInfo) gameInfo).getMeta().getExamineSeconds());
                        break;
                    case GameResult:
                        updateFreeMic(FreeMicStatus.Open);
                        showNormalResult(((DescribeAndGuessGameInfo) gameInfo).getMeta().getPlayers(), ((DescribeAndGuessGameInfo) gameInfo).getMeta().getSeconds(), ((DescribeAndGuessGameInfo) gameInfo).getMeta().getAssist());
                        startAgainCountDown(((DescribeAndGuessGameInfo) gameInfo).getMeta().getSeconds());
                        break;
                }
            }
        });
        centerExitAnimator.start();
    }

    private void onCenterExitUpdate(int exitDistance, ValueAnimator animation) {
        float value = (float) animation.getAnimatedValue();
        stepTipImage.setTranslationX(exitDistance * value);

    }

    private void cancelCenterExit() {
        if (centerExitAnimator != null && centerExitAnimator.isRunning()) {
            centerExitAnimator.cancel();
            centerExitAnimator = null;
        }
    }

    /**
     * On API 23 and below, the content area is asked to lay out again after visibility changes.
     */
    private void requestLayoutForOldSdk() {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            findView(R.id.view_game_content_area).requestLayout();
        }
    }

    /**
     * Derives local seat state from the player list. A player not found is treated as a spectator.
     * In an active room a seated player's rob-mic flag and out status (status 1) are read;
     * otherwise status 1 means prepared. When the seated state flips, an EnabledFlag event is
     * posted and the free mic button is reapplied or hidden.
     */
    private void updatePlayers(List<DescribeAndGuessGamePlayer> players) {
        int selfPlayerIndex = indexOfPlayer(LoginManager.getInstance().getUserInfo().mUserID);
        boolean showPlayerStatusSafety = selfPlayerIndex != -1;
        boolean enableForestallMicSafety = false;
        if (showPlayerStatusSafety) {
            if (isRoomActive()) {
                enableForestallMicSafety = players.get(selfPlayerIndex).getMeta().getRobmic() == 1;
                selfOut = players.get(selfPlayerIndex).getStatus() == 1;
            } else {
                setPrepared(players.get(selfPlayerIndex).getStatus() == 1);
            }
        }
        if (showPlayerStatusSafety != showPlayerStatus) {
            EventBus.post(new EnabledFlag(showPlayerStatusSafety));
            showPlayerStatus = showPlayerStatusSafety;
            if (showPlayerStatus) {
                if (freeMicButton.getTag() != null) {
                    updateFreeMic((FreeMicStatus) freeMicButton.getTag());
                }
            } else {
                updateFreeMic(null);
            }
        }

        if (enableForestallMicSafety != forestallMicEnabled) {
            forestallMicEnabled = enableForestallMicSafety;
        }

    }

    /**
     * Precondition: status is non-null while showPlayerStatus is true, because switching on a null
     * enum throws; null is passed only on the spectator path. Open broadcasts and Close listens.
     * Disable listens unless the local user is describing, so disabling free mic does not cut the
     * describer's voice. Spectators get a hidden button, the audience role and a Close tag.
     */
    private void updateFreeMic(FreeMicStatus status) {
        if (showPlayerStatus) {
            freeMicButton.setVisibility(View.VISIBLE);
            switch (status) {
                case Open:
                    freeMicButton.setImageResource(R.drawable.ic_game_free_mic_open);
                    voiceHelper.setClientRole(OnlineGroupVoice.ClientRole.Broadcaster);
                    break;
                case Close:
                    freeMicButton.setImageResource(R.drawable.ic_game_free_mic_close);
                    voiceHelper.setClientRole(OnlineGroupVoice.ClientRole.Audience);
                    break;
                case Disable:
                    freeMicButton.setImageResource(R.drawable.ic_game_free_mic_disable);
                    if (!isSelfDescribing) {
                        voiceHelper.setClientRole(OnlineGroupVoice.ClientRole.Audience);
                    }
                    break;
            }
            freeMicButton.setTag(status);
        } else {
            freeMicButton.setVisibility(View.GONE);
            freeMicButton.setImageResource(R.drawable.ic_game_free_mic_close);
            voiceHelper.setClientRole(OnlineGroupVoice.ClientRole.Audience);
            freeMicButton.setTag(FreeMicStatus.Close);
        }
    }

    /**
     * Voice callbacks. Role 1 allows the local speaking indicator and role 2 blocks it and clears
     * it. Volume reports are moved to the main thread before they touch seat views.
     */
    private OnlineGroupVoice.RtcEventListener rtcEventListener = new OnlineGroupVoice.RtcEventListener() {
        @Override
        public void onClientRoleChanged(int oldRole, int newRole) {
            if (newRole == 1) {
                speakAllowed = true;
            } else if (newRole == 2) {
                speakAllowed = false;
                RxExecutor.post(null, EventThread.MAIN_THREAD, () -> applySpeakerState());
            }
        }

        private void applySpeakerState() {
            setPlayerStatus(0);
        }

        @Override
        public void onAudioVolumeIndication(LongSparseArray<Integer> volumes, int totalVolume) {
            if (volumes == null) return;
            RxExecutor.post(null, EventThread.MAIN_THREAD, () -> applyMicStatuses(volumes));
        }

        // A single entry with uid 0 is the local user
        private void applyMicStatuses(LongSparseArray<Integer> volumes) {

            // A lone entry keyed 0 updates the local indicator only while speaking is allowed; any
            // other report updates the seat indicators by uid.
            if (volumes.size() == 1 && volumes.keyAt(0) == 0) {
                if (speakAllowed) {
                    setPlayerStatus(volumes.valueAt(0));
                }
            } else {
                updatePlayerStatuses(volumes);
            }
        }

        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {

        }

    };

    @Subscribe
    public void onStandUpEvent(Blank event) {
        ((DescribeAndGuessContract.Presenter) presenter).standUp();
    }

    /**
     * Code 50 carries the unread count, shown as "n" above 99 and hidden at 0 or below. Code 1
     * shows a logout toast and runs the full exit.
     */
    @Subscribe
    public void onMessageEvent(Envelope event) {
        if (isActivityFinishing()) return;
        if (event.code == 50) {
            int count = (int) event.payload;
            if (count > 0) {
                unreadCountText.setText(count > 99 ? "n" : "" + count);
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

    /**
     * Code 1 only warns about the network when it is unavailable; no other action is taken.
     */
    @Subscribe
    public void onNotifyEvent(CodeBox event) {
        if (event.code == 1) {
            if (!DensityUtils.isNetworkAvailable()) {
                if (getContext() != null) {
                    ToastUtils.show(getContext(), getContext().getString(R.string.check_network));
                }
            }

        }

    }

    /**
     * Re-reads the voice-change preference after a settings change, using the same mapping as
     * initData; nothing happens if the voice component was not found.
     */
    @Subscribe
    public void onOnlineVoiceChangeSettingUpdate(Spacer event) {
        if (voiceHelper != null) {
            if (AppPrefs.getInstance().isVoiceChangeOpen()) {
                voiceHelper.setVoiceChangeType(OnlineGroupVoice.VoiceChangeType.fromValue(AppPrefs.getInstance().getVoiceChangeType()));
            } else {
                voiceHelper.setVoiceChangeType(OnlineGroupVoice.VoiceChangeType.Off);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_game_descirbe_and_guess;
    }
}
