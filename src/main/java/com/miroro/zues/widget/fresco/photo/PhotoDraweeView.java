/*
 * Shows one Fresco image whose drawing is transformed by the Attacher's matrix. Every touch goes
 * to the Attacher, whose pinch, scroll and double-tap handlers change its scale and matrix, clamp
 * the offset with keepInside and redraw; onDraw then applies that matrix. setPhotoUri resets the
 * zoom and starts a load with the holder and auto-play flag set beforehand, and
 * PhotoHierarchyHolder resets the zoom again once the final image is set. Single taps go to the
 * tap listener as fractions of the view's size.
 */
package com.miroro.zues.widget.fresco.photo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * A Fresco view of one photo that can be zoomed with two fingers or a double tap, and moved
 * while zoomed.
 */
public class PhotoDraweeView extends SimpleDraweeView {
    /**
     * Built in a field initializer, which runs after the superclass constructor returns, so the
     * Attacher's detectors can already call getContext().
     */
    private final Attacher attacher = new Attacher();
    private PhotoHierarchyHolder hierarchyHolder;
    private OnPhotoTapListener onPhotoTapListener;
    private boolean autoPlayAnimations;

    public PhotoDraweeView(Context context) {
        super(context);
    }

    public PhotoDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public Attacher getPhotoAttacher() {
        return attacher;
    }

    /** Listens to the loads that {@link #setPhotoUri} starts. */
    public void setPhotoHierarchyHolder(PhotoHierarchyHolder holder) {
        this.hierarchyHolder = holder;
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        this.onPhotoTapListener = listener;
    }

    public void setAutoPlayAnimations(boolean autoPlayAnimations) {
        this.autoPlayAnimations = autoPlayAnimations;
    }

    /**
     * hierarchyHolder and autoPlayAnimations are read here, so their setters only take effect on
     * the next call; the zoom is reset before the new controller is set.
     */
    public void setPhotoUri(Uri uri) {
        attacher.reset();
        setController(Fresco.newDraweeControllerBuilder()
                .setUri(uri)
                .setAutoPlayAnimations(autoPlayAnimations)
                .setControllerListener(hierarchyHolder)
                .setOldController(getController())
                .build());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The save and restore confine the zoom matrix to the image's own drawing and leave the
        // canvas as it was afterwards.
        int saveCount = canvas.save();
        canvas.concat(attacher.matrix);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        attacher.onTouchEvent(event);
        return true;
    }

    /**
     * Holds the zoom (1 to {@link #MAX_SCALE}) and offset of the photo and turns gestures into
     * them.
     */
    public class Attacher {
        public static final float MAX_SCALE = 3f;
        private static final float DOUBLE_TAP_SCALE = 2f;
        final Matrix matrix = new Matrix();
        private float scale = 1f;
        private final ScaleGestureDetector scaleDetector;
        private final GestureDetector gestureDetector;

        Attacher() {
            scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    // Clamps the new total scale to 1..MAX_SCALE and zooms by its ratio to the
                    // current one: at scale 2.5 with a factor of 1.5 the target 3.75 becomes 3, so
                    // zoom gets 1.2.
                    float target = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                    zoom(target / scale, detector.getFocusX(), detector.getFocusY());
                    return true;
                }
            });
            gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    if (scale > 1f) {
                        matrix.postTranslate(-distanceX, -distanceY);
                        keepInside();
                    }
                    return true;
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    if (scale > 1f) {
                        reset();
                    } else {
                        zoom(DOUBLE_TAP_SCALE, e.getX(), e.getY());
                    }
                    return true;
                }

                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    // Tap coordinates are the view's, not the zoomed photo's; the size check keeps
                    // the division from using zero before layout.
                    if (onPhotoTapListener != null && getWidth() > 0 && getHeight() > 0) {
                        onPhotoTapListener.onPhotoTap(PhotoDraweeView.this, e.getX() / getWidth(), e.getY() / getHeight());
                    }
                    return true;
                }
            });
        }

        /** Back to the whole photo, unzoomed. */
        public void reset() {
            scale = 1f;
            matrix.reset();
            invalidate();
        }

        void onTouchEvent(MotionEvent event) {
            // Each event goes to both detectors, the scale detector first.
            scaleDetector.onTouchEvent(event);
            gestureDetector.onTouchEvent(event);
        }

        private void zoom(float factor, float focusX, float focusY) {
            // scale mirrors the matrix's scale so onScale and keepInside can use it without
            // reading the matrix back.
            scale *= factor;
            matrix.postScale(factor, factor, focusX, focusY);
            keepInside();
        }

        /** Keeps the zoomed photo covering the view, so no empty edge shows. */
        private void keepInside() {
            // With only uniform scale and translation in the matrix the photo spans width*scale,
            // so its left edge must stay between width - width*scale and 0: width 1000 at scale 2
            // allows -1000..0, and at scale 1 both ends are 0, pinning it.
            float[] values = new float[9];
            matrix.getValues(values);
            float minX = getWidth() - getWidth() * scale;
            float minY = getHeight() - getHeight() * scale;
            values[Matrix.MTRANS_X] = Math.max(minX, Math.min(0, values[Matrix.MTRANS_X]));
            values[Matrix.MTRANS_Y] = Math.max(minY, Math.min(0, values[Matrix.MTRANS_Y]));
            matrix.setValues(values);
            invalidate();
        }
    }
}
