/*
 * Measures the overall height. Before each FrameLayout measure pass, it hands the size portions of
 * the parent's width and height specs to a RootHelper. It then measures normally with the original
 * specs. Clearing measureEnabled skips the helper.
 */
package com.miroro.zues.widget.kpswitch.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.miroro.zues.widget.kpswitch.helper.RootHelper;

/**
 * 用来测量整体的高度
 */
public class KPSwitchRootFrameLayout extends FrameLayout {
    private RootHelper rootHelper;

    /**
     * Public and true by default. Setting it to false only skips the helper call; measuring itself
     * still happens.
     */
    public boolean measureEnabled = true;

    public KPSwitchRootFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHelper();
    }

    public KPSwitchRootFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initHelper();
    }

    private void initHelper() {
        rootHelper = new RootHelper(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if(measureEnabled) {
            // Only the size part of each spec is sent and the mode is dropped. For example, an
            // AT_MOST spec of 1920 reaches the helper as 1920.
            rootHelper.handleBeforeMeasure(View.MeasureSpec.getSize(widthMeasureSpec), View.MeasureSpec.getSize(heightMeasureSpec));
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
