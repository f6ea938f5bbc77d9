/*
 * Keeps a boolean state behind a centred text label. A click calls toggle, and toggle calls
 * setChecked with the opposite value. setChecked stores it, refreshes text and colours through
 * updateLook, and then notifies the listener.
 */
package com.miroro.oasis.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Checkable;
import android.widget.TextView;

import com.miroro.oasis.R;

/**
 * An on/off switch drawn as a text label. A tap flips it and tells the listener; setChecked
 * tells the listener only when the state changes.
 */
public class SwitchTextButton extends TextView implements Checkable {
    private boolean checked;
    private OnCheckedChangeListener listener;

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SwitchTextButton buttonView, boolean isChecked);
    }

    public SwitchTextButton(Context context) {
        this(context, null);
    }

    public SwitchTextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setOnClickListener(v -> toggle());
        // Shows the off look at once, because checked starts false and setChecked(false) would
        // return early.
        updateLook();
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void setChecked(boolean checked) {
        if (this.checked == checked) {
            // Setting the current state again does nothing, so the listener never hears a repeated
            // value.
            return;
        }
        this.checked = checked;
        updateLook();
        if (listener != null) {
            listener.onCheckedChanged(this, checked);
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    private void updateLook() {
        setText(checked ? R.string.switch_on : R.string.switch_off);
        // The background is the selected red when on and another colour when off; the text stays
        // white either way.
        setBackgroundColor(getResources().getColor(checked ? R.color.selected_red : R.color.default_edit_hit_text));
        setTextColor(getResources().getColor(R.color.white));
    }
}
