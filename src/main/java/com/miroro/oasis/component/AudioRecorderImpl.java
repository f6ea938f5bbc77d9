/*
 * Records microphone audio into a file through one MediaRecorder held in recorder, which is
 * non-null only while a recording runs. Both startRecord and destroy call stopRecord first, so at
 * most one recorder is open at a time and each one is released once.
 */
package com.miroro.oasis.component;

import android.app.Application;
import android.media.MediaRecorder;

import com.miroro.zues.utils.LogUtils;

import java.io.IOException;

import tv.miroro.basis.router.facade.component.AudioRecorder;

/**
 * AudioRecorder over MediaRecorder: the microphone as AAC into the given file.
 */
public class AudioRecorderImpl implements AudioRecorder {
    private static final String TAG = "AudioRecorderImpl";
    private MediaRecorder recorder;

    @Override
    public void init(Application application) {
    }

    @Override
    public void destroy() {
        stopRecord();
    }

    /**
     * Stops a recording that is still running first.
     */
    @Override
    public void startRecord(String filePath) {
        // Ends and releases any earlier recording first, so a second startRecord keeps only the
        // newest recorder.
        stopRecord();
        MediaRecorder mr = new MediaRecorder();
        try {
            mr.setAudioSource(MediaRecorder.AudioSource.MIC);
            mr.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mr.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mr.setOutputFile(filePath);
            mr.prepare();
            mr.start();
            // Stored only after start has returned, so a failed start leaves recorder null and a
            // later stopRecord does nothing.
            recorder = mr;
        } catch (IOException | RuntimeException e) {
            LogUtils.error(TAG, "startRecord " + filePath, e);
            mr.release();
        }
    }

    @Override
    public void stopRecord() {
        if (recorder == null) {
            return;
        }
        try {
            // stop can throw, for example when it is called right after start. The recorder is
            // still released and cleared below.
            recorder.stop();
        } catch (RuntimeException e) {
            LogUtils.error(TAG, "stopRecord", e);
        }
        recorder.release();
        recorder = null;
    }
}
