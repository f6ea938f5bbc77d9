/*
 * Binds to the native apm-packet-processing-jni library, loaded when the class initializes. Its
 * methods push JSON data to it and register or remove a callback that receives JSON from it.
 */
package com.miroro.oasis.component.agora;

/**
 * <pre>
 *     desc   : 声网
 * </pre>
 */

public class AgoraPacketProcessing {

    public interface CallBack {
        void onAudioExternalDataReceived(String jsData);
    }

    static {
        System.loadLibrary("apm-packet-processing-jni");
    }

    public static native void pushAudioExternalData(String jsData);

    public static native void registerPacketProcessing(CallBack callBack);

    public static native void unregisterPacketProcessing();
}
