// Stand-in for Fresco drawee-span's DraweeSpan (com.facebook.fresco:drawee-span 1.13.0, not served).
package com.facebook.drawee.span;

import android.graphics.drawable.Drawable;

import com.facebook.drawee.view.DraweeHolder;
import com.facebook.widget.text.span.BetterImageSpan;

/**
 * An image span whose drawable is the top-level drawable of a DraweeHolder, so Fresco loads the
 * image into it.
 */
public class DraweeSpan extends BetterImageSpan {
    private final DraweeHolder draweeHolder;

    public DraweeSpan(DraweeHolder draweeHolder, int verticalAlignment) {
        super(draweeHolder.getTopLevelDrawable(), verticalAlignment);
        this.draweeHolder = draweeHolder;
    }

    public DraweeHolder getDraweeHolder() {
        return draweeHolder;
    }

    @Override
    public Drawable getDrawable() {
        return draweeHolder.getTopLevelDrawable();
    }
}
