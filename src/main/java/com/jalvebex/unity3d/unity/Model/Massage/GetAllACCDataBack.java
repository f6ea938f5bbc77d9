/*
 * Adds an array of OneAccData, each a part type with an int ID.
 */
package com.jalvebex.unity3d.unity.Model.Massage;

public class GetAllACCDataBack extends NativeMassageBack {

    public OneAccData[] accs;
}
