/*
 * Styled EditText that reads text color, hint color, text size and left/right padding from the
 * PLEditText attribute set, falling back to resource defaults. It then applies these together with
 * a fixed selector background. Both constructors end in applyAttributes, so views built from XML
 * and from code are styled the same way.
 */
package com.miroro.oasis.widget.EditText;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.miroro.oasis.R;

/**
 * 自定义selector背景的EditText
 */

public class PLEditText extends AppCompatEditText {

    public PLEditText(Context context) {
        this(context, null);
    }

    public PLEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        applyAttributes(context, attrs);
    }

    private void applyAttributes(Context context, AttributeSet attrs) {

        int normalTextColor = getResources().getColor(R.color.default_edit_text);
        int hintTextColor = getResources().getColor(R.color.default_edit_hit_text);
        // getDimension returns pixels as a float, and the cast truncates it, e.g. 15.75 becomes
        // 15.
        int textSize = (int) getResources().getDimension(R.dimen.default_edit_fontsize);
        int paddingLeft = 0;
        int paddingRight = 0;

        // Without XML attributes, the colors and text size keep their resource defaults and the
        // padding keeps its initial 0 values.
        if (attrs != null) {
            TypedArray t = getContext().obtainStyledAttributes(attrs, R.styleable.PLEditText);
            normalTextColor = t.getColor(R.styleable.PLEditText_edit_text_color, normalTextColor);
            hintTextColor = t.getColor(R.styleable.PLEditText_edit_hint_color, hintTextColor);
            textSize = t.getDimensionPixelSize(R.styleable.PLEditText_edit_text_size, textSize);
            t.getString(R.styleable.PLEditText_edit_text_type);

            // When attributes exist but this one is absent, padding defaults to 16dp in pixels,
            // e.g. 32 at density 2.
            paddingLeft = t.getDimensionPixelSize(R.styleable.PLEditText_edit_padding_left, (int) (context.getResources().getDisplayMetrics().density * 16.0F));
            paddingRight = t.getDimensionPixelSize(R.styleable.PLEditText_edit_padding_right, (int) (context.getResources().getDisplayMetrics().density * 16.0F));

            // Every read must happen before recycle, which hands the array back for reuse.
            t.recycle();
        }

        setBackground(getResources().getDrawable(R.drawable.selector_edit_bg));
        // Runs after setBackground so these values replace any padding the drawable set; vertical
        // padding is always 0.
        setPadding(paddingLeft,0,paddingRight,0);

        setHintTextColor(hintTextColor);
        setTextColor(normalTextColor);
        // The size is already in pixels, so the PX unit prevents a second sp scaling.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

    }

}
