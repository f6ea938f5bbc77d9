/*
 * Camera framings of a role, from full and half shots to front, back and side viewing directions.
 */
package com.jalvebex.unity3d.unity.Model.Enum;

public enum RoleCameraLookDirection {

    Full,
    Half,
    TQHalf,
    CloseFull,

    Front,
    Back,
    Left,
    Right,
    FrontRight,
    FrontLeft,
}
