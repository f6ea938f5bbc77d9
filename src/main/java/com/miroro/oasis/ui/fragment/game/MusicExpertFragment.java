/*
 * Runs one room of a sing-and-recognize music game: each MusicExpertGameInfo passed to
 * showGameInfo, first from joinRoomInfoJson in initData and later from applyPendingGameInfo,
 * selects one stage view by its room status. Stage methods call hideAllStages first and then show
 * their own views, so only one stage is visible at a time. A voice channel, a music player and a
 * music recognizer are set up in initData; during a self-singing turn, audio frames are
 * downsampled into the recognizer, and its reply becomes a sing score sent through the presenter.
 * Countdowns are RxJava disposables and the slide effects are ValueAnimators held in fields. Each
 * start method cancels its previous run, and performExit cancels all of them before tearing down
 * the services. initViews and initData must run before the first showGameInfo, which uses the
 * views, seatTipBinder, soundHelper and musicPlayer.
 */
package com.miroro.oasis.ui.fragment.game;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Group;
import android.support.v7.widget.GridLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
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
import com.miroro.oasis.bean.GameBeans.BaseGameInfo;
import com.miroro.oasis.bean.GameBeans.BaseGamePlayer;
import com.miroro.oasis.bean.GameBeans.MusicExpertGameInfo;
import com.miroro.oasis.bean.GameBeans.MusicExpertGamePlayer;
import com.miroro.oasis.bean.MusicRecognizeResult;
import com.miroro.oasis.bean.User;
import com.miroro.oasis.component.onlinegroupvoice.SoundPoolHelper;
import com.miroro.oasis.mvp.MvpPresenter;
import com.miroro.oasis.mvp.contract.GameRoomContract;
import com.miroro.oasis.mvp.presenter.GameRoomPresenter;
import com.miroro.oasis.session.LoginManager;
import com.miroro.oasis.ui.uikit.GamePlayerListView;
import com.miroro.oasis.ui.uikit.GamePreparedTipBinder;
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
import com.opensource.svgaplayer.SVGAVideoEntity;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import tv.miroro.athena.common.ActivityNavigator;
import tv.miroro.basis.router.Router;
import tv.miroro.basis.router.facade.component.AudioPlayer;
import tv.miroro.basis.router.facade.component.JsonComponent;
import tv.miroro.basis.router.facade.component.MusicRecognizer;
import tv.miroro.basis.router.facade.component.OnlineGroupVoice;
import tv.miroro.basis.rxjava.RxExecutor;
import tv.miroro.basis.rxjava.annotation.Subscribe;
import tv.miroro.basis.rxjava.thread.EventThread;

import com.tbruyelle.rxpermissions2.RxPermissions;

public class MusicExpertFragment extends BaseGameFragment implements GameRoomContract.View2<MusicExpertGameInfo> {
    /**
     * Background animation: showGameInfo pauses it in statuses 4 and 6 and resumes it from its
     * current frame in every other status; performExit stops it.
     */
    private SVGAImageView bgSvgaImage;

    /**
     * Shown by showTitle, which also moves titleText vertically with a constraint bias for each
     * stage.
     */
    private Group titleGroup;
    private PMZDTypeStrokeTextView titleText;
    private ImageView titleBgImage;

    private Group prepareGroup;
    private ImageButton prepareButton;
    private ImageButton inviteButton;
    private TextView ruleText;

    /**
     * Centre image that the start and result animations slide in and out. Its right and left edges
     * give the slide distances, so hideAllStages makes it INVISIBLE rather than GONE to keep its
     * layout position.
     */
    private ImageView stepTipImage;

    private Group questionGroup;
    private TextView questionNumberText;
    private TextView musicTitleText;
    /**
     * Holds the whole lyric, with the part to sing set in white bold by showQuestion.
     */
    private TextView musicContentText;

    private Group playerInfoGroup;
    private FrescoThumbnailView playerAvatar;
    private TextView playerNicknameText;
    private ImageView playerOutIcon;

    /**
     * Its SVGA drawable is parsed on the first playSpeakingAnim call and reused after that.
     */
    private SVGAImageView speakAnimSvga;
    private TextView recognizingTipText;

    private Group fillTipGroup;

    private Group speakPublicGroup;

    private ZanSurfaceView speakZanView;
    private ImageButton sayHiButton;

    /**
     * Two columns of result items, filled by showResultGrid.
     */
    private GridLayout resultGrid;

    private Group recommendGroup;
    private FrescoThumbnailView recommendAvatar;
    private TextView recommendTitleText;
    private TextView recommendExplainText;
    private ImageView recommendSayHiImage;

    private Group escapeGroup;
    private TextView escapeExplainText;
    private TextView gameAgainCountDownText;
    private CircleWaveProgressView countDownWaveView;
    private Button prepareAgainButton;
    /**
     * Shared by two countdowns, the rob-mic window and the self-singing window. The tap handler
     * below decides what a tap does from the room status alone.
     */
    private CircleWaitStrokeProgress actionProgress;
    /**
     * Overlay for the 3-2-1 count played by startForestallAnim before the rob-mic button appears.
     */
    private View forestallPrepareView;
    private TextView forestallBackText;
    private TextView forestallForeText;
    private ViewGroup rootView;

    /**
     * Set only through setPrepared. It decides whether the prepare button sends readyUp or
     * cancelReady, and it blocks seat switching while the room shows player status.
     */
    private boolean selfPrepared;
    /**
     * Follows the RTC client role: true after a change to role 1, false after a change to role 2.
     * Volume reports for the local entry are applied only while it is true.
     */
    private boolean speakingEnabled;
    /**
     * Copied in updateSelfState from the own player's meta (robmic == 1) while the room is active.
     * Together with showPlayerStatus it decides whether showSinging starts the rob-mic countdown.
     */
    private boolean isRobmic = false;
    /**
     * While true, onAudioFrame passes downsampled frames to the recognizer. startSpeakRecording
     * sets it; stopSpeakRecording and resetOnStatusChange clear it.
     */
    private boolean recordingAudio;
    /**
     * Chooses the target of updateRestartText: true (status -4) rewrites the play-again button
     * label, false (status -3) rewrites the escape countdown text.
     */
    private boolean canRestart = true;

    /**
     * The player whose uid matches the meta's describe uid, set in statuses 4 and 6. The singing,
     * recognizing and say-hi handlers read it.
     */
    private MusicExpertGamePlayer selectedPlayer;
    private OnlineGroupVoice voiceService;
    private SoundPoolHelper soundHelper;
    private AudioPlayer musicPlayer;
    private MusicRecognizer musicRecognizeService;

    /**
     * Ticks the prepare countdown wave. startCountDown replaces it and cancelCountDown disposes it
     * and nulls the field.
     */
    private Disposable countDownDisposable;
    private Disposable restartDisposable;
    private ValueAnimator centerImageAnimator;
    private ValueAnimator centerEnterAnimator;
    private Disposable centerImageDelayDisposable;

    private ValueAnimator forestallAnimator;
    private Disposable forestallCountDownDisposable;

    private Disposable speakCountDownDisposable;
    private Disposable outCountDownDisposable;

    /**
     * Built in getPlayerListListener. showGameInfo calls setState on it for every update, so the
     * seat list must be created before the first game info arrives.
     */
    private GamePreparedTipBinder seatTipBinder;
    private SVGAParser svgaParser;

    /**
     * RTC callbacks. Volume updates and the self-volume reset are posted to the main thread
     * through RxExecutor before they touch the seat views.
     */
    private OnlineGroupVoice.RtcEventListener voiceListener = new OnlineGroupVoice.RtcEventListener() {
        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {

        }

        @Override
        public void onClientRoleChanged(int oldRole, int newRole) {
            // A change from role 1 to role 2 stops the local audio recording that
            // startSpeakRecording began, then calls uploadRecordings.
            if (oldRole == 1 && newRole == 2) {
                if (voiceService != null) {
                    voiceService.stopAudioRecording();
                    uploadRecordings();
                }
            }
            if (newRole == 1) {
                speakingEnabled = true;
            } else if (newRole == 2) {
                speakingEnabled = false;
                // The self indicator is reset to 0 so it does not stay at the last volume reported
                // before speaking was disabled.
                RxExecutor.post(null, EventThread.MAIN_THREAD, () -> resetSelfVolume());
            }
        }

        @Override
        public void onAudioVolumeIndication(LongSparseArray<Integer> volumes, int totalVolume) {
            // A null report is dropped before anything is posted to the main thread.
            if (volumes == null) {
                return;
            }
            RxExecutor.post(null, EventThread.MAIN_THREAD, () -> dispatchVolumes(volumes));
        }

        private void dispatchVolumes(LongSparseArray<Integer> volumes) {
            // A report with exactly one entry keyed 0 goes to setPlayerStatus, and only while
            // speakingEnabled. Any other report, including one with several entries, goes to
            // updatePlayerStatuses.
            if (volumes.size() == 1 && volumes.keyAt(0) == 0) {
                if (speakingEnabled) {
                    setPlayerStatus(volumes.valueAt(0));
                }
            } else {
                updatePlayerStatuses(volumes);
            }
        }

        private void resetSelfVolume() {
            setPlayerStatus(0);
        }
    };

    /**
     * Seat taps: a seat whose user uid is negative is treated as empty and the tap asks the
     * presenter to switch to it; a taken seat opens that user's profile.
     */
    @Override
    protected GamePlayerListView.GamePlayerSeatListener getPlayerListListener() {
        seatTipBinder = new GamePreparedTipBinder(getContext()) {
            @Override
            public void onSeatClicked(int order, BaseGamePlayer player, GamePlayerListView.SeatViewHolder holder) {
                if (player.getUser().getUid() < 0) {
                    if (showPlayerStatus) {
                        // Switching is refused with a toast only when the room shows player status
                        // and the local user is prepared; in every other case switchSeat is sent
                        // with the tapped seat's order.
                        if (selfPrepared) {
                            ToastUtils.show(MusicExpertFragment.this.getContext(), "准备状态下不能换座位哦~");
                            return;
                        }
                    }
                    ((GameRoomContract.Presenter) MusicExpertFragment.this.presenter).switchSeat(player.getOrder());
                } else {
                    // Both flags are false when the tapped uid, as a string, equals the logged-in
                    // mUserID, so a player cannot follow or gift themselves.
                    boolean followEnable = !String.valueOf(player.getUser().getUid()).equals(LoginManager.getInstance().getUserInfo().mUserID);
                    boolean giftEnable = !String.valueOf(player.getUser().getUid()).equals(LoginManager.getInstance().getUserInfo().mUserID);
                    showUserProfile(player.getUser().getUid(), player.getUser().getAvatar(), player.getUser().getNickname(), followEnable, giftEnable);
                }
            }
        };
        return seatTipBinder;
    }

    @Override
    public MvpPresenter createPresenter() {
        return createGamePresenter();
    }

    /**
     * createPresenter returns this, so presenter can always be cast to GameRoomContract.Presenter
     * in this class.
     */
    public GameRoomContract.Presenter createGamePresenter() {
        return new GameRoomPresenter();
    }

    @Override
    protected void applyPendingGameInfo() {
        // Only the newest queued info is applied; earlier ones are dropped by clear(). The list
        // must hold at least one entry, or get(size() - 1) throws.
        MusicExpertGameInfo musicExpertGameInfo = (MusicExpertGameInfo) pendingGameInfos.get(pendingGameInfos.size() - 1);
        pendingGameInfos.clear();
        showGameInfo(musicExpertGameInfo);
    }

    /**
     * Chat text typed in the room is passed to the presenter's sendChat.
     */
    @Override
    protected void sendDanmu(String message) {
        ((GameRoomContract.Presenter) presenter).sendChat(message);
    }

    @Override
    protected boolean shouldConfirmExit() {
        // Exit needs confirming only for a seated player who is not out, in an active room. The
        // null checks come first because isRoomActive dereferences getRoom() without checking.
        return gameInfo != null && ((MusicExpertGameInfo) gameInfo).getRoom() != null && showPlayerStatus && isRoomActive() && !selfOut;
    }

    @Override
    protected boolean isRoomActive() {
        // Statuses -2, 2, 3, 4, 5 and 6 count as active; -4, -3, -1, 0 and any other value do not.
        // This reads this.gameInfo, which must already be assigned.
        return ((MusicExpertGameInfo) gameInfo).getRoom().getStatus() == -2 || ((MusicExpertGameInfo) gameInfo).getRoom().getStatus() == 2
                || ((MusicExpertGameInfo) gameInfo).getRoom().getStatus() == 3
                || ((MusicExpertGameInfo) gameInfo).getRoom().getStatus() == 4
                || ((MusicExpertGameInfo) gameInfo).getRoom().getStatus() == 5
                || ((MusicExpertGameInfo) gameInfo).getRoom().getStatus() == 6;
    }

    @Override
    protected long getGiftReceiverId() {
        // Gifts go to the player with the describe uid, and only in status 4; every other status
        // returns -1.
        if (((MusicExpertGameInfo) gameInfo).getRoom().getStatus() == 4) {
            return ((MusicExpertGameInfo) gameInfo).getMeta().getDescribeUid();
        }
        return -1;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_game_music_expert;
    }

    @Override
    protected void initViews() {
        super.initViews();

        svgaParser = new SVGAParser(getContext());
        // freeMicButton's tag holds the last FreeMicStatus written by updateFreeMicButton. Until
        // the first write the tag is null and taps do nothing.
        freeMicButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                if (freeMicButton.getTag() == null) {
                    return;
                }
                FreeMicStatus status = (FreeMicStatus) freeMicButton.getTag();
                switch (status) {
                    // Closing happens locally at once, and analytics records op "0".
                    case Open:
                        updateFreeMicButton(FreeMicStatus.Close);
                        ToastUtils.show(getContext(), getContext().getString(R.string.game_free_mic_close));
                        Analytics.getInstance().getTracker().onEvent("PARTY_FREE_MIC", "FB_PARTY_ID", String.valueOf(room.getGame().getId()), "FB_ROOM_ID", String.valueOf(roomId), "FB_FREE_MIC_OP", "0");
                        break;
                    // Opening is not done here: checkFreeMic asks the presenter, and the answer
                    // arrives in onFreeMicResult.
                    case Close:
                        ((GameRoomContract.Presenter) presenter).checkFreeMic();
                        break;
                    case Disable:
                        ToastUtils.show(getContext(), getContext().getString(R.string.game_free_mic_disable));
                        break;
                    default:
                        break;
                }
            }
        });

        bgSvgaImage = findView(R.id.svga_game_content_bg);

        titleGroup = findView(R.id.group_game_content_title);
        titleText = findView(R.id.tv_game_content_title);
        titleBgImage = findView(R.id.iv_game_content_title_bg);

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
            public void onSafeClick(View view) {
                if (selfPrepared) {
                    ((GameRoomContract.Presenter) presenter).cancelReady();
                } else {
                    ((GameRoomContract.Presenter) presenter).readyUp();
                }
            }
        });

        ruleText = findView(R.id.tv_game_content_rule);

        stepTipImage = findView(R.id.iv_game_step_tip);

        questionGroup = findView(R.id.group_game_content_question);
        questionNumberText = findView(R.id.tv_game_content_question_number);
        musicTitleText = findView(R.id.tv_game_content_question_music_title);
        musicContentText = findView(R.id.tv_game_content_question_music_content);

        playerInfoGroup = findView(R.id.group_game_content_player_info);
        playerAvatar = findView(R.id.fiv_game_content_player_info_avatar);
        playerNicknameText = findView(R.id.tv_game_content_player_info_nickname);
        playerOutIcon = findView(R.id.iv_game_content_player_info_out_icon);

        speakAnimSvga = findView(R.id.svga_game_content_speak_anim);

        recognizingTipText = findView(R.id.tv_game_sing_recognizing_tip);
        String recognizingTip = getString(R.string.game_ai_recognizing);
        String poweredBy = getString(R.string.game_ai_recognizing_provider);
        // Two-line tip. The spans cover the last poweredBy.length() characters, so only the second
        // line is grey at 7 dip: with a 6-character tip and a 4-character provider text the string
        // has 11 characters and the spans cover 7 to 11.
        SpannableString ss = new SpannableString(recognizingTip + "\n" + poweredBy);

        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#9b9b9b")), ss.length() - poweredBy.length(), ss.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        ss.setSpan(new AbsoluteSizeSpan(7, true), ss.length() - poweredBy.length(), ss.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        recognizingTipText.setText(ss);

        fillTipGroup = findView(R.id.group_game_content_fill_tip);

        speakPublicGroup = findView(R.id.group_game_content_speak_public);
        // avatarView is an inherited field; it shows the large avatar of another player while they
        // sing or are being recognized.
        avatarView = findView(R.id.fiv_game_content_speak_avatar);
        speakZanView = findView(R.id.v_game_content_speak_zan);
        // Each thumbs-up from the zan view goes to sendZanEvent.
        speakZanView.setOnZanListener(() -> sendZanEvent());
        sayHiButton = findView(R.id.btn_game_content_speak_say_hi);
        sayHiButton.setOnClickListener(view -> onSayHiClicked(view));

        resultGrid = findView(R.id.gl_game_content_result);

        recommendGroup = findView(R.id.group_game_content_recommend_player);
        recommendAvatar = findView(R.id.fiv_game_recommend_player_avatar);
        recommendTitleText = findView(R.id.tv_game_recommend_player_title);
        recommendExplainText = findView(R.id.tv_game_recommend_player_explain);
        recommendSayHiImage = findView(R.id.iv_game_recommend_player_say_hi);

        escapeGroup = findView(R.id.group_game_content_result_escape);
        escapeExplainText = findView(R.id.tv_game_content_result_escape_explain);
        gameAgainCountDownText = findView(R.id.tv_game_content_game_again_count_down);
        countDownWaveView = findView(R.id.view_game_content_count_down);
        prepareAgainButton = findView(R.id.btn_game_prepare_again);
        actionProgress = findView(R.id.progress_game_action);
        actionProgress.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                // Status 2 sends robMic for the rob-mic id and plays the forestall sound.
                // Status 4 ends self singing early. Any other status ignores the tap.
                int status = ((MusicExpertGameInfo) gameInfo).getRoom().getStatus();
                if (status == 2) {
                    ((GameRoomContract.Presenter) presenter).robMic(((MusicExpertGameInfo) gameInfo).getMeta().getRobmicId());
                    soundHelper.play(SoundPoolHelper.SoundType.GameSelfForestallMic);
                } else if (status == 4) {
                    stopSpeakRecording();
                    ((GameRoomContract.Presenter) presenter).endSinging();
                    actionProgress.setVisibility(View.GONE);
                }
            }
        });
        forestallPrepareView = findView(R.id.view_game_forestall_mic_prepare);
        forestallBackText = findView(R.id.tv_game_forestall_mic_prepare_back);
        forestallForeText = findView(R.id.tv_game_forestall_mic_prepare_fore);

        rootView = findView(R.id.view_game_root);

    }

    /**
     * Gated on status 4 because the thumbs-up goes to the describe uid, which is the player
     * currently singing.
     */
    private void sendZanEvent() {
        // The thumbs-up is sent only while someone is describing, in status 4. The analytics event is
        // sent on every tap.
        if (((MusicExpertGameInfo) gameInfo).getRoom().getStatus() == 4) {
            ((GameRoomContract.Presenter) presenter).thumbsUp(((MusicExpertGameInfo) gameInfo).getMeta().getDescribeUid());
        }
        Analytics.getInstance().getTracker().onEvent("PARTY_ZAN", "FB_PARTY_ID", String.valueOf(room.getGame().getId()), "FB_ROOM_ID", String.valueOf(roomId));
    }

    /**
     * Opens a one-to-one chat with selectedPlayer; the say-hi button is visible only in the
     * singing and recognizing stages, after selectedPlayer has been set.
     */
    private void onSayHiClicked(View v) {
        ActivityNavigator.openSingleChat(getContext(), "" + selectedPlayer.getUser().getUid(), selectedPlayer.getUser().getNickname(),
                selectedPlayer.getUser().getAvatar());
        Analytics.getInstance().getTracker().onEvent("PARTY_SAYHI", "FB_PARTY_ID", String.valueOf(room.getGame().getId()), "FB_ROOM_ID", String.valueOf(roomId));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    protected void initData() {
        // Order matters: the presenter learns the room id before loading three spectators, and the
        // services are created before the first showGameInfo, which plays sounds and controls the
        // music player.
        super.initData();

        ((GameRoomContract.Presenter) presenter).setRoomId(roomId);
        ((GameRoomContract.Presenter) presenter).loadSpectators("", 3);
        // RECORD_AUDIO is requested here; the permission result goes to onRecordPermission.
        RxPermissions rxPermissions = new RxPermissions(getActivity());
        rxPermissions.request(Manifest.permission.RECORD_AUDIO).subscribe(granted -> {
            onRecordPermission(granted);
        });
        voiceService = Router.getInstance().getComponent(OnlineGroupVoice.class);
        musicPlayer = Router.getInstance().getComponent(AudioPlayer.class);
        musicRecognizeService = Router.getInstance().getComponent(MusicRecognizer.class);
        // The voice service is set up only when Router provides one: it is initialised, given this
        // fragment's listener, and joins a channel named by the room id.
        if (voiceService != null) {
            voiceService.init(getActivity().getApplication());
            voiceService.registerRtcEventListener(voiceListener);
            OnlineGroupVoice.AudioConfig options = new OnlineGroupVoice.AudioConfig();
            // Volume indication must be on for onAudioVolumeIndication to receive the per-speaker
            // levels that drive the seat indicators.
            options.enableVolumeIndication = true;
            options.audioProfile = 4;
            // The uid passed is the logged-in mUserID parsed as an int, so a non-numeric id makes
            // parseInt throw here.
            voiceService.joinChannel(String.valueOf(roomId), Integer.parseInt(LoginManager.getInstance().getUserInfo().mUserID), options);
            // Recorded PCM frames go to onAudioFrame, which forwards them to the recognizer only
            // while recordingAudio is true.
            voiceService.registerAudioFrameListener((byte[] bytes, int numOfSamples, int bytesPerSample, int channels, int recordingSampleRate) -> onAudioFrame(bytes, numOfSamples, bytesPerSample, channels, recordingSampleRate));
            // Voice change follows the saved preference; onOnlineVoiceChangeSettingUpdate applies
            // the same rule when the setting changes later.
            if (AppPrefs.getInstance().isVoiceChangeOpen()) {
                voiceService.setVoiceChangeType(OnlineGroupVoice.VoiceChangeType.fromValue(AppPrefs.getInstance().getVoiceChangeType()));
            } else {
                voiceService.setVoiceChangeType(OnlineGroupVoice.VoiceChangeType.Off);
            }
        }

        // Created after voiceService so the sound helper receives the service instance, which may
        // be null here.
        soundHelper = new SoundPoolHelper(getContext(), voiceService);
        soundHelper.preload(SoundPoolHelper.SoundType.GameSelfStartSpeak);

        if (musicRecognizeService != null) {
            musicRecognizeService.init(getActivity().getApplication());
            // Recognizer replies arrive as raw JSON strings and are turned into a sing score by
            // onMusicRecognized.
            musicRecognizeService.registerMusicRecognizeListener((String response) -> {
                onMusicRecognized(response);
            });
        }

        // The join response is the first game info. If it does not parse, nothing is shown until
        // the next info is applied, and the room analytics event is not sent.
        MusicExpertGameInfo musicExpertGameInfo = JsonUtils.fromJson(joinRoomInfoJson, MusicExpertGameInfo.class);
        if (musicExpertGameInfo != null) {
            showGameInfo(musicExpertGameInfo);
            Analytics.getInstance().getTracker().onEvent("PARTY_ROOM", "FB_PARTY_ID",
                    String.valueOf(musicExpertGameInfo.getRoom().getGame().getId()), "FB_ROOM_ID", String.valueOf(musicExpertGameInfo.getRoom().getRoomId()));
        }

    }

    /**
     * Downsamples by keeping every step-th 2-byte sample. At 48000 Hz the step is 6, so a
     * 1920-byte frame becomes 320 bytes; target index 0, 2, 4 reads source bytes 0, 12, 24. At
     * 16000 Hz the step is 2. channels and bytesPerSample are not read, so samples are handled as
     * 16-bit mono.
     */
    private void onAudioFrame(byte[] bytes, int numOfSamples, int bytesPerSample, int channels, int recordingSampleRate) {
        if (recordingAudio) {
            // downsample 16-bit samples to 8000 Hz for the recognizer
            int sampleRate = 8000;
            int step = recordingSampleRate / sampleRate;
            // The output length is the input length divided by step with integer division, and the
            // loop below fills it two bytes at a time.
            byte[] converted = new byte[bytes.length / step];

            for (int index = 0; index < converted.length; index += 2) {
                int sourceIndex = index * step;
                converted[index] = bytes[sourceIndex];
                converted[index + 1] = bytes[sourceIndex + 1];
            }

            musicRecognizeService.addAudioData(converted);
        }
    }

    private static void onRecordPermission(Boolean granted) throws Exception {
    }

    /**
     * A reply whose status code is 0 sends the score of the first humming entry. A reply that does
     * not parse, has no status, or has any other code sends "0", so a score is sent for every
     * reply that gets past the parse.
     */
    private void onMusicRecognized(String response) {
        MusicRecognizeResult musicRecognizeResult = Router.getInstance().getComponent(JsonComponent.class).fromJson(response, MusicRecognizeResult.class);
        if (musicRecognizeResult != null && musicRecognizeResult.getStatus() != null && musicRecognizeResult.getStatus().getCode() == 0) {
            // 数据合法得分才有效
            ((GameRoomContract.Presenter) presenter).sendSingScore(String.valueOf(musicRecognizeResult.getMetadata().getHumming().get(0).getScore()));
        } else {
            ((GameRoomContract.Presenter) presenter).sendSingScore(String.valueOf(0));
        }
    }

    @Override
    protected Class<MusicExpertGameInfo> getGameInfoClass() {
        return MusicExpertGameInfo.class;
    }

    /**
     * Teardown order: stop the SVGA animations, cancel every countdown and animator, release the
     * sounds, quit the room through the presenter, then destroy the player, the recognizer and the
     * voice service. Listeners are removed before the channel is left, and the activity is
     * finished last.
     */
    @Override
    protected void performExit() {
        if (speakAnimSvga.isAnimating()) {
            speakAnimSvga.stopAnimation();
        }
        bgSvgaImage.stopAnimation();
        cancelCountDown();
        cancelRestartCountDown();
        cancelCenterImageAnim();
        cancelCenterImageDelay();
        cancelCenterImageEnterAnim();
        cancelForestallAnim();
        cancelForestallCountDown();
        cancelSpeakCountDown();
        cancelOutCountDown();

        soundHelper.release();

        ((GameRoomContract.Presenter) presenter).quitRoom();

        musicPlayer.destroy();
        musicRecognizeService.unregisterMusicRecognizeListener();
        musicRecognizeService.destroy();
        voiceService.unregisterRtcEventListener();
        voiceService.unregisterAudioFrameListener();
        voiceService.leaveChannel();
        voiceService.destroy();
        getActivity().finish();
    }

    /**
     * Returns at once while the activity is finishing, so late updates do not touch views being
     * torn down.
     */
    public void showGameInfo(MusicExpertGameInfo gameInfo) {
        if (isActivityFinishing()) {
            return;
        }

        BaseGameInfo oldInfo = this.gameInfo;
        // Computed from the previous info before the field is replaced. The first info always
        // counts as switched; later infos count as switched only when the status number differs.
        boolean switched = oldInfo == null || (oldInfo.getRoom().getStatus() != gameInfo.getRoom().getStatus());

        // Must be assigned before seatTipBinder.setState, because isRoomActive reads
        // this.gameInfo.
        this.gameInfo = gameInfo;
        bindRoom(gameInfo.getRoom());
        // Runs before the status switch because it updates showPlayerStatus and isRobmic, which
        // the stage methods read.
        updateSelfState(gameInfo.getPlayers());
        seatTipBinder.setState(gameInfo.getRoom().getStatus(), isRoomActive());
        setPlayers(gameInfo.getPlayers());

        if (switched) {
            // Clears the leftovers of the previous stage (countdown sound, action button, rob-mic
            // and singing timers, music, frame forwarding) only when the status really changes.
            resetOnStatusChange();
        }

        // The background stands still in statuses 4 and 6. Elsewhere a paused drawable resumes
        // from the frame where it stopped instead of restarting.
        if (gameInfo.getRoom().getStatus() == 4 || gameInfo.getRoom().getStatus() == 6) {
            if (bgSvgaImage.isAnimating()) {
                bgSvgaImage.pauseAnimation();
            }
        } else {
            if (!bgSvgaImage.isAnimating()) {
                if (bgSvgaImage.getDrawable() instanceof SVGADrawable) {
                    int lastFrame = ((SVGADrawable) bgSvgaImage.getDrawable()).getCurrentFrame();
                    bgSvgaImage.stepToFrame(lastFrame, true);
                }
            }
        }

        // Adornments load once per active period; status 0 clears adornsLoaded so the next active
        // period loads them again.
        if (!adornsLoaded && isRoomActive()) {
            loadRoomAdorns();
            adornsLoaded = true;
        }

        switch (gameInfo.getRoom().getStatus()) {
            // Result: the sound and the slide-in run only on entry. canRestart becomes true so the
            // restart countdown started after the slide-out rewrites the play-again button.
            case -4:
                if (switched) {
                    soundHelper.play(SoundPoolHelper.SoundType.GameResultShow);
                }
                canRestart = true;
                if (switched) {
                    showGameResultAnim();
                }
                break;
            // Escape runs on every status -3 update. startRestartCountDown cancels the previous
            // timer first, so each update restarts the countdown from the latest seconds value.
            case -3:
                if (switched) {
                    updateFreeMicButton(FreeMicStatus.Disable);
                }
                clearPlayerSeats();
                canRestart = false;
                showEscape(gameInfo.getMeta().getLastNickname(), gameInfo.getMeta().getSeconds());
                startRestartCountDown(gameInfo.getMeta().getSeconds());
                break;
            // Start: the prepared flag is cleared on every update; the start image slides in only
            // on entry and stays in the centre until status 2 slides it out.
            case -2:
                if (switched) {
                    updateFreeMicButton(FreeMicStatus.Disable);
                }
                if (switched) {
                    soundHelper.play(SoundPoolHelper.SoundType.GameStart);
                }
                setPrepared(false);
                if (switched) {
                    showStartStage();
                }
                break;
            // Prepare countdown, not gated on switched: every update redraws the wave, restarts
            // the timer from the new seconds and plays the countdown sound again.
            // resetOnStatusChange stops that sound when the status changes.
            case -1:
                showPrepareCountDown(gameInfo.getMeta().getSeconds());
                startCountDown(gameInfo.getMeta().getSeconds());
                soundHelper.play(SoundPoolHelper.SoundType.GameCountDown);
                break;
            // Back to preparing. The free-mic button is closed only when arriving from a status
            // other than -1: from -4 it is closed, while a cancelled countdown (-1 to 0) leaves it
            // as it was.
            case 0:
                adornsLoaded = false;
                ((GameRoomContract.Presenter) presenter).loadSpectators("", 3);
                if (switched && (oldInfo == null || oldInfo.getRoom().getStatus() != -1)) {
                    updateFreeMicButton(FreeMicStatus.Close);
                }
                cancelCountDown();
                showPrepareStage();
                break;
            case 2:
                if (switched) {
                    updateFreeMicButton(FreeMicStatus.Disable);
                }
                // After a -2 switch, showStartStage left the start image parked in the
                // centre, because scheduleCenterImageEnd never moves GameStart. The enter
                // animation slides it out and then calls showSinging. From any other status,
                // singing is shown at once.
                boolean fromCountDown = oldInfo != null && (oldInfo.getRoom().getStatus() == -2);
                if (switched) {
                    if (fromCountDown) {
                        playCenterImageEnterAnim(showPlayerStatus ? CenterImageAnimType.GameStart : CenterImageAnimType.GameStartSpectator);
                    } else {
                        showSinging();
                    }
                }
                break;
            // A repeated status-3 update returns early so the chance or all-failed view and its
            // sound are not replayed. Everything before the switch has already run for this
            // update.
            case 3:
                if (oldInfo != null && oldInfo.getRoom().getStatus() == 3) {
                    return;
                }
                if (switched) {
                    updateFreeMicButton(FreeMicStatus.Disable);
                }
                // A rob-mic user with a uid of 0 or more won the chance; the title differs when
                // that user is the local player. With no such user the round failed for everyone.
                if (gameInfo.getMeta().getRobmicUser() != null && gameInfo.getMeta().getRobmicUser().getUid() >= 0) {
                    boolean isSelf = String.valueOf(gameInfo.getMeta().getRobmicUser().getUid())
                            .equals(LoginManager.getInstance().getUserInfo().mUserID);
                    showGetChance(gameInfo.getMeta().getRobmicUser(), isSelf);
                    break;
                }
                soundHelper.play(SoundPoolHelper.SoundType.GameAllFailed);
                showAllFail();
                break;
            // Singing by the describe uid. When that uid is not among the players the method
            // returns and the previous view stays. The singing view is rebuilt on every status-4
            // update, not only on entry.
            case 4: {
                if (switched) {
                    updateFreeMicButton(FreeMicStatus.Disable);
                }
                MusicExpertGamePlayer player = findPlayerByUid(gameInfo.getMeta().getDescribeUid());
                if (player == null) {
                    return;
                }
                selectedPlayer = player;
                showSelfOrOtherSinging();
                break;
            }
            // Answer result: the singing countdown is stopped and seat speaking states are cleared
            // before the result view.
            case 5:
                if (switched) {
                    updateFreeMicButton(FreeMicStatus.Disable);
                }
                cancelSpeakCountDown();
                clearPlayerSeats();
                showAnswerResult();
                break;
            // Recognition after singing; as in status 4, an unknown describe uid leaves the view
            // unchanged.
            case 6: {
                if (switched) {
                    updateFreeMicButton(FreeMicStatus.Disable);
                }
                clearPlayerSeats();
                MusicExpertGamePlayer player = findPlayerByUid(gameInfo.getMeta().getDescribeUid());
                if (player == null) {
                    return;
                }
                selectedPlayer = player;
                showRecognizing();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Only stops timers and streams; the client role is left unchanged here, since
     * stopSpeakRecording and updateFreeMicButton are the methods that switch it.
     */
    private void resetOnStatusChange() {
        soundHelper.stop(SoundPoolHelper.SoundType.GameCountDown);
        actionProgress.setVisibility(View.GONE);
        cancelForestallCountDown();
        cancelSpeakCountDown();
        musicPlayer.stop();
        recordingAudio = false;
    }

    @Override
    public void showBalanceNotEnough(String message) {
        showBuyCsDouTips(message);
    }

    /**
     * The button image follows the presenter's reported result through setPrepared.
     */
    @Override
    public void onPrepareResult(boolean success) {
        setPrepared(success);
    }

    @Override
    public void onAudienceUpdated(List<User> users, int audienceCount, String breakpoint) {
        updateAudience(audienceCount, users);
    }

    /**
     * Answer to the checkFreeMic request sent from the free-mic button. Only success switches the
     * button to Open, which also makes the local user a broadcaster; failure just shows a toast.
     */
    @Override
    public void onFreeMicResult(boolean success) {
        if (success) {
            updateFreeMicButton(FreeMicStatus.Open);
            ToastUtils.show(getContext(), getString(R.string.game_free_mic_open));
            Analytics.getInstance().getTracker().onEvent("PARTY_FREE_MIC", "FB_PARTY_ID", String.valueOf(room.getGame().getId()), "FB_ROOM_ID", String.valueOf(roomId), "FB_FREE_MIC_OP", "1");
        } else {
            ToastUtils.show(getContext(), getString(R.string.game_free_mic_no_ability));
        }
    }

    /**
     * Linear search returning the first player with a matching uid. It returns null when there is
     * no info, no player list, or no match.
     */
    private MusicExpertGamePlayer findPlayerByUid(long anchorId) {
        if (gameInfo == null || ((MusicExpertGameInfo) gameInfo).getPlayers() == null) {
            return null;
        }
        for (MusicExpertGamePlayer player : ((MusicExpertGameInfo) gameInfo).getPlayers()) {
            if (player.getUser().getUid() == anchorId) {
                return player;
            }
        }
        return null;
    }

    /**
     * Resets every stage view. actionProgress and the forestall overlay are not touched here;
     * resetOnStatusChange and the countdown handlers manage those.
     */
    private void hideAllStages() {
        titleGroup.setVisibility(View.GONE);
        prepareGroup.setVisibility(View.GONE);
        ruleText.setVisibility(View.GONE);
        stepTipImage.setVisibility(View.INVISIBLE);

        questionGroup.setVisibility(View.GONE);
        playerInfoGroup.setVisibility(View.GONE);
        playerOutIcon.setVisibility(View.GONE);

        speakAnimSvga.setVisibility(View.GONE);
        if (speakAnimSvga.isAnimating()) {
            speakAnimSvga.pauseAnimation();
        }
        recognizingTipText.setVisibility(View.GONE);
        fillTipGroup.setVisibility(View.GONE);
        speakPublicGroup.setVisibility(View.GONE);
        // Face-drive camera output is turned off in every stage reset; no stage shown here turns
        // it back on.
        openCameraFaceDrive(false);
        sayHiButton.setVisibility(View.GONE);

        countDownWaveView.setVisibility(View.GONE);
        resultGrid.setVisibility(View.GONE);
        recommendGroup.setVisibility(View.GONE);
        prepareAgainButton.setVisibility(View.GONE);
        escapeGroup.setVisibility(View.GONE);
    }

    /**
     * verticalBias places the title within its constraints: 0.054 near the top for result-style
     * titles, 0.12 for preparing, 0.29 lower for the self-out and escape titles. titleType 0 and 1
     * pick two background and stroke pairs; any other value keeps the previous ones.
     */
    private void showTitle(float verticalBias, int titleType, String title) {
        titleGroup.setVisibility(View.VISIBLE);
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) titleText.getLayoutParams();
        params.verticalBias = verticalBias;
        titleText.setLayoutParams(params);

        titleText.setText(title);

        if (titleType == 0) {
            titleBgImage.setImageResource(R.drawable.ic_game_content_title_bg);
            titleText.setStrokeColor(Color.parseColor("#922d02"));
        } else if (titleType == 1) {
            titleBgImage.setImageResource(R.drawable.ic_game_content_title_bg_blue);
            titleText.setStrokeColor(Color.parseColor("#272371"));
        }
    }

    /**
     * The prepare and invite buttons appear only for seated players (showPlayerStatus); spectators
     * see just the title and the rule text.
     */
    private void showPrepareStage() {
        prepareAgainButton.setVisibility(View.GONE);
        hideAllStages();
        if (showPlayerStatus) {
            prepareGroup.setVisibility(View.VISIBLE);
        }
        showTitle(0.12F, 0, getResources().getString(R.string.game_step_prepare));
        ruleText.setVisibility(View.VISIBLE);
        ruleText.setText(((MusicExpertGameInfo) gameInfo).getRoom().getGame().getRule());

        requestLayoutForOldSdk();
    }

    /**
     * The image is the only visible sign of the prepared state.
     */
    private void setPrepared(boolean prepared) {
        this.selfPrepared = prepared;
        if (prepared) {
            prepareButton.setImageResource(R.drawable.ic_game_prepared);
        } else {
            prepareButton.setImageResource(R.drawable.ic_game_preparing);
        }
    }

    /**
     * Same view as showPrepareStage, plus the wave filled to totalSeconds. startCountDown then runs it
     * down.
     */
    private void showPrepareCountDown(int totalSeconds) {
        hideAllStages();
        if (showPlayerStatus) {
            prepareGroup.setVisibility(View.VISIBLE);
        }
        showTitle(0.12F, 0, getResources().getString(R.string.game_step_prepare));
        ruleText.setVisibility(View.VISIBLE);
        ruleText.setText(((MusicExpertGameInfo) gameInfo).getRoom().getGame().getRule());
        countDownWaveView.setVisibility(View.VISIBLE);
        countDownWaveView.setMaxProgress(totalSeconds);
        countDownWaveView.setProgress(totalSeconds);

        requestLayoutForOldSdk();
    }

    /**
     * interval emits 0 at once, then once a second. With totalSeconds 10, steps 0 to 9 show 10
     * down to 1, and step 10 shows 0 and disposes, so the wave reaches 0 after 10 seconds.
     */
    private void startCountDown(int totalSeconds) {
        cancelCountDown();
        countDownWaveView.startAnimation();
        countDownDisposable = Observable.interval(0L, 1L, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(step -> {
            if (totalSeconds - step <= 0) {
                updateCountDownText(0);
                cancelCountDown();
            } else {
                updateCountDownText((int) (totalSeconds - step));
            }
        });
    }

    /**
     * Stops the wave animation even when no timer is running.
     */
    private void cancelCountDown() {
        countDownWaveView.stopAnimation();
        if (countDownDisposable != null && !countDownDisposable.isDisposed()) {
            countDownDisposable.dispose();
            countDownDisposable = null;
        }
    }

    private void updateCountDownText(int countDown) {
        countDownWaveView.setProgress(countDown);
    }

    /**
     * Entering status -2 slides in the start image; status 2 later slides it out from the same
     * position.
     */
    private void showStartStage() {
        hideAllStages();
        playCenterImageAnim(CenterImageAnimType.GameStart);
        Analytics.getInstance().getTracker().onEvent("PARTY_START", "FB_PARTY_ID", String.valueOf(room.getGame().getId()), "FB_ROOM_ID",
                String.valueOf(roomId), "FB_BATTLE_ID", String.valueOf(room.getGameStatusId()));
    }

    /**
     * Round text reads like "3/10", and the title wraps the song name in 《》 followed by the
     * singer.
     */
    private void showQuestion() {
        questionGroup.setVisibility(View.VISIBLE);
        questionNumberText.setText(((MusicExpertGameInfo) gameInfo).getMeta().getRound()
                + "/" + ((MusicExpertGameInfo) gameInfo).getMeta().getTotalRound());

        musicTitleText.setText("《" + ((MusicExpertGameInfo) gameInfo).getMeta().getMusic().getName() + "》"
                + ((MusicExpertGameInfo) gameInfo).getMeta().getMusic().getSinger());

        String text = ((MusicExpertGameInfo) gameInfo).getMeta().getMusic().getLyric();
        String singText = ((MusicExpertGameInfo) gameInfo).getMeta().getMusic().getSingLyric();
        // When the part to sing is not found, highlighting starts at 0, and the end is clamped to
        // the lyric length. Lyric "abcdef" with part "cd" highlights 2 to 4; part "xy" highlights
        // 0 to 2; part "abcdefgh" highlights 0 to 6.
        int singStartPos = text.indexOf(singText);
        if (singStartPos < 0) {
            singStartPos = 0;
        }
        int singEndPos = singStartPos + singText.length();
        if (singEndPos > text.length()) {
            singEndPos = text.length();
        }
        SpannableString ss = new SpannableString(text);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.WHITE);
        ss.setSpan(colorSpan, singStartPos, singEndPos, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
        ss.setSpan(styleSpan, singStartPos, singEndPos, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        musicContentText.setText(ss);
    }

    /**
     * The song plays for everyone. The rob-mic countdown starts only for a seated player whose own
     * meta has robmic set.
     */
    private void showSinging() {
        hideAllStages();
        showQuestion();
        speakAnimSvga.setVisibility(View.VISIBLE);
        playSpeakingAnim();
        musicPlayer.play(((MusicExpertGameInfo) gameInfo).getMeta().getMusic().getUrl());
        if (showPlayerStatus && isRobmic) {
            startForestallAnim();
        }

        requestLayoutForOldSdk();
    }

    /**
     * A drawable already loaded resumes from its current frame; otherwise the asset is parsed and
     * started. Parse errors leave the view without animation.
     */
    private void playSpeakingAnim() {
        if (!speakAnimSvga.isAnimating()) {
            if (speakAnimSvga.getDrawable() instanceof SVGADrawable) {
                int lastFrame = ((SVGADrawable) speakAnimSvga.getDrawable()).getCurrentFrame();
                speakAnimSvga.stepToFrame(lastFrame, true);
            } else {
                svgaParser.parse("svga/game_music_expert_speaking.svga", new SVGAParser.ParseCompletion() {
                    @Override
                    public void onComplete(SVGAVideoEntity videoItem) {
                        SVGADrawable drawable = new SVGADrawable(videoItem);
                        speakAnimSvga.setImageDrawable(drawable);
                        speakAnimSvga.startAnimation();
                    }

                    @Override
                    public void onError() {

                    }
                });
            }
        }
    }

    /**
     * Three passes of 1100 ms (repeatCount 2) show 3, 2, 1; value is decremented on each repeat.
     * After about 3.3 seconds the action button appears with robmicDuration - 3 seconds: a
     * duration of 10 gives a bar and countdown of 7.
     */
    private void startForestallAnim() {
        cancelForestallAnim();
        forestallAnimator = ValueAnimator.ofFloat(0, 1);
        AnimationUtils2.resetAnimatorScale();
        forestallAnimator.setDuration(1100);
        forestallAnimator.setRepeatCount(2);
        forestallAnimator.setInterpolator(new LinearInterpolator());
        forestallAnimator.addUpdateListener(animation ->
                onForestallAnimUpdate(animation));
        forestallAnimator.addListener(new AnimatorListenerAdapter() {
            // The count belongs to this listener instance, so every new animator starts again from
            // 3.
            int value = 3;

            @Override
            public void onAnimationStart(Animator animation) {
                forestallPrepareView.setVisibility(View.VISIBLE);
                forestallBackText.setText(String.valueOf(value));
                forestallBackText.setAlpha(0.2f);
                forestallBackText.setScaleX(1);
                forestallBackText.setScaleY(1);
                forestallForeText.setText(String.valueOf(value));
                actionProgress.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                forestallPrepareView.setVisibility(View.GONE);
                actionProgress.setVisibility(View.VISIBLE);
                actionProgress.setBackgroundResource(R.drawable.ic_game_action_forestall_mic);
                actionProgress.setMax(((MusicExpertGameInfo) gameInfo).getMeta().getRobmicDuration() - 3);
                actionProgress.setProgress(((MusicExpertGameInfo) gameInfo).getMeta().getRobmicDuration() - 3);
                startForestallCountDown(((MusicExpertGameInfo) gameInfo).getMeta().getRobmicDuration() - 3);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                value--;
                forestallBackText.setText(String.valueOf(value));
                forestallForeText.setText(String.valueOf(value));
            }
        });
        forestallAnimator.start();
    }

    /**
     * In the first 70% of each pass the back digit grows from scale 1 to 2 at alpha 0.2 (v = 0.35
     * gives 1.5). In the rest it stays at scale 2 and fades linearly to 0 (v = 0.85 gives alpha
     * 0.1).
     */
    private void onForestallAnimUpdate(ValueAnimator animation) {
        float v = (float) animation.getAnimatedValue();
        if (v < 0.7) {
            forestallBackText.setAlpha(0.2f);
            forestallBackText.setScaleX(v / 0.7f + 1);
            forestallBackText.setScaleY(v / 0.7f + 1);
        } else {
            forestallBackText.setAlpha((1 - v) * 0.2f / 0.3f);
            forestallBackText.setScaleX(2);
            forestallBackText.setScaleY(2);
        }
    }

    /**
     * The field is nulled only when the animator was running. Animator.cancel() also delivers
     * onAnimationEnd, so cancelling still runs the end handler that shows the action button and
     * starts the rob-mic countdown.
     */
    private void cancelForestallAnim() {
        if (forestallAnimator != null) {
            if (forestallAnimator.isRunning()) {
                forestallAnimator.cancel();
                forestallAnimator = null;
            }
        }
    }

    /**
     * With a countdown of 7 the bar shows 7 down to 1 each second, then 0 at step 7; at 0 the
     * button is hidden and the timer disposed.
     */
    private void startForestallCountDown(int countDown) {
        cancelForestallCountDown();
        forestallCountDownDisposable = Observable.interval(0L, 1L, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(step -> {
            if (countDown - step <= 0) {
                actionProgress.setVisibility(View.GONE);
                updateForestallProgress(0);
                cancelForestallCountDown();
            } else {
                updateForestallProgress((int) (countDown - step));
            }
        });
    }

    private void cancelForestallCountDown() {
        if (forestallCountDownDisposable != null && !forestallCountDownDisposable.isDisposed()) {
            forestallCountDownDisposable.dispose();
            forestallCountDownDisposable = null;
        }
    }

    private void updateForestallProgress(int countDown) {
        actionProgress.setProgress(countDown);
    }

    /**
     * Shows who won the right to sing. A gender of 1 selects the female default avatar and any
     * other value the male one.
     */
    private void showGetChance(User singUser, boolean isSelf) {
        hideAllStages();
        if (isSelf) {
            showTitle(0.054F, 0, getResources().getString(R.string.game_step_get_chance_self));
        } else {
            showTitle(0.054F, 0, getResources().getString(R.string.game_step_get_chance));
        }

        playerInfoGroup.setVisibility(View.VISIBLE);
        playerAvatar.setGray(false);
        playerAvatar.loadImage(singUser.getAvatar(), singUser.getGender() == 1 ? R.drawable.default_avatar_female : R.drawable.default_avatar_male);
        playerNicknameText.setText(singUser.getNickname());

        requestLayoutForOldSdk();
    }

    /**
     * Everyone failed: the question stays visible with the fill tip.
     */
    private void showAllFail() {
        hideAllStages();
        showQuestion();
        fillTipGroup.setVisibility(View.VISIBLE);

        requestLayoutForOldSdk();
    }

    /**
     * For the local singer: a toast and sound, the question, a resumed background (showGameInfo
     * paused it just before) and the singing countdown, which starts recording. For others: their
     * large avatar, or the normal one when the large one is empty, and a say-hi button.
     */
    private void showSelfOrOtherSinging() {
        hideAllStages();
        boolean isSelf = String.valueOf(selectedPlayer.getUser().getUid()).equals(LoginManager.getInstance().getUserInfo().mUserID);
        if (isSelf) {
            ToastUtils.show(getContext(), getResources().getString(R.string.game_self_sing_tips));
            soundHelper.play(SoundPoolHelper.SoundType.GameSelfStartSpeak);
            showQuestion();
            if (!bgSvgaImage.isAnimating()) {
                if (bgSvgaImage.getDrawable() instanceof SVGADrawable) {
                    int lastFrame = ((SVGADrawable) bgSvgaImage.getDrawable()).getCurrentFrame();
                    bgSvgaImage.stepToFrame(lastFrame, true);
                }
            }
            startSpeakCountDown(((MusicExpertGameInfo) gameInfo).getMeta().getDescribeSeconds());
        } else {
            speakPublicGroup.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(selectedPlayer.getUser().getLargeAvatar())) {
                avatarView.loadImage(selectedPlayer.getUser().getLargeAvatar(), selectedPlayer.getUser().getGender() == 1 ? R.drawable.default_big_female : R.drawable.default_big_male);
            } else {
                avatarView.loadImage(selectedPlayer.getUser().getAvatar(), selectedPlayer.getUser().getGender() == 1 ? R.drawable.default_big_female : R.drawable.default_big_male);
            }
            sayHiButton.setVisibility(View.VISIBLE);
        }
        showPlayerAvatar(selectedPlayer.getUser(), isSelf);
        // Seat orders start at 1, while showPlayerMicOn takes a 0-based index.
        showPlayerMicOn(selectedPlayer.getOrder() - 1);

        speakAnimSvga.setVisibility(View.VISIBLE);
        playSpeakingAnim();

        requestLayoutForOldSdk();
    }

    /**
     * Recording starts before the timer. The test is < 0, not <= 0 as in the other countdowns, so
     * a countdown of 10 shows 10 down to 0 over steps 0 to 10 and stops recording at step 11,
     * about 11 seconds after the start.
     */
    private void startSpeakCountDown(int countDown) {
        cancelSpeakCountDown();

        startSpeakRecording();

        actionProgress.setVisibility(View.VISIBLE);
        actionProgress.setBackgroundResource(R.drawable.ic_game_player_speaking_button_bg);
        actionProgress.setMax(countDown);
        actionProgress.setProgress(countDown);

        speakCountDownDisposable = Observable.interval(0L, 1L, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(step -> {
            if (countDown - step < 0) {
                updateSpeakProgress(0);
                cancelSpeakCountDown();
                stopSpeakRecording();
                actionProgress.setVisibility(View.GONE);
            } else {
                updateSpeakProgress((int) (countDown - step));
            }
        });
    }

    private void cancelSpeakCountDown() {
        if (speakCountDownDisposable != null && !speakCountDownDisposable.isDisposed()) {
            speakCountDownDisposable.dispose();
            speakCountDownDisposable = null;
        }
    }

    private void updateSpeakProgress(int countDown) {
        actionProgress.setProgress(countDown);
    }

    /**
     * recordingAudio is set first so frames arriving after the role change reach the recognizer.
     * The local recording goes to the path from createRecordPath, and the recognizer is started
     * with the song name.
     */
    private void startSpeakRecording() {
        recordingAudio = true;
        voiceService.setClientRole(OnlineGroupVoice.ClientRole.Broadcaster);
        voiceService.startAudioRecording(createRecordPath());
        musicRecognizeService.start(((MusicExpertGameInfo) gameInfo).getMeta().getMusic().getName());
    }

    /**
     * Switching to Audience fires onClientRoleChanged. The recognizing tip replaces the speaking
     * animation only while the room is still in status 4.
     */
    private void stopSpeakRecording() {
        recordingAudio = false;
        voiceService.setClientRole(OnlineGroupVoice.ClientRole.Audience);
        if (((MusicExpertGameInfo) gameInfo).getRoom().getStatus() == 4) {
            recognizingTipText.setVisibility(View.VISIBLE);
            if (speakAnimSvga.isAnimating()) {
                speakAnimSvga.pauseAnimation();
            }
            speakAnimSvga.setVisibility(View.GONE);
        }
    }

    /**
     * The recognizing tip is shown to everyone, and stopToRecognizer is called on every status-6
     * update, whether or not the local user sang. Any reply from the recognizer reaches
     * onMusicRecognized through the listener registered in initData.
     */
    private void showRecognizing() {
        hideAllStages();
        boolean isSelf = String.valueOf(selectedPlayer.getUser().getUid()).equals(LoginManager.getInstance().getUserInfo().mUserID);
        if (isSelf) {
            showQuestion();
            if (!bgSvgaImage.isAnimating()) {
                if (bgSvgaImage.getDrawable() instanceof SVGADrawable) {
                    int lastFrame = ((SVGADrawable) bgSvgaImage.getDrawable()).getCurrentFrame();
                    bgSvgaImage.stepToFrame(lastFrame, true);
                }
            }
        } else {
            speakPublicGroup.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(selectedPlayer.getUser().getLargeAvatar())) {
                avatarView.loadImage(selectedPlayer.getUser().getLargeAvatar(), selectedPlayer.getUser().getGender() == 1 ? R.drawable.default_big_female : R.drawable.default_big_male);
            } else {
                avatarView.loadImage(selectedPlayer.getUser().getAvatar(), selectedPlayer.getUser().getGender() == 1 ? R.drawable.default_big_female : R.drawable.default_big_male);
            }
            sayHiButton.setVisibility(View.VISIBLE);
        }
        recognizingTipText.setVisibility(View.VISIBLE);
        musicRecognizeService.stopToRecognizer();

        requestLayoutForOldSdk();
    }

    /**
     * Result 1 shows the success title with an orange background and result -1 the fail title with
     * a blue one, each with the singer's avatar. Any other value leaves only a cleared view. isOut
     * == 1 schedules the out view after the meta's seconds.
     */
    private void showAnswerResult() {
        hideAllStages();
        if (((MusicExpertGameInfo) gameInfo).getMeta().getResult() == 1) {

            soundHelper.play(SoundPoolHelper.SoundType.GameSuccess);

            showTitle(0.054F, 0, getResources().getString(R.string.game_step_music_answer_success));

            playerInfoGroup.setVisibility(View.VISIBLE);
            playerAvatar.setGray(false);
            playerAvatar.loadImage(((MusicExpertGameInfo) gameInfo).getMeta().getSingUser().getAvatar(),
                    ((MusicExpertGameInfo) gameInfo).getMeta().getSingUser().getGender() == 1
                            ? R.drawable.default_avatar_female : R.drawable.default_avatar_male);
            playerNicknameText.setText(((MusicExpertGameInfo) gameInfo).getMeta().getSingUser().getNickname());
        } else if (((MusicExpertGameInfo) gameInfo).getMeta().getResult() == -1) {

            soundHelper.play(SoundPoolHelper.SoundType.GameFailed);

            showTitle(0.054F, 1, getResources().getString(R.string.game_step_music_answer_fail));

            playerInfoGroup.setVisibility(View.VISIBLE);
            playerAvatar.setGray(false);
            playerAvatar.loadImage(((MusicExpertGameInfo) gameInfo).getMeta().getSingUser().getAvatar(),
                    ((MusicExpertGameInfo) gameInfo).getMeta().getSingUser().getGender() == 1
                            ? R.drawable.default_avatar_female : R.drawable.default_avatar_male);
            playerNicknameText.setText(((MusicExpertGameInfo) gameInfo).getMeta().getSingUser().getNickname());
        }

        if (((MusicExpertGameInfo) gameInfo).getMeta().getIsOut() == 1) {
            startOutCountDown(((MusicExpertGameInfo) gameInfo).getMeta().getSeconds(), ((MusicExpertGameInfo) gameInfo).getMeta().getSingUser());
        }

        requestLayoutForOldSdk();
    }

    /**
     * timer fires once after countDown seconds; a new call cancels a pending one.
     */
    private void startOutCountDown(int countDown, User singUser) {
        cancelOutCountDown();
        outCountDownDisposable = Observable.timer(countDown, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(step -> {
            showOutPlayer(singUser);
        });
    }

    private void cancelOutCountDown() {
        if (outCountDownDisposable != null && !outCountDownDisposable.isDisposed()) {
            outCountDownDisposable.dispose();
            outCountDownDisposable = null;
        }
    }

    /**
     * The local user sees only a lower title. Others see the singer greyed out with the out icon.
     */
    private void showOutPlayer(User singUser) {
        hideAllStages();
        if (String.valueOf(singUser.getUid()).equals(LoginManager.getInstance().getUserInfo().mUserID)) {
            showTitle(0.29F, 1, getResources().getString(R.string.game_music_has_out_self));
        } else {
            showTitle(0.054F, 1, getResources().getString(R.string.game_music_has_out));
            playerInfoGroup.setVisibility(View.VISIBLE);
            playerAvatar.setGray(true);
            playerAvatar.loadImage(singUser.getAvatar(), singUser.getGender() == 1 ? R.drawable.default_avatar_female : R.drawable.default_avatar_male);
            playerNicknameText.setText(singUser.getNickname());
            playerOutIcon.setVisibility(View.VISIBLE);
        }

        requestLayoutForOldSdk();
    }

    /**
     * Slides in the result image; scheduleCenterImageEnd slides it out one second later, and the
     * grid appears after that.
     */
    private void showGameResultAnim() {
        hideAllStages();
        playCenterImageAnim(CenterImageAnimType.GameResult);
        Analytics.getInstance().getTracker().onEvent("PARTY_RESULT", "FB_PARTY_ID", String.valueOf(room.getGame().getId()), "FB_ROOM_ID",
                String.valueOf(roomId), "FB_BATTLE_ID", String.valueOf(room.getGameStatusId()));
    }

    /**
     * Players fill two columns in list order: index i goes to row i / 2, column i % 2, so the
     * fifth player (i = 4) is row 2, column 0. Five or more players need three rows and fewer need
     * two. Ranks 1 to 3 get a medal icon.
     */
    private void showResultGrid(List<MusicExpertGamePlayer> players, int againSeconds, User recommend) {
        if (players == null) {
            return;
        }
        hideAllStages();
        showTitle(0.054F, 0, getResources().getString(R.string.game_music_normal_result));

        resultGrid.setVisibility(View.VISIBLE);
        resultGrid.removeAllViews();
        if (players.size() >= 5) {
            resultGrid.setRowCount(3);
        } else {
            resultGrid.setRowCount(2);
        }
        for (int i = 0; i < players.size(); i++) {
            MusicExpertGamePlayer player = players.get(i);
            View item = LayoutInflater.from(getContext()).inflate(R.layout.item_game_music_expert_game_result, resultGrid,
                    false);
            ImageView rankNumberImage = item.findViewById(R.id.iv_game_music_expert_result_ranking_num);
            rankNumberImage.setImageResource(getWhiteSeatIconRes(player.getMeta().getRank()));
            ImageView rankIconImage = item.findViewById(R.id.iv_game_music_expert_result_ranking_icon);
            switch (player.getMeta().getRank()) {
                case 1:
                    rankIconImage.setVisibility(View.VISIBLE);
                    rankIconImage.setImageResource(R.drawable.ic_game_music_expert_result_no_one);
                    break;
                case 2:
                    rankIconImage.setVisibility(View.VISIBLE);
                    rankIconImage.setImageResource(R.drawable.ic_game_music_expert_result_no_two);
                    break;
                case 3:
                    rankIconImage.setVisibility(View.VISIBLE);
                    rankIconImage.setImageResource(R.drawable.ic_game_music_expert_result_no_three);
                    break;
                default:
                    rankIconImage.setVisibility(View.GONE);
                    break;
            }
            FrescoThumbnailView avatarView = item.findViewById(R.id.fiv_game_music_expert_result_avatar);
            avatarView.loadImage(player.getUser().getAvatar(), player.getUser().getGender() == 1 ? R.drawable.default_avatar_female : R.drawable.default_avatar_male);
            TextView winNumberText = item.findViewById(R.id.tv_game_music_expert_win_num);
            SpannableString ss = new SpannableString("胜利 *" + player.getMeta().getWin());
            // The coloured span starts at the "*" (index 3) and runs to 4 + the digit count: for
            // "胜利 *12" it covers indexes 3 to 5, that is "*12".
            ss.setSpan(new ForegroundColorSpan(Color.parseColor("#FF5D3B00")), 3, 4 + String.valueOf(player.getMeta().getWin()).length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            winNumberText.setText(ss);
            TextView pointText = item.findViewById(R.id.tv_game_music_expert_point);
            pointText.setText(String.format(Locale.CHINA, "+%d分", player.getMeta().getPoint()));
            GridLayout.LayoutParams rlp = (GridLayout.LayoutParams) item.getLayoutParams();
            rlp.rowSpec = GridLayout.spec(i / 2, 1);
            rlp.columnSpec = GridLayout.spec(i % 2, 1);
            item.setLayoutParams(rlp);
            resultGrid.addView(item);
        }

        // The recommended player appears only when present with a uid above 0; its say-hi opens a
        // chat with that user.
        if (recommend != null && recommend.getUid() > 0) {
            recommendGroup.setVisibility(View.VISIBLE);
            recommendAvatar.loadImage(recommend.getAvatar(), recommend.getGender() == 1 ? R.drawable.default_avatar_female : R.drawable.default_avatar_male);
            recommendSayHiImage.setOnClickListener(v -> onAssistSayHi(recommend, v));
        }

        if (showPlayerStatus) {
            prepareAgainButton.setVisibility(View.VISIBLE);
            // The first label uses againSeconds. startRestartCountDown then rewrites it each step
            // while canRestart is true.
            prepareAgainButton.setText("再来一局 " + againSeconds + "s");
            prepareAgainButton.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View view) {
                    ((GameRoomContract.Presenter) presenter).playAgain(((MusicExpertGameInfo) gameInfo).getMeta().getGameStatusId());
                    Analytics.getInstance().getTracker().onEvent("PARTY_QUICK_START", "FB_PARTY_ID", String.valueOf(room.getGame().getId()), "FB_ROOM_ID", String.valueOf(roomId));
                }
            });
        }

        requestLayoutForOldSdk();
    }

    private void onAssistSayHi(User recommendUser, View view) {
        ActivityNavigator.openSingleChat(getContext(), "" + recommendUser.getUid(), recommendUser.getNickname(),
                recommendUser.getAvatar());
        Analytics.getInstance().getTracker().onEvent("PARTY_BEST_ASSIST_HI", "FB_PARTY_ID", String.valueOf(room.getGame().getId()), "FB_ROOM_ID", String.valueOf(roomId));
    }

    /**
     * The leading seconds number is coloured; updateRestartText later rewrites the same text with
     * the same formatting.
     */
    private void showEscape(String nickname, int againSeconds) {
        hideAllStages();
        showTitle(0.29F, 0, getResources().getString(R.string.game_escape_title));
        escapeGroup.setVisibility(View.VISIBLE);
        escapeExplainText.setText(String.format("由于成员%s离开，本场比赛已终止， 平台将对离场的选手进行处罚", nickname));
        String text = String.valueOf(againSeconds);
        SpannableString ss = SpannableString.valueOf(text + " 秒后重新开局");
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#FFFF3470")), 0, text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        gameAgainCountDownText.setText(ss);
    }

    /**
     * Called by the restart countdown every second with the remaining seconds.
     */
    private void updateRestartText(int countDown) {
        if (canRestart) {
            this.prepareAgainButton.setText("再来一局 " + countDown + "s");
        } else {
            String text = String.valueOf(countDown);
            SpannableString ss = SpannableString.valueOf(text + " 秒后重新开局");
            ss.setSpan(new ForegroundColorSpan(Color.parseColor("#FFFF3470")), 0, text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            gameAgainCountDownText.setText(ss);
        }
    }

    /**
     * Same timing as startCountDown: a countdown of 5 writes 5, 4, 3, 2, 1, then 0 before
     * disposing.
     */
    private void startRestartCountDown(int countDown) {
        cancelRestartCountDown();
        restartDisposable = Observable.interval(0L, 1L, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(step -> {
            if (countDown - step <= 0) {
                updateRestartText(0);
                cancelRestartCountDown();
            } else {
                updateRestartText((int) (countDown - step));
            }
        });
    }

    private void cancelRestartCountDown() {
        if (restartDisposable != null && !restartDisposable.isDisposed()) {
            restartDisposable.dispose();
            restartDisposable = null;
        }
    }

    /**
     * Stops the prepare countdown first. The image starts shifted left by its own right edge,
     * which places it fully left of its layout position (a right edge of 600 starts it at -600),
     * and overshoots into place over 500 ms. Children are clipped only while it moves.
     */
    private void playCenterImageAnim(CenterImageAnimType type) {
        cancelCountDown();

        int distance = stepTipImage.getRight();
        centerImageAnimator = ValueAnimator.ofFloat(-1, 0);
        centerImageAnimator.setDuration(500);
        AnimationUtils2.resetAnimatorScale();
        centerImageAnimator.setInterpolator(new OvershootInterpolator());
        centerImageAnimator.addUpdateListener(animation -> onCenterImageMove(distance, animation));
        centerImageAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                rootView.setClipChildren(true);
                stepTipImage.setVisibility(View.VISIBLE);
                stepTipImage.setTranslationX(-distance);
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
                // The type decides what happens after the one-second hold.
                scheduleCenterImageEnd(type);
            }
        });
        centerImageAnimator.start();
    }

    /**
     * v goes from -1 to 0 with a slight overshoot past 0, so translation goes from -distance to
     * about 0.
     */
    private void onCenterImageMove(int distance, ValueAnimator valueAnimator) {
        float v = (float) valueAnimator.getAnimatedValue();
        stepTipImage.setTranslationX(v * distance);
    }

    /**
     * As with the other animators, cancel() also runs onAnimationEnd, which schedules the end
     * step.
     */
    private void cancelCenterImageAnim() {
        if (centerImageAnimator != null) {
            if (centerImageAnimator.isRunning()) {
                centerImageAnimator.cancel();
                centerImageAnimator = null;
            }
        }
    }

    /**
     * Waits one second, then acts by type: GameStart stays in the centre until status 2 slides it
     * out; GameResult slides out at once.
     */
    private void scheduleCenterImageEnd(CenterImageAnimType type) {
        cancelCenterImageDelay();
        centerImageDelayDisposable = Observable.timer(1L, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(step -> {
            switch (type) {
                case GameStart:
                    break;
                case GameResult:
                    playCenterImageEnterAnim(type);
                    break;
                default:
                    break;
            }
        });
    }

    private void cancelCenterImageDelay() {
        if (centerImageDelayDisposable != null && !centerImageDelayDisposable.isDisposed()) {
            centerImageDelayDisposable.dispose();
            centerImageDelayDisposable = null;
        }
    }

    /**
     * Moves the image right by the content area's width minus its left edge, so it ends just past
     * the area's right side: width 1080 and left 240 give 840. At the end it is hidden and
     * re-centred, then the next view for its type is shown.
     */
    private void playCenterImageEnterAnim(CenterImageAnimType type) {
        cancelCenterImageEnterAnim();

        int distance = findView(R.id.view_game_content_area).getMeasuredWidth() - stepTipImage.getLeft();
        centerEnterAnimator = ValueAnimator.ofFloat(0, 1);
        centerEnterAnimator.setDuration(300);
        AnimationUtils2.resetAnimatorScale();
        centerEnterAnimator.setInterpolator(new LinearInterpolator());
        centerEnterAnimator.addUpdateListener(animation ->
                onCenterEnterAnimUpdate(distance, animation));
        centerEnterAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                rootView.setClipChildren(true);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                rootView.setClipChildren(false);
                stepTipImage.setVisibility(View.INVISIBLE);
                stepTipImage.setTranslationX(0);
                switch (type) {
                    case GameStart:
                    case GameStartSpectator:
                        showSinging();
                        break;
                    case GameResult:
                        // Opening the free mic also sets the broadcaster role through
                        // updateFreeMicButton. The grid and the restart countdown both use the
                        // meta's seconds.
                        updateFreeMicButton(FreeMicStatus.Open);
                        showResultGrid(((MusicExpertGameInfo) gameInfo).getMeta().getPlayers(),
                                ((MusicExpertGameInfo) gameInfo).getMeta().getSeconds(),
                                ((MusicExpertGameInfo) gameInfo).getMeta().getAssist());
                        startRestartCountDown(((MusicExpertGameInfo) gameInfo).getMeta().getSeconds());
                        break;
                    default:
                        break;
                }
            }
        });
        centerEnterAnimator.start();
    }

    private void onCenterEnterAnimUpdate(int distance, ValueAnimator v) {
        float fraction = (float) v.getAnimatedValue();
        stepTipImage.setTranslationX(fraction * distance);
    }

    /**
     * cancel() also calls onAnimationEnd, so the follow-up view (singing or results) is still
     * shown.
     */
    private void cancelCenterImageEnterAnim() {
        if (centerEnterAnimator != null && centerEnterAnimator.isRunning()) {
            centerEnterAnimator.cancel();
            centerEnterAnimator = null;
        }
    }

    /**
     * On API 23 and below, the content area is asked to lay out again after the stage views change
     * visibility.
     */
    private void requestLayoutForOldSdk() {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            findView(R.id.view_game_content_area).requestLayout();
        }
    }

    /**
     * Finds the local player with indexOfPlayer. In an active room it reads the robmic flag and
     * sets selfOut to whether the player's status is 1; otherwise the status only drives the
     * prepare button. When the seated state changes, it posts EnabledFlag and refreshes the
     * free-mic button.
     */
    private void updateSelfState(List<MusicExpertGamePlayer> players) {
        boolean isIn = false;
        boolean isSelfRobmic = false;
        boolean isPrepared = false;
        int index = indexOfPlayer(LoginManager.getInstance().getUserInfo().mUserID);
        if (index != -1) {
            isIn = true;
        }
        if (isIn) {
            if (isRoomActive()) {
                isSelfRobmic = players.get(index).getMeta().getRobmic() == 1;
                isPrepared = players.get(index).getStatus() == 1;
                selfOut = isPrepared;
            } else {
                isPrepared = players.get(index).getStatus() == 1;
                setPrepared(isPrepared);
            }
        }
        if (isIn != showPlayerStatus) {
            EventBus.post(new EnabledFlag(isIn));
            showPlayerStatus = isIn;
            if (showPlayerStatus) {
                // Newly seated: the status stored in the tag is applied again, so the button and
                // role match it.
                if (freeMicButton.getTag() != null) {
                    FreeMicStatus status = (FreeMicStatus) freeMicButton.getTag();
                    updateFreeMicButton(status);
                }
            } else {
                // showPlayerStatus is already false here, so updateFreeMicButton takes its hidden
                // branch and does not switch on null.
                updateFreeMicButton(null);
            }
        }
        if (isSelfRobmic != isRobmic) {
            isRobmic = isSelfRobmic;
        }
    }

    /**
     * The status decides the client role: Open makes the local user a broadcaster, while Close and
     * Disable make them audience. The tag keeps the status for the next tap.
     */
    private void updateFreeMicButton(FreeMicStatus status) {
        if (showPlayerStatus) {
            freeMicButton.setVisibility(View.VISIBLE);
            // A switch on null throws. null is passed only from updateSelfState when
            // showPlayerStatus has just turned false, and that case takes the else branch.
            switch (status) {
                case Open:
                    freeMicButton.setImageResource(R.drawable.ic_game_free_mic_open);
                    voiceService.setClientRole(OnlineGroupVoice.ClientRole.Broadcaster);
                    break;
                case Close:
                    freeMicButton.setImageResource(R.drawable.ic_game_free_mic_close);
                    voiceService.setClientRole(OnlineGroupVoice.ClientRole.Audience);
                    break;
                case Disable:
                    freeMicButton.setImageResource(R.drawable.ic_game_free_mic_disable);
                    voiceService.setClientRole(OnlineGroupVoice.ClientRole.Audience);
                    break;
                default:
                    break;
            }
            freeMicButton.setTag(status);
        } else {
            // An unseated user never broadcasts through the free mic: the button is hidden, reset
            // to Close and the role set to audience.
            freeMicButton.setVisibility(View.GONE);
            freeMicButton.setImageResource(R.drawable.ic_game_free_mic_close);
            voiceService.setClientRole(OnlineGroupVoice.ClientRole.Audience);
            freeMicButton.setTag(FreeMicStatus.Close);
        }
    }

    /**
     * A Blank event on the bus makes the local player stand up through the presenter.
     */
    @Subscribe
    public void onStandUpEvent(Blank event) {
        ((GameRoomContract.Presenter) presenter).standUp();
    }

    /**
     * Code 50 carries an Integer unread count: 1 to 99 shows the number, more than 99 shows "n", 0
     * or less hides the badge. Code 1 shows the logout toast and runs the full exit.
     */
    @Subscribe
    public void onMessageEvent(Envelope event) {
        if (isActivityFinishing()) {
            return;
        }
        if (event.code == 50) {
            int count = (Integer) (event.payload);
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
     * Code 1 shows the network toast only when DensityUtils reports no connection and the fragment
     * still has a context.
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
     * Applies the saved voice-change setting again when it changes, with the same rule as in
     * initData.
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

}
