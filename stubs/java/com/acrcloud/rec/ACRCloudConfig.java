// Stand-in for ACRCloud's ACRCloudConfig (ACRCloud Android SDK, not served).
package com.acrcloud.rec;

import android.content.Context;

/**
 * The settings of an ACRCloudClient: service host, keys, protocol, recorder.
 */
public class ACRCloudConfig {
    public Context context;
    public String host = "";
    public String accessKey = "";
    public String accessSecret = "";
    public NetworkProtocol protocol = NetworkProtocol.HTTPS;
    public RecorderType recorderType = RecorderType.DEFAULT;

    public enum NetworkProtocol {
        HTTP, HTTPS
    }

    public enum RecognizerType {
        AUDIO, HUMMING
    }

    public enum RecorderType {
        DEFAULT, USER
    }
}
