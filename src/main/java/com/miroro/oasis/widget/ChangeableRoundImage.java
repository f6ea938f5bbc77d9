/*
 * Clips the image to a rounded rectangle that covers the whole view, using cornerRadius for both
 * corner radii. Each onDraw rebuilds the path from the current size, clips the canvas and then
 * lets the image view draw inside the clip.
 */
package com.miroro.oasis.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class ChangeableRoundImage extends AppCompatImageView {

    private Path mClipPath;

    //The corner radius of the clip path.
    private int cornerRadius = 0;

    public ChangeableRoundImage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChangeableRoundImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPath();
    }

    private void initPath() {
        mClipPath = new Path();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        updateClipPath();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
    }

    /**
     * The path is rebuilt on every draw, so it follows size changes. The reset stops rectangles
     * from piling up in the path.
     */
    private void updateClipPath() {
        mClipPath.reset();
        mClipPath.addRoundRect(0, 0, getWidth(), getHeight(), cornerRadius, cornerRadius, Path.Direction.CW);
    }

}
