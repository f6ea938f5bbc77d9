package com.miroro.zues.widget.adapterview.recyclerview.layoutmanager;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * GridLayoutManager whose list wraps its items but grows no taller than maxHeight; beyond that the
 * list scrolls.
 */
public class WrapContentGridLayoutManager extends GridLayoutManager {
    private final int maxHeight;

    public WrapContentGridLayoutManager(Context context, int spanCount, int maxHeight) {
        super(context, spanCount);
        this.maxHeight = maxHeight;
    }

    @Override
    public void setMeasuredDimension(int widthSize, int heightSize) {
        super.setMeasuredDimension(widthSize, Math.min(heightSize, maxHeight));
    }
}
