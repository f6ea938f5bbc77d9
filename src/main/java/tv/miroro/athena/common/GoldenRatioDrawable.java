/*
 * Draws a nine-patch background stretched over the drawable's size and a bitmap centred on top of
 * it. The bitmap is scaled to 0.618 of the shorter side and keeps its aspect ratio. A horizontal
 * offset can be reserved on one side, so the bitmap centres in the remaining width. All drawing
 * data lives in GoldenRatioState, which also serves as the ConstantState, so copies made by
 * newDrawable reuse the same patch, bitmap and Paint.
 */
package tv.miroro.athena.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class GoldenRatioDrawable extends Drawable {
    private GoldenRatioState state;

    public GoldenRatioDrawable(@NonNull NinePatch patch, @NonNull Bitmap bitmap, int offsetX, boolean alignEnd) {
        this.state = new GoldenRatioState(patch, bitmap, offsetX, alignEnd);
    }

    private GoldenRatioDrawable(@NonNull GoldenRatioState state) {
        this.state = state;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        Rect bounds = getBounds();
        int w = bounds.width();
        int h = bounds.height();

        // Both the patch rectangle and the bitmap destination start at 0,0 rather than at
        // bounds.left and bounds.top, so everything is placed relative to the canvas origin.
        Rect src = new Rect(0, 0, w, h);
        state.patch.draw(canvas, src);

        src = new Rect(0, 0, state.bitmapWidth, state.bitmapHeight);
        int width;
        int height;
        // The shorter side drives the scale. Example: bounds 200x100 with a 40x20 bitmap gives
        // height (int)(100*0.618)=61 and width 61*40/20=122.
        if (w > h) {
            height = (int) (h * 0.618);
            width = (int) (1.0 * height * state.bitmapWidth / state.bitmapHeight);
        } else {
            width = (int) (w * 0.618);
            height = (int) (1.0 * width * state.bitmapHeight / state.bitmapWidth);
        }

        int left;
        if (state.alignEnd) {
            // offsetX pixels are reserved on the start side when alignEnd is set, and on the end
            // side otherwise. Continuing the example with offsetX 20: left is (200-20-122)/2=29,
            // or 29+20=49 with alignEnd, and top is (100-61)/2=19.
            left = (w - state.offsetX - width) / 2 + state.offsetX;
        } else {
            left = (w - state.offsetX - width) / 2;
        }

        int top = (h - height) / 2;
        int right = left + width;
        int bottom = top + height;
        Rect dst = new Rect(left, top, right, bottom);
        canvas.drawBitmap(state.bitmap, src, dst, state.paint);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // New bounds change every rectangle computed in draw, so a redraw is requested.
        invalidateSelf();
    }

    @Override
    public void setAlpha(int alpha) {
        // Skips the invalidate when the alpha is unchanged. The Paint is shared with every
        // drawable made from this state, so the new alpha applies to all of them.
        if (alpha != state.paint.getAlpha()) {
            state.paint.setAlpha(alpha);
            invalidateSelf();
        }
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        state.paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    @Nullable
    public ConstantState getConstantState() {
        // The drawable returns its own state object, so drawables created from it share the Paint,
        // alpha and color filter instead of getting independent copies.
        return state;
    }
    private static class GoldenRatioState extends ConstantState {
        final Paint paint = new Paint();
        NinePatch patch;
        Bitmap bitmap;
        int bitmapWidth;
        int bitmapHeight;
        int offsetX;
        boolean alignEnd;

        GoldenRatioState(@NonNull NinePatch patch, @NonNull Bitmap bitmap, int offsetX, boolean alignEnd) {
            this.patch = patch;
            this.bitmap = bitmap;
            // The bitmap size is read once here; draw uses these cached values for the source
            // rectangle and the aspect ratio.
            this.bitmapWidth = this.bitmap.getWidth();
            this.bitmapHeight = this.bitmap.getHeight();
            this.offsetX = offsetX;
            this.alignEnd = alignEnd;
        }

        @Override
        @NonNull
        public Drawable newDrawable() {
            return new GoldenRatioDrawable(this);
        }

        @Override
        public int getChangingConfigurations() {
            return 0;
        }
    }
}
