/*
 * Kind of animation named in ApplyAnimationMsg and CreateAnimationGIFMsg: emotion, pose or action.
 */
package com.jalvebex.unity3d.unity.Model.Enum;

public enum AnimType {

    Emotion,
    Pose,
    Action
}
