/*
 * Lets a caller react to pastes from the text selection menu. The context-menu override runs the
 * normal menu action first, then calls the single listener set through setOnPasteListener for the
 * two paste ids.
 */
package com.miroro.zues.widget.edittext;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/**
 * EditText that tells a listener after text was pasted into it.
 */
public class PastedEditText extends AppCompatEditText {
    private OnPasteListener onPasteListener;

    public PastedEditText(Context context) {
        super(context);
    }

    public PastedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPasteListener(OnPasteListener listener) {
        this.onPasteListener = listener;
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        // Super runs first, so the pasted text is already in the field when onPaste is called. The
        // listener fires whatever handled is, and null keeps pastes silent.
        boolean handled = super.onTextContextMenuItem(id);
        if ((id == android.R.id.paste || id == android.R.id.pasteAsPlainText) && onPasteListener != null) {
            onPasteListener.onPaste();
        }
        return handled;
    }

    public interface OnPasteListener {
        void onPaste();
    }
}
