/*
 * Builds an edit menu in a PopupWindow with three actions: toggle visibility, match and delete.
 * The constructor sets up the window and inflates the content once, so the click handlers and the
 * width measured in showAsDropDown all use the same rootView. Each click goes to an optional
 * DynamicEditListener set later; with no listener the click does nothing. The showing flag is set
 * on show and cleared both by dismiss and by the window's own dismiss callback.
 */
package com.miroro.oasis.ui.uikit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.miroro.oasis.R;
import com.miroro.zues.SafeClickListener;
import com.miroro.zues.utils.DensityUtils;

public class DynamicEditPopup {

    private Context context;
    private PopupWindow popupWindow;
    private boolean showing = false;
    private DynamicEditListener listener;

    /**
     * Fixed at construction. It picks the visibility button's label and is passed unchanged to
     * every onVisibilityChanged call, so the popup never flips it itself.
     */
    private boolean invisibleToPublic;

    private View rootView;
    private TextView visibleButton;
    private TextView matchButton;
    private TextView deleteButton;

    public DynamicEditPopup(Context context, boolean invisibleToPublic) {
        this.context = context;
        this.invisibleToPublic = invisibleToPublic;

        popupWindow = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setAnimationStyle(R.style.SettingDialogAnimationStyle);
        // Keeps showing in step when the window closes by any route other than dismiss().
        popupWindow.setOnDismissListener(() -> onDismiss());
        popupWindow.setContentView(createContentView());
    }

    private void onDismiss() {
        showing = false;
    }

    private View createContentView() {
        rootView = LayoutInflater.from(context).inflate(R.layout.view_window_dynamic_edit, null);

        visibleButton = (TextView) rootView.findViewById(R.id.tv_dynamic_edit_set_visible);
        visibleButton.setText(context.getString(invisibleToPublic ? R.string.avatar_video_edit_invisible_to_public : R.string.avatar_video_edit_visible_to_public));
        visibleButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (listener != null) {
                    listener.onVisibilityChanged(invisibleToPublic);
                }
            }
        });

        matchButton = (TextView) rootView.findViewById(R.id.tv_dynamic_edit_set_to_match);
        matchButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (listener != null) {
                    listener.onMatchClick();
                }
            }
        });

        deleteButton = (TextView) rootView.findViewById(R.id.tv_dynamic_edit_delete);
        deleteButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (listener != null) {
                    listener.onDeleteClick();
                }
            }
        });

        return rootView;
    }

    public void setListener(DynamicEditListener listener) {
        this.listener = listener;
    }

    public void showAsDropDown(View anchor, int xOffset, int yOffset) {
        showing = true;
        // Example: a 300px popup, a 100px anchor and xOffset 10 give left = -(300 - 100) - 10 =
        // -210, so the popup's right edge ends 10px left of the anchor's. The anchor must already
        // be measured, or its measured width is 0.
        int width = DensityUtils.measureWidth(rootView);
        // align the popup's right edge with the anchor's, then shift left by xOffset
        int left = -(width - anchor.getMeasuredWidth()) - xOffset;
        popupWindow.showAsDropDown(anchor, left, yOffset);
    }

    public void dismiss() {
        showing = false;
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    public boolean isShowing() {
        // Returns the flag rather than asking the window; it is true from showAsDropDown until
        // either dismiss path clears it.
        return showing;
    }

    /**
     * onVisibilityChanged receives the state the popup was built with, not a toggled value.
     */
    public interface DynamicEditListener {

        void onVisibilityChanged(boolean invisibleToPublic);

        void onMatchClick();

        void onDeleteClick();
    }

}
