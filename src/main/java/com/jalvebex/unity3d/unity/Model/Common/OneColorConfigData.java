/*
 * Holds one palette entry with a render color and a menu color, each read out as a fresh RGBA
 * float array.
 */
package com.jalvebex.unity3d.unity.Model.Common;

public class OneColorConfigData {
    public OneColorConfigColor color;
    public OneColorConfigColor menu_color;

    /**
     * Packs r, g, b, a into indexes 0 to 3; color must be set or this throws NullPointerException.
     */
    public float[] GetColor()
    {
        float[] result = new float[4];
        result[0]=this.color.r;
        result[1]=this.color.g;
        result[2]=this.color.b;
        result[3]=this.color.a;
        return result;
    }

    public float[] GetMenuColor()
    {
        float[] result = new float[4];
        result[0]=this.menu_color.r;
        result[1]=this.menu_color.g;
        result[2]=this.menu_color.b;
        result[3]=this.menu_color.a;
        return result;
    }
}
