package com.miroro.zues.widget.fresco;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ProgressBarDrawable;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.postprocessors.IterativeBoxBlurPostProcessor;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.miroro.zues.utils.UriUtils;
import com.miroro.zues.widget.fresco.bubble.BubbleConfig;

/**
 * The app's image view: loads a url, a local path or a drawable resource through Fresco, with a
 * placeholder while loading or on failure, and optional circle or rounded corners, grey,
 * blur, and a chat-bubble frame.
 */
public class FrescoThumbnailView extends SimpleDraweeView {
    private static final int BLUR_ITERATIONS = 3;
    private static final int BLUR_RADIUS = 25;

    private boolean autoPlayAnimations = true;
    private boolean blur;
    private boolean showBubble;
    private boolean showBorder;
    private BubbleConfig bubbleConfig;

    public FrescoThumbnailView(Context context) {
        super(context);
    }

    public FrescoThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FrescoThumbnailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Shows url (http(s), file:// or a plain file path); shows placeholderRes (0: none) meanwhile,
     * and instead when url is empty or fails.
     */
    public void loadImage(String url, int placeholderRes) {
        loadImage(url, placeholderRes, 0, 0);
    }

    /** As {@link #loadImage(String, int)}, decoding the image at about width x height px. */
    public void loadImage(String url, int placeholderRes, int width, int height) {
        GenericDraweeHierarchy hierarchy = getHierarchy();
        if (placeholderRes != 0) {
            hierarchy.setPlaceholderImage(placeholderRes, ScalingUtils.ScaleType.CENTER_CROP);
            hierarchy.setFailureImage(placeholderRes, ScalingUtils.ScaleType.CENTER_CROP);
        }
        if (TextUtils.isEmpty(url)) {
            setController(null);
            return;
        }
        ImageRequestBuilder request = ImageRequestBuilder.newBuilderWithSource(UriUtils.parseUri(url));
        if (width > 0 && height > 0) {
            request.setResizeOptions(new ResizeOptions(width, height));
        }
        if (blur) {
            request.setPostprocessor(new IterativeBoxBlurPostProcessor(BLUR_ITERATIONS, BLUR_RADIUS));
        }
        setController(Fresco.newDraweeControllerBuilder()
                .setImageRequest(request.build())
                .setAutoPlayAnimations(autoPlayAnimations)
                .setOldController(getController())
                .build());
    }

    /** Shows a drawable resource. */
    public void loadResource(int drawableRes) {
        loadImage(UriUtil.getUriForResourceId(drawableRes).toString(), 0);
    }

    /** Whether animated images (gif, webp) play by themselves; applies to the next load. */
    public void setAutoPlayAnimations(boolean autoPlay) {
        this.autoPlayAnimations = autoPlay;
    }

    /** Blurs the images loaded from now on. */
    public void setBlur(boolean blur) {
        this.blur = blur;
    }

    public void setCircle(boolean circle) {
        getHierarchy().setRoundingParams(circle ? RoundingParams.asCircle() : null);
    }

    /** Radii in px of the corners: top left, top right, bottom right, bottom left. */
    public void setCornerRadius(float topLeft, float topRight, float bottomRight, float bottomLeft) {
        getHierarchy().setRoundingParams(RoundingParams.fromCornersRadii(topLeft, topRight, bottomRight, bottomLeft));
    }

    /** Shows the image in shades of grey (e.g. a player who is out), or in colour again. */
    public void setGray(boolean gray) {
        if (gray) {
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0);
            getHierarchy().setActualImageColorFilter(new ColorMatrixColorFilter(matrix));
        } else {
            getHierarchy().setActualImageColorFilter(null);
        }
    }

    public void setPlaceholderDrawable(Drawable drawable) {
        getHierarchy().setPlaceholderImage(drawable);
    }

    public void setFailureDrawable(Drawable drawable) {
        getHierarchy().setFailureImage(drawable);
    }

    /** Shows a progress bar over the placeholder while the next image loads, or none. */
    public void setLoading(boolean loading) {
        getHierarchy().setProgressBarImage(loading ? new ProgressBarDrawable() : null);
    }

    /** Shown while the image downloads. */
    public void setLoadingDrawable(Drawable drawable) {
        getHierarchy().setProgressBarImage(drawable);
    }

    /** Masks the image's outside with the bubble pieces of {@link #setBubbleConfig}. */
    public void setShowBubble(boolean showBubble) {
        this.showBubble = showBubble;
        invalidate();
    }

    /** Outlines the image with the border pieces of {@link #setBubbleConfig}. */
    public void setShowBorder(boolean showBorder) {
        this.showBorder = showBorder;
        invalidate();
    }

    public void setBubbleConfig(BubbleConfig bubbleConfig) {
        this.bubbleConfig = bubbleConfig;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bubbleConfig == null) {
            return;
        }
        BubbleConfig c = bubbleConfig;
        if (showBubble) {
            drawFrame(canvas, c.bubbleTopLeft, c.bubbleTopRight, c.bubbleBottomLeft, c.bubbleBottomRight,
                    c.bubbleLeft, c.bubbleRight, c.bubbleTop, c.bubbleBottom);
        }
        if (showBorder) {
            drawFrame(canvas, c.borderTopLeft, c.borderTopRight, c.borderBottomLeft, c.borderBottomRight,
                    c.borderLeft, c.borderRight, c.borderTop, c.borderBottom);
        }
    }

    /** Corners at their own size, sides stretched between them. */
    private void drawFrame(Canvas canvas, int topLeft, int topRight, int bottomLeft, int bottomRight,
                           int left, int right, int top, int bottom) {
        int w = getWidth();
        int h = getHeight();
        Drawable tl = drawable(topLeft);
        Drawable tr = drawable(topRight);
        Drawable bl = drawable(bottomLeft);
        Drawable br = drawable(bottomRight);
        int cornerW = Math.max(width(tl), width(bl));
        int cornerH = Math.max(height(tl), height(tr));
        int cornerRW = Math.max(width(tr), width(br));
        int cornerBH = Math.max(height(bl), height(br));
        draw(canvas, tl, 0, 0, width(tl), height(tl));
        draw(canvas, tr, w - width(tr), 0, w, height(tr));
        draw(canvas, bl, 0, h - height(bl), width(bl), h);
        draw(canvas, br, w - width(br), h - height(br), w, h);
        Drawable l = drawable(left);
        Drawable r = drawable(right);
        Drawable t = drawable(top);
        Drawable b = drawable(bottom);
        draw(canvas, l, 0, cornerH, width(l), h - cornerBH);
        draw(canvas, r, w - width(r), cornerH, w, h - cornerBH);
        draw(canvas, t, cornerW, 0, w - cornerRW, height(t));
        draw(canvas, b, cornerW, h - height(b), w - cornerRW, h);
    }

    private Drawable drawable(int res) {
        return res == 0 ? null : ContextCompat.getDrawable(getContext(), res);
    }

    private static int width(Drawable d) {
        return d == null ? 0 : Math.max(d.getIntrinsicWidth(), 0);
    }

    private static int height(Drawable d) {
        return d == null ? 0 : Math.max(d.getIntrinsicHeight(), 0);
    }

    private static void draw(Canvas canvas, Drawable d, int left, int top, int right, int bottom) {
        if (d != null && right > left && bottom > top) {
            d.setBounds(left, top, right, bottom);
            d.draw(canvas);
        }
    }
}
