/*
 * Request naming a role and mode; FaceupGetAllDataBack carries a matching array of OneFaceupData
 * entries.
 */
package com.jalvebex.unity3d.unity.Model.Massage;

import com.jalvebex.unity3d.unity.Model.Enum.BSGeneratorMode;

public class FaceupGetAllData extends NativeMassage {

    public String roleID;
    public BSGeneratorMode mode;
}
