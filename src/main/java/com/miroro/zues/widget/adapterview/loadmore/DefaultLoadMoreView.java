/*
 * Builds the list footer in code, with no layout file: a horizontal, centred row that fills the
 * list's width. It holds a 20dp spinner and the loading text, set 8dp from the spinner, with 12dp
 * of padding above and below.
 */
package com.miroro.zues.widget.adapterview.loadmore;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.miroro.zues.R;
import com.miroro.zues.utils.DensityUtils;

/**
 * The footer shown while the next page of a list loads: a small spinner and "loading".
 */
public class DefaultLoadMoreView extends LinearLayout {
    public DefaultLoadMoreView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // DensityUtils.dp2px turns dp into pixels for this screen, so the footer keeps the same
        // physical size on every density.
        int padding = DensityUtils.dp2px(context, 12);
        setPadding(0, padding, 0, padding);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        int size = DensityUtils.dp2px(context, 20);
        addView(new ProgressBar(context), new LayoutParams(size, size));
        TextView text = new TextView(context);
        text.setText(R.string.zues_loading_more);
        text.setPadding(DensityUtils.dp2px(context, 8), 0, 0, 0);
        addView(text);
    }
}
