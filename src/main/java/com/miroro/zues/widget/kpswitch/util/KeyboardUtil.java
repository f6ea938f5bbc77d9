package com.miroro.zues.widget.kpswitch.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.miroro.zues.utils.DensityUtils;
import com.miroro.zues.widget.kpswitch.IFSPanel;

/**
 * Soft keyboard: showing, hiding, its last known height, and following it on a screen.
 */
public class KeyboardUtil {
    private static final String PREFS = "zues_keyboard";
    private static final String KEY_HEIGHT = "height";
    /** Height assumed until the keyboard was seen once. */
    private static final int DEFAULT_HEIGHT_DP = 230;

    public static void showKeyboard(View view) {
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, 0);
    }

    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        view.clearFocus();
    }

    /** Hides the keyboard of the activity's focused view (or of its window). */
    public static void hideKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        hideKeyboard(focus != null ? focus : activity.getWindow().getDecorView());
    }

    /** @return the keyboard's last measured height in px */
    public static int getKeyboardHeight(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getInt(KEY_HEIGHT, DensityUtils.dp2px(context, DEFAULT_HEIGHT_DP));
    }

    static void saveKeyboardHeight(Context context, int height) {
        if (height != getKeyboardHeight(context)) {
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt(KEY_HEIGHT, height).apply();
        }
    }

    /**
     * Follows the keyboard of activity until {@link #detach}: panel (may be null) gets its height
     * and state, listener (when callbackEnabled) hears when it shows or hides.
     */
    public static KPSwitchHandler attach(Activity activity, IFSPanel panel, OnKeyboardShowingListener listener,
                                         boolean callbackEnabled) {
        KPSwitchHandler handler = new KPSwitchHandler(activity, panel, listener, callbackEnabled);
        handler.getContent().getViewTreeObserver().addOnGlobalLayoutListener(handler);
        return handler;
    }

    public static void detach(Activity activity, KPSwitchHandler handler) {
        if (handler != null) {
            handler.getContent().getViewTreeObserver().removeOnGlobalLayoutListener(handler);
        }
    }

    public interface OnKeyboardShowingListener {
        void onKeyboardShowing(boolean isShowing);
    }
}
