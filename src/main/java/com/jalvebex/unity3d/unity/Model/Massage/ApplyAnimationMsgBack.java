/*
 * Adds a float animTime to the success flag, funcID and errorMsg of NativeMassageBack.
 */
package com.jalvebex.unity3d.unity.Model.Massage;

public class ApplyAnimationMsgBack extends NativeMassageBack {

    public float animTime;
}
