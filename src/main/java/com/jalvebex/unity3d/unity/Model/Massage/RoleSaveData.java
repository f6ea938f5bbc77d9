/*
 * Carries only the roleID of the role to save.
 */
package com.jalvebex.unity3d.unity.Model.Massage;

public class RoleSaveData extends NativeMassage{

    public String roleID;
}
