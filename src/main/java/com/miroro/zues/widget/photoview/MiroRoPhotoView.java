/*
 * A RelativeLayout that holds references to a PhotoDraweeView and a click listener, and drops both
 * when it leaves its window.
 */
package com.miroro.zues.widget.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.miroro.zues.widget.fresco.photo.PhotoDraweeView;

public class MiroRoPhotoView extends RelativeLayout {
    private PhotoDraweeView photoView;
    private View.OnClickListener clickListener;

    public MiroRoPhotoView(Context context, AttributeSet attrs) {
        // Passes 0 for defStyleAttr, so no default style attribute is applied.
        this(context, attrs, 0);
    }

    public MiroRoPhotoView(Context context,
                            AttributeSet attrs,
                            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clearing references on detach releases them even if this view object is kept alive.
        photoView = null;
        clickListener = null;
    }
}
