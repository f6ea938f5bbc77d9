/*
 * Request that switches a role, given by roleID and mode, into one of the NativeAction modes.
 */
package com.jalvebex.unity3d.unity.Model.Massage;

import com.jalvebex.unity3d.unity.Model.Enum.BSGeneratorMode;
import com.jalvebex.unity3d.unity.Model.Enum.NativeAction;

public class ActionData extends NativeMassage {

    public NativeAction action;
    public String roleID;
    public BSGeneratorMode mode;
}
