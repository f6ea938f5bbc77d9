/*
 * Shows a two-button confirmation dialog with a radio button that the user can tick to mark an
 * "ignore" choice. The nested Builder collects a title, the radio button's label and a
 * ConfirmCallback. create puts the two strings in the fragment arguments but keeps the callback
 * only in a field. Cancel dismisses the dialog. Confirm passes the radio button's checked state
 * and the dialog itself to the callback, which decides whether to close it.
 */
package tv.miroro.athena.ui.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.miroro.zues.utils.DensityUtils;

import tv.miroro.athena.R;
import tv.miroro.athena.ui.base.IMBaseDialog;

/**
 * 踢人确认弹窗
 */

public class KickOutConfirmDialog extends IMBaseDialog implements View.OnClickListener {


    public static KickOutConfirmDialog create(Builder builder) {
        KickOutConfirmDialog f = new KickOutConfirmDialog();
        Bundle bundle = new Bundle();
        bundle.putString("title", builder.title);
        bundle.putString("content", builder.content);
        f.setArguments(bundle);

        f.setCallback(builder.callback);

        return f;
    }

    private String title;
    private String content;
    private TextView titleText;
    private TextView confirmText;
    private TextView cancelText;
    private RadioButton ignoreCheck;
    private ConfirmCallback callback;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // create always writes both keys, possibly with null values, and the two-argument
        // getString returns the empty default for a null value, so setText never receives null
        // here.
        title = bundle.getString("title", "");
        content = bundle.getString("content", "");
    }

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.im_dialog_qq_kick_out_confirm, container, false);
        titleText = root.findViewById(R.id.tv_title);
        titleText.setText(title);
        confirmText = root.findViewById(R.id.tv_confirm);
        confirmText.setOnClickListener(this);
        cancelText = root.findViewById(R.id.tv_cancel);
        cancelText.setOnClickListener(this);

        ignoreCheck = root.findViewById(R.id.rb_ignore);
        // The content string becomes the radio button's own label, so it describes the option
        // whose checked state is reported as ignore.
        ignoreCheck.setText(content);

        return root;
    }

    @Override
    public void initContentView(View view) {

    }

    @Override
    public void onStart() {
        super.onStart();
        // The width is the screen width less 40dp on each side, e.g. on a 1080px screen at density
        // 3 this is 1080 - 120 * 2 = 840px, and the height wraps the content.
        int maxW = DensityUtils.getScreenSize(getActivity()).x - DensityUtils.dp2px(context, 40f) * 2;
        setSize(maxW, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void setCallback(ConfirmCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if (vid == R.id.tv_cancel) {
            dismiss();
        } else if (vid == R.id.tv_confirm) {
            // Confirm does not dismiss here; the callback gets this dialog so it can close it once
            // it has acted on the ignore flag.
            callback.onConfirm(ignoreCheck.isChecked(), this);
        }
    }

    /**
     * Each setter returns the builder so calls can be chained, and any field left unset reaches
     * create as null.
     */
    public static class Builder {
        private String title;
        private String content;
        private ConfirmCallback callback;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public Builder setCallback(ConfirmCallback callback) {
            this.callback = callback;
            return this;
        }

        public KickOutConfirmDialog build() {
            return create(this);
        }
    }

    public interface ConfirmCallback {

        void onConfirm(boolean ignore, KickOutConfirmDialog dialog);
    }
}
