/*
 * Adds the mp4Path and previewPath strings to the base reply fields.
 */
package com.jalvebex.unity3d.unity.Model.Massage;

public class StopRecordCamDataBack extends NativeMassageBack{

    public String mp4Path;
    public String previewPath;
}
