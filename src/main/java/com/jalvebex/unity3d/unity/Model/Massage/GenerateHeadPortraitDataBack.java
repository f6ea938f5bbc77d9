/*
 * Adds an int proxyID and the portrait's path string, the same two fields GenerateRoleDataBack
 * adds.
 */
package com.jalvebex.unity3d.unity.Model.Massage;

public class GenerateHeadPortraitDataBack extends NativeMassageBack {

    public int proxyID;
    public String portraitPath;
}
