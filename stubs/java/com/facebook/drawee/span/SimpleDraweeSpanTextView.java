// Stand-in for Fresco drawee-span's SimpleDraweeSpanTextView (com.facebook.fresco:drawee-span 1.13.0, not served).
package com.facebook.drawee.span;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that shows a DraweeSpanStringBuilder and keeps its image holders attached while the
 * view is attached to a window.
 */
public class SimpleDraweeSpanTextView extends TextView {
    private DraweeSpanStringBuilder draweeStringBuilder;
    private boolean isAttached;

    public SimpleDraweeSpanTextView(Context context) {
        super(context);
    }

    public SimpleDraweeSpanTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleDraweeSpanTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        isAttached = true;
        if (draweeStringBuilder != null) {
            draweeStringBuilder.onAttachToView(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        isAttached = false;
        if (draweeStringBuilder != null) {
            draweeStringBuilder.onDetachFromView(this);
        }
        super.onDetachedFromWindow();
    }

    /**
     * Shows the builder's text with its images; the previous builder is detached first.
     */
    public void setDraweeSpanStringBuilder(DraweeSpanStringBuilder draweeSpanStringBuilder) {
        setText(draweeSpanStringBuilder, BufferType.SPANNABLE);
        if (draweeStringBuilder != null) {
            draweeStringBuilder.onDetachFromView(this);
        }
        draweeStringBuilder = draweeSpanStringBuilder;
        if (draweeStringBuilder != null && isAttached) {
            draweeStringBuilder.onAttachToView(this);
        }
    }
}
