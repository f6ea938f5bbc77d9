/*
 * Shows a song's lyric with the part to sing highlighted, records the user singing it, lets them
 * play back or discard the take, and then sends it off for recognition and scoring. A tap on the
 * action indicator asks for microphone permission and runs a press animation whose end calls
 * startRecording. A 100 ms timer then counts seconds and stops the take at maxSeconds, or a second
 * tap runs a release animation that ends in stopRecording. A too-short take is reset, otherwise
 * the play, delete and complete buttons fade in. Complete passes the file to the recognizer, whose
 * listener feeds the presenter, and the presenter answers through onScoreSubmitted or
 * onScoreFailed. isRecording, recordSeconds and audioFilePath are the state these steps share.
 */
package com.miroro.oasis.ui.activity.dynamic;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.miroro.oasis.R;
import com.miroro.oasis.bean.DynamicBeans.Music;
import com.miroro.oasis.bean.MusicRecognizeResult;
import com.miroro.oasis.event.dynamic.Sentinel;
import com.miroro.oasis.mvp.BaseMvpActivity;
import com.miroro.oasis.mvp.MvpPresenter;
import com.miroro.oasis.mvp.contract.InviteContract;
import com.miroro.oasis.mvp.presenter.AudioUploadPresenter;
import com.miroro.oasis.ui.dialog.AIRecognizeProgressDialog;
import com.miroro.oasis.ui.dialog.OptionTipsDialog;
import com.miroro.oasis.utils.KasUtil;
import com.miroro.zues.SafeClickListener;
import com.miroro.zues.bus.EventBus;
import com.miroro.zues.utils.DensityUtils;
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
import tv.miroro.basis.router.facade.component.JsonComponent;
import tv.miroro.basis.router.facade.component.MusicRecognizer;

/**
 * Acts as the presenter's view through InviteContract.View2, which receives onScoreSubmitted and
 * onScoreFailed, and as a listener of the routed audio player for its play callbacks.
 */
public class DynamicMusicGoOnSingActivity extends BaseMvpActivity implements InviteContract.View2, AudioPlayer.MediaPlayListener
{
    private TextView musicTitleView;
    private TextView lyricView;
    private ImageView closeButton;
    private TextView secondsView;
    private CircleWaitStrokeProgress progressView;
    private View actionBackground;
    private View actionIndicator;
    private TextView tipView;
    private ImageView playButton;
    private ImageView deleteButton;
    private ImageView completeButton;

    /**
     * Song read from the DATA_MUSIC extra in initViews and read again in onNewIntent; its name is
     * also sent to the recognizer when the take is completed.
     */
    private Music music;
    private static final String DATA_MUSIC = "data_music";
    private static final String EXTRA_DYNAMIC_ID = "data_dynamic_id";

    private AudioRecorder recorder;
    private MusicRecognizer recognizer;
    private AudioPlayer mediaPlayer;
    private AIRecognizeProgressDialog recognizeDialog;

    private ValueAnimator pressAnimator;
    private ValueAnimator releaseAnimator;
    private ValueAnimator fadeAnimator;

    /**
     * Recording limits in whole seconds. The progress ring works in milliseconds, so its max is 30
     * * 1000 = 30000.
     */
    private int maxSeconds = 30;
    private int minSeconds = 5;

    /**
     * Whole seconds of the current take, rewritten on every timer tick and reset to 0 by
     * resetRecording; it is checked against minSeconds and sent to the presenter as an int.
     */
    private long recordSeconds;
    /**
     * True from startRecording to stopRecording; the indicator click uses it to choose between
     * starting and stopping.
     */
    private boolean isRecording;

    private Disposable recordDisposable;
    private Disposable playbackDisposable;

    /**
     * Absolute path of the take in the app's external music folder; it stays null when that folder
     * is unavailable, and then the indicator click only shows an init-failed toast.
     */
    private String audioFilePath;

    /**
     * Calls createPresenter, so each call builds a new AudioUploadPresenter instead of returning a
     * stored one.
     */
    @Nullable
    public MvpPresenter getPresenter()
    {
        return createPresenter();
    }

    /**
     * The dynamic id put here is read again in handleRecognizeResult, where 0 is used if the extra
     * is absent.
     */
    public static void start(Context context, Music music, long dynamicId)
    {
        Intent intent = new Intent(context, DynamicMusicGoOnSingActivity.class);
        intent.putExtra(DATA_MUSIC, music);
        intent.putExtra(EXTRA_DYNAMIC_ID, dynamicId);
        context.startActivity(intent);
    }

    /**
     * setIntent matters because handleRecognizeResult reads the dynamic id from getIntent later.
     * Only the title and lyric are refreshed; the current take, its file path and the button
     * states stay as they were.
     */
    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        setIntent(intent);
        music = (Music) getIntent().getSerializableExtra(DATA_MUSIC);
        if (music != null)
        {
            musicTitleView.setText("《" + music.getName() + "》 " + music.getSinger());
            showLyric();
        }
    }

    @Override
    public void initViews()
    {
        music = (Music) getIntent().getSerializableExtra(DATA_MUSIC);
        musicTitleView = (TextView) findViewById(R.id.tv_record_music_title);
        lyricView = (TextView) findViewById(R.id.tv_record_music_lyric);
        if (music != null)
        {
            musicTitleView.setText("《" + music.getName() + "》 " + music.getSinger());
            showLyric();
        }

        secondsView = (TextView) findViewById(R.id.tv_record_seconds);

        closeButton = (ImageView) findViewById(R.id.iv_record_close);
        closeButton.setOnClickListener(new SafeClickListener()
        {
            @Override
            public void onSafeClick(View v)
            {
                finish();
            }
        });

        actionBackground = findViewById(R.id.view_record_action_bg);
        progressView = (CircleWaitStrokeProgress) findViewById(R.id.cwsp_record_progress);
        // Progress is counted in milliseconds, matching the values onTimerTick passes to
        // setProgress.
        progressView.setMax(maxSeconds * 1000);
        actionIndicator = findViewById(R.id.view_record_action_indicator);
        actionIndicator.setOnClickListener(new SafeClickListener()
        {
            @Override
            public void onSafeClick(View v)
            {
                // Both a recorder component and an output path are needed before anything can be
                // recorded.
                if (recorder == null || TextUtils.isEmpty(audioFilePath))
                {
                    ToastUtils.showRes(DynamicMusicGoOnSingActivity.this, R.string.audio_record_init_failed);
                    return;
                }
                if (isRecording)
                {
                    playReleaseAnimation();
                }
                else
                {
                    // Recording starts only when permission is granted, and only after the press
                    // animation ends; a denial leaves the screen unchanged.
                    new RxPermissions(DynamicMusicGoOnSingActivity.this).request(Manifest.permission.RECORD_AUDIO)
                            .subscribe(aBoolean ->
                            {
                                if (aBoolean)
                                {
                                    playPressAnimation();
                                }
                            });
                }
            }
        });

        playButton = (ImageView) findViewById(R.id.iv_record_play_indicator);
        playButton.setOnClickListener(new SafeClickListener()
        {
            @Override
            public void onSafeClick(View v)
            {
                // A tap toggles playback of the recorded file. The seconds label ticker started
                // here is cancelled in onPlayStop.
                if (mediaPlayer == null || TextUtils.isEmpty(audioFilePath))
                {
                    return;
                }
                if (mediaPlayer.getIsPlaying())
                {
                    mediaPlayer.stop();
                }
                else
                {
                    mediaPlayer.play(audioFilePath);
                    startPlaybackProgress();
                }
            }
        });

        deleteButton = (ImageView) findViewById(R.id.iv_record_delete);
        deleteButton.setOnClickListener(new SafeClickListener()
        {
            @Override
            public void onSafeClick(View v)
            {
                // Confirmation dialog with an empty title. Only onYes discards the take; onNo
                // leaves everything in place.
                KasUtil.showOptionTipsDialog(getSupportFragmentManager(), "",
                        getString(R.string.audio_record_delete_tip),
                        getString(R.string.audio_record_delete_confirm), getString(R.string.dialog_tip_cancel), new OptionTipsDialog.TipsDialogListener()
                                {

                                    @Override
                                    public void onYes()
                                    {
                                        resetRecording();
                                    }

                                    @Override
                                    public void onNo()
                                    {

                                    }
                                });

            }
        });

        completeButton = (ImageView) findViewById(R.id.iv_record_complete);
        completeButton.setOnClickListener(new SafeClickListener()
        {
            @Override
            public void onSafeClick(View v)
            {
                // Any dialog still showing from an earlier tap is dismissed first, so no more than
                // one progress dialog is left open.
                if (recognizeDialog != null)
                {
                    recognizeDialog.dismiss();
                }
                // The result does not come back from this call; it reaches handleRecognizeResult
                // through the listener registered in initData.
                if (recognizer != null)
                {
                    recognizeDialog = new AIRecognizeProgressDialog();
                    recognizeDialog.showDialog(getSupportFragmentManager());
                    recognizer.recognizerAudioFile(audioFilePath, music.getName());
                }
            }
        });

        tipView = (TextView) findViewById(R.id.tv_record_tip);

        recorder = Router.getInstance().getComponent(AudioRecorder.class);
        mediaPlayer = Router.getInstance().getComponent(AudioPlayer.class);
        if (mediaPlayer != null)
        {
            mediaPlayer.registerMediaPlayListener(this);
        }

        // getExternalFilesDir can return null when shared storage is unavailable, and the path is
        // then never set.
        File dir = getExternalFilesDir(Environment.DIRECTORY_MUSIC);
        if (dir != null)
        {
            File folderFile = new File(dir, "record");
            if (!folderFile.exists())
            {
                folderFile.mkdirs();
            }
            // The name is audio_record followed by the current epoch milliseconds and .mp3, so
            // each opening of the screen writes a new file. An existing file with that name is
            // deleted so the take starts from an empty file.
            audioFilePath = folderFile.getAbsolutePath() + File.separator + "audio_record" + System.currentTimeMillis() + ".mp3";
            File file = new File(audioFilePath);
            if (file.exists())
            {
                file.delete();
            }
        }

    }

    @Override
    public void initData()
    {
        // The recognizer is initialised with the Application context. Its listener is removed and
        // the recognizer destroyed in onStop once the activity is finishing.
        recognizer = Router.getInstance().getComponent(MusicRecognizer.class);
        if (recognizer != null)
        {
            recognizer.init(getApplication());
            recognizer.registerMusicRecognizeListener(this::handleRecognizeResult);
        }
    }

    /**
     * Parses the recognizer's JSON with the routed JsonComponent and passes the dynamic id, file
     * path, whole seconds and match flag to the presenter, which then calls onScoreSubmitted or
     * onScoreFailed.
     */
    private void handleRecognizeResult(String result)
    {
        JsonComponent jsonProxy = Router.getInstance().getComponent(JsonComponent.class);
        MusicRecognizeResult resultObj = jsonProxy.fromJson(result, MusicRecognizeResult.class);
        // The singing counts as a match when the first humming result has a positive score
        boolean recognizeSuccess = resultObj != null && resultObj.getStatus() != null
                && resultObj.getStatus().getCode() == 0 && resultObj.getMetadata().getHumming().get(0).getScore() > 0;
        ((InviteContract.Presenter) presenter).scoreTimelineAudio(getIntent().getLongExtra(EXTRA_DYNAMIC_ID, 0), audioFilePath, (int) recordSeconds,
                recognizeSuccess);
    }

    /**
     * Styles the window as a bottom sheet: full width, height wrapping the content, gravity
     * bottom, and the content behind dimmed to half.
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        Window window = getWindow();
        if (null != window)
        {
            WindowManager.LayoutParams attributes = window.getAttributes();

            attributes.dimAmount = 0.5f;
            attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
            attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            attributes.gravity = Gravity.BOTTOM;

            window.setAttributes(attributes);
            window.clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
    }

    /**
     * Teardown runs only when the activity is finishing, so a stop caused by leaving the app keeps
     * the recorder, player and recognizer. Animators and both interval timers are cancelled, and
     * then each component is released. The recorder and player fields are set to null after
     * release.
     */
    @Override
    protected void onStop()
    {
        if (isFinishing())
        {
            if (pressAnimator != null)
            {
                pressAnimator.cancel();
            }
            if (releaseAnimator != null)
            {
                releaseAnimator.cancel();
            }
            actionBackground.clearAnimation();
            cancelTimer();
            cancelPlaybackProgress();
            if (fadeAnimator != null)
            {
                fadeAnimator.cancel();
            }
            if (recorder != null)
            {
                recorder.destroy();
                recorder = null;
            }
            if (mediaPlayer != null)
            {
                mediaPlayer.unregisterMediaPlayListener(this);
                mediaPlayer.destroy();
                mediaPlayer = null;
            }
            if (recognizer != null)
            {
                recognizer.unregisterMusicRecognizeListener();
                recognizer.destroy();
            }

        }
        super.onStop();
    }

    @Override
    public void finish()
    {
        // super.finish runs before the transition animation is set.
        super.finish();
        // This runs after every finish, including the one triggered by onScoreSubmitted.
        DensityUtils.setActivityAnimation(DynamicMusicGoOnSingActivity.this, false);
    }

    /**
     * Colors and bolds the first occurrence of the sung part inside the full lyric. For lyric
     * abcdef and sung part cd, the index is 2 and the end is 4, so characters 2 and 3 get the
     * spans. When the part is not found, the span starts at 0 and covers the part's length,
     * clamped to the lyric's length: lyric abc with a four-character part highlights all three
     * characters.
     */
    private void showLyric()
    {
        String lyric = music.getLyric();
        String singLyric = music.getSingLyric();
        int startIndex = lyric.indexOf(singLyric);
        if (startIndex < 0)
        {
            startIndex = 0;
        }
        int endIndex = startIndex + singLyric.length();
        if (endIndex > lyric.length())
        {
            endIndex = lyric.length();
        }
        SpannableString spannableString = new SpannableString(lyric);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(0xFFFFFFFF);
        spannableString.setSpan(colorSpan, startIndex, endIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), startIndex, endIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        lyricView.setText(spannableString);
    }

    /**
     * Shrinks the indicator from full size to half over 450 ms with overshoot; startRecording runs
     * only in onAnimationEnd, so recording begins after the shrink finishes.
     */
    private void playPressAnimation()
    {
        pressAnimator = ValueAnimator.ofFloat(1.0f, 0.5f);
        pressAnimator.setDuration(450);
        pressAnimator.setInterpolator(new OvershootInterpolator());
        pressAnimator.addUpdateListener(this::applyPressScale);
        pressAnimator.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                startRecording();
            }
        });
        pressAnimator.start();
    }

    private void applyPressScale(ValueAnimator animation)
    {
        float progress = (float) animation.getAnimatedValue();
        actionIndicator.setScaleX(progress);
        actionIndicator.setScaleY(progress);
    }

    /**
     * Grows the indicator back from half to full over 300 ms at constant speed, and stopRecording
     * runs when it ends.
     */
    private void playReleaseAnimation()
    {
        releaseAnimator = ValueAnimator.ofFloat(0.5f, 1.0f);
        releaseAnimator.setDuration(300);
        releaseAnimator.setInterpolator(new LinearInterpolator());
        releaseAnimator.addUpdateListener(this::applyReleaseScale);
        releaseAnimator.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                stopRecording();
            }
        });
        releaseAnimator.start();
    }

    private void applyReleaseScale(ValueAnimator animation)
    {
        float progress = (float) animation.getAnimatedValue();
        actionIndicator.setScaleX(progress);
        actionIndicator.setScaleY(progress);
    }

    /**
     * Pulses the background between 1.0 and 1.1 around its centre, 450 ms each way, with no repeat
     * limit. It stops only through clearAnimation in stopRecording or onStop.
     */
    private void startPulseAnimation()
    {
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.1f, 1.0f, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(450);
        scaleAnimation.setRepeatMode(Animation.REVERSE);
        scaleAnimation.setRepeatCount(Animation.INFINITE);
        scaleAnimation.setInterpolator(new LinearInterpolator());
        actionBackground.startAnimation(scaleAnimation);
    }

    /**
     * Fades the play, delete and complete buttons from 0.3 to full opacity in 300 ms. The
     * indicator is disabled during the fade so it takes no tap, then hidden and enabled again so
     * it works once resetRecording shows it.
     */
    private void playResultAnimation()
    {
        fadeAnimator = ValueAnimator.ofFloat(0.3f, 1.0f);
        fadeAnimator.setDuration(300);
        fadeAnimator.addUpdateListener(this::applyFadeAlpha);
        fadeAnimator.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationStart(Animator animation)
            {
                playButton.setVisibility(View.VISIBLE);
                playButton.setAlpha(0.3f);
                deleteButton.setVisibility(View.VISIBLE);
                deleteButton.setAlpha(0.3f);
                completeButton.setVisibility(View.VISIBLE);
                completeButton.setAlpha(0.3f);

                actionIndicator.setEnabled(false);
            }

            @Override
            public void onAnimationEnd(Animator animation)
            {
                actionIndicator.setVisibility(View.INVISIBLE);
                actionIndicator.setEnabled(true);
            }
        });
        fadeAnimator.start();
    }

    private void applyFadeAlpha(ValueAnimator animation)
    {
        float progress = (float) animation.getAnimatedValue();
        playButton.setAlpha(progress);
        deleteButton.setAlpha(progress);
        completeButton.setAlpha(progress);
    }

    /**
     * Sets isRecording before the timer starts, so a tap arriving during the take goes to the
     * release path.
     */
    private void startRecording()
    {
        isRecording = true;

        closeButton.setVisibility(View.INVISIBLE);
        tipView.setText(getString(R.string.dialog_audio_record_click_to_finish));

        if (recorder != null)
        {
            recorder.startRecord(audioFilePath);
        }

        startTimer();
        startPulseAnimation();
    }

    /**
     * Stops the recorder and the timer before the length is checked, so recordSeconds holds its
     * final value. A take stopped at 4.9 s gives recordSeconds 4, which is below minSeconds 5, so
     * the take is discarded with a toast.
     */
    private void stopRecording()
    {
        isRecording = false;

        if (recorder != null)
        {
            recorder.stopRecord();
        }

        cancelTimer();
        actionBackground.clearAnimation();

        if (recordSeconds < minSeconds)
        {
            ToastUtils.showRes(this, R.string.dynamic_music_go_on_record_too_short_toast);
            resetRecording();
            return;
        }

        // A long enough take hides the tip and reveals the result buttons.
        tipView.setVisibility(View.INVISIBLE);
        playResultAnimation();
    }

    /**
     * Deletes the take and puts the screen back to its starting layout: seconds at 0, progress
     * empty, indicator and close button visible, tip restored. The play button becomes GONE while
     * delete and complete become INVISIBLE.
     */
    private void resetRecording()
    {
        File file = new File(audioFilePath);
        if (file.exists())
        {
            // Playback is stopped before the file it reads is deleted.
            if (mediaPlayer.getIsPlaying())
            {
                mediaPlayer.stop();
            }
            file.delete();
        }

        recordSeconds = 0;

        closeButton.setVisibility(View.VISIBLE);

        secondsView.setText("0''");
        progressView.setProgress(0);

        actionIndicator.setVisibility(View.VISIBLE);

        playButton.setVisibility(View.GONE);
        deleteButton.setVisibility(View.INVISIBLE);
        completeButton.setVisibility(View.INVISIBLE);

        tipView.setVisibility(View.VISIBLE);
        tipView.setText(getString(R.string.dialog_audio_record_music_go_on_sing));
    }

    /**
     * cancelTimer runs first so a restart never leaves two intervals writing the same fields.
     */
    private void startTimer()
    {
        cancelTimer();
        // Ticks every 100 ms on the main thread while recording
        recordDisposable = Observable.interval(0L, 100L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onTimerTick);
    }

    /**
     * The tick count becomes elapsed milliseconds, and integer division turns those into whole
     * seconds. Tick 47 gives 4700 ms, shown as 4 seconds and 4700 of 30000 on the ring. Tick 300
     * reaches 30 s, which equals maxSeconds. stopRecording is then called directly without the
     * release animation, so the indicator's scale is reset here.
     */
    private void onTimerTick(Long time) throws Exception
    {
        time = time * 100;
        recordSeconds = time / 1000;
        secondsView.setText(String.valueOf(recordSeconds) + "''");
        progressView.setProgress(time.intValue());
        if (recordSeconds == maxSeconds)
        {
            actionIndicator.setScaleX(1.0f);
            actionIndicator.setScaleY(1.0f);
            stopRecording();
        }
    }

    /**
     * The field is cleared only when it still held a live subscription.
     */
    private void cancelTimer()
    {
        if (recordDisposable != null && !recordDisposable.isDisposed())
        {
            recordDisposable.dispose();
            recordDisposable = null;
        }
    }

    /**
     * Refreshes the seconds label from the player every 400 ms while playing back.
     */
    private void startPlaybackProgress()
    {
        cancelPlaybackProgress();
        playbackDisposable = Observable.interval(0L, 400L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::updatePlaybackTime);
    }

    /**
     * The player position is divided by 1000 with integer division, so 12345 is shown as 12.
     */
    private void updatePlaybackTime(Long aLong) throws Exception
    {
        if (mediaPlayer != null)
        {
            secondsView.setText(mediaPlayer.getCurrentPosition() / 1000 + "''");
        }
    }

    private void cancelPlaybackProgress()
    {
        if (playbackDisposable != null && !playbackDisposable.isDisposed())
        {
            playbackDisposable.dispose();
            playbackDisposable = null;
        }
    }

    /**
     * Stops the playback ticker; the label keeps the last value it showed.
     */
    @Override
    public void onPlayStop()
    {
        cancelPlaybackProgress();
    }

    @Override
    public void onPlayComplete()
    {

    }

    @Override
    public void onPlayStart(long progress)
    {

    }

    /**
     * Posts a Sentinel on the event bus before finishing. The result toast is created after
     * finish() with this activity as its context.
     */
    @Override
    public void onScoreSubmitted(boolean success)
    {
        if (recognizeDialog != null)
        {
            recognizeDialog.dismiss();
        }
        EventBus.post(new Sentinel());
        finish();
        showResultToast(success);
    }

    /**
     * Only the progress dialog closes; the screen stays open with the take, so complete can be
     * tapped again.
     */
    @Override
    public void onScoreFailed()
    {
        if (recognizeDialog != null)
        {
            recognizeDialog.dismiss();
        }
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_dynamic_music_go_on_sing;
    }

    /**
     * AudioUploadPresenter receives the scoreTimelineAudio call from handleRecognizeResult.
     */
    @Nullable
    public InviteContract.Presenter createPresenter()
    {
        return new AudioUploadPresenter();
    }

    /**
     * Builds a long, centred toast whose whole view is one image, a success or a failure icon
     * chosen by the score result.
     */
    private void showResultToast(boolean success)
    {
        ImageView icon = (ImageView) LayoutInflater.from(this).inflate(R.layout.view_dynamic_go_on_sing_result_toast, null);
        icon.setImageResource(success ? R.drawable.ic_dynamic_go_on_sing_success : R.drawable.ic_dynamic_go_on_sing_fail);
        Toast toast = new Toast(this);
        toast.setView(icon);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }

}
