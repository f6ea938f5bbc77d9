/*
 * Names a role and mode; GetAllACCDataBack holds matching OneAccData entries.
 */
package com.jalvebex.unity3d.unity.Model.Massage;

import com.jalvebex.unity3d.unity.Model.Enum.BSGeneratorMode;

public class GetAllACCData extends NativeMassage{

    public String roleID;
    public BSGeneratorMode mode;
}
