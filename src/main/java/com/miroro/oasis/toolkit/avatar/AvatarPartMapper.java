/*
 * Translates between the numeric category IDs used by the avatar menus and the ACCPart and
 * FaceupOption enums of the Unity bridge, and reads part data that arrives as OneAccData arrays.
 * toPartType and toColorPartType turn a category ID into the ACCPart to search for. buildPartKey
 * and findPartId then scan an OneAccData array for the first entry with that part and return its
 * name key or its ID. toCategoryId goes the other way, toFaceupOption resolves a face slider, and
 * parseItemId and getCategoryType decode item names and ID ranges. All methods are static and keep
 * no state.
 */
package com.miroro.oasis.toolkit.avatar;

import com.jalvebex.unity3d.unity.Model.Common.FaceupOption;
import com.jalvebex.unity3d.unity.Model.Enum.ACCPart;
import com.jalvebex.unity3d.unity.Model.Massage.OneAccData;
import com.jalvebex.unity3d.unity.UnityBridgeTool;

/**
 * Unknown input produces a sentinel, so callers must check for it: null from the two ACCPart
 * lookups, -1 from the ID lookups, "" from buildPartKey, and 0 from toCategoryId and
 * getCategoryType.
 */
public class AvatarPartMapper {
    /**
     * Splits the name on underscores and parses the second token as an int, ignoring any later
     * tokens. "Hair_12" and "Hair_12_3" both give 12. "Hair" has only one token and "Hair_x"
     * throws a NumberFormatException that is printed; both give -1.
     */
    public static int parseItemId(String itemName) {
        if (itemName == null)
            return -1;
        // A key from buildPartKey (body part name, "_", ID) parses back to that ID here, as long
        // as the body part name itself contains no underscore.
        String[] parts = itemName.split("_");
        if (parts.length > 1) {
            try {
                return Integer.parseInt(parts[1]);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                return -1;
            }
        } else {
            return -1;
        }
    }

    /**
     * Builds a "<body part name>_<ID>" key from the first entry whose partType equals
     * toPartType(type); UnityBridgeTool.GetBodyPartName supplies the name. A null array, an empty
     * array or no matching entry gives the empty string.
     */
    public static String buildPartKey(int type, OneAccData[] accDatas) {
        if (accDatas == null)
            return "";
        // For IDs that toPartType does not know, partType is null, so only an entry whose own
        // partType is null could match.
        ACCPart partType = toPartType(type);
        String partKey = "";
        for (int i = 0; i < accDatas.length; i++) {
            if (accDatas[i].partType == partType) {
                partKey = UnityBridgeTool.GetBodyPartName(accDatas[i].partType) + "_" + accDatas[i].ID;
                break;
            }
        }
        return partKey;
    }

    /**
     * Runs the same scan as buildPartKey but against the color part from toColorPartType, and
     * returns the bare ID of the first match. A null array, an empty array or no match gives -1.
     * For example, type 30001 looks for a HairColor entry.
     */
    public static int findPartId(int type, OneAccData[] accDatas) {
        if (accDatas == null)
            return -1;
        ACCPart colorPartType = toColorPartType(type);
        int partId = -1;
        for (int i = 0; i < accDatas.length; i++) {
            if (accDatas[i].partType == colorPartType) {
                partId = accDatas[i].ID;
                break;
            }
        }
        return partId;
    }

    /**
     * Maps clothes IDs 10001–10008, environment IDs 20001–20002 and selected face and beauty IDs
     * to an ACCPart. Any other ID returns null, including the slider-only face IDs 30002–30007.
     */
    public static ACCPart toPartType(int type) {
        ACCPart partType = null;
        switch (type) {
            case 10001:
                partType = ACCPart.Clothes;
                break;
            case 10002:
                partType = ACCPart.Pants;
                break;
            case 10003:
                partType = ACCPart.Shoes;
                break;
            case 10004:
                partType = ACCPart.Sockes;
                break;
            case 10005:
                partType = ACCPart.Glasses;
                break;
            case 10006:
                partType = ACCPart.Necklace;
                break;
            case 10007:
                partType = ACCPart.Earrings;
                break;
            case 10008:
                partType = ACCPart.Headwear;
                break;
            case 20001:
                partType = ACCPart.Wall;
                break;
            case 20002:
                partType = ACCPart.Floor;
                break;
            case 30001:
                partType = ACCPart.Hair;
                break;
            case 30008:
                partType = ACCPart.Beard;
                break;
            case 30009:
                partType = ACCPart.Brow;
                break;
            case 40002:
                partType = ACCPart.Cheek;
                break;
            case 40004:
                partType = ACCPart.Spots;
                break;
            case 40005:
                partType = ACCPart.Mole;
                break;
            case 40007:
                partType = ACCPart.Eyelid;
                break;
            case 40008:
                partType = ACCPart.Lash;
                break;
            case 40009:
                partType = ACCPart.Eyeliner;
                break;
            // 40010 also has a color mapping, EyeShadowColor, in toColorPartType, so eye shadow
            // can be looked up both as a part and as a color.
            case 40010:
                partType = ACCPart.EyeShadow;
                break;
        }
        return partType;
    }

    /**
     * Maps eight category IDs to a color ACCPart and returns null for any other ID. 30001, 30008,
     * 30009 and 40010 also appear in toPartType; 30010, 40001, 40003 and 40006 appear only here.
     */
    public static ACCPart toColorPartType(int type) {
        ACCPart colorPartType = null;
        switch (type) {
            case 30001:
                colorPartType = ACCPart.HairColor;
                break;
            case 30008:
                colorPartType = ACCPart.BeardColor;
                break;
            case 30009:
                colorPartType = ACCPart.BrowColor;
                break;
            case 30010:
                colorPartType = ACCPart.LashColor;
                break;
            case 40001:
                colorPartType = ACCPart.SkinColor;
                break;
            case 40003:
                colorPartType = ACCPart.LipsColor;
                break;
            case 40006:
                colorPartType = ACCPart.PupilColor;
                break;
            case 40010:
                colorPartType = ACCPart.EyeShadowColor;
                break;
        }
        return colorPartType;
    }

    /**
     * Inverts toPartType for all twenty of its part constants, so toCategoryId(toPartType(id)) ==
     * id for each ID handled there. Among the color parts, only SkinColor, LipsColor and
     * PupilColor map back (to 40001, 40003 and 40006). HairColor, BeardColor, BrowColor,
     * LashColor, EyeShadowColor and any other constant give 0.
     */
    public static int toCategoryId(ACCPart partType) {
        int categoryId = 0;
        // A null partType throws NullPointerException here, as any Java switch on a null enum
        // does.
        switch (partType) {
            case Clothes:
                categoryId = 10001;
                break;
            case Pants:
                categoryId = 10002;
                break;
            case Shoes:
                categoryId = 10003;
                break;
            case Sockes:
                categoryId = 10004;
                break;
            case Glasses:
                categoryId = 10005;
                break;
            case Necklace:
                categoryId = 10006;
                break;
            case Earrings:
                categoryId = 10007;
                break;
            case Headwear:
                categoryId = 10008;
                break;
            case Wall:
                categoryId = 20001;
                break;
            case Floor:
                categoryId = 20002;
                break;
            case Hair:
                categoryId = 30001;
                break;
            case Beard:
                categoryId = 30008;
                break;
            case Brow:
                categoryId = 30009;
                break;
            case Cheek:
                categoryId = 40002;
                break;
            case Spots:
                categoryId = 40004;
                break;
            case Mole:
                categoryId = 40005;
                break;
            case Eyelid:
                categoryId = 40007;
                break;
            case Lash:
                categoryId = 40008;
                break;
            case Eyeliner:
                categoryId = 40009;
                break;
            case EyeShadow:
                categoryId = 40010;
                break;
            case SkinColor:
                categoryId = 40001;
                break;
            case LipsColor:
                categoryId = 40003;
                break;
            case PupilColor:
                categoryId = 40006;
                break;
        }
        return categoryId;
    }

    /**
     * Resolves a face slider: options is the face category key (30002 to 30007) and categoryId is
     * the option index from getProgressOptions. Any other key, or an index outside that key's
     * list, returns null. For example, options 30004 with categoryId 1 gives faceup_9.
     */
    public static FaceupOption toFaceupOption(int options, int categoryId) {
        FaceupOption faceupOption = null;
        if (options == 30002) {
            switch (categoryId) {
                case 0:
                    faceupOption = FaceupOption.faceup_2;
                    break;
                case 1:
                    faceupOption = FaceupOption.faceup_3;
                    break;
            }
        } else if (options == 30003) {
            switch (categoryId) {
                case 0:
                    faceupOption = FaceupOption.faceup_4;
                    break;
                case 1:
                    faceupOption = FaceupOption.faceup_5;
                    break;
                case 2:
                    faceupOption = FaceupOption.faceup_6;
                    break;
                case 3:
                    faceupOption = FaceupOption.faceup_7;
                    break;
            }
        } else if (options == 30004) {
            switch (categoryId) {
                case 0:
                    faceupOption = FaceupOption.faceup_8;
                    break;
                case 1:
                    faceupOption = FaceupOption.faceup_9;
                    break;
            }
        } else if (options == 30005) {
            switch (categoryId) {
                case 0:
                    faceupOption = FaceupOption.faceup_23;
                    break;
                case 1:
                    faceupOption = FaceupOption.faceup_24;
                    break;
                case 2:
                    faceupOption = FaceupOption.faceup_25;
                    break;
                case 3:
                    faceupOption = FaceupOption.faceup_26;
                    break;
                case 4:
                    faceupOption = FaceupOption.faceup_27;
                    break;
                case 5:
                    faceupOption = FaceupOption.faceup_28;
                    break;
                case 6:
                    faceupOption = FaceupOption.faceup_29;
                    break;
                case 7:
                    faceupOption = FaceupOption.faceup_30;
                    break;
                case 8:
                    faceupOption = FaceupOption.faceup_31;
                    break;
                case 9:
                    faceupOption = FaceupOption.faceup_32;
                    break;
                case 10:
                    faceupOption = FaceupOption.faceup_33;
                    break;
                case 11:
                    faceupOption = FaceupOption.faceup_34;
                    break;
            }
        } else if (options == 30006) {
            switch (categoryId) {
                case 0:
                    faceupOption = FaceupOption.faceup_10;
                    break;
                case 1:
                    faceupOption = FaceupOption.faceup_11;
                    break;
                case 2:
                    faceupOption = FaceupOption.faceup_12;
                    break;
                case 3:
                    faceupOption = FaceupOption.faceup_13;
                    break;
                case 4:
                    faceupOption = FaceupOption.faceup_14;
                    break;
                case 5:
                    faceupOption = FaceupOption.faceup_16;
                    break;
                case 6:
                    faceupOption = FaceupOption.faceup_17;
                    break;
                case 7:
                    faceupOption = FaceupOption.faceup_18;
                    break;
            }
        } else if (options == 30007) {
            switch (categoryId) {
                case 0:
                    faceupOption = FaceupOption.faceup_19;
                    break;
                case 1:
                    faceupOption = FaceupOption.faceup_20;
                    break;
                case 2:
                    faceupOption = FaceupOption.faceup_21;
                    break;
                case 3:
                    faceupOption = FaceupOption.faceup_22;
                    break;
            }
        }
        return faceupOption;
    }

    /**
     * 获取分类的种类
     *
     * @return 1:衣服饰品 2:环境 3:人脸 4:美颜
     */
    public static int getCategoryType(int categoryId) {
        // The bounds are exclusive, so the exact values 10000, 20000, 30000 and 40000 return 0, as
        // do zero and negative numbers. Every value above 40000, such as 50001, counts as type 4.
        // The 0 fallback from toCategoryId therefore also yields type 0.
        if (categoryId > 10000 && categoryId < 20000) {
            return 1;
        } else if (categoryId > 20000 && categoryId < 30000) {
            return 2;
        } else if (categoryId > 30000 && categoryId < 40000) {
            return 3;
        } else if (categoryId > 40000) {
            return 4;
        }
        return 0;
    }
}
