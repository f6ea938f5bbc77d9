/*
 * Shows one challenge post at a time and lets the user like it, share it, swap it for another, or
 * reply with text or a short voice clip. The presenter loads posts through loadDynamicList.
 * showDynamicList keeps the first item in `challenge`, fills the header and starts its video when
 * the first attachment has type 1. Holding the voice button records into one fixed file for at
 * most 15 seconds. A clip of 3 or more seconds switches the reply bar to play, re-record and send;
 * sending uploads the file, asks the presenter to add an audio comment, and showAudioCommentAdded
 * returns the bar to text mode. The attachment video is paused while recording or playing a reply,
 * and every player and timer is released in onStop only when the activity is finishing.
 */
package com.miroro.oasis.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.miroro.oasis.R;
import com.miroro.oasis.StoragePaths;
import com.miroro.oasis.bean.DynamicBeans.Dynamic;
import com.miroro.oasis.mvp.BaseMvpActivity;
import com.miroro.oasis.mvp.MvpPresenter;
import com.miroro.oasis.mvp.contract.DynamicListContract;
import com.miroro.oasis.mvp.presenter.SoulChallengePresenter;
import com.miroro.oasis.myhttp.MyHttpManager;
import com.miroro.oasis.session.LoginManager;
import com.miroro.oasis.ui.activity.login.AccountActivity;
import com.miroro.oasis.ui.activity.profile.AvatarCenterActivity;
import com.miroro.oasis.ui.activity.profile.PersonalHomepageActivity;
import com.miroro.oasis.ui.dialog.DynamicCommentSuccessDialog;
import com.miroro.oasis.ui.dialog.ShareDialog;
import com.miroro.oasis.utils.ActivityNavigator;
import com.miroro.oasis.utils.KasUtil;
import com.miroro.oasis.widget.video.VideoPlayerListenerAdapter;
import com.miroro.oasis.widget.video.VideoPlayerView;
import com.miroro.zues.SafeClickListener;
import com.miroro.zues.toolkit.analytics.Analytics;
import com.miroro.zues.utils.DateUtils;
import com.miroro.zues.utils.StringUtils;
import com.miroro.zues.utils.ToastUtils;
import com.miroro.zues.widget.fresco.FrescoThumbnailView;
import com.miroro.zues.widget.kpswitch.util.KPSwitchHandler;
import com.miroro.zues.widget.kpswitch.util.KeyboardUtil;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import tv.miroro.basis.router.Router;
import tv.miroro.basis.router.facade.component.AudioPlayer;
import tv.miroro.basis.router.facade.component.AudioRecorder;
import tv.miroro.basis.router.facade.component.UploadComponent;

/**
 * Acts as the View2 side of DynamicListContract: the presenter reports results through
 * showDynamicList, showLiked, showUnliked, showTextCommentAdded and showAudioCommentAdded. Every
 * call back to it casts the inherited `presenter` field to DynamicListContract.Presenter, so
 * whatever createPresenter returns must implement that interface.
 */
public class SoulTortureChallengeActivity extends BaseMvpActivity implements DynamicListContract.View2 {
    /**
     * 问题发起者
     */
    private FrescoThumbnailView setterAvatar;
    /**
     * 标题
     */
    private TextView topicTitle;
    /**
     * 赞图标
     */
    private ImageView zanIcon;
    /**
     * 赞数量
     */
    private TextView zanCount;
    /**
     * 功能选择区
     */
    private View actionArea;
    /**
     * 换一个按钮
     */
    private TextView changeButton;
    /**
     * 语音回复按钮
     */
    private TextView voiceButton;
    /**
     * 文字回复按钮
     */
    private TextView textEntryButton;
    /**
     * 播放语音按钮
     */
    private TextView voicePlayButton;
    /**
     * 重新回复按钮
     */
    private TextView voiceRerecordButton;
    /**
     * 发送语音按钮
     */
    private TextView voiceSendButton;
    /**
     * 文字输入区
     */
    private View textInputArea;
    /**
     * 文字输入框
     */
    private EditText textInputField;
    /**
     * 文字回复按钮
     */
    private ImageView textSendButton;
    /**
     * 录音计时、录音倒计时区
     */
    private View voiceTimerArea;
    /**
     * 录音时长
     */
    private TextView voiceTimerSeconds;
    /**
     * 录音时的头像
     */
    private FrescoThumbnailView voiceAvatar;
    /**
     * 录音动画
     */
    private SVGAImageView voiceTimerAnimation;

    /**
     * 键盘显隐监听
     */
    private KPSwitchHandler keyboardListener;
    /**
     * 手势检测（用于点击空白区域隐藏键盘）
     */
    private GestureDetector gestureDetector;
    /**
     * 录音工具类
     */
    private AudioRecorder recorder;
    /**
     * 是否开始录音
     */
    private boolean isRecording = false;
    /**
     * 刷新当前已录音时长
     */
    private Disposable recordTimerDisposable;
    /**
     * 已录音时长
     */
    private long recordSeconds = 0;
    /**
     * 录音存储地址
     */
    private String recordPath;
    /**
     * SVGAParser
     */
    private SVGAParser svgaParser;
    /**
     * 话题
     */
    private Dynamic challenge;

    /**
     * 视频包裹框
     */
    private FrameLayout videoContainer;
    /**
     * 视频封面图
     */
    private FrescoThumbnailView videoCover;
    /**
     * 视频播放器
     */
    private VideoPlayerView videoPlayer;
    /**
     * 上次加载返回的标识，换一个时传回
     */
    private String challengeId = "";
    /**音频播放器*/
    private AudioPlayer mediaPlayer;
    /**是否在播放语音*/
    private boolean isPlaying;
    /**语音播放时间监听*/
    private Disposable playbackTimerDisposable;
    /**临时保存视频播放位置*/
    private int savedVideoPosition;

    /**
     * Attached to each VideoPlayerView that playAttachmentVideo creates. The video loops by
     * rebuilding the player rather than seeking: onCompletion releases the player, which shows the
     * cover again, and then builds a new one for the same attachment.
     */
    private VideoPlayerView.PlayerListener videoPlayerListener = new VideoPlayerListenerAdapter() {

        @Override
        public void onRenderStart() {
            // The cover stays up from setup until the first frame renders, then hides so the video
            // shows through.
            if (videoCover != null) {
                videoCover.setVisibility(View.GONE);
            }
        }

        @Override
        public void onCompletion() {
            releaseVideo();
            playAttachmentVideo();
        }

        @Override
        public void onBufferingStart() {
        }

        @Override
        public void onBufferingEnd() {
        }

        @Override
        public void onError(int extra) {
        }

        @Override
        public void onPrepared() {
            if (videoPlayer != null) {

                videoPlayer.setAspectMode(0);
            }
        }
    };

    /**语音播放监听*/
    private AudioPlayer.MediaPlayListener mediaPlayListener = new AudioPlayer.MediaPlayListener() {
        @Override
        public void onPlayStop() {

        }

        @Override
        public void onPlayStart(long time) {

        }

        // When the reply clip ends by itself, the button goes back to its idle icon and label and
        // isPlaying clears, so the next tap goes to playVoiceAnswer instead of stopVoiceAnswer.
        @Override
        public void onPlayComplete() {
            isPlaying = false;
            stopPlaybackTimer();
            voicePlayButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_challenge_voice_stoping, 0, 0);
            voicePlayButton.setText(R.string.soul_challenge_voice_play);
        }
    };
    /**
     * Delegates to buildPresenter, which supplies the concrete presenter type the rest of the
     * class casts to.
     */
    @Nullable
    @Override
    public MvpPresenter createPresenter() {
        return buildPresenter();
    }

    @Nullable
    public DynamicListContract.Presenter buildPresenter() {
        return new SoulChallengePresenter();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_soul_torture_challenge;
    }

    /**
     * Looks up and wires every view, then attaches the keyboard listener and the tap detector. It
     * also creates the SVGA parser that startRecordAnimation reuses. The listeners check
     * `challenge` themselves because they can fire before the first showDynamicList.
     */
    @Override
    protected void initViews() {
        videoContainer = findViewById(R.id.view_video_container);
        videoCover = findViewById(R.id.fiv_video_cover);
        findViewById(R.id.iv_challenge_back).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                finish();
            }
        });
        findViewById(R.id.iv_challenge_to_hot_topic).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                Analytics.getInstance().getTracker().onEvent("HOT_TOPIC");
                // The page URL comes from MyHttpManager.getH5Url, and the hot_topic string is
                // passed as the page title.
                ActivityNavigator.openH5(getContext(), MyHttpManager.getH5Url(9),getString(R.string.hot_topic));
            }
        });
        setterAvatar = findViewById(R.id.fiv_challenge_question_setter_avatar);
        setterAvatar.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Does nothing until a challenge has loaded; after that it opens the profile of
                // the user who set the question.
                if (challenge != null) {
                    PersonalHomepageActivity.start(SoulTortureChallengeActivity.this, challenge.getUser().getUid());
                }
            }
        });
        topicTitle = findViewById(R.id.tv_challenge_topic_title);
        zanIcon = findViewById(R.id.iv_challenge_zan);
        zanIcon.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Likes can't be toggled before the first challenge arrives.
                if (challenge == null) {
                    return;
                }
                // The like state and icon flip right away, without waiting for the presenter. The
                // count shown is changed only by showUnliked or showLiked.
                if (challenge.getMeta().isUp()) {
                    ((DynamicListContract.Presenter) presenter).unlikeDynamic(challenge.getId());
                    challenge.getMeta().setUp(false);
                    zanIcon.setImageResource(R.drawable.ic_soul_challenge_unzan);
                } else {
                    ((DynamicListContract.Presenter) presenter).likeDynamic(challenge.getId());
                    challenge.getMeta().setUp(true);
                    zanIcon.setImageResource(R.drawable.ic_soul_challenge_zan);
                }
            }
        });
        zanCount = findViewById(R.id.tv_challenge_zan_num);
        findViewById(R.id.iv_challenge_share).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (challenge == null) {
                    return;
                }
                // The share dialog takes the challenge id as a string.
                ShareDialog.showHotTopicShare(getSupportFragmentManager(), String.valueOf(challenge.getId()));
            }
        });
        //换一个/语音回复/文字回复
        actionArea = findViewById(R.id.view_challenge_action_area);
        changeButton = findViewById(R.id.tv_challenge_change);
        // Passes back the id saved by the last showDynamicList so the presenter can return a
        // different challenge. The second argument is 1 here and in initData.
        changeButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                ((DynamicListContract.Presenter) presenter).loadDynamicList(challengeId, 1);
            }
        });
        voiceButton = findViewById(R.id.tv_challenge_voice);
        // Press-and-hold recording. Returning true for every action keeps the whole gesture coming
        // to this view, so the UP always arrives. CANCEL also stops recording, so an interrupted
        // gesture doesn't leave the recorder running.
        voiceButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startVoiceRecord();
                        return true;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        stopVoiceRecord();
                        return true;
                }
                return true;
            }
        });
        textEntryButton = findViewById(R.id.tv_challenge_text);
        textEntryButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Only opens the keyboard. The input area is shown by setTextInputVisible when the
                // keyboard listener reports that the keyboard is visible.
                KeyboardUtil.showKeyboard(textInputField);
            }
        });
        //播放语音
        voicePlayButton = findViewById(R.id.tv_challenge_voice_play);
        voicePlayButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // isPlaying decides whether the tap stops the current clip or starts it again from
                // the start.
                if (isPlaying) {
                    stopVoiceAnswer();
                } else {
                    playVoiceAnswer();
                }
            }
        });
        //重新回复
        voiceRerecordButton = findViewById(R.id.tv_challenge_voice_rerecord);
        voiceRerecordButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                //清空已录音时长、录音文件路径，切换布局
                if (isPlaying) {
                    stopVoiceAnswer();
                }
                // Only the duration and path are cleared. The file stays where it is, and the next
                // recording overwrites it because startVoiceRecord always uses the same name.
                recordSeconds = 0;
                recordPath = "";
                showTextMode();
            }
        });
        //发送语音
        voiceSendButton = findViewById(R.id.tv_challenge_voice_send);
        voiceSendButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (challenge == null) {
                    return;
                }
                //上传文件
                UploadComponent uploadComponent = Router.getInstance().getComponent(UploadComponent.class);
                // If the router has no upload component, the tap does nothing and no loading
                // indicator appears.
                if (uploadComponent == null) {
                    return;
                }

                // The loading indicator is hidden in both onFailure and onSuccess, so every
                // finished upload removes it.
                showLoading();
                // Uploads the file at the path set by the last startVoiceRecord; the duration sent
                // with the comment is read later from recordSeconds.
                uploadComponent.uploadFile(8, "mp3",
                        new File(recordPath),
                        new UploadComponent.UploadCallback() {

                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable Throwable error) {
                                hideLoading();
                                // Falls back to the generic upload error tip when the callback
                                // gives no message.
                                ToastUtils.show(getContext(), TextUtils.isEmpty(errorMsg) ? getString(R.string.upload_error_tip) : errorMsg);
                            }

                            @Override
                            public void onSuccess(UploadComponent.UploadResult result) {
                                //动态评论
                                hideLoading();
                                ((DynamicListContract.Presenter) presenter).addAudioComment(challenge.getId(), result.url, (int)recordSeconds);
                            }
                        });
            }
        });
        //文字回复
        textInputArea = findViewById(R.id.view_challenge_text_input_area);
        textInputField = findViewById(R.id.et_challenge_text_input);
        textInputField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The send icon is enabled only while the field holds text. Clearing the field
                // after a send disables it again through this same callback.
                textSendButton.setEnabled(s.length() > 0);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        textSendButton = findViewById(R.id.iv_challenge_text_send);
        textSendButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                //文字点评
                if (challenge == null) {
                    return;
                }
                // The empty check still guards the click, even though the send button is disabled
                // while the field is empty.
                String inputString = textInputField.getText().toString();
                if (TextUtils.isEmpty(inputString)) {
                    ToastUtils.show(getContext(), "输入内容不能为空");
                } else {
                    // The field is cleared before the presenter call, so the typed text is kept
                    // only in inputString.
                    textInputField.setText("");
                    ((DynamicListContract.Presenter) presenter).addTextComment(challenge.getId(), inputString);
                }
            }
        });
        voiceTimerArea = findViewById(R.id.view_challenge_voice_timer_area);
        voiceTimerSeconds = findViewById(R.id.tv_challenge_voice_timer_seconds);
        voiceAvatar = findViewById(R.id.fiv_challenge_voice_avatar);
        // Loads the current user's avatar for the recording overlay. The placeholder depends on
        // the user's gender: 0 gets the male default and any other value gets the female default.
        voiceAvatar.loadImage(LoginManager.getInstance().getUserInfo().mAvatar, LoginManager.getInstance().getUserInfo().mGender == 0 ? R.drawable.default_avatar_male : R.drawable.default_avatar_female);
        voiceTimerAnimation = findViewById(R.id.svga_challenge_voice_timer);

        // The keyboard visibility callback drives setTextInputVisible, which raises or hides the
        // text input area.
        keyboardListener = KeyboardUtil.attach(this, null, visible -> setTextInputVisible(visible), true);
        // Receives every touch through dispatchTouchEvent. The detector's return value is ignored
        // there, so a tap still reaches the view under it.
        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                //点非输入区域，回复区域回到原分布
                int bottomMargin = ((ViewGroup.MarginLayoutParams) textInputArea.getLayoutParams()).bottomMargin;
                // A non-zero bottom margin is set only while the keyboard is up (see
                // setTextInputVisible). A tap outside the raised input area then closes the
                // keyboard.
                if (bottomMargin != 0 && !isTouchInside(e, textInputArea)) {
                    KeyboardUtil.hideKeyboard(textInputField);
                }
                return false;
            }
        });
        // Created once; startRecordAnimation uses it only the first time, until the animation
        // drawable has been parsed.
        svgaParser = new SVGAParser(getContext());
    }

    /**
     * 显示键盘布局
     *
     * @param showKeyboard
     */
    private void setTextInputVisible(boolean showKeyboard) {
        // The bottom margin is set to the keyboard height, which places the input area just above
        // the keyboard. Resetting it to 0 when the keyboard hides is what the tap check in
        // initViews relies on.
        if (showKeyboard) {
            textInputArea.setVisibility(View.VISIBLE);
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) textInputArea.getLayoutParams();
            layoutParams.bottomMargin = KeyboardUtil.getKeyboardHeight(this);
            textInputArea.setLayoutParams(layoutParams);
        } else {
            textInputArea.setVisibility(View.GONE);
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) textInputArea.getLayoutParams();
            layoutParams.bottomMargin = 0;
            textInputArea.setLayoutParams(layoutParams);
        }
    }

    /**
     * The first load sends the empty initial challengeId.
     */
    @Override
    public void initData() {
        Analytics.getInstance().getTracker().onEvent("SOUL_TORTURE");
        ((DynamicListContract.Presenter) presenter).loadDynamicList(challengeId, 1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Seeks back to the position saved by pauseVideo when the screen returns.
        resumeVideo();
    }

    @Override
    protected void onPause() {
        // The position is saved before the activity pauses so that onResume can restore it.
        pauseVideo();
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Resources are torn down only when the activity is finishing. A stop without finishing
        // keeps the video player so that onResume can use it again.
        if (this.isFinishing()) {
            stopRecordAnimation();
            stopPlaybackTimer();
            KeyboardUtil.detach(this, keyboardListener);
            // The video is released before stopVoiceAnswer runs. By then videoPlayer is null, so
            // the resumeVideo call inside stopVoiceAnswer does nothing.
            releaseVideo();
            if (mediaPlayer != null) {
                stopVoiceAnswer();
                mediaPlayer.unregisterMediaPlayListener(mediaPlayListener);
                mediaPlayer.destroy();
                mediaPlayer = null;
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The null check covers touches that arrive before initViews has created the detector.
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * The default reply bar with change, voice and text buttons. It is restored after re-recording
     * and after an audio reply is added.
     */
    private void showTextMode() {
        actionArea.setVisibility(View.VISIBLE);
        changeButton.setVisibility(View.VISIBLE);
        voiceButton.setVisibility(View.VISIBLE);
        textEntryButton.setVisibility(View.VISIBLE);
        voicePlayButton.setVisibility(View.GONE);
        voiceRerecordButton.setVisibility(View.GONE);
        voiceSendButton.setVisibility(View.GONE);
    }

    /**
     * The bar shown after a recording of at least 3 seconds, with play, re-record and send
     * buttons.
     */
    private void showVoiceMode() {
        actionArea.setVisibility(View.VISIBLE);
        changeButton.setVisibility(View.GONE);
        voiceButton.setVisibility(View.GONE);
        textEntryButton.setVisibility(View.GONE);
        voicePlayButton.setVisibility(View.VISIBLE);
        voiceRerecordButton.setVisibility(View.VISIBLE);
        voiceSendButton.setVisibility(View.VISIBLE);
    }

    /**
     * The isRecording guard ignores a second DOWN while a recording runs. The recorder is fetched
     * from the router once and cached. Both permissions must already be granted; otherwise they
     * are requested and this press records nothing, so the user has to press again.
     */
    private void startVoiceRecord() {
        if (isRecording) {
            return;
        }
        //启动服务录音
        if (recorder == null) {
            recorder = Router.getInstance().getComponent(AudioRecorder.class);
        }
        if (recorder == null) {
            return;
        }
        RxPermissions rxPermissions = new RxPermissions(this);
        if (rxPermissions.isGranted(Manifest.permission.RECORD_AUDIO)
                && rxPermissions.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            isRecording = true;
            // The file name never changes, so each new recording replaces the previous answer.
            recordPath = StoragePaths.recordDir + "soul_challenge_answer.mp3";
            recorder.startRecord(recordPath);
            // Video playback pauses for the length of the recording; stopVoiceRecord calls
            // resumeVideo.
            pauseVideo();
            startRecordAnimation();
            voiceButton.setText(R.string.soul_challenge_voice_unpress);
        } else {
            rxPermissions.request(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe(granted -> {

                    });
        }
    }

    /**
     * Reached from the touch UP or CANCEL and from the timer at 15 seconds. After an automatic
     * stop, the later UP finds isRecording false and returns at once.
     */
    private void stopVoiceRecord() {
        if (recorder == null) {
            return;
        }
        if (!isRecording) {
            return;
        }
        isRecording = false;
        recorder.stopRecord();
        resumeVideo();
        stopRecordAnimation();
        voiceButton.setText(R.string.soul_challenge_voice_press);
        // recordSeconds holds the last whole-second tick. A press released after 2.9 s leaves it
        // at 2, so the user sees a tip and stays in text mode. A press released after 3.1 s
        // reaches 3 and switches to voice mode.
        if (recordSeconds < 3) {
            ToastUtils.showRes(this, R.string.soul_challenge_voice_record_too_short_tip);
        } else {
            showVoiceMode();
        }
    }

    /**
     * 开始播放动画
     */
    private void startRecordAnimation() {
        // Any running timer is stopped before a new one starts, and the counter restarts at 0.
        // After the first parse, the SVGA drawable stays on the view and is simply started again.
        stopRecordAnimation();
        recordSeconds = 0;
        voiceTimerArea.setVisibility(View.VISIBLE);
        if (voiceTimerAnimation.getDrawable() instanceof SVGADrawable) {
            voiceTimerAnimation.startAnimation();
        } else {
            svgaParser.parse("svga/voice_record_speaking.svga", new SVGAParser.ParseCompletion() {
                @Override
                public void onComplete(SVGAVideoEntity svgaVideoEntity) {
                    voiceTimerAnimation.setImageDrawable(new SVGADrawable(svgaVideoEntity));
                    voiceTimerAnimation.startAnimation();
                }

                @Override
                public void onError() {
                }
            });
        }
        //开始计时
        recordTimerDisposable = Observable.interval(0L, 1L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(seconds -> {
                    recordSeconds = seconds;
                    voiceTimerSeconds.setText(DateUtils.format(seconds * 1000L, "mm:ss"));
                    if (recordSeconds >= 15) {
                        stopVoiceRecord();
                    }
                });
    }

    /**
     * Also called from onStop and at the start of startRecordAnimation when no timer is running.
     * The null and isDisposed checks let it run in any state.
     */
    private void stopRecordAnimation() {
        voiceTimerAnimation.stopAnimation(false);
        voiceTimerArea.setVisibility(View.GONE);
        //停止计时
        if (recordTimerDisposable != null && !recordTimerDisposable.isDisposed()) {
            recordTimerDisposable.dispose();
            recordTimerDisposable = null;
        }
    }

    /**
     * Compares raw screen coordinates with the view's on-screen bounds, using its measured size; a
     * touch on an edge counts as inside. A null view always counts as outside.
     */
    private boolean isTouchInside(MotionEvent event, View view) {
        if (view == null) {
            return false;
        }
        float x = event.getRawX();
        float y = event.getRawY();
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int left = location[0];
        int top = location[1];
        int right = location[0] + view.getMeasuredWidth();
        int bottom = location[1] + view.getMeasuredHeight();
        if (x >= left && x <= right && y >= top && y <= bottom) {
            //点在视图之内
            return true;
        }
        return false;
    }

    /**
     * Entry point. A user who is not logged in through a third party goes to the account screen. A
     * user with no avatar adornment gets a dialog that leads to the avatar builder; the dialog
     * shows only when the context is a FragmentActivity, and otherwise nothing opens. Any other
     * user gets this activity.
     */
    public static void start(Context context) {
        if (!LoginManager.getInstance().isThirdPartyLogin()) {
            //登录
            AccountActivity.start(context);
        } else {
            if (LoginManager.getInstance().getUserInfo().mUserAdorn == null) {
                if (context instanceof FragmentActivity) {
                    KasUtil.showOptionTipsDialog(((FragmentActivity) context).getSupportFragmentManager(),
                            "", context.getString(R.string.soul_challenge_enter_fail_tips),
                            context.getString(R.string.soul_challenge_enter_fail_button), () -> {
                                //去捏脸
                                goAvatarBuild(context);
                            });
                }
                return;
            }
            context.startActivity(new Intent(context, SoulTortureChallengeActivity.class));
        }
    }

    private static void goAvatarBuild(Context context) {
        AvatarCenterActivity.start(context, 0, 0);
    }

    /**
     * The presenter calls this after a text comment is accepted. The dialog needs a loaded
     * challenge for its id.
     */
    @Override
    public void showTextCommentAdded() {
        //使用文字回复
        Analytics.getInstance().getTracker().onEvent("SOUL_TORTURE_TEXT_REPLY");
        if (challenge != null) {
            DynamicCommentSuccessDialog.showHotTopicShare(getSupportFragmentManager(), String.valueOf(challenge.getId()));
        }
    }

    /**
     * After an audio reply is accepted, the recorded state is cleared the same way the re-record
     * button clears it, and the bar goes back to text mode.
     */
    @Override
    public void showAudioCommentAdded() {
        Analytics.getInstance().getTracker().onEvent("SOUL_TORTURE_AUDIO_REPLY");
        //使用语音回复
        if (challenge != null) {
            DynamicCommentSuccessDialog.showHotTopicShare(getSupportFragmentManager(), String.valueOf(challenge.getId()));
        }
        //回复成功，清空已录音时长、录音文件路径，切换布局
        recordSeconds = 0;
        recordPath = "";
        showTextMode();
    }

    /**
     * Updates only the count label and the model. The icon and the up flag were already changed by
     * the click handler.
     */
    @Override
    public void showLiked(int eCount) {
        zanCount.setText(StringUtils.formatCount(String.valueOf(eCount)));
        challenge.setUpCount(eCount);
    }

    @Override
    public void showUnliked(int count) {
        zanCount.setText(StringUtils.formatCount(String.valueOf(count)));
        challenge.setUpCount(count);
    }

    /**
     * An empty list leaves the current challenge and video untouched. Otherwise only the first
     * item is used, and the returned id is saved for the next change request.
     */
    @Override
    public void showDynamicList(List<Dynamic> datas, String id) {
        if (datas.size() > 0) {
            Analytics.getInstance().getTracker().onEvent("SOUL_TORTURE_ANOTHER_CHALLENGE");
            challenge = datas.get(0);
            setterAvatar.loadImage(challenge.getUser().getAvatar(), 0);
            topicTitle.setText(challenge.getMeta().getTagName());
            zanIcon.setImageResource(challenge.getMeta().isUp() ?
                    R.drawable.ic_soul_challenge_zan : R.drawable.ic_soul_challenge_unzan);
            zanCount.setText(StringUtils.formatCount(String.valueOf(challenge.getUpCount())));
            challengeId = id;
            if (challenge.getAttachments().size() > 0) {
                // The cover image comes only from a first attachment of type 1, which is the same
                // condition playAttachmentVideo uses to create a player.
                if (challenge.getAttachments().get(0).getType() == 1) {
                    String url = challenge.getAttachments().get(0).getCover();
                    videoCover.loadImage(url, 0);
                }
            }
            // Releases any previous video first. For a challenge without a type 1 first
            // attachment, this leaves videoPlayer null.
            playAttachmentVideo();
            // The cover shows only while a new video is loading; a challenge without one hides it.
            videoCover.setVisibility(videoPlayer == null ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Expects `challenge` to be set; it is called from showDynamicList and from onCompletion of an
     * existing player. The new player is sized to the container's current measured width and
     * height.
     */
    private void playAttachmentVideo() {
        if (videoPlayer != null) {
            releaseVideo();
        }
        if (challenge.getAttachments().size() > 0) {
            if (challenge.getAttachments().get(0).getType() == 1) {
                Uri uri = Uri.parse(challenge.getAttachments().get(0).getUrl());
                videoPlayer = new VideoPlayerView();
                videoPlayer.setListener(videoPlayerListener);
                videoPlayer.setup(getContext(), videoContainer, videoContainer.getMeasuredWidth(), videoContainer.getMeasuredHeight(), uri);
            }
        }
    }

    private void resumeVideo() {
        // Only seeks; a saved position of 0 skips the call. For example, pausing at 12000 seeks
        // back to 12000 here.
        if (videoPlayer != null && savedVideoPosition > 0) {
            videoPlayer.seekTo(savedVideoPosition);
        }
    }

    private void pauseVideo() {
        if (videoPlayer == null) {
            return;
        }
        // The position is saved before pausing so that resumeVideo can restore it after recording,
        // voice playback or leaving the screen.
        savedVideoPosition = videoPlayer.getCurrentPosition();
        videoPlayer.pause();
    }

    private void releaseVideo() {
        if (videoPlayer == null) {
            return;
        }
        // After the player is released and nulled, the cover is shown again to fill the container
        // until a new player renders.
        videoPlayer.detach();
        videoPlayer.pause();
        videoPlayer.release();
        videoPlayer = null;
        if (videoCover != null) {
            videoCover.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stops any current clip first, so each tap restarts from the beginning. The audio player is
     * fetched lazily, and its listener is registered only when it is first obtained. Playback
     * starts only when a player exists and a challenge is loaded.
     */
    private void playVoiceAnswer() {
        stopVoiceAnswer();
        if (mediaPlayer == null) {
            mediaPlayer = Router.getInstance().getComponent(AudioPlayer.class);
            if (mediaPlayer != null) {
                mediaPlayer.registerMediaPlayListener(mediaPlayListener);
            }
        }
        if (mediaPlayer != null && challenge != null) {
            voicePlayButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_challenge_voice_playing, 0, 0);
            voicePlayButton.setText("00:00");
            isPlaying = true;
            mediaPlayer.play(recordPath);
            pauseVideo();
            startPlaybackTimer();
        }
    }

    /**
     * Also runs when nothing is playing, for example from onStop or at the start of
     * playVoiceAnswer; each step handles a missing player or timer.
     */
    private void stopVoiceAnswer() {
        isPlaying = false;
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
        resumeVideo();
        stopPlaybackTimer();
        voicePlayButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_challenge_voice_stoping, 0, 0);
        voicePlayButton.setText(R.string.soul_challenge_voice_play);
    }

    /**
     * Polls the player once a second and shows its position as mm:ss; a position of 65000 would
     * read 01:05. The first update comes at once because the interval starts with 0.
     */
    private void startPlaybackTimer() {
        stopPlaybackTimer();
        playbackTimerDisposable = Observable.interval(0L, 1L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(time -> {
                    if (mediaPlayer != null) {
                        voicePlayButton.setText(DateUtils.format(mediaPlayer.getCurrentPosition(), "mm:ss"));
                    }
                });
    }

    /**
     * Clears the reference after disposing, so a repeated call does nothing.
     */
    private void stopPlaybackTimer() {
        if (playbackTimerDisposable != null && !playbackTimerDisposable.isDisposed()) {
            playbackTimerDisposable.dispose();
            playbackTimerDisposable = null;
        }
    }
}
