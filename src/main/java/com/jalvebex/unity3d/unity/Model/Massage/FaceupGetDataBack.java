/*
 * Adds a float value and two float arrays, color and menuColor, to the base reply fields.
 */
package com.jalvebex.unity3d.unity.Model.Massage;

public class FaceupGetDataBack extends NativeMassageBack {

    public float valueData;
    public float[] color;
    public float[] menuColor;
}
