/*
 * Adds an int proxyID and a portraitPath string to the base reply fields.
 */
package com.jalvebex.unity3d.unity.Model.Massage;

public class GenerateRoleDataBack extends NativeMassageBack {

    public int proxyID;
    public String portraitPath;
}
