/*
 * Adds a path and a hasModified flag, which stays false unless set.
 */
package com.jalvebex.unity3d.unity.Model.Massage;

/*
 *存储获取RoleBundle消息类
 */
public class GetRoleBundleMsgBack extends NativeMassageBack{

    public String path;
    public boolean hasModified = false;
}
