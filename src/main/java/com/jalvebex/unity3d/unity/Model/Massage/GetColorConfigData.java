/*
 * Adds no fields to NativeMassage, so it carries only funcID.
 */
package com.jalvebex.unity3d.unity.Model.Massage;

public class GetColorConfigData extends NativeMassage{

}
