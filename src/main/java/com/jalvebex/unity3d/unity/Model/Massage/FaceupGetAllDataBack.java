/*
 * Adds an array of OneFaceupData, each pairing a FaceupOption with its values.
 */
package com.jalvebex.unity3d.unity.Model.Massage;

public class FaceupGetAllDataBack extends NativeMassageBack {

    public OneFaceupData[] faceupDatas;
}
