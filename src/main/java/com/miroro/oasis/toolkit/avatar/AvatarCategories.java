/*
 * Builds the fixed menus for the avatar editor: three category lists and, for some face
 * categories, a list of slider options. The lists cover clothes and accessories (IDs 10001–10008),
 * face parts (30001–30010) and beauty makeup (40001–40010). Each getter allocates a new ArrayList
 * on every call, so a caller can modify its result without affecting later calls. AvatarPartMapper
 * switches on the same numeric IDs, and the ranges match its getCategoryType buckets 1, 3 and 4.
 * The key passed to getProgressOptions is a face category ID from getFaceCategories.
 */
package com.miroro.oasis.toolkit.avatar;

import com.miroro.oasis.R;
import com.miroro.oasis.bean.AvatarBeans.AvatarBeautyMakeupCategory;
import com.miroro.oasis.bean.AvatarBeans.AvatarClothesCategory;
import com.miroro.oasis.bean.AvatarBeans.AvatarFaceCategory;
import com.miroro.oasis.bean.AvatarBeans.AvatarProgressOption;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no state: every method is static and rebuilds its list from constants, so the order of
 * calls does not matter.
 */
public class AvatarCategories {
    /**
     * Returns the ten face categories in display order, IDs 30001 to 30010, each with a selected
     * and an unselected drawable. The trailing int is 2 exactly for 30002 to 30007, the IDs
     * getProgressOptions has options for, and 1 for the rest.
     */
    public static List<AvatarFaceCategory> getFaceCategories() {
        List<AvatarFaceCategory> categories = new ArrayList<>();
        // AvatarPartMapper maps hair (30001) both to a part (Hair) in toPartType and to a color
        // part (HairColor) in toColorPartType.
        categories.add(new AvatarFaceCategory(30001, "发型", R.drawable.ic_profile_3d_avatar_category_hair_select, R.drawable.ic_profile_3d_avatar_category_hair_unselect, 1));
        categories.add(new AvatarFaceCategory(30002, "头型", R.drawable.ic_profile_3d_avatar_category_headform_select, R.drawable.ic_profile_3d_avatar_category_headform_unselect, 2));
        categories.add(new AvatarFaceCategory(30003, "脸型", R.drawable.ic_profile_3d_avatar_category_feature_select, R.drawable.ic_profile_3d_avatar_category_feature_unselect, 2));
        categories.add(new AvatarFaceCategory(30004, "下巴", R.drawable.ic_profile_3d_avatar_category_jaw_select, R.drawable.ic_profile_3d_avatar_category_jaw_unselect, 2));
        categories.add(new AvatarFaceCategory(30005, "眼睛", R.drawable.ic_profile_3d_avatar_category_eye_select, R.drawable.ic_profile_3d_avatar_category_eye_unselect, 2));
        categories.add(new AvatarFaceCategory(30006, "嘴巴", R.drawable.ic_profile_3d_avatar_category_lip_select, R.drawable.ic_profile_3d_avatar_category_lip_unselect, 2));
        categories.add(new AvatarFaceCategory(30007, "鼻子", R.drawable.ic_profile_3d_avatar_category_nose_select, R.drawable.ic_profile_3d_avatar_category_nose_unselect, 2));
        categories.add(new AvatarFaceCategory(30008, "胡子", R.drawable.ic_profile_3d_avatar_category_mustache_select, R.drawable.ic_profile_3d_avatar_category_mustache_unselect, 1));
        categories.add(new AvatarFaceCategory(30009, "眉毛", R.drawable.ic_profile_3d_avatar_category_eyebrow_select, R.drawable.ic_profile_3d_avatar_category_eyebrow_unselect, 1));
        // 30010 has no case in toPartType; it is mapped only by toColorPartType, to LashColor. The
        // beauty entry 40008 below uses the same drawables and maps to Lash instead.
        categories.add(new AvatarFaceCategory(30010, "睫毛", R.drawable.ic_profile_3d_avatar_category_eyelash_select, R.drawable.ic_profile_3d_avatar_category_eyelash_unselect, 1));
        return categories;
    }

    /**
     * Returns the eight clothes and accessory categories, IDs 10001 to 10008.
     * AvatarPartMapper.toPartType maps each one to an ACCPart, Clothes through Headwear, and
     * toCategoryId maps it back. Unlike the other two lists, these beans take no trailing int.
     */
    public static List<AvatarClothesCategory> getClothesCategories() {
        List<AvatarClothesCategory> categories = new ArrayList<>();
        categories.add(new AvatarClothesCategory(10001, "上装", R.drawable.ic_profile_3d_avatar_category_upper_clothes_select, R.drawable.ic_profile_3d_avatar_category_upper_clothes_unselect));
        categories.add(new AvatarClothesCategory(10002, "下装", R.drawable.ic_profile_3d_avatar_category_trousers_select, R.drawable.ic_profile_3d_avatar_category_trousers_unselect));
        categories.add(new AvatarClothesCategory(10003, "鞋子", R.drawable.ic_profile_3d_avatar_category_shoes_select, R.drawable.ic_profile_3d_avatar_category_shoes_unselect));
        categories.add(new AvatarClothesCategory(10004, "袜子", R.drawable.ic_profile_3d_avatar_category_socks_select, R.drawable.ic_profile_3d_avatar_category_socks_unselect));
        categories.add(new AvatarClothesCategory(10005, "眼镜", R.drawable.ic_profile_3d_avatar_category_glasses_select, R.drawable.ic_profile_3d_avatar_category_glasses_unselect));
        categories.add(new AvatarClothesCategory(10006, "项链", R.drawable.ic_profile_3d_avatar_category_necklace_select, R.drawable.ic_profile_3d_avatar_category_necklace_unselect));
        categories.add(new AvatarClothesCategory(10007, "耳饰", R.drawable.ic_profile_3d_avatar_category_earrings_select, R.drawable.ic_profile_3d_avatar_category_earrings_unselect));
        categories.add(new AvatarClothesCategory(10008, "头饰", R.drawable.ic_profile_3d_avatar_category_headwear_select, R.drawable.ic_profile_3d_avatar_category_headwear_unselect));
        return categories;
    }

    /**
     * Returns the ten beauty categories, IDs 40001 to 40010. The trailing int is 2 for 40001,
     * 40003 and 40006 and 1 otherwise. Those three are also the only beauty IDs that
     * AvatarPartMapper maps only to a color part (SkinColor, LipsColor, PupilColor) and never to a
     * plain part.
     */
    public static List<AvatarBeautyMakeupCategory> getBeautyMakeupCategories() {
        List<AvatarBeautyMakeupCategory> categories = new ArrayList<>();
        categories.add(new AvatarBeautyMakeupCategory(40001, "肤色", R.drawable.ic_profile_3d_avatar_category_skin_color_select, R.drawable.ic_profile_3d_avatar_category_skin_color_unselect, 2));
        categories.add(new AvatarBeautyMakeupCategory(40002, "腮红", R.drawable.ic_profile_3d_avatar_category_cheek_color_select, R.drawable.ic_profile_3d_avatar_category_cheek_color_unselect, 1));
        categories.add(new AvatarBeautyMakeupCategory(40003, "口红", R.drawable.ic_profile_3d_avatar_category_lipstick_select, R.drawable.ic_profile_3d_avatar_category_lipstick_unselect, 2));
        categories.add(new AvatarBeautyMakeupCategory(40004, "斑点", R.drawable.ic_profile_3d_avatar_category_spots_select, R.drawable.ic_profile_3d_avatar_category_spots_unselect, 1));
        categories.add(new AvatarBeautyMakeupCategory(40005, "痣", R.drawable.ic_profile_3d_avatar_category_nevus_select, R.drawable.ic_profile_3d_avatar_category_nevus_unselect, 1));

        categories.add(new AvatarBeautyMakeupCategory(40006, "瞳色", R.drawable.ic_profile_3d_avatar_category_eye_color_select, R.drawable.ic_profile_3d_avatar_category_eye_color_unselect, 2));
        categories.add(new AvatarBeautyMakeupCategory(40007, "双眼皮", R.drawable.ic_profile_3d_avatar_category_eyelid_select, R.drawable.ic_profile_3d_avatar_category_eyelid_unselect, 1));
        // Reuses the eyelash drawables of face category 30010, so the same icon appears in both
        // lists under different IDs.
        categories.add(new AvatarBeautyMakeupCategory(40008, "睫毛", R.drawable.ic_profile_3d_avatar_category_eyelash_select, R.drawable.ic_profile_3d_avatar_category_eyelash_unselect, 1));
        categories.add(new AvatarBeautyMakeupCategory(40009, "眼线", R.drawable.ic_profile_3d_avatar_category_eyeliner_select, R.drawable.ic_profile_3d_avatar_category_eyeliner_unselect, 1));
        categories.add(new AvatarBeautyMakeupCategory(40010, "眼影", R.drawable.ic_profile_3d_avatar_category_eye_shadow_select, R.drawable.ic_profile_3d_avatar_category_eye_shadow_unselect, 1));
        return categories;
    }

    /**
     * Returns the slider options for one face category key. Option IDs run from 0 upward in list
     * order. AvatarPartMapper.toFaceupOption takes the same key plus one of these IDs to choose a
     * FaceupOption; for example, key 30005 with option 4 resolves to faceup_27.
     */
    public static List<AvatarProgressOption> getProgressOptions(int key) {
        List<AvatarProgressOption> options = new ArrayList<>();
        // Keys with no case here fall to default and produce an empty list, never null. This
        // covers 30001, 30008 to 30010 and every non-face ID.
        switch (key) {
            // Head form has two options, which toFaceupOption turns into faceup_2 and faceup_3.
            case 30002:
                options.add(new AvatarProgressOption(0, "头型变宽变窄", R.drawable.ic_profile_3d_avatar_option_headform_width));
                options.add(new AvatarProgressOption(1, "头型变长变短", R.drawable.ic_profile_3d_avatar_option_headform_height));
                break;
            // Face shape options 0 to 3 correspond to faceup_4 through faceup_7 in toFaceupOption.
            case 30003:
                options.add(new AvatarProgressOption(0, "脸型变胖变瘦", R.drawable.ic_profile_3d_avatar_option_feature_fat_or_thin));
                options.add(new AvatarProgressOption(1, "脸颊变宽变窄", R.drawable.ic_profile_3d_avatar_option_feature_cheek));
                options.add(new AvatarProgressOption(2, "颧骨变宽变窄", R.drawable.ic_profile_3d_avatar_option_feature_quan_gu));
                options.add(new AvatarProgressOption(3, "颧骨中部宽窄", R.drawable.ic_profile_3d_avatar_option_feature_quan_gu_mid));
                break;
            case 30004:
                options.add(new AvatarProgressOption(0, "下巴变宽变窄", R.drawable.ic_profile_3d_avatar_option_jaw_width));
                options.add(new AvatarProgressOption(1, "下巴变高变低", R.drawable.ic_profile_3d_avatar_option_jaw_height));
                break;
            // Eyes have the longest list, twelve options numbered 0 to 11, which matches the
            // twelve cases toFaceupOption handles for 30005.
            case 30005:
                options.add(new AvatarProgressOption(0, "眼睛变大变小", R.drawable.ic_profile_3d_avatar_option_eye_size));
                options.add(new AvatarProgressOption(1, "眼睛位置高低", R.drawable.ic_profile_3d_avatar_option_eye_height));
                options.add(new AvatarProgressOption(2, "眼睛内凹外凸", R.drawable.ic_profile_3d_avatar_option_eye_ao_tu));
                options.add(new AvatarProgressOption(3, "眼睛变细变圆", R.drawable.ic_profile_3d_avatar_option_eye_circular));
                options.add(new AvatarProgressOption(4, "上眼睑朝上朝下", R.drawable.ic_profile_3d_avatar_option_eye_syjsx));
                options.add(new AvatarProgressOption(5, "上眼向内向外拱", R.drawable.ic_profile_3d_avatar_option_eye_syxnxwg));
                options.add(new AvatarProgressOption(6, "下眼向上向下拱", R.drawable.ic_profile_3d_avatar_option_eye_xyxsxx));
                options.add(new AvatarProgressOption(7, "下眼内翻外翻", R.drawable.ic_profile_3d_avatar_option_eye_xynfwf));
                options.add(new AvatarProgressOption(8, "眼外沿内收外放", R.drawable.ic_profile_3d_avatar_option_eye_ywynswf));
                options.add(new AvatarProgressOption(9, "外眼角上扬下弯", R.drawable.ic_profile_3d_avatar_option_eye_wyjsyxw));
                options.add(new AvatarProgressOption(10, "眼距变长变短", R.drawable.ic_profile_3d_avatar_option_eye_distance));
                options.add(new AvatarProgressOption(11, "内眼角上扬下弯", R.drawable.ic_profile_3d_avatar_option_eye_nyjsyxw));
                break;
            case 30006:
                options.add(new AvatarProgressOption(0, "上嘴唇变厚变薄", R.drawable.ic_profile_3d_avatar_option_lip_top_thickness));
                options.add(new AvatarProgressOption(1, "上嘴唇两侧厚薄", R.drawable.ic_profile_3d_avatar_option_lip_top_two_sides_thickness));
                options.add(new AvatarProgressOption(2, "下嘴唇变厚变薄", R.drawable.ic_profile_3d_avatar_option_lip_bottom_thickness));
                options.add(new AvatarProgressOption(3, "下嘴唇两侧薄厚", R.drawable.ic_profile_3d_avatar_option_lip_bottom_two_sides_thickness));
                options.add(new AvatarProgressOption(4, "嘴部变宽变窄", R.drawable.ic_profile_3d_avatar_option_lip_width));
                options.add(new AvatarProgressOption(5, "嘴角上扬下翻", R.drawable.ic_profile_3d_avatar_option_lip_corner_up_down));
                options.add(new AvatarProgressOption(6, "嘴中部变高变低", R.drawable.ic_profile_3d_avatar_option_lip_mid_up_down));
                options.add(new AvatarProgressOption(7, "嘴巴位置高低", R.drawable.ic_profile_3d_avatar_option_lip_location_up_down));
                break;
            // Nose options 0 to 3 resolve to faceup_19 through faceup_22 in toFaceupOption.
            case 30007:
                options.add(new AvatarProgressOption(0, "鼻孔变大变小", R.drawable.ic_profile_3d_avatar_option_nose_size));
                options.add(new AvatarProgressOption(1, "鼻头上翻下翻", R.drawable.ic_profile_3d_avatar_option_nose_top_up_down));
                options.add(new AvatarProgressOption(2, "鼻子位置高低", R.drawable.ic_profile_3d_avatar_option_nose_location_up_down));
                options.add(new AvatarProgressOption(3, "鼻子变高变低", R.drawable.ic_profile_3d_avatar_option_nose_up_down));
                break;
            default:
                break;
        }
        return options;
    }
}
