package com.miroro.zues.widget.span;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A clickable part of a text, drawn in its own colour, underlined only when asked. The TextView needs
 * {@link ClickableMovementMethod} to pass it the touches.
 */
public class ClickSpan extends ClickableSpan {
    private final Params params;
    private boolean underline;

    public ClickSpan(Context context, Params params) {
        this.params = params;
    }

    @Override
    public void onClick(@NonNull View widget) {
        if (params.listener != null) {
            params.listener.onClick(widget);
        }
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        ds.setColor(params.color);
        ds.setUnderlineText(underline);
    }

    public void setUnderline(boolean underline) {
        this.underline = underline;
    }

    public static class Params {
        public final String text;
        public final int color;
        public final View.OnClickListener listener;

        public Params(String text, int color, View.OnClickListener listener) {
            this.text = text;
            this.color = color;
            this.listener = listener;
        }
    }
}
