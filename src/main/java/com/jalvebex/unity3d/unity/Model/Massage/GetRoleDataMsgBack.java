/*
 * Adds only a path string to the base reply fields.
 */
package com.jalvebex.unity3d.unity.Model.Massage;

/*
 *存储获取RoleData消息类
 */
public class GetRoleDataMsgBack extends NativeMassageBack{

    public String path;
}
