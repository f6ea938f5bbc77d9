// Stand-in for iFlytek MSC's RecognizerListener (Msc.jar, not served).
package com.iflytek.cloud;

import android.os.Bundle;

/**
 * Follows one recognition: volume, start and end of speech, results, errors.
 */
public interface RecognizerListener {
    void onVolumeChanged(int volume, byte[] data);

    void onBeginOfSpeech();

    void onEndOfSpeech();

    void onResult(RecognizerResult results, boolean isLast);

    void onError(SpeechError error);

    void onEvent(int eventType, int arg1, int arg2, Bundle obj);
}
