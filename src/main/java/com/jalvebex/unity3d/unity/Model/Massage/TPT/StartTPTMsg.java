/*
 * Starts TPT mode for a list of roles, with one relative path.
 */
package com.jalvebex.unity3d.unity.Model.Massage.TPT;

import com.jalvebex.unity3d.unity.Model.Massage.NativeMassage;

/*
 *开始TPT模式消息类
 */
public class StartTPTMsg extends NativeMassage {

    public String[] roleIDs;
    public String relativePath;
}
