/*
 * Mode switch carried by ActionData: normal mode, faceup or face tracking.
 */
package com.jalvebex.unity3d.unity.Model.Enum;

public enum NativeAction {

    EnterNormalMode,
    EnterFaceup,
    EnterFacetrack,
}
