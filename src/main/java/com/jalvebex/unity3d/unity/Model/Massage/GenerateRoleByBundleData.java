/*
 * Request to generate a role from bundle bytes held in memory, unlike GenerateRoleData, which
 * names a bundlePath.
 */
package com.jalvebex.unity3d.unity.Model.Massage;

import com.jalvebex.unity3d.unity.Model.Enum.BSGeneratorMode;

public class GenerateRoleByBundleData extends NativeMassage {

    public byte[] bundle;
    public String roleID;
    public BSGeneratorMode mode;
}
