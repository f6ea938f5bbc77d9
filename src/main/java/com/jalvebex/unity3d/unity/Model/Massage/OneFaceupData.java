/*
 * One entry of FaceupGetAllDataBack, pairing a faceup option with the same value and colour fields
 * as FaceupGetDataBack.
 */
package com.jalvebex.unity3d.unity.Model.Massage;

import com.jalvebex.unity3d.unity.Model.Common.FaceupOption;

public class OneFaceupData {

    public FaceupOption faceupOption;
    public float valueData;
    public float[] color;
    public float[] menuColor;
}
