/*
 * One RGBA color as four float channels.
 */
package com.jalvebex.unity3d.unity.Model.Common;

public class OneColorConfigColor {
    public float  r;
    public float  g;
    public float  b;
    public float  a;
}
