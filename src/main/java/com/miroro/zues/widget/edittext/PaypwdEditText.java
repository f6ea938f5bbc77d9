package com.miroro.zues.widget.edittext;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A code or password input shown as a row of boxes, one digit each. The typing goes to an
 * invisible EditText over the boxes; when as many digits as boxes are typed, the listener gets
 * the code.
 */
public class PaypwdEditText extends FrameLayout {
    private static final String DOT = "●";

    private final LinearLayout cells;
    private final EditText editText;
    private float spaceRatio;
    private int textColor;
    private int dotColor;
    private boolean passwordVisible;
    private OnInputListener onInputListener;

    public PaypwdEditText(Context context) {
        this(context, null);
    }

    public PaypwdEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        cells = new LinearLayout(context);
        cells.setOrientation(LinearLayout.HORIZONTAL);
        addView(cells, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        editText = new EditText(context);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setBackground(null);
        editText.setCursorVisible(false);
        editText.setTextColor(Color.TRANSPARENT);
        editText.setLongClickable(false);
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                showText();
                if (onInputListener == null) {
                    return;
                }
                if (s.length() == cells.getChildCount() && s.length() > 0) {
                    onInputListener.onInputComplete(s.toString());
                } else {
                    onInputListener.onInputIncomplete();
                }
            }
        });
    }

    /**
     * @param cellBgRes    background of each box
     * @param length       number of boxes (digits)
     * @param spaceRatio   gap between boxes, as a part of a box's width
     * @param textColorRes colour of shown digits
     * @param dotColorRes  colour of the dots of hidden digits
     * @param textSizeSp   size of digits and dots
     */
    public void initStyle(int cellBgRes, int length, float spaceRatio, int textColorRes, int dotColorRes, int textSizeSp) {
        this.spaceRatio = spaceRatio;
        textColor = ContextCompat.getColor(getContext(), textColorRes);
        dotColor = ContextCompat.getColor(getContext(), dotColorRes);
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
        cells.removeAllViews();
        for (int i = 0; i < length; i++) {
            TextView cell = new TextView(getContext());
            cell.setGravity(Gravity.CENTER);
            cell.setBackgroundResource(cellBgRes);
            cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
            cells.addView(cell, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        layoutCells(getWidth());
        showText();
    }

    /** @param visible true to show the digits, false for dots */
    public void setPasswordVisible(boolean visible) {
        passwordVisible = visible;
        showText();
    }

    public void setOnInputListener(OnInputListener listener) {
        this.onInputListener = listener;
    }

    public EditText getEditText() {
        return editText;
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener l) {
        editText.setOnFocusChangeListener(l);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutCells(w);
    }

    /** Splits width into the boxes and the gaps between them. */
    private void layoutCells(int width) {
        int count = cells.getChildCount();
        if (count == 0 || width <= 0) {
            return;
        }
        int gap = (int) (width / (count + (count - 1) * spaceRatio) * spaceRatio);
        for (int i = 1; i < count; i++) {
            View cell = cells.getChildAt(i);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) cell.getLayoutParams();
            params.leftMargin = gap;
            cell.setLayoutParams(params);
        }
    }

    private void showText() {
        CharSequence text = editText.getText();
        for (int i = 0; i < cells.getChildCount(); i++) {
            TextView cell = (TextView) cells.getChildAt(i);
            if (i < text.length()) {
                cell.setText(passwordVisible ? String.valueOf(text.charAt(i)) : DOT);
                cell.setTextColor(passwordVisible ? textColor : dotColor);
            } else {
                cell.setText("");
            }
        }
    }

    public interface OnInputListener {
        /** All boxes are filled. */
        void onInputComplete(String str);

        /** The text changed and not all boxes are filled. */
        default void onInputIncomplete() {
        }
    }
}
