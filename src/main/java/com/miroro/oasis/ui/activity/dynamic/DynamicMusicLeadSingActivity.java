/*
 * Records a short sung clip over the lead-in part of a chosen song's lyric, then lets the user
 * replay, delete or publish it, and hands song changes off to the music picker. A tap on the
 * indicator either asks for microphone permission and runs a shrink animation whose end starts the
 * recorder, a 100 ms timer and a pulsing ring, or runs a grow animation whose end stops them. The
 * timer also ends recording by itself at maxSeconds. A stop under minSeconds discards the take;
 * otherwise play, delete and complete buttons fade in. Recorder and player come from the Router
 * and are released in onStop only when the activity is finishing.
 */
package com.miroro.oasis.ui.activity.dynamic;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Environment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.miroro.oasis.R;
import com.miroro.oasis.bean.DynamicBeans.Music;
import com.miroro.oasis.bean.DynamicBeans.Topic;
import com.miroro.oasis.ui.base.BaseActivity;
import com.miroro.oasis.ui.dialog.OptionTipsDialog;
import com.miroro.oasis.utils.KasUtil;
import com.miroro.zues.SafeClickListener;
import com.miroro.zues.utils.ToastUtils;
import com.miroro.zues.widget.progress.CircleWaitStrokeProgress;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.concurrent.TimeUnit;

import tv.miroro.basis.router.Router;
import tv.miroro.basis.router.facade.component.AudioPlayer;
import tv.miroro.basis.router.facade.component.AudioRecorder;

public class DynamicMusicLeadSingActivity extends BaseActivity implements AudioPlayer.MediaPlayListener {

    private ImageView closeButton;
    private TextView titleText;
    private TextView lyricText;
    private TextView changeMusicText;

    private TextView secondsText;
    private View actionBg;
    private CircleWaitStrokeProgress progressView;
    private View actionIndicator;

    private ImageView playIndicator;
    private ImageView deleteButton;
    private ImageView completeIcon;
    private TextView tipText;

    /**
     * Recording limits in seconds. maxSeconds also sets the progress ring's max in milliseconds
     * (30 gives 30000) and is the second count at which the timer ends recording by itself.
     */
    private int maxSeconds = 30;
    private int minSeconds = 5;
    /**
     * Set by startRecording and cleared by stopRecording; decides whether an indicator tap starts
     * or finishes a take.
     */
    private boolean isRecording;
    /**
     * Whole seconds recorded, truncated from the timer's milliseconds; compared with minSeconds
     * and passed to the publish screen.
     */
    private long recordedSeconds;
    /**
     * Target file built once in initViews with a timestamp in its name; it stays null when
     * external files storage is unavailable, and then the indicator shows the init-failed toast.
     */
    private String audioFilePath;

    private AudioRecorder audioRecorder;
    private AudioPlayer audioPlayer;

    private Disposable timerDisposable;
    private ValueAnimator startAnimator;
    private ValueAnimator stopAnimator;
    private ValueAnimator showButtonsAnimator;

    private Disposable playbackDisposable;

    private Music music;


    /**
     * Packs the song and topic as serializable extras; the topic is only carried along and handed
     * back to the picker or the publish screen.
     */
    public static void start(Context context, Music music, Topic topic) {
        Intent intent = new Intent(context, DynamicMusicLeadSingActivity.class);
        intent.putExtra("data_music", music);
        intent.putExtra("data_topic", topic);
        context.startActivity(intent);
    }

    /**
     * Runs when an existing instance receives a new intent, such as one carrying a song chosen in
     * DynamicMusicSelectActivity; it replaces the current song and redraws title and lyric without
     * touching any recording in progress or on disk.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        this.music = (Music) getIntent().getSerializableExtra("data_music");
        if (music != null) {
            titleText.setText("《" + music.getName() + "》 " + music.getSinger());
            highlightLyric();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_dynamic_music_lead_sing;
    }

    @Override
    public void initViews() {
        this.music = (Music) getIntent().getSerializableExtra("data_music");
        // titleText and lyricText must be found before highlightLyric runs, since it writes into
        // lyricText.
        titleText = (TextView) findViewById(R.id.tv_record_music_title);
        lyricText = (TextView) findViewById(R.id.tv_record_music_lyric);
        if (music != null) {
            titleText.setText("《" + music.getName() + "》 " + music.getSinger());
            highlightLyric();
        }
        secondsText = (TextView) findViewById(R.id.tv_record_seconds);
        changeMusicText = (TextView) findViewById(R.id.tv_record_change_music);
        changeMusicText.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                DynamicMusicSelectActivity.start(DynamicMusicLeadSingActivity.this, (Topic) getIntent().getSerializableExtra("data_topic"));
            }
        });
        closeButton = (ImageView) findViewById(R.id.iv_record_close);
        closeButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                finish();
            }
        });

        actionBg = findViewById(R.id.view_record_action_bg);
        progressView = (CircleWaitStrokeProgress) findViewById(R.id.cwsp_record_progress);
        // Progress is counted in milliseconds so each 100 ms timer tick advances the ring; with
        // maxSeconds 30 the max is 30000.
        progressView.setMax(maxSeconds * 1000);
        actionIndicator = findViewById(R.id.view_record_action_indicator);
        actionIndicator.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // With no recorder component or no file path, recording cannot work, so only a
                // toast is shown.
                if (audioRecorder == null || TextUtils.isEmpty(audioFilePath)) {
                    ToastUtils.showRes(DynamicMusicLeadSingActivity.this, R.string.audio_record_init_failed);
                } else {
                    // While recording, a tap finishes the take through the grow animation;
                    // otherwise permission is requested first, and a denial leaves the screen
                    // unchanged.
                    if (isRecording) {
                        startStopAnimation();
                    } else {
                        new RxPermissions(DynamicMusicLeadSingActivity.this).request(Manifest.permission.RECORD_AUDIO)
                                .subscribe(b -> {
                                    if (b) {
                                        startRecordAnimation();
                                    }
                                });
                    }

                }
            }
        });

        playIndicator = (ImageView) findViewById(R.id.iv_record_play_indicator);
        playIndicator.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (audioPlayer != null && !TextUtils.isEmpty(audioFilePath)) {
                    // The same button toggles playback. The position timer starts only on a fresh
                    // play and is stopped on a manual stop or in onPlayComplete.
                    if (audioPlayer.getIsPlaying()) {
                        audioPlayer.stop();
                        cancelPlaybackTimer();
                    } else {
                        audioPlayer.play(audioFilePath);
                        startPlaybackTimer();
                    }
                }

            }
        });
        deleteButton = (ImageView) findViewById(R.id.iv_record_delete);
        deleteButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Confirming removes the file and restores the screen to its pre-recording state
                // through resetRecording.
                KasUtil.showOptionTipsDialog(getSupportFragmentManager(), "", getString(R.string.audio_record_delete_tip), getString(R.string.audio_record_delete_confirm), getString(R.string.dialog_tip_cancel), new OptionTipsDialog.TipsDialogListener() {
                    @Override
                    public void onYes() {
                        resetRecording();
                    }

                    @Override
                    public void onNo() {

                    }
                });
            }
        });

        completeIcon = (ImageView) findViewById(R.id.iv_record_complete);
        completeIcon.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Passes the file path, the truncated length in seconds and the song to the
                // publish screen, then closes this screen, which also triggers the release work in
                // onStop.
                DynamicPublishActivity.startWithAudio(DynamicMusicLeadSingActivity.this, (Topic) getIntent().getSerializableExtra("data_topic"), audioFilePath, (int) recordedSeconds, music);
                finish();
            }
        });
        tipText = (TextView) findViewById(R.id.tv_record_tip);

        // Either component may be null; the indicator and play button check for this before use.
        audioRecorder = Router.getInstance().getComponent(AudioRecorder.class);
        audioPlayer = Router.getInstance().getComponent(AudioPlayer.class);
        // Registering lets onPlayComplete cancel the position timer when playback ends on its own.
        if (audioPlayer != null) {
            audioPlayer.registerMediaPlayListener(this);
        }
        // Files go under the app's external Music directory in a record subfolder; the timestamp
        // gives each screen instance a new file name, and any leftover file with that name is
        // removed.
        File directory = getExternalFilesDir(Environment.DIRECTORY_MUSIC);
        if (directory != null) {
            File musicDirectory = new File(directory, "record");
            if (!musicDirectory.exists()) {
                musicDirectory.mkdirs();
            }
            audioFilePath = musicDirectory.getAbsolutePath() + File.separator + "audio_record" + System.currentTimeMillis() + ".mp3";
            File audioFile = new File(audioFilePath);
            if (audioFile.exists()) {
                audioFile.delete();
            }
        }
    }

    @Override
    public void initData() {


    }


    @Override
    protected void onStop() {
        // Release happens only when the activity is really closing, so a stop for backgrounding
        // keeps recorder, player and recording state. Animations and both timers are cancelled
        // before the recorder and player are destroyed and nulled, and the listener is
        // unregistered so the player no longer calls back into this activity.
        if (isFinishing()) {
            if (startAnimator != null) {
                startAnimator.cancel();
            }
            if (stopAnimator != null) {
                stopAnimator.cancel();
            }
            actionBg.clearAnimation();
            cancelTimer();
            cancelPlaybackTimer();

            if (showButtonsAnimator != null) {
                showButtonsAnimator.cancel();
            }
            if (audioRecorder != null) {
                audioRecorder.destroy();
                audioRecorder = null;
            }
            if (audioPlayer != null) {
                audioPlayer.unregisterMediaPlayListener(this);
                audioPlayer.destroy();
                audioPlayer = null;
            }
        }
        super.onStop();
    }

    /**
     * 将歌词中领唱部分之前的内容标为白色粗体
     */
    private void highlightLyric() {
        // Example: lyric "ABCDEF" with lead part "DEF" gives index 3, so characters 0 to 2 are
        // styled. If the lead part is not found, the index becomes 0 and both spans cover nothing,
        // leaving the lyric unstyled.
        String lyric = music.getLyric();
        int lastIndex = lyric.indexOf(music.getSingLyric());
        if (lastIndex < 0) {
            lastIndex = 0;
        }
        SpannableString sp = new SpannableString(lyric);
        sp.setSpan(new ForegroundColorSpan(Color.parseColor("#FFFFFF")), 0, lastIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        sp.setSpan(new StyleSpan(Typeface.BOLD), 0, lastIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        lyricText.setText(sp);

    }

    /**
     * 开始录制，开始动画
     */
    private void startRecordAnimation() {
        // Shrinks the indicator from full size to half over 450 ms with an overshoot; recording
        // begins only when the animation ends, and the half-size indicator marks the recording
        // state.
        startAnimator = ValueAnimator.ofFloat(1.0f, 0.5f);
        startAnimator.setDuration(450);
        startAnimator.setInterpolator(new OvershootInterpolator());
        startAnimator.addUpdateListener(this::onStartAnimationUpdate);
        startAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                startRecording();
            }
        });
        startAnimator.start();
    }


    /**
     * Applies the animated value as both X and Y scale of the indicator.
     */
    private void onStartAnimationUpdate(ValueAnimator valueAnimator) {
        float value = (float) valueAnimator.getAnimatedValue();
        actionIndicator.setScaleX(value);
        actionIndicator.setScaleY(value);
    }

    /**
     * 完成录制，结束动画
     */
    private void startStopAnimation() {
        // Grows the indicator back to full size over 300 ms; stopRecording runs at the end, so the
        // recorder keeps running for the length of this animation.
        stopAnimator = ValueAnimator.ofFloat(0.5f, 1.0f);
        stopAnimator.setDuration(300);
        stopAnimator.setInterpolator(new LinearInterpolator());
        stopAnimator.addUpdateListener(this::onStopAnimationUpdate);
        stopAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                stopRecording();
            }
        });
        stopAnimator.start();
    }

    private void onStopAnimationUpdate(ValueAnimator valueAnimator) {
        float value = (float) valueAnimator.getAnimatedValue();
        actionIndicator.setScaleX(value);
        actionIndicator.setScaleY(value);
    }

    /**
     * 渐显播放、删除、完成按钮
     */
    private void showActionButtons() {
        // Buttons become visible at 0.3 alpha when the fade starts and reach full opacity over 300
        // ms. The indicator is disabled meanwhile so a tap cannot start a new take mid-fade, then
        // hidden and re-enabled so that resetRecording only has to make it visible again.
        showButtonsAnimator = ValueAnimator.ofFloat(0.3f, 1.0f);
        showButtonsAnimator.setDuration(300);
        showButtonsAnimator.addUpdateListener(this::onButtonsAlphaUpdate);
        showButtonsAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                playIndicator.setVisibility(View.VISIBLE);
                playIndicator.setAlpha(0.3f);
                deleteButton.setVisibility(View.VISIBLE);
                deleteButton.setAlpha(0.3f);
                completeIcon.setVisibility(View.VISIBLE);
                completeIcon.setAlpha(0.3f);
                actionIndicator.setEnabled(false);

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                actionIndicator.setVisibility(View.INVISIBLE);
                actionIndicator.setEnabled(true);
            }
        });
        showButtonsAnimator.start();
    }


    private void onButtonsAlphaUpdate(ValueAnimator valueAnimator) {
        float value = (float) valueAnimator.getAnimatedValue();
        playIndicator.setAlpha(value);
        deleteButton.setAlpha(value);
        completeIcon.setAlpha(value);
    }

    private void startPulseAnimation() {
        // Scales the background ring between 100% and 110% around its centre, reversing every 450
        // ms without end; it runs until clearAnimation in stopRecording or onStop.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.1f, 1.0f, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(450);
        scaleAnimation.setRepeatMode(Animation.REVERSE);
        scaleAnimation.setRepeatCount(Animation.INFINITE);
        scaleAnimation.setInterpolator(new LinearInterpolator());
        actionBg.startAnimation(scaleAnimation);
    }

    /**
     * Hides close and change-song so the take cannot be abandoned or its song swapped
     * mid-recording; the recorder call is skipped when the recorder is absent, but the timer and
     * pulse still run.
     */
    private void startRecording() {
        isRecording = true;
        closeButton.setVisibility(View.INVISIBLE);
        changeMusicText.setVisibility(View.INVISIBLE);
        tipText.setText(getString(R.string.dialog_audio_record_click_to_finish));
        if (audioRecorder != null) {
            audioRecorder.startRecord(audioFilePath);
        }
        startTimer();
        startPulseAnimation();
    }

    /**
     * Shared end point for a tapped stop and for the timer reaching maxSeconds. With integer
     * seconds, a take of 4.9 s counts as 4, below the minimum of 5, so the file is deleted and the
     * screen reset; otherwise the tip hides and the action buttons fade in.
     */
    private void stopRecording() {
        isRecording = false;

        if (audioRecorder != null) {
            audioRecorder.stopRecord();
        }
        cancelTimer();
        actionBg.clearAnimation();
        if (recordedSeconds < minSeconds) {
            ToastUtils.showRes(this, R.string.dynamic_music_lead_record_too_short_toast);
            resetRecording();
        } else {
            tipText.setVisibility(View.INVISIBLE);
            showActionButtons();
        }
    }

    /**
     * Deletes the recorded file, first stopping any playback of it and its position timer, then
     * returns every control, counter and tip to the state shown before recording.
     */
    private void resetRecording() {
        File audioFile = new File(audioFilePath);
        if (audioFile.exists()) {
            if (audioPlayer.getIsPlaying()) {
                audioPlayer.stop();
            }
            cancelPlaybackTimer();
            audioFile.delete();
        }
        recordedSeconds = 0;
        closeButton.setVisibility(View.VISIBLE);
        changeMusicText.setVisibility(View.VISIBLE);
        secondsText.setText("0''");
        progressView.setProgress(0);
        actionIndicator.setVisibility(View.VISIBLE);
        playIndicator.setVisibility(View.GONE);
        deleteButton.setVisibility(View.INVISIBLE);
        completeIcon.setVisibility(View.INVISIBLE);
        tipText.setVisibility(View.VISIBLE);
        tipText.setText(getString(R.string.dialog_audio_record_music_lead_sing));

    }


    /**
     * 每100毫秒刷新一次录制时长和进度
     */
    private void startTimer() {
        // Cancels any earlier timer so only one subscription drives the counter. interval with
        // zero initial delay emits tick 0 at once, then one tick per 100 ms, delivered on the main
        // thread because the handler updates views.
        cancelTimer();
        timerDisposable = Observable.interval(0, 100, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(this::onTimerTick);
    }


    private void onTimerTick(Long tick) throws Exception {
        // Example: tick 57 gives 5700 ms, shown as 5'' with progress 5700. At tick 300 the value
        // reaches 30 seconds and recording stops.
        long recordMillis = tick * 100;
        recordedSeconds = recordMillis / 1000;
        secondsText.setText(recordedSeconds + "''");
        progressView.setProgress((int) recordMillis);
        if (recordedSeconds == maxSeconds) {
            // The take ends here without the grow animation, so the indicator is reset from its
            // half-size scale directly.
            actionIndicator.setScaleX(1.0f);
            actionIndicator.setScaleY(1.0f);
            stopRecording();
        }
    }

    private void cancelTimer() {
        // Disposing and nulling lets callers cancel repeatedly, including from onStop when no
        // timer ever started.
        if (timerDisposable != null && !timerDisposable.isDisposed()) {
            timerDisposable.dispose();
            timerDisposable = null;
        }
    }

    /**
     * Polls the player's position every 400 ms while a replay runs and shows it in whole seconds,
     * e.g. 2750 ms shows 2''.
     */
    private void startPlaybackTimer() {
        cancelPlaybackTimer();
        playbackDisposable = Observable.interval(0, 400, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(this::onPlaybackTick);
    }

    private void onPlaybackTick(Long tick) throws Exception {
        if (audioPlayer != null) {
            long recordMillis = audioPlayer.getCurrentPosition();
            long currentSeconds = recordMillis / 1000;
            secondsText.setText(currentSeconds + "''");
        }
    }

    private void cancelPlaybackTimer() {
        if (playbackDisposable != null && !playbackDisposable.isDisposed()) {
            playbackDisposable.dispose();
            playbackDisposable = null;
        }
    }


    /**
     * onPlayStop and onPlayStart are left empty; the play button itself starts and stops the
     * playback timer.
     */
    @Override
    public void onPlayStop() {

    }

    @Override
    public void onPlayStart(long curPosition) {

    }

    /**
     * When a replay reaches its end on its own, the position poller stops; the seconds text keeps
     * the last value shown.
     */
    @Override
    public void onPlayComplete() {
        cancelPlaybackTimer();
    }

}
