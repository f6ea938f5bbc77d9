/*
 * Measures the overall height. On each RelativeLayout measure pass it first passes the sizes of
 * the incoming width and height specs to a RootHelper, unless measureEnabled is false. It then
 * measures with the unchanged specs. All four constructors, including the Context-only one used
 * from code, bind the helper.
 */
package com.miroro.zues.widget.kpswitch.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.miroro.zues.widget.kpswitch.helper.RootHelper;

/**
 * 用来测量整体的高度
 */
public class KPSwitchRootRelativeLayout extends RelativeLayout {
    private RootHelper rootHelper;

    /**
     * Public and true by default. Turning it off bypasses the helper, while the normal superclass
     * measure still runs.
     */
    public boolean measureEnabled = true;

    public KPSwitchRootRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHelper();
    }

    public KPSwitchRootRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initHelper();
    }

    /**
     * TargetApi only quiets lint about the four-argument RelativeLayout constructor; callers on
     * older platforms must avoid it themselves.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public KPSwitchRootRelativeLayout(Context context, AttributeSet attrs,
                                       int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initHelper();
    }

    public KPSwitchRootRelativeLayout(Context context) {
        super(context);
        initHelper();
    }

    private void initHelper() {
        rootHelper = new RootHelper(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        if(measureEnabled) {
            // Only sizes are forwarded; the spec modes are discarded before the helper sees them.
            // For example, an UNSPECIFIED spec reaches it as whatever size the spec carries.
            rootHelper.handleBeforeMeasure(View.MeasureSpec.getSize(widthMeasureSpec), View.MeasureSpec.getSize(heightMeasureSpec));
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
