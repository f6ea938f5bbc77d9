/*
 * Adds no fields; only the success flag, funcID and errorMsg inherited from NativeMassageBack.
 */
package com.jalvebex.unity3d.unity.Model.Massage;

public class GenerateRoleByBundleDataBack extends NativeMassageBack {

}
