/*
 * Carries a roleID and a destoryAllRole flag for role destruction.
 */
package com.jalvebex.unity3d.unity.Model.Massage;

public class DestoryRoleData extends NativeMassage{

    public String roleID;
    public boolean destoryAllRole;
}
