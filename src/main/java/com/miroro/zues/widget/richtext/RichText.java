package com.miroro.zues.widget.richtext;

import android.text.SpannableStringBuilder;

/**
 * A text with its inline images (emoji) as spans, ready for a TextView or EditText.
 */
public class RichText extends SpannableStringBuilder {
    public RichText() {
        super();
    }

    public RichText(CharSequence text) {
        super(text);
    }
}
