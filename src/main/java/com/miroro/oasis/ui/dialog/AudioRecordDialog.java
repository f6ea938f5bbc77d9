/*
 * Bottom-anchored dialog that records a short audio clip, lets the user replay or discard it, and
 * then hands it back or uploads it. Tapping the indicator asks for the microphone permission and
 * runs a shrink animation; only then do the recorder and a 100 ms timer start. Tapping again runs
 * an expand animation that stops recording: clips shorter than minSeconds are deleted, longer ones
 * reveal play, delete and complete controls. The file path, the recording flag and recordSeconds
 * are shared by the timer, the animations and the click handlers. With type 1 the dialog also
 * fetches prompt text, can start from an existing voice URL, and uploads on completion.
 */
package com.miroro.oasis.ui.dialog;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miroro.oasis.R;
import com.miroro.oasis.bean.VoiceRecordContentResponse;
import com.miroro.oasis.myhttp.HttpCallback;
import com.miroro.oasis.myhttp.MyHttpManager;
import com.miroro.oasis.ui.base.BaseDialog;
import com.miroro.oasis.utils.KasUtil;
import com.miroro.zues.SafeClickListener;
import com.miroro.zues.utils.AppUtils;
import com.miroro.zues.utils.JsonUtils;
import com.miroro.zues.utils.ToastUtils;
import com.miroro.zues.widget.progress.CircleWaitStrokeProgress;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;


import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import tv.miroro.basis.router.Router;
import tv.miroro.basis.router.facade.component.AudioPlayer;
import tv.miroro.basis.router.facade.component.AudioRecorder;
import tv.miroro.basis.router.facade.component.UploadComponent;

/**
 * 录音窗口
 */
public class AudioRecordDialog extends BaseDialog implements AudioPlayer.MediaPlayListener {
    private TextView secondsText;
    private TextView titleText;
    private LinearLayout introduceLayout;
    private TextView getAnotherText;
    private TextView introduceContent;
    private TextView introduceTitle;
    private ImageView closeButton;
    private View actionBackground;
    private CircleWaitStrokeProgress progress;
    private View actionIndicator;
    private ImageView playButton;
    private ImageView deleteButton;
    private ImageView completeButton;
    private TextView tipText;

    /**
     * Receives the local file path and whole seconds recorded, either straight from the complete
     * button or, in type 1, only after the upload and purchase requests both succeed.
     */
    private AudioRecordDialog.RecordCompleteListener recordListener;
    /**
     * Recording target, built once per dialog in initViews with a millisecond timestamp in its
     * name; while it is null or empty, indicator and play taps are refused.
     */
    private String filePath;
    /**
     * Whole seconds elapsed, derived by onTimerTick from the tick count; compared with minSeconds
     * on stop and set back to 0 by resetRecording.
     */
    private long recordSeconds;
    /**
     * True from the end of the shrink animation until onRecordingStopped; decides whether an
     * indicator tap starts or stops recording.
     */
    private boolean recording;

    private ValueAnimator shrinkAnimator, expandAnimator;

    /**
     * 最长录音时长，单位秒
     */
    private int maxSeconds = 30;
    /**
     * 最短录音时长，单位秒
     */
    private int minSeconds = 3;

    /**
     * Subscription of the 100 ms recording timer; cancelTimer disposes it and sets it to null so a
     * later start begins fresh.
     */
    private Disposable timerDisposable;
    /**
     * Subscription of the 400 ms poll that updates the seconds label while the local file plays.
     */
    private Disposable progressDisposable;
    private ValueAnimator fadeAnimator;

    private AudioRecorder recorder;
    private AudioPlayer player;
    private List<VoiceRecordContentResponse.VoiceRecordContent> contents;
    /**
     * Read from the "dialog_type" argument; 1 enables the prompt panel, existing-voice handling
     * and uploading, any other value returns the file to the listener directly.
     */
    private int dialogType;
    /**
     * Audio address from the "exist_voice" argument; while set, playback uses it instead of the
     * local file and delete clears it without asking.
     */
    private String existVoice;

    @Override
    protected Local getLocal() {
        return Local.BOTTOM;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_audio_record;
    }

    @Override
    public void initViews(View view) {
        // Arguments are read first because dialogType and existVoice decide which views are shown
        // below; without arguments they keep 0 and null.
        Bundle args = getArguments();
        if (args != null) {
            dialogType = args.getInt("dialog_type");
            existVoice = args.getString("exist_voice");
        }
        secondsText = (TextView) view.findViewById(R.id.tv_record_seconds);
        titleText = (TextView) view.findViewById(R.id.iv_record_title);
        introduceLayout = (LinearLayout) view.findViewById(R.id.ll_introduce);
        getAnotherText = (TextView) view.findViewById(R.id.tv_get_another);
        getAnotherText.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                loadIntroduce();
            }
        });
        introduceContent = (TextView) view.findViewById(R.id.tv_introduce_content);
        introduceTitle = (TextView) view.findViewById(R.id.tv_introduce_title);
        if (dialogType == 1) {
            titleText.setVisibility(View.VISIBLE);
            introduceLayout.setVisibility(View.VISIBLE);
            loadIntroduce();

            if (hasExistingVoice()) {
                secondsText.setText("");
                // Posted so it runs after initViews returns: showPlaybackControls uses
                // actionIndicator, playButton and deleteButton, which are only looked up further
                // down this method.
                introduceTitle.post(()->showPlaybackControls());
            }
        }
        closeButton = (ImageView) view.findViewById(R.id.iv_record_close);
        closeButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                dismiss();
            }
        });
        actionBackground = view.findViewById(R.id.view_record_action_bg);
        progress = (CircleWaitStrokeProgress) view.findViewById(R.id.cwsp_record_progress);
        // The ring is scaled in milliseconds to match onTimerTick, so with maxSeconds 30 it is
        // full at 30000.
        progress.setMax(maxSeconds * 1000);
        actionIndicator = view.findViewById(R.id.view_record_action_indicator);
        actionIndicator.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Without a recorder component or output path there is nothing to record into, so
                // the user only sees a toast.
                if (recorder == null || TextUtils.isEmpty(filePath)) {
                    ToastUtils.showRes(getContext(), R.string.audio_record_init_failed);
                    return;
                }
                if (recording) {
                    animateExpandAndStop();
                } else {
                    // Recording starts only after RECORD_AUDIO is granted; a denial leaves the
                    // dialog unchanged.
                    new com.tbruyelle.rxpermissions2.RxPermissions(getActivity())
                            .request(Manifest.permission.RECORD_AUDIO).subscribe(granted -> {
                                if (granted) {
                                    startRecordingAnimation();
                                }
                            });
                }
            }
        });
        playButton = (ImageView) view.findViewById(R.id.iv_record_play_indicator);
        playButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (player == null || TextUtils.isEmpty(filePath)) {
                    return;
                }
                if (player.getIsPlaying()) {
                    player.stop();
                } else {
                    // An existing voice takes precedence over the freshly recorded file.
                    if (hasExistingVoice()) {
                        player.play(existVoice);
                    } else {
                        player.play(filePath);
                    }
                    // Starts the label poll for local playback; onPlayStop cancels it when the
                    // player stops.
                    startPlaybackProgress();
                }
            }
        });
        deleteButton = (ImageView) view.findViewById(R.id.iv_record_delete);
        deleteButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Clearing an existing voice needs no confirmation and also stops its playback; a
                // local recording is deleted only after the user confirms.
                if (hasExistingVoice()) {
                    clearExistingVoice();
                    resetRecording();
                } else {
                    KasUtil.showOptionTipsDialog(getChildFragmentManager(), "", getString(R.string.audio_record_delete_tip),
                            getString(R.string.audio_record_delete_confirm), getString(R.string.dialog_tip_cancel), new OptionTipsDialog.TipsDialogListener() {
                                @Override
                                public void onYes() {
                                    resetRecording();
                                }

                                @Override
                                public void onNo() {

                                }
                            });
                }
            }
        });
        completeButton = (ImageView) view.findViewById(R.id.iv_record_complete);
        completeButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Type 1 uploads first and notifies the listener only after the server accepts;
                // other types pass the local file on immediately and close.
                if (dialogType == 1) {
                    uploadRecording();
                } else {
                    if (recordListener != null) {
                        recordListener.onRecordComplete(filePath, recordSeconds);
                    }
                    dismiss();
                }
            }
        });
        tipText = (TextView) view.findViewById(R.id.tv_record_tip);

        if (dialogType == 1) {
            if (!AppUtils.isNullOrNullString(existVoice)) {
                tipText.setVisibility(View.INVISIBLE);
            }

        }

        // Both components come from the router and may be null, so every later use is guarded;
        // registering makes onPlayProgress and onPlayStop reach this dialog.
        recorder = Router.getInstance().getComponent(AudioRecorder.class);
        player = Router.getInstance().getComponent(AudioPlayer.class);
        if (player != null) {
            player.registerMediaPlayListener(this);
        }

        // Files go to a "record" folder under the app-specific music directory; if that directory
        // is unavailable filePath stays null and the indicator shows the init-failed toast.
        if (getContext() != null) {
            File outDir = getContext().getExternalFilesDir(Environment.DIRECTORY_MUSIC);
            if (outDir != null) {
                File recordDir = new File(outDir, "record");
                if (!recordDir.exists()) {
                    recordDir.mkdirs();
                }
                filePath = recordDir.getAbsolutePath() + File.separator + "audio_record" + System.currentTimeMillis() + ".mp3";
                File file = new File(filePath);
                // A leftover file with the same timestamped name is removed so the recorder starts
                // on an empty target.
                if (file.exists()) {
                    file.delete();
                }
            }
        }
    }

    /**
     * Shown in place of the record indicator when an existing voice is loaded; the complete button
     * stays hidden in this state.
     */
    private void showPlaybackControls() {
        actionIndicator.setVisibility(View.INVISIBLE);
        playButton.setVisibility(View.VISIBLE);
        deleteButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        // Animators, the pulse and both interval subscriptions are stopped before the recorder and
        // player are released, so no callback touches views afterwards; the player is unregistered
        // before destroy so it stops calling back here.
        if (shrinkAnimator != null) {
            shrinkAnimator.cancel();
        }
        if (expandAnimator != null) {
            expandAnimator.cancel();
        }
        actionBackground.clearAnimation();
        cancelTimer();

        cancelPlaybackProgress();
        if (fadeAnimator != null) {
            fadeAnimator.cancel();
        }

        if (recorder != null) {
            recorder.destroy();
            recorder = null;
        }

        if (player != null) {
            player.unregisterMediaPlayListener(this);
            player.destroy();
            player = null;
        }
        super.onDestroy();
    }

    public void setRecordListener(AudioRecordDialog.RecordCompleteListener recordListener) {
        this.recordListener = recordListener;
    }

    private void startRecordingAnimation() {
        // shrink record action indicator
        shrinkAnimator = ValueAnimator.ofFloat(1, 0.5f);
        shrinkAnimator.setDuration(450);
        shrinkAnimator.setInterpolator(new OvershootInterpolator());
        shrinkAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                onShrinkFrame(animation);
            }
        });
        shrinkAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                onRecordingStarted();
            }
        });
        shrinkAnimator.start();
    }

    private void onShrinkFrame(ValueAnimator animation) {
        float animatedValue = (float) animation.getAnimatedValue();
        actionIndicator.setScaleX(animatedValue);
        actionIndicator.setScaleY(animatedValue);
    }

    private void animateExpandAndStop() {
        // Reverses the shrink over 300 ms; the recorder and timer keep running until the animation
        // ends and onRecordingStopped is called.
        expandAnimator = ValueAnimator.ofFloat(0.5f, 1);
        expandAnimator.setDuration(300);
        expandAnimator.setInterpolator(new LinearInterpolator());
        expandAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                onExpandFrame(animation);
            }
        });
        expandAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                onRecordingStopped();
            }
        });
        expandAnimator.start();
    }

    private void onExpandFrame(ValueAnimator animation) {
        float animatedValue = (float) animation.getAnimatedValue();
        actionIndicator.setScaleX(animatedValue);
        actionIndicator.setScaleY(animatedValue);
    }

    private void startPulseAnimation() {
        // Pulses the background between 100% and 110% about its centre, reversing every 450 ms
        // until onRecordingStopped or onDestroy clears it.
        Animation scaleAnimation = new ScaleAnimation(1, 1.1f, 1, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(450);
        scaleAnimation.setRepeatMode(Animation.REVERSE);
        scaleAnimation.setRepeatCount(Animation.INFINITE);
        scaleAnimation.setInterpolator(new LinearInterpolator());
        actionBackground.startAnimation(scaleAnimation);
    }

    private void showControlsAnimation() {
        // Fades play, delete and complete from 30% to full opacity; the indicator is disabled
        // during the fade so it cannot be tapped again, then hidden and re-enabled for a later
        // reset.
        fadeAnimator = ValueAnimator.ofFloat(0.3f, 1);
        fadeAnimator.setDuration(300);
        fadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                onFadeFrame(animation);
            }
        });
        fadeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                playButton.setVisibility(View.VISIBLE);
                playButton.setAlpha(.3f);
                deleteButton.setVisibility(View.VISIBLE);
                deleteButton.setAlpha(.3f);
                completeButton.setVisibility(View.VISIBLE);
                completeButton.setAlpha(.3f);

                actionIndicator.setEnabled(false);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                actionIndicator.setVisibility(View.INVISIBLE);
                actionIndicator.setEnabled(true);
            }
        });
        fadeAnimator.start();
    }

    private void onFadeFrame(ValueAnimator animation) {
        float animatedValue = (float) animation.getAnimatedValue();
        playButton.setAlpha(animatedValue);
        deleteButton.setAlpha(animatedValue);
        completeButton.setAlpha(animatedValue);
    }

    private void onRecordingStarted() {
        recording = true;

        // Back presses and outside taps are blocked while recording and the close button is
        // hidden; resetRecording is what unlocks them again.
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
        }

        closeButton.setVisibility(View.INVISIBLE);
        tipText.setText(getString(R.string.dialog_audio_record_click_to_finish));

        if (recorder != null) {
            recorder.startRecord(filePath);
        }
        startTimer();
        startPulseAnimation();
    }

    /**
     * Reached either from the expand animation or from onTimerTick when maxSeconds is hit.
     */
    private void onRecordingStopped() {
        recording = false;
        if (recorder != null) {
            recorder.stopRecord();
        }

        cancelTimer();
        actionBackground.clearAnimation();

        // Stopping at 2.9 s gives recordSeconds 2 (2900 / 1000), below minSeconds 3, so the clip
        // is discarded; at 3.0 s it is kept and the dialog stays locked until delete resets it.
        if (recordSeconds < minSeconds) {
            ToastUtils.showRes(getContext(), R.string.audio_record_too_short_toast);
            resetRecording();
        } else {
            tipText.setVisibility(View.INVISIBLE);
            showControlsAnimation();
        }
    }

    private void resetRecording() {
        // Deletes the local file, stopping playback first, then restores the initial record state;
        // existVoice is left alone and callers clear it separately.
        File file = TextUtils.isEmpty(filePath) ? null : new File(filePath);
        if (file != null && file.exists()) {
            if (player != null && player.getIsPlaying()) {
                player.stop();
            }
            file.delete();
        }

        recordSeconds = 0;
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
        }
        closeButton.setVisibility(View.VISIBLE);
        secondsText.setText("0''");
        progress.setProgress(0);
        actionIndicator.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.GONE);
        deleteButton.setVisibility(View.INVISIBLE);
        completeButton.setVisibility(View.INVISIBLE);
        tipText.setVisibility(View.VISIBLE);
        tipText.setText(getString(R.string.dialog_audio_record_click_to_record));
    }

    private void startTimer() {
        // Any earlier subscription is cancelled so only one timer drives recordSeconds.
        cancelTimer();

        timerDisposable = Observable.interval(0L, 100L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> onTimerTick(aLong));
    }

    private void onTimerTick(Long aLong) throws Exception {
        // Tick n arrives n × 100 ms after start, e.g. tick 57 gives 5700 ms, progress 5700 and
        // label 5''; integer division advances the label once every ten ticks.
        long milliseconds = aLong * 100;
        recordSeconds = milliseconds / 1000;
        secondsText.setText(String.valueOf(recordSeconds) + "''");
        progress.setProgress((int) milliseconds);
        // Stopping here skips the expand animation, so the scale is reset by hand; the equality
        // check fires at tick 300 (30 s), and cancelTimer inside onRecordingStopped ends further
        // ticks.
        if (recordSeconds == maxSeconds) {
            actionIndicator.setScaleX(1);
            actionIndicator.setScaleY(1);
            onRecordingStopped();
        }
    }

    private void cancelTimer() {
        if (timerDisposable != null && !timerDisposable.isDisposed()) {
            timerDisposable.dispose();
            timerDisposable = null;
        }
    }

    private void startPlaybackProgress() {
        cancelPlaybackProgress();

        progressDisposable = Observable.interval(0L, 400L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> onPlaybackTick(aLong));
    }

    private void onPlaybackTick(Long aLong) throws Exception {
        // Polls position only for local playback; an existing voice gets its seconds from
        // onPlayProgress, so the two playback paths never both write the label.
        if (player != null && !hasExistingVoice()) {
            long seconds = player.getCurrentPosition() / 1000;
            secondsText.setText(seconds + "''");
        }
    }

    private void cancelPlaybackProgress() {
        if (progressDisposable != null && !progressDisposable.isDisposed()) {
            progressDisposable.dispose();
            progressDisposable = null;
        }
    }


    /**
     * Player callback that converts the position in milliseconds to whole seconds, e.g. 4800 shows
     * 4''.
     */
    public void onPlayProgress(long position) {
        if (hasExistingVoice()) {
            long seconds = position / 1000;
            secondsText.setText(seconds + "''");
        }
    }

    @Override
    public void onPlayStop() {
        // Ends the local playback poll whenever the player reports a stop, whether the user
        // stopped it or playback finished.
        cancelPlaybackProgress();
    }

    @Override
    public void onPlayStart(long duration) {

    }

    private void loadIntroduce() {
        // Fetches prompt texts and shows the first entry; the "get another" link calls this again.
        // Responses after dismissal are ignored so no view of a closed dialog is touched.
        MyHttpManager.getInstance().getAudioDesc(new HttpCallback() {
            @Override
            public void onSuccess(String res, JSONObject response) {
                if (isDismissed()) {
                    return;
                }
                VoiceRecordContentResponse voiceRecordContentResponse = JsonUtils.fromJson(res, VoiceRecordContentResponse.class);
                contents = voiceRecordContentResponse.getData();
                // An empty or missing list leaves the prompt currently on screen.
                if (contents != null && contents.size() > 0) {
                    VoiceRecordContentResponse.VoiceRecordContent content = contents.get(0);
                    introduceContent.setText(content.content);
                    introduceTitle.setText(content.title);
                }
            }

            @Override
            public void onError(int code, String msg) {
                if (isDismissed()) {
                    return;
                }
                ToastUtils.show(context, msg);
            }

            @Override
            public void onFinish() {

            }
        });
    }

    private void uploadRecording() {
        // The progress indicator stays up for the upload only; the uploaded URL then goes to the
        // purchase request, and the listener fires and the dialog closes only when that succeeds.
        // Either failure shows the returned message and keeps the dialog open for another try.
        showProgress(null);
        Router.getInstance().getComponent(UploadComponent.class).uploadFile(2, "mp3", new File(filePath), new UploadComponent.UploadCallback() {
            @Override
            public void onSuccess(UploadComponent.UploadResult uploadResult) {
                hideProgress();
                MyHttpManager.getInstance().purchase(uploadResult.url, new HttpCallback() {
                    @Override
                    public void onSuccess(String res, JSONObject response) {
                        ToastUtils.showRes(context, R.string.leave_message_success);
                        if (recordListener != null) {
                            recordListener.onRecordComplete(filePath, recordSeconds);
                        }
                        dismiss();
                    }

                    @Override
                    public void onError(int code, String msg) {
                        ToastUtils.show(context, msg);
                    }

                    @Override
                    public void onFinish() {

                    }
                });
            }

            @Override
            public void onFailure(int errCode, @Nullable String errMessage, @Nullable Throwable errThrowable) {
                hideProgress();
                ToastUtils.show(context, errMessage);
            }

            @Override
            public void onStart() {

            }
        });
    }

    private void clearExistingVoice() {
        // Dropping existVoice switches playback, the delete button and the seconds label back to
        // the local recording path.
        existVoice = null;
        if (player != null) {
            player.stop();
        }
    }

    private boolean hasExistingVoice() {
        return !AppUtils.isNullOrNullString(existVoice);
    }

    /**
     * Type and audio URL go into the arguments that initViews reads; the listener is set directly
     * on the instance.
     */
    public static AudioRecordDialog newInstance(int type, String audioUrl, RecordCompleteListener listener) {
        Bundle args = new Bundle();
        args.putInt("dialog_type", type);
        args.putString("exist_voice", audioUrl);
        AudioRecordDialog dialog = new AudioRecordDialog();
        dialog.setArguments(args);
        dialog.setRecordListener(listener);
        return dialog;
    }

    public interface RecordCompleteListener {
        /**
         * Called with the local file path and the whole seconds recorded.
         */
        void onRecordComplete(String filePath, long recordSeconds);
    }
}
