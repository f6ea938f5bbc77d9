// Stand-in for iFlytek MSC's SpeechRecognizer (Msc.jar, not served).
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Dictation. The stand-in has no speech engine: it takes the audio and reports its volume, and
 * when listening stops it reports error 10118 (no result) instead of text. Callbacks arrive on
 * the main thread.
 */
public class SpeechRecognizer {
    private static final int ERROR_NO_RESULT = 10118;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, String> parameters = new HashMap<>();
    private RecognizerListener listener;

    private SpeechRecognizer() {
    }

    public static SpeechRecognizer createRecognizer(Context context, final InitListener initListener) {
        SpeechRecognizer recognizer = new SpeechRecognizer();
        if (initListener != null) {
            recognizer.handler.post(new Runnable() {
                @Override
                public void run() {
                    initListener.onInit(0);
                }
            });
        }
        return recognizer;
    }

    public boolean setParameter(String key, String value) {
        if (value == null) {
            parameters.remove(key);
        } else {
            parameters.put(key, value);
        }
        return true;
    }

    public synchronized int startListening(final RecognizerListener listener) {
        this.listener = listener;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onBeginOfSpeech();
            }
        });
        return 0;
    }

    public synchronized boolean isListening() {
        return listener != null;
    }

    /** Takes 16-bit little-endian PCM and reports its volume (0 to 30). */
    public synchronized int writeAudio(final byte[] buffer, int offset, int length) {
        final RecognizerListener target = listener;
        if (target == null) {
            return 1;
        }
        long sum = 0;
        int samples = length / 2;
        for (int i = 0; i < samples; i++) {
            short sample = (short) ((buffer[offset + 2 * i] & 0xff) | (buffer[offset + 2 * i + 1] << 8));
            sum += (long) sample * sample;
        }
        final int volume = samples == 0 ? 0 : (int) Math.min(30, Math.sqrt((double) sum / samples) * 30 / 8192);
        handler.post(new Runnable() {
            @Override
            public void run() {
                target.onVolumeChanged(volume, buffer);
            }
        });
        return 0;
    }

    /** Ends the speech; no text follows, only the no-result error. */
    public synchronized void stopListening() {
        final RecognizerListener target = listener;
        listener = null;
        if (target == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                target.onEndOfSpeech();
                target.onError(new SpeechError(ERROR_NO_RESULT, "没有识别结果：本构建不含语音识别引擎"));
            }
        });
    }

    public synchronized void cancel() {
        listener = null;
    }

    public boolean destroy() {
        cancel();
        return true;
    }
}
