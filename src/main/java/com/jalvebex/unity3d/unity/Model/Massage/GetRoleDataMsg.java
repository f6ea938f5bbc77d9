/*
 * Names, by roleID, the role whose data is asked for.
 */
package com.jalvebex.unity3d.unity.Model.Massage;

/*
 *存储获取RoleData消息类
 */
public class GetRoleDataMsg extends NativeMassage{

    public String roleID;
}
