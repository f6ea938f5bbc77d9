// Stand-in for iFlytek MSC's SpeechError (Msc.jar, not served).
package com.iflytek.cloud;

/**
 * An error of the speech engine: its code and description.
 */
public class SpeechError extends Exception {
    private final int errorCode;

    public SpeechError(int errorCode, String description) {
        super(description);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getPlainDescription(boolean includeCode) {
        return includeCode ? getMessage() + "(错误码:" + errorCode + ")" : getMessage();
    }
}
