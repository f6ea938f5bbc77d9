/*
 * Lets code fix the view's measured size through two public fields; when both are positive they
 * replace the size from the layout.
 */
package tv.miroro.ares.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class SurfaceRenderView extends SurfaceView {
    public int measuredWidth = -1;
    public int measuredHeight = -1;

    public SurfaceRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SurfaceRenderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A zero or negative value in either field falls back to normal SurfaceView measuring; a
        // changed value shows at the next measure pass.
        if (measuredWidth > 0 && measuredHeight > 0)
            setMeasuredDimension(measuredWidth, measuredHeight);
        else
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
