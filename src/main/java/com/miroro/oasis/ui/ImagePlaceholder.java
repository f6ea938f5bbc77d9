/*
 * Supplies one placeholder drawable for images; the url is not consulted, so every image gets the
 * same background colour.
 */
package com.miroro.oasis.ui;

import android.support.annotation.DrawableRes;

import com.miroro.oasis.R;

/**
 * 图片占位图
 */
public class ImagePlaceholder {

    /**
     * 返回图片的占位图资源
     */
    @DrawableRes
    public static int getPlaceholderRes(String url) {
        return R.color.commonres_placeholder_bg;
    }
}
