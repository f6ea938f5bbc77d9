/*
 * Measures the overall height. Each LinearLayout measure pass first gives a RootHelper the sizes
 * from the incoming width and height specs, unless measureEnabled is false. The original specs are
 * then used for the real measure.
 */
package com.miroro.zues.widget.kpswitch.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.miroro.zues.widget.kpswitch.helper.RootHelper;

/**
 * 用来测量整体的高度
 */
public class KPSwitchRootLinearLayout extends LinearLayout {
    private RootHelper rootHelper;

    /**
     * Public flag, true by default. When false, the helper is not consulted but the layout still
     * measures.
     */
    public boolean measureEnabled = true;

    public KPSwitchRootLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHelper();
    }

    /**
     * TargetApi only silences lint for the three-argument LinearLayout constructor; it does not
     * check the platform at runtime.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public KPSwitchRootLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initHelper();
    }

    private void initHelper() {
        rootHelper = new RootHelper(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        if(measureEnabled) {
            // MeasureSpec.getSize strips the mode, so an EXACTLY 1080 and an AT_MOST 1080 width
            // look the same to the helper.
            rootHelper.handleBeforeMeasure(View.MeasureSpec.getSize(widthMeasureSpec), View.MeasureSpec.getSize(heightMeasureSpec));
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
