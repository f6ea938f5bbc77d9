/*
 * Sets several parts at once from the accs array for one role and mode, where ACCSetData sets a
 * single part.
 */
package com.jalvebex.unity3d.unity.Model.Massage;

import com.jalvebex.unity3d.unity.Model.Common.OneSetACCsData;
import com.jalvebex.unity3d.unity.Model.Enum.BSGeneratorMode;

public class SetACCsData extends NativeMassage{

    public OneSetACCsData[] accs;
    public String roleID;
    public BSGeneratorMode mode;
}
