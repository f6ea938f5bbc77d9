// Stand-in for iFlytek MSC's RecognizerResult (Msc.jar, not served).
package com.iflytek.cloud;

/**
 * A piece of recognized text as the JSON the engine sends.
 */
public class RecognizerResult {
    private final String resultString;

    public RecognizerResult(String resultString) {
        this.resultString = resultString;
    }

    public String getResultString() {
        return resultString;
    }
}
