/*
 * Provides the drawable resource shown as an image placeholder for a given key.
 */
package tv.miroro.athena;

import android.support.annotation.DrawableRes;

public class Placeholders {

    /**
     * 返回占位图资源，目前忽略 key
     */
    @DrawableRes
    public static int getPlaceholder(String key) {
        return R.color.commonres_placeholder_bg;
    }

}
