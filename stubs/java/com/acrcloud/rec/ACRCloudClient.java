// Stand-in for ACRCloud's ACRCloudClient (ACRCloud Android SDK, not served).
package com.acrcloud.rec;

import java.util.Map;

/**
 * Music recognition by ACRCloud's service. The service cannot be reached from the stand-in, so
 * every recognition answers ACRCloud's "No result" status (code 1001).
 */
public class ACRCloudClient {
    private static final String NO_RESULT = "{\"status\":{\"msg\":\"No result\",\"code\":1001,\"version\":\"1.0\"}}";
    private ACRCloudConfig config;

    public boolean initWithConfig(ACRCloudConfig config) {
        this.config = config;
        return config != null;
    }

    /** The recognition result JSON for the PCM buffer. */
    public String recognize(byte[] buffer, int bufferLen, int sampleRate, int nChannels,
                            ACRCloudConfig.RecognizerType type, Map<String, String> userParams) {
        return NO_RESULT;
    }

    public void release() {
        config = null;
    }
}
