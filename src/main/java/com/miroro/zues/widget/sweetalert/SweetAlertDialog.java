package com.miroro.zues.widget.sweetalert;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.miroro.zues.R;

/**
 * Alert dialog with a title, a message, and a confirm and an optional cancel button. A button
 * without a listener just closes the dialog; the cancel button shows once its text is set.
 */
public class SweetAlertDialog extends Dialog {
    /** The plain alert, the only type there is. */
    public static final int NORMAL_TYPE = 0;

    private CharSequence titleText;
    private CharSequence contentText;
    private CharSequence confirmText;
    private CharSequence cancelText;
    private Drawable confirmBackground;
    private int highlightColor;
    private Drawable cancelBackground;
    private OnSweetClickListener confirmClickListener;
    private OnSweetClickListener cancelClickListener;
    private TextView titleView;
    private TextView contentView;
    private Button confirmButton;
    private Button cancelButton;

    public SweetAlertDialog(Context context) {
        this(context, NORMAL_TYPE);
    }

    public SweetAlertDialog(Context context, int alertType) {
        super(context, R.style.zues_alert_dialog);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zues_dialog_sweet_alert);
        titleView = findViewById(R.id.zues_alert_title);
        contentView = findViewById(R.id.zues_alert_content);
        confirmButton = findViewById(R.id.zues_alert_confirm);
        cancelButton = findViewById(R.id.zues_alert_cancel);
        confirmButton.setOnClickListener(v -> click(confirmClickListener));
        cancelButton.setOnClickListener(v -> click(cancelClickListener));
        updateViews();
    }

    private void click(OnSweetClickListener listener) {
        if (listener != null) {
            listener.onClick(this);
        } else {
            dismiss();
        }
    }

    private void updateViews() {
        if (titleView == null) {
            return;
        }
        titleView.setText(titleText);
        titleView.setVisibility(titleText == null ? View.GONE : View.VISIBLE);
        contentView.setText(contentText);
        contentView.setVisibility(contentText == null ? View.GONE : View.VISIBLE);
        if (confirmText != null) {
            confirmButton.setText(confirmText);
        }
        if (confirmBackground != null) {
            confirmButton.setBackground(confirmBackground);
        }
        if (highlightColor != 0) {
            confirmButton.setTextColor(highlightColor);
        }
        cancelButton.setText(cancelText);
        cancelButton.setVisibility(cancelText == null ? View.GONE : View.VISIBLE);
        if (cancelBackground != null) {
            cancelButton.setBackground(cancelBackground);
        }
    }

    public SweetAlertDialog setTitleText(CharSequence text) {
        titleText = text;
        updateViews();
        return this;
    }

    public SweetAlertDialog setContentText(CharSequence text) {
        contentText = text;
        updateViews();
        return this;
    }

    public SweetAlertDialog setConfirmText(CharSequence text) {
        confirmText = text;
        updateViews();
        return this;
    }

    public SweetAlertDialog setCancelText(CharSequence text) {
        cancelText = text;
        updateViews();
        return this;
    }

    public SweetAlertDialog setConfirmBackground(Drawable background) {
        confirmBackground = background;
        updateViews();
        return this;
    }

    public SweetAlertDialog setCancelBackground(Drawable background) {
        cancelBackground = background;
        updateViews();
        return this;
    }

    /** Text colour of the confirm button, e.g. "#ff5959" for an action that removes something. */
    public SweetAlertDialog setHighlightColor(String color) {
        highlightColor = Color.parseColor(color);
        updateViews();
        return this;
    }

    public SweetAlertDialog setConfirmClickListener(OnSweetClickListener listener) {
        confirmClickListener = listener;
        return this;
    }

    public SweetAlertDialog setCancelClickListener(OnSweetClickListener listener) {
        cancelClickListener = listener;
        return this;
    }

    public interface OnSweetClickListener {
        void onClick(SweetAlertDialog sweetAlertDialog);
    }
}
