/*
 * Carries only the roleID whose faceup data is saved.
 */
package com.jalvebex.unity3d.unity.Model.Massage;

public class SaveFaceupData extends NativeMassage {

    public String roleID;
}
