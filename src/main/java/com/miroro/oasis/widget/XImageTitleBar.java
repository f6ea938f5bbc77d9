/*
 * Inflates a title bar into itself, made of a status bar spacer, a background image and a back
 * button, and applies the XML attributes once at construction. The back button finishes the
 * hosting Activity, and setBackgroundImage swaps the background afterward.
 */
package com.miroro.oasis.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.miroro.oasis.R;

public class XImageTitleBar extends LinearLayout {

    private ImageView backButton;
    private View statusBarView;
    private ImageView backgroundImage;

    public XImageTitleBar(Context context) {
        this(context, null);
    }

    public XImageTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    private void initView(AttributeSet attrs) {
        // Attaches the inflated views to this layout, so the findViewById calls below search its
        // children.
        LayoutInflater.from(getContext()).inflate(R.layout.widget_common_image_titlebar, this, true);
        statusBarView = findViewById(R.id.empty_status_bar_on_image_bar);
        backButton = (ImageView) findViewById(R.id.iv_title_back);
        backgroundImage = (ImageView) findViewById(R.id.iv_title_bg);

        boolean showBackButton = true;
        int backButtonBackground = 0;
        int defBackgroundResId = 0;
        // When attrs is null, as from the one-argument constructor, the status color keeps the
        // layout's value and both image ids stay 0.
        if (attrs != null) {
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.XImageTitleBar);
            int statusBackgroundColor = ta.getColor(R.styleable.XImageTitleBar_image_title_status_color, getResources().getColor(R.color.image_title_status_bar));
            statusBarView.setBackgroundColor(statusBackgroundColor);

            showBackButton = ta.getBoolean(R.styleable.XImageTitleBar_image_title_show_back, true);
            backButtonBackground = ta.getResourceId(R.styleable.XImageTitleBar_image_title_back_icon, R.drawable.common_ic_white_back);
            defBackgroundResId = ta.getResourceId(R.styleable.XImageTitleBar_image_title_background, R.drawable.bg_image_title_normal);
            ta.recycle();
        }
        // INVISIBLE keeps the button's space, so the rest of the bar does not shift.
        if (!showBackButton) {
            backButton.setVisibility(View.INVISIBLE);
        }
        backgroundImage.setImageResource(defBackgroundResId);
        backButton.setImageResource(backButtonBackground);
        backButton.setOnClickListener(this::onBackClick);
    }

    private void onBackClick(View view) {
        // Finishes only when the context is an Activity itself; with any other context the button
        // does nothing.
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).finish();
        }
    }

    public void setBackgroundImage(int resId) {
        backgroundImage.setImageResource(resId);
    }

}
