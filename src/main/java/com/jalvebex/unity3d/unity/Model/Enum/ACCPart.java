/*
 * Names the part types selected by ACCSetData, GetDefaultACCData and OneAccData, from face and
 * body parts to worn items and colours.
 */
package com.jalvebex.unity3d.unity.Model.Enum;

public enum ACCPart {

    Head,
    Hair,
    Brow,
    Lash,
    EyeL,
    EyeR,
    Lips,
    Beard,
    Tooth,

    Body,
    Sockes,
    Clothes,
    Glasses,
    Shoes,

    Earrings,
    Headwear,
    Pants,
    Necklace,
    Hat,
    
    Wall,
    Floor,
    
    PupilColor,
    LipsColor,
    SkinColor,
    HairColor,
    BrowColor,
    BeardColor,
    LashColor,

    Cheek,
    CheekColor,

    Eyelid,
    EyelidColor,

    Spots,
    SpotsColor,

    Mole,
    MoleColor,

    EyeShadow,
    EyeShadowColor,

    Eyeliner,
    EyelinerColor,
    
    /**
     * Declared last, so its ordinal, 40, equals the number of constants above it.
     */
    END
}
