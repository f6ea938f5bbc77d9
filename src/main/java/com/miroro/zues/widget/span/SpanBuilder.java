package com.miroro.zues.widget.span;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.span.DraweeSpanStringBuilder;
import com.facebook.widget.text.span.BetterImageSpan;

/**
 * Builds styled text: plain parts, parts with spans, local icons and Fresco images. Images show
 * once the builder is bound to a SimpleDraweeSpanTextView.
 */
public class SpanBuilder extends DraweeSpanStringBuilder {
    /** Stands in the text for an icon or image. */
    private static final String IMAGE_CHAR = " ";

    public SpanBuilder() {
        super();
    }

    public SpanBuilder(CharSequence text) {
        super(text);
    }

    @Override
    public SpanBuilder append(CharSequence text) {
        super.append(text);
        return this;
    }

    /** Appends text that carries span over its whole length. */
    public SpanBuilder appendSpan(CharSequence text, Object span) {
        int start = length();
        super.append(text);
        setSpan(span, start, length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    /** Puts span on the first occurrence of text; does nothing when text is absent. */
    public SpanBuilder setSpan(String text, Object span) {
        int start = toString().indexOf(text);
        if (start >= 0) {
            setSpan(span, start, start + text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return this;
    }

    /** Appends a drawable resource, sized by two dimension resources. */
    public SpanBuilder appendIcon(Context context, int drawableRes, int widthDimenRes, int heightDimenRes) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableRes);
        if (drawable == null) {
            return this;
        }
        drawable.setBounds(0, 0, context.getResources().getDimensionPixelSize(widthDimenRes),
                context.getResources().getDimensionPixelSize(heightDimenRes));
        return appendSpan(IMAGE_CHAR, new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE));
    }

    /** Appends the image at url, widthPx by heightPx, showing placeholderRes until it arrives. */
    public SpanBuilder appendImage(Context context, String url, int placeholderRes, int widthPx, int heightPx) {
        int index = length();
        super.append(IMAGE_CHAR);
        GenericDraweeHierarchyBuilder hierarchy = new GenericDraweeHierarchyBuilder(context.getResources());
        if (placeholderRes != 0) {
            hierarchy.setPlaceholderImage(placeholderRes);
        }
        setImageSpan(context, hierarchy.build(),
                Fresco.newDraweeControllerBuilder().setUri(Uri.parse(url)).build(),
                index, widthPx, heightPx, false, BetterImageSpan.ALIGN_CENTER);
        return this;
    }
}
