/*
 * Distinguishes a cat pet from a dog pet.
 */
package com.jalvebex.unity3d.unity.Model.Enum;

public enum PetType {

    Cat,
    Dog
}
