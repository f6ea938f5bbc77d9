/*
 * Adds a clear button to an EditText. A text watcher shows the clear drawable as the right
 * compound drawable whenever the field has text and removes it when empty. A touch ending over
 * that drawable empties the field. Emptying it fires the watcher, which hides the button again. No
 * button appears until setClearDrawable is called.
 */
package com.miroro.zues.widget.edittext;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * EditText with a clear button at its right end, shown while it has text; a tap on it empties
 * the field.
 */
public class ClearEditText extends AppCompatEditText {
    private Drawable clearDrawable;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateClearButton();
            }
        });
    }

    public void setClearDrawable(Drawable drawable) {
        clearDrawable = drawable;
        if (drawable != null) {
            // setCompoundDrawables draws only inside bounds the caller has set, so the intrinsic
            // size is applied here.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        updateClearButton();
    }

    private void updateClearButton() {
        Drawable[] drawables = getCompoundDrawables();
        Drawable right = getText() != null && getText().length() > 0 ? clearDrawable : null;
        // The left, top and bottom drawables are kept, and only the right slot changes.
        setCompoundDrawables(drawables[0], drawables[1], right, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The right slot is non-null only while the clear button shows, because updateClearButton
        // puts clearDrawable there only when text is present.
        Drawable right = getCompoundDrawables()[2];
        // The hit area is the strip as wide as the drawable, inside the right padding. With width
        // 300, paddingRight 10 and a 24px drawable, an ACTION_UP at x 266 or more clears.
        if (right != null && event.getAction() == MotionEvent.ACTION_UP
                && event.getX() >= getWidth() - getPaddingRight() - right.getBounds().width()) {
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }
}
