/*
 * Tracker choice held by GenerateRoleData's two tracker fields and by ToogleFaceTrackData.
 */
package com.jalvebex.unity3d.unity.Model.Enum;

public enum FaceTrackerType {

    None,
    XiangxinOfUnity,
    XiangxinOfAndroid,
    XiangxinOfiOS,
    ARKit
}
