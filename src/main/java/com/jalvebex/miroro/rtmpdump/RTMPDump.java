/*
 * Java entry point to a native RTMP library, exposed as one shared instance whose construction
 * loads the library when the class is first initialized. jConnectServer sets up native state
 * before connecting.
 */
package com.jalvebex.miroro.rtmpdump;

public class RTMPDump
{
    public static final int VIDEO_DATA = 0;
    public static final int AUDIO_DATA = 1;

    public boolean jConnectServer(String strServer)
    {
        initRTMP();
        return connectServer(strServer);
    }

    private RTMPDump()
    {
        System.loadLibrary("RtrmDump");
    }

    public static RTMPDump INSTANCE = new RTMPDump();

    public static RTMPDump getInstance()
    {
        return INSTANCE;
    }

    private native void initRTMP();

    private native boolean connectServer(String strServer);

    public native void disconnect();

    public native int sendHeader(byte[] header, int x, int y);

    public native int sendData(byte[] data, int size, int videoOrAudio, long timestamp);


    public native long[] nativeGetSendFeedback();
}
