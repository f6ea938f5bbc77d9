/*
 * Carries one PTAServerMode value, with funcID from NativeMassage.
 */
package com.jalvebex.unity3d.unity.Model.Massage;

import com.jalvebex.unity3d.unity.Model.Enum.PTAServerMode;

public class ServerModeSetData extends NativeMassage{

    public PTAServerMode serverMode;
}
