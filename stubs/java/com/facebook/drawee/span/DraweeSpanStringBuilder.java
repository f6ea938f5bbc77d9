// Stand-in for Fresco drawee-span's DraweeSpanStringBuilder (com.facebook.fresco:drawee-span 1.13.0, not served).
package com.facebook.drawee.span;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.View;

import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.interfaces.DraweeHierarchy;
import com.facebook.drawee.view.DraweeHolder;

import java.util.HashSet;
import java.util.Set;

/**
 * A SpannableStringBuilder that holds DraweeSpans: each span shows a Fresco image in the text. The
 * holders are attached while the builder is bound to a view, which is redrawn as images arrive.
 */
public class DraweeSpanStringBuilder extends SpannableStringBuilder {
    private final Set<DraweeSpan> draweeSpans = new HashSet<>();
    private View boundView;

    public DraweeSpanStringBuilder() {
        super();
    }

    public DraweeSpanStringBuilder(CharSequence text) {
        super(text);
    }

    public void setImageSpan(Context context, DraweeHierarchy draweeHierarchy, DraweeController draweeController,
                             int index, int drawableWidthPx, int drawableHeightPx, boolean enableResizing,
                             int verticalAlignment) {
        DraweeHolder holder = DraweeHolder.create(draweeHierarchy, context);
        holder.setController(draweeController);
        setImageSpan(holder, index, drawableWidthPx, drawableHeightPx, enableResizing, verticalAlignment);
    }

    public void setImageSpan(DraweeHolder draweeHolder, int index, int drawableWidthPx, int drawableHeightPx,
                             boolean enableResizing, int verticalAlignment) {
        setImageSpan(draweeHolder, index, index, drawableWidthPx, drawableHeightPx, enableResizing, verticalAlignment);
    }

    /**
     * Replaces the characters from startIndex to endIndex (inclusive) by the image, drawn at the
     * given size. enableResizing is taken but the size stays fixed.
     */
    public void setImageSpan(DraweeHolder draweeHolder, int startIndex, int endIndex, int drawableWidthPx,
                             int drawableHeightPx, boolean enableResizing, int verticalAlignment) {
        if (endIndex >= length()) {
            return;
        }
        Drawable drawable = draweeHolder.getTopLevelDrawable();
        if (drawable != null) {
            drawable.setBounds(0, 0, drawableWidthPx, drawableHeightPx);
        }
        DraweeSpan span = new DraweeSpan(draweeHolder, verticalAlignment);
        draweeSpans.add(span);
        setSpan(span, startIndex, endIndex + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (boundView != null) {
            attach(span);
        }
    }

    public void onAttachToView(View view) {
        boundView = view;
        for (DraweeSpan span : draweeSpans) {
            attach(span);
        }
    }

    public void onDetachFromView(View view) {
        if (view != boundView) {
            return;
        }
        for (DraweeSpan span : draweeSpans) {
            span.getDraweeHolder().onDetach();
        }
        boundView = null;
    }

    private void attach(DraweeSpan span) {
        Drawable drawable = span.getDrawable();
        if (drawable != null) {
            drawable.setCallback(new Drawable.Callback() {
                @Override
                public void invalidateDrawable(Drawable who) {
                    if (boundView != null) {
                        boundView.invalidate();
                    }
                }

                @Override
                public void scheduleDrawable(Drawable who, Runnable what, long when) {
                    if (boundView != null) {
                        boundView.postDelayed(what, when - android.os.SystemClock.uptimeMillis());
                    }
                }

                @Override
                public void unscheduleDrawable(Drawable who, Runnable what) {
                    if (boundView != null) {
                        boundView.removeCallbacks(what);
                    }
                }
            });
        }
        span.getDraweeHolder().onAttach();
    }
}
