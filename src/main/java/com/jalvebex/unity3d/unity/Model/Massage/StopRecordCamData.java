/*
 * Adds no fields, so it carries only funcID.
 */
package com.jalvebex.unity3d.unity.Model.Massage;

public class StopRecordCamData extends NativeMassage{

}
