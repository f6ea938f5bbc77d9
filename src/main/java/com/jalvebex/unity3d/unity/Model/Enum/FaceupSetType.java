/*
 * Distinguishes faceup settings given as a texture, a number or a color.
 */
package com.jalvebex.unity3d.unity.Model.Enum;

public enum FaceupSetType {

    texture,
    number,
    color,
}
