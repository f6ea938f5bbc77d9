/*
 * Inflates a title bar with a back button, a title and a right-hand more slot, which shows either
 * as text or as an icon. initView configures all of it once from the XML attributes. Back finishes
 * the host Activity, and the more text and more icon both forward clicks to the single listener
 * set through setOnMoreClickListener. The other methods change visibility or enabled state, or
 * replace the title text after construction.
 */
package com.miroro.oasis.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miroro.oasis.R;

public class XTitleBar extends LinearLayout {
    private LinearLayout titleContainer;
    private ImageView backButton;
    private TextView moreText;
    private ImageView moreButton;
    private TextView titleText;
    /**
     * Shared by the more text and the more icon; while it is null, clicks on either do nothing.
     */
    private OnClickListener moreClickListener;

    public XTitleBar(Context context) {
        this(context, null);
    }

    public XTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    private void initView(AttributeSet attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.widget_common_titlebar, this, true);
        titleContainer = (LinearLayout) findViewById(R.id.ll_title);
        backButton = (ImageView) findViewById(R.id.iv_title_back);
        titleText = (TextView) findViewById(R.id.tv_title_content);
        moreText = (TextView) findViewById(R.id.tv_title_more);
        moreButton = (ImageView) findViewById(R.id.iv_title_more);

        boolean showBackButton = true;
        int backButtonBackground = 0;

        // These locals shadow the view fields of the same names, which is why the views below are
        // reached through this.
        String moreText;
        int moreTextColor;
        int moreTextSize;
        int moreButtonBackground = 0;

        String titleText;
        int titleTextColor;
        int titleTextSize;

        if (attrs != null) {
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.XTitleBar);
            int titleBackgroundColor = ta.getColor(R.styleable.XTitleBar_title_background, getResources().getColor(R.color.color_default_bg));
            titleContainer.setBackgroundColor(titleBackgroundColor);

            showBackButton = ta.getBoolean(R.styleable.XTitleBar_title_show_back, true);
            backButtonBackground = ta.getResourceId(R.styleable.XTitleBar_title_back_icon, R.drawable.common_ic_black_back);
            // An icon id of 0 means no more icon is shown.
            moreButtonBackground = ta.getResourceId(R.styleable.XTitleBar_title_more_icon, 0);

            titleText = ta.getString(R.styleable.XTitleBar_title_text);
            titleTextColor = ta.getColor(R.styleable.XTitleBar_title_text_color, getResources().getColor(R.color.default_text_color));
            // Sizes are read in pixels and later applied with COMPLEX_UNIT_PX, so they are not
            // scaled a second time.
            titleTextSize = ta.getDimensionPixelSize(R.styleable.XTitleBar_title_text_size, (int) getResources().getDimension(R.dimen.default_title_fontsize));

            moreText = ta.getString(R.styleable.XTitleBar_title_more_text);
            moreTextColor = ta.getColor(R.styleable.XTitleBar_title_more_text_color, getResources().getColor(R.color.white));
            moreTextSize = ta.getDimensionPixelSize(R.styleable.XTitleBar_title_more_text_size, (int) getResources().getDimension(R.dimen.default_title_more_text_size));

            ta.getBoolean(R.styleable.XTitleBar_title_show_line, false);
            ta.recycle();
        } else {
            moreText = null;
            titleText = null;
            moreTextColor = titleTextColor = 0;
            titleTextSize = moreTextSize = 0;
        }
        if (!showBackButton) {
            backButton.setVisibility(View.INVISIBLE);
        }
        backButton.setImageResource(backButtonBackground);
        // Title color, size and bold are applied only together with non-empty text; otherwise the
        // layout's values stay.
        if (!TextUtils.isEmpty(titleText)) {
            this.titleText.setText(titleText);
            this.titleText.setTextColor(titleTextColor);
            this.titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
            this.titleText.getPaint().setFakeBoldText(true);
        }
        // Text takes priority over the icon: the icon is shown only when there is no more text and
        // its id is nonzero.
        if (!TextUtils.isEmpty(moreText)) {
            this.moreText.setVisibility(View.VISIBLE);
            this.moreText.setText(moreText);
            this.moreText.setTextColor(moreTextColor);
            this.moreText.setTextSize(TypedValue.COMPLEX_UNIT_PX, moreTextSize);
        } else if (moreButtonBackground != 0) {
            moreButton.setVisibility(View.VISIBLE);
            moreButton.setImageResource(moreButtonBackground);
        }
        backButton.setOnClickListener(this::onBackClick);
        // Listeners are set even on hidden views, so a view made visible later still forwards its
        // clicks.
        this.moreText.setOnClickListener(this::onMoreTextClick);
        moreButton.setOnClickListener(this::onMoreIconClick);
    }

    private void onBackClick(View view) {
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).finish();
        }
    }

    private void onMoreTextClick(View view) {
        if (moreClickListener != null) {
            moreClickListener.onClick(view);
        }
    }

    private void onMoreIconClick(View view) {
        if (moreClickListener != null) {
            moreClickListener.onClick(view);
        }
    }

    public void setOnMoreClickListener(OnClickListener listener) {
        moreClickListener = listener;
    }
    public ImageView getMoreButton() {
        return moreButton;
    }

    /**
     * INVISIBLE keeps the icon's space in the bar.
     */
    public void hideMoreButton() {
        moreButton.setVisibility(View.INVISIBLE);
    }

    public void setMoreEnabled(boolean enabled) {
        if ( moreText != null ) {
            moreText.setEnabled(enabled);
        }
        if ( moreButton != null ) {
            moreButton.setEnabled(enabled);
        }
    }

    public ImageView getBackButton () {
        return backButton;
    }

    public void hideBackButton() {
        backButton.setVisibility(View.INVISIBLE);
    }
    public void showBackButton() {
        backButton.setVisibility(View.VISIBLE);
    }

    /**
     * Only the text changes; color and size stay as set from the attributes, or as in the layout.
     */
    public void setTitle(String title) {
        titleText.setText(title);
    }
}
