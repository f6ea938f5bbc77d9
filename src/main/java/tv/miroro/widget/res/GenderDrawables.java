/*
 * Picks avatar drawables by gender and gives the shared placeholder background color resource.
 */
package tv.miroro.widget.res;

import android.support.annotation.DrawableRes;

/**
 * 性别头像资源工具
 *
 */
public class GenderDrawables {

    @DrawableRes
    public static int getGenderBigIcon(String gender) {
        // The literal is the receiver, so a null gender does not throw; null and any value other
        // than exactly "female" get the male icon.
        return "female".equals(gender) ? R.drawable.commonres_female_big : R.drawable.commonres_male_big;
    }

    @DrawableRes
    public static int getGenderSmallIcon(String gender) {
        return "female".equals(gender) ? R.drawable.commonres_female_small : R.drawable.commonres_male_small;
    }

    @DrawableRes
    public static int getPlaceholderColor() {
        return R.color.commonres_placeholder_bg;
    }
}
