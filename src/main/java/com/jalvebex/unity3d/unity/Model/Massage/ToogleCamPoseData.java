/*
 * Names a role and a camera pose given by its poseName string.
 */
package com.jalvebex.unity3d.unity.Model.Massage;

public class ToogleCamPoseData extends NativeMassage{

    public String roleID;
    public String poseName;
}
