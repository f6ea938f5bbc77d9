/*
 * Names the role and mode whose visibility is to be switched.
 */
package com.jalvebex.unity3d.unity.Model.Massage;

import com.jalvebex.unity3d.unity.Model.Enum.BSGeneratorMode;

public class SwichRoleVisibleData extends NativeMassage {

    public String roleID;
    public BSGeneratorMode mode;
}
