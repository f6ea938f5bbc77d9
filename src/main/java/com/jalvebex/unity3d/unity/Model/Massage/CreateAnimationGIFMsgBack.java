/*
 * Adds previewPath and gifPath strings to the base success and error fields.
 */
package com.jalvebex.unity3d.unity.Model.Massage;

public class CreateAnimationGIFMsgBack extends NativeMassageBack{

    public String previewPath;
    public String gifPath;

}
