/*
 * Wraps an iFlytek SpeechRecognizer to turn pushed audio bytes into Mandarin text for one
 * VoiceRecognizeListener. init sets up the speech utility and recognizer once. start clears old
 * fragments, applies the dictation parameters and opens a session. recognize feeds audio while
 * that session listens, stop or cancel ends it, and destroy releases the recognizer. Each onResult
 * call parses one JSON fragment and stores it, and the last fragment makes the registered listener
 * receive all fragments joined in order, while an error gives it an empty string. Calls must run
 * init, then start, then recognize.
 */
package com.miroro.oasis.component;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;

import com.miroro.zues.utils.LogUtils;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import tv.miroro.basis.router.facade.component.VoiceRecognizer;

/**
 * <pre>
 *
 * desc : 语音识别
 * </pre>
 */

public class VoiceRecognizerImpl implements VoiceRecognizer {

    public static final String TAG = VoiceRecognizerImpl.class.getName();

    private SpeechRecognizer mSpeechRecognizer;

    private VoiceRecognizer.VoiceRecognizeListener mVoiceRecognizeListener;

    /**
     * Text fragments of the current session in arrival order. Only start clears the list, so
     * fragments from a session that ended with no listener stay here until the next start.
     */
    private List<String> mRecognizeResults = new ArrayList<>();

    /**
     * Set by init and read by setParam to build the audio save path, so start depends on an
     * earlier init.
     */
    private Context context;

    /**
     * Only logs the result code; init keeps the recognizer whatever code arrives here.
     */
    private InitListener mInitListener = new InitListener() {

        @Override
        public void onInit(int code) {
            LogUtils.debug(TAG, "SpeechRecognizer init() code = " + code);
        }
    };

    private RecognizerListener mRecognizerListener = new RecognizerListener() {

        @Override
        public void onVolumeChanged(int volume, byte[] bytes) {
            LogUtils.debug(TAG, "当前正在说话，音量大小：" + volume);
        }

        @Override
        public void onBeginOfSpeech() {
            LogUtils.debug(TAG, "onBeginOfSpeech");
        }

        @Override
        public void onEndOfSpeech() {
            LogUtils.debug(TAG, "onEndOfSpeech");
        }

        // Builds one fragment from the first candidate of each word: a result
        // {"ws":[{"cw":[{"w":"ni"}]},{"cw":[{"w":"hao"}]}]} yields "nihao". If parsing throws
        // partway, the text gathered so far, possibly empty, is still stored.
        @Override
        public void onResult(RecognizerResult recognizerResult, boolean isLast) {
            StringBuilder ret = new StringBuilder();
            JSONTokener tokener = null;
            try {
                tokener = new JSONTokener(recognizerResult.getResultString());
                JSONObject joResult = new JSONObject(tokener);

                JSONArray words = joResult.getJSONArray("ws");
                for (int i = 0; i < words.length(); i++) {
                    JSONArray items = words.getJSONObject(i).getJSONArray("cw");
                    JSONObject obj = items.getJSONObject(0);
                    ret.append(obj.getString("w"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            String part = ret.toString();
            mRecognizeResults.add(part);
            // Only the last callback delivers. With fragments "ni" and "hao" the listener receives
            // "nihao"; with no listener registered the text is not passed on.
            if (isLast) {
                if (mVoiceRecognizeListener != null) {
                    StringBuilder result = new StringBuilder();
                    for (String s : mRecognizeResults) {
                        result.append(s);
                    }
                    mVoiceRecognizeListener.onVoiceRecognize(result.toString());
                }
            }
        }

        @Override
        public void onError(SpeechError speechError) {
            // Any error, e.g. 10118 (no audio data was recognized), ends the session with an empty result
            if (mVoiceRecognizeListener != null) {
                mVoiceRecognizeListener.onVoiceRecognize("");
            }
            LogUtils.debug(TAG, "onError:" + speechError.getPlainDescription(true));
        }

        @Override
        public void onEvent(int i, int i1, int i2, Bundle bundle) {

        }
    };

    /**
     * SpeechUtility is set up with the app id and engine mode before the recognizer is created,
     * and the recognizer reports its init code to mInitListener.
     */
    @Override
    public void init(Application context) {
        // A second init is a no-op while a recognizer exists.
        if (mSpeechRecognizer != null) {
            return;
        }
        this.context = context;
        StringBuffer param = new StringBuffer();
        param.append("appid=" + "YOUR_IFLYTEK_APP_ID");
        param.append(",");
        param.append("engine_mode=" + "msc");
        SpeechUtility.createUtility(context, param.toString());
        mSpeechRecognizer = SpeechRecognizer.createRecognizer(context, mInitListener);
    }

    @Override
    public void destroy() {
        // Cancels any running session before destroying, then clears the field so a later init
        // builds a fresh recognizer and recognize, stop and cancel do nothing until then.
        if (mSpeechRecognizer != null) {
            mSpeechRecognizer.cancel();
            mSpeechRecognizer.destroy();
            mSpeechRecognizer = null;
        }
    }

    /**
     * Has no null check on the recognizer, so init must run first. Clearing first keeps fragments
     * of an earlier session out of this one.
     */
    @Override
    public void start() {
        mRecognizeResults.clear();
        setParam();
        mSpeechRecognizer.setParameter("audio_source", "-1");
        int ret = mSpeechRecognizer.startListening(mRecognizerListener);
        // A failed start is only logged, and the listener gets no call for it.
        if (ret != 0) {
            LogUtils.debug(TAG, "听写失败,错误码：" + ret);
        }
    }

    @Override
    public void recognize(byte[] audioData) {
        // Audio that arrives before start or after the session stops listening is dropped without
        // notice.
        if (mSpeechRecognizer != null && mSpeechRecognizer.isListening()) {
            mSpeechRecognizer.writeAudio(audioData, 0, audioData.length);
        }
    }

    @Override
    public void stop() {
        if (mSpeechRecognizer != null) {
            mSpeechRecognizer.stopListening();
        }
    }

    /**
     * Not declared as an override; like stop, it does nothing before init or after destroy.
     */
    public void cancel() {
        if (mSpeechRecognizer != null) {
            mSpeechRecognizer.cancel();
        }
    }

    @Override
    public void registerVoiceRecognizeListener(VoiceRecognizer.VoiceRecognizeListener voiceRecognizeListener) {
        mVoiceRecognizeListener = voiceRecognizeListener;
    }

    @Override
    public void unregisterVoiceRecognizeListener() {
        mVoiceRecognizeListener = null;
    }

    /**
     * Runs on each start: cloud engine, JSON results in the shape onResult parses, Mandarin
     * Chinese, an 8000 sample rate, and a WAV copy of the audio saved as msc/iat.wav under the
     * app's external music folder.
     */
    private void setParam() {
        mSpeechRecognizer.setParameter("params", null);
        mSpeechRecognizer.setParameter("engine_type", "cloud");
        mSpeechRecognizer.setParameter("result_type", "json");
        mSpeechRecognizer.setParameter("language", "zh_cn");
        mSpeechRecognizer.setParameter("accent", "mandarin");
        mSpeechRecognizer.setParameter("vad_bos", "10000");
        mSpeechRecognizer.setParameter("vad_eos", "10000");
        mSpeechRecognizer.setParameter("asr_ptt", "0");
        mSpeechRecognizer.setParameter("sample_rate", "8000");
        mSpeechRecognizer.setParameter("audio_format", "wav");
        mSpeechRecognizer.setParameter("asr_audio_path", context.getExternalFilesDir(Environment.DIRECTORY_MUSIC)
                + "/msc/iat.wav");
    }
}
