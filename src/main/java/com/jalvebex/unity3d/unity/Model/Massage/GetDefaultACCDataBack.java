/*
 * Adds the ID as a String, whereas OneAccData and ACCSetData hold part IDs as numbers.
 */
package com.jalvebex.unity3d.unity.Model.Massage;

public class GetDefaultACCDataBack extends NativeMassageBack {

    public String ID;
}
