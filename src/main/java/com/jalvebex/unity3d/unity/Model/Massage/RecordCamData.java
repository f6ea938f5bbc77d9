/*
 * Recording settings: output file name and directory, frame size, video frame rate, bitrate and
 * keyframe interval, and microphone audio options.
 */
package com.jalvebex.unity3d.unity.Model.Massage;

public class RecordCamData extends NativeMassage{

    public String recordingFilename;
    public String recordingDirectory;
    public int width;
    public int height;
    public int videoFramerate;
    public int videoBitrate;
    public int videoKeyframeInterval;
    public boolean recordMicrophone;
    public int audioSampleRate;
    public int audioChannelCount;
    /**
     * Defaults to true, so the flag is on unless cleared.
     */
    public boolean needWaterMark = true;
}
