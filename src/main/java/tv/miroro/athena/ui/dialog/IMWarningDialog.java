/*
 * Shows a single message with one confirm button in a dialog that cannot be closed by tapping
 * outside it. The text travels through the fragment arguments: newInstance stores it under
 * "content", onCreate reads it back, and initContentView puts it into the TextView found in
 * createContentView. Pressing the confirm button only forwards the click to an optional
 * ConfirmListener, and the dialog never dismisses itself.
 */
package tv.miroro.athena.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import tv.miroro.athena.R;
import tv.miroro.athena.ui.base.IMBaseDialog;

/**
 * 通用提示
 */
public class IMWarningDialog extends IMBaseDialog implements View.OnClickListener {



    /**
     * The text goes into the arguments rather than a field, so the framework keeps it when it
     * recreates the fragment.
     */
    public static IMWarningDialog newInstance(String content) {
        IMWarningDialog f = new IMWarningDialog();
        Bundle bundle = new Bundle();
        bundle.putString("content", content);
        f.setArguments(bundle);
        return f;
    }

    private String content;
    private TextView contentText;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        content = bundle.getString("content");
    }

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.im_dialog_warning, container, false);

        contentText = root.findViewById(R.id.content_text);
        View confirmBtn = root.findViewById(R.id.confirm_button);
        confirmBtn.setOnClickListener(this);

        Dialog dialog = getDialog();
        dialog.setCanceledOnTouchOutside(false);
        return root;
    }

    @Override
    public void initContentView(View view) {
        // Relies on createContentView having run first, since contentText is only assigned there.
        contentText.setText(content);
    }

    private ConfirmListener confirmListener;

    public void setConfirmListener(ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override
    public void onClick(View v) {
        // Other view ids are ignored, and with no listener set a confirm click does nothing, so
        // the dialog stays open.
        int vid = v.getId();
        if (vid == R.id.confirm_button) {
            if (confirmListener != null) {
                confirmListener.onConfirm(v);
            }
        }
    }

    public interface ConfirmListener {

        void onConfirm(View view);

    }




}
