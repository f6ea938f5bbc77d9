/*
 * Draws the image view's drawable as a circle. onDraw takes the drawable's bitmap, cuts out its
 * centered square and scales that to the view width, then masks it to a circle in an offscreen
 * bitmap and draws the result from the top-left corner. The single Paint is shared: toCircleBitmap
 * sets anti-aliasing, a color and an SRC_IN transfer mode on it, and onDraw resets it before the
 * final draw. When there is no drawable, the normal image view drawing is used.
 */
package com.miroro.oasis.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class AvatarImageView extends AppCompatImageView {

    private Paint mPaint;
    public AvatarImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint();
    }

    public AvatarImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint = new Paint();
    }

    private Bitmap scaleToViewWidth(Bitmap origin) {
        // The scale is the view width divided by the bitmap width, so a 400px square in a
        // 200px-wide view gets 0.5 and comes out 200x200.
        float scale = getWidth()/ (float) origin.getWidth();
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        return Bitmap.createBitmap(origin, 0, 0, origin.getWidth(), origin.getHeight(), matrix, true);
    }

    private Bitmap cropToSquare(Bitmap origin) {
        int width = origin.getWidth();
        int height = origin.getHeight();
        // The shorter side decides the square, and the offsets center it: a 400x300 bitmap gives
        // minSide 300 and a crop starting at (50, 0).
        int minSide = width > height ? height : width;
        Bitmap square = Bitmap.createBitmap(origin, (width - minSide)/2, (height - minSide)/2, minSide, minSide, null, false);
        return scaleToViewWidth(square);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // draw the drawable ourselves as a circle-cropped bitmap
        Drawable d;
        if ((d = getDrawable()) != null) {
            // The cast requires the drawable to be a BitmapDrawable.
            Bitmap b = cropToSquare(((BitmapDrawable) d).getBitmap());
            Bitmap roundBitmap = toCircleBitmap(b, 14);
            Rect destRect = new Rect(0, 0, roundBitmap.getWidth(), roundBitmap.getHeight());
            // Clears the SRC_IN mode, color and anti-aliasing that toCircleBitmap left on the
            // shared paint, so the finished bitmap is drawn plainly.
            mPaint.reset();
            canvas.drawBitmap(roundBitmap, destRect, destRect, mPaint);
        } else {
            super.onDraw(canvas);
        }
    }

    private Bitmap toCircleBitmap(Bitmap bitmap, int border) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        Bitmap output = Bitmap.createBitmap(width,
                height, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(output);

        final Rect rect = new Rect(0, 0, width, height);
        mPaint.setAntiAlias(true);

        canvas.drawARGB(0, 0, 0, 0);
        mPaint.setColor(0xFF424242);
        // The input is square, so a circle of half the width fits it exactly; for a 200px bitmap,
        // the center is (100, 100) and the radius is 100.
        float radius = width / 2;
        canvas.drawCircle(radius, radius, radius, mPaint);

        // SRC_IN keeps bitmap pixels only where the circle was just painted, so everything outside
        // the circle stays transparent.
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, mPaint);

        return output;
    }
}
