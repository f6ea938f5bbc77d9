/*
 * Adds no fields to the base reply; the mp4 and preview paths sit in StopRecordCamDataBack.
 */
package com.jalvebex.unity3d.unity.Model.Massage;

public class RecordCamDataBack extends NativeMassageBack{

}
