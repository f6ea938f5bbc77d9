/*
 * Draws a dimmed overlay across the activity window, cuts a see-through hole over a target view,
 * and places a caller-supplied view next to that hole. GuideViewBuilder writes straight into the
 * private fields of one GuideView. show() attaches it to the decor view, and placeGuide() then
 * computes the hole in this view's coordinates, positions the custom view and invalidates. onDraw
 * paints the dim layer and clears the hole, and onTouchEvent removes the overlay when a tap ends.
 * targetView must be set before show(), because placeGuide reads it without a null check.
 */
package com.miroro.oasis.toolkit.guide;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A novice guide over the whole window: the screen is dimmed except a hole around the target view,
 * and a custom view is placed beside the hole. A tap takes the guide away.
 */
public class GuideView extends FrameLayout {

    /** Where the custom view goes, relative to the target. */
    public enum Direction { LEFT, TOP, RIGHT, BOTTOM }

    /** The shape of the hole around the target. */
    public enum MyShape { CIRCULAR, RECTANGULAR }

    /** Told when the guide is taken away by a tap. */
    public interface GuideViewCallback {
        void onClickedGuideView();
    }

    private final Paint dimPaint = new Paint();
    private final Paint holePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF hole = new RectF();
    private View targetView;
    private View customGuideView;
    private MyShape shape = MyShape.RECTANGULAR;
    private Direction direction = Direction.BOTTOM;
    private int padding;
    private int radius;
    private int offsetX;
    private int offsetY;
    private boolean interceptTouch;
    private boolean dismissOnClose;
    private GuideViewCallback callback;
    private boolean showing;

    private GuideView(Context context) {
        super(context);
        // ViewGroups skip onDraw by default, so without this call neither the dim layer nor the
        // hole would be painted.
        setWillNotDraw(false);
        // A software layer gives this view its own bitmap, so the CLEAR paint in onDraw erases
        // only the dim pixels and leaves the hole see-through.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        // An alpha of 0xB2 is 178 of 255, so the dim layer is about 70% opaque black.
        dimPaint.setColor(Color.argb(0xB2, 0, 0, 0));
        holePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    public boolean isShowing() {
        return showing;
    }

    /**
     * Adds the guide over the window of the context's activity.
     */
    public void show() {
        // A second show() would add the same view twice. A context that is not an Activity has no
        // window to attach to, so the call does nothing.
        if (showing || !(getContext() instanceof Activity)) {
            return;
        }
        ViewGroup decor = (ViewGroup) ((Activity) getContext()).getWindow().getDecorView();
        decor.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        showing = true;
        placeGuide();
    }

    public void dismiss() {
        // Safe to call before show(); clearing showing lets a later show() add the guide again.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        showing = false;
    }

    private void placeGuide() {
        int[] target = new int[2];
        int[] self = new int[2];
        targetView.getLocationInWindow(target);
        getLocationInWindow(self);
        // Subtracting the overlay's own window position puts the hole in this view's coordinates.
        // For example, a 200x50 target at (100,300), with the overlay at (0,0) and padding 10,
        // gives a hole of (90,290)-(310,360).
        float left = target[0] - self[0];
        float top = target[1] - self[1];
        hole.set(left - padding, top - padding, left + targetView.getWidth() + padding,
                top + targetView.getHeight() + padding);
        if (customGuideView != null) {
            // addView throws for a child that already has a parent, so the custom view is added
            // only on the first placement.
            if (customGuideView.getParent() == null) {
                addView(customGuideView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            }
            // Measuring here gives a width and height before layout has run; LEFT and TOP need
            // them to sit flush against the hole.
            customGuideView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            float x = hole.left;
            float y = hole.top;
            // Each case moves only one axis. With the hole above and BOTTOM, x stays 90 and y
            // becomes 360, so the custom view's left edge lines up with the hole's.
            switch (direction) {
                case LEFT:
                    x = hole.left - customGuideView.getMeasuredWidth();
                    break;
                case TOP:
                    y = hole.top - customGuideView.getMeasuredHeight();
                    break;
                case RIGHT:
                    x = hole.right;
                    break;
                case BOTTOM:
                    y = hole.bottom;
                    break;
            }
            // The offsets are applied after the direction is chosen, so they shift the view away
            // from its flush position.
            customGuideView.setX(x + offsetX);
            customGuideView.setY(y + offsetY);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(0, 0, getWidth(), getHeight(), dimPaint);
        // The circle's diameter is the longer side of the hole, so a 220x70 hole becomes a circle
        // of radius 110 around the same centre.
        if (shape == MyShape.CIRCULAR) {
            canvas.drawCircle(hole.centerX(), hole.centerY(), Math.max(hole.width(), hole.height()) / 2, holePaint);
        } else {
            // With the default radius of 0 the corners are square.
            canvas.drawRoundRect(hole, radius, radius, holePaint);
        }
    }

    /**
     * A tap dismisses the guide (and tells the callback when dismissOnClose is set); the touch goes
     * on to the views below unless interceptTouch is set.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            dismiss();
            // The guide is already removed when the callback runs; without dismissOnClose the
            // callback is never called.
            if (dismissOnClose && callback != null) {
                callback.onClickedGuideView();
            }
        }
        // Claiming ACTION_DOWN is what delivers the later ACTION_UP to this view; without it a tap
        // would never dismiss the guide.
        return interceptTouch || event.getAction() == MotionEvent.ACTION_DOWN;
    }

    /**
     * Builds a guide; build() makes it without showing it.
     */
    public static class GuideViewBuilder {
        /**
         * Every setter writes into this one instance, so build() returns the same view each time
         * it is called.
         */
        private final GuideView guide;

        private GuideViewBuilder(Context context) {
            guide = new GuideView(context);
        }

        public static GuideViewBuilder newInstance(Context context) {
            return new GuideViewBuilder(context);
        }

        public GuideViewBuilder setTargetView(View target) {
            guide.targetView = target;
            return this;
        }

        public GuideViewBuilder setCustomGuideView(View view) {
            guide.customGuideView = view;
            return this;
        }

        public GuideViewBuilder setShape(MyShape shape) {
            guide.shape = shape;
            return this;
        }

        public GuideViewBuilder setPadding(int padding) {
            guide.padding = padding;
            return this;
        }

        public GuideViewBuilder setRadius(int radius) {
            guide.radius = radius;
            return this;
        }

        public GuideViewBuilder setDirection(Direction direction) {
            guide.direction = direction;
            return this;
        }

        public GuideViewBuilder setOffset(int x, int y) {
            guide.offsetX = x;
            guide.offsetY = y;
            return this;
        }

        public GuideViewBuilder setInterceptTouch(boolean intercept) {
            guide.interceptTouch = intercept;
            return this;
        }

        public GuideViewBuilder setDismissOnClose(boolean dismissOnClose) {
            guide.dismissOnClose = dismissOnClose;
            return this;
        }

        public GuideViewBuilder setCallback(GuideViewCallback callback) {
            guide.callback = callback;
            return this;
        }

        public GuideView build() {
            return guide;
        }
    }
}
