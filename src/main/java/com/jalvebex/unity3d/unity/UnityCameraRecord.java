/*
 * Declares SaveToPNG, which takes an int texture value and has an empty body.
 */
package com.jalvebex.unity3d.unity;

public class UnityCameraRecord {

  private static final String TAG = "UnityCameraRecord";

  public void SaveToPNG(int texPtr) {
  }
}
