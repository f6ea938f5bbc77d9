/*
 * A compound button that inflates a layout holding one TextView and styles that text from optional
 * XML attributes: label, normal and disabled text colors, font size, and an optional trailing
 * icon. The resolved colors and the icon flag are kept in fields, so setEnabled can later switch
 * the text color and icon between their enabled and disabled variants.
 */
package com.miroro.oasis.widget.button;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.ColorInt;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miroro.oasis.R;

public class PLButton extends LinearLayout {

    /**
     * Starts at 0 but init always overwrites it with the resource default or the XML attribute, so
     * it holds a real color by the time setEnabled reads it.
     */
    private
    @ColorInt
    int textColor = 0;
    private
    @ColorInt
    int disabledTextColor = 0;
    /* Is icon visible */
    private boolean showIcon = false;

    /**
     * The child found in the inflated layout; every text, color, size and icon change is applied
     * to it rather than to this layout.
     */
    private TextView textView;

    public PLButton(Context context) {
        // With null attrs, init skips the TypedArray block, leaving the resource defaults in place
        // and no icon shown.
        this(context, null);
    }

    public PLButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        // attachToRoot is true, so the inflated views become children of this layout and
        // findViewById can find the TextView on the next line.
        LayoutInflater.from(getContext()).inflate(R.layout.view_plbutton, this, true);

        textView = (TextView) findViewById(R.id.textView);

        // Without attrs, the default text colors and size from resources are used.
        textColor = getResources().getColor(R.color.default_button_text);
        disabledTextColor = getResources().getColor(R.color.default_button_disabled_text);
        // getDimension already returns pixels and the cast drops the fraction; this is why
        // setTextSize below uses COMPLEX_UNIT_PX rather than sp.
        int fontSize = (int) getResources().getDimension(R.dimen.default_button_fontsize);
        String leftText;
        if (attrs != null) {
            TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.PLButton);
            leftText = array.getString(R.styleable.PLButton_left_text);

            textView.setText(leftText);

            // Each lookup falls back to the resource value read above when the attribute is
            // absent.
            textColor = array.getColor(R.styleable.PLButton_text_color, textColor);
            disabledTextColor = array.getColor(R.styleable.PLButton_disabled_text_color, disabledTextColor);
            fontSize = array.getDimensionPixelSize(R.styleable.PLButton_fontSize, fontSize);

            array.getString(R.styleable.PLButton_right_icon);
            // Only XML can turn the icon on, and setEnabled consults this flag before swapping the
            // icon drawable.
            showIcon = array.getBoolean(R.styleable.PLButton_show_icon, false);

            if (showIcon) {
                textView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_next), null);
            }

            // The TypedArray must not be read after recycle, so all reads happen before this line.
            array.recycle();
        }

        // Set after the superclass constructor, so it replaces any background applied from XML.
        this.setBackground(getResources().getDrawable(R.drawable.common_red_button));
        textView.setTextColor(textColor);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Reapplies the stored color and, only when showIcon is set, the matching icon variant; a
        // button without an icon keeps no drawable in either state.
        if (enabled) {
            textView.setTextColor(textColor);
            if (showIcon) {
                textView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_next), null);
            }
        } else {
            textView.setTextColor(disabledTextColor);
            if (showIcon) {
                textView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_next_disabled), null);
            }
        }
        super.setEnabled(enabled);
    }


}
