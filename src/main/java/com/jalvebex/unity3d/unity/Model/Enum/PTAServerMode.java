/*
 * Server mode value sent in ServerModeSetData; reordering the constants changes their Java
 * ordinals.
 */
package com.jalvebex.unity3d.unity.Model.Enum;

public enum PTAServerMode {

    xiangxin_0,
    jalvebex_0,
    jalvebex_1,
}
