/*
 * Carries only the roleID of the role whose bundle is asked for.
 */
package com.jalvebex.unity3d.unity.Model.Massage;

/*
 *存储获取RoleBundle消息类
 */
public class GetRoleBundleMsg extends NativeMassage{

    public String roleID;
}
