/*
 * Centered dialog with one text field for renaming an item, identified by an editObject string
 * passed through the arguments. initViews binds the views, caps the input length and enables Yes
 * only while the text is non-empty. Yes returns the editObject and the new text to the
 * EditDialogListener, No reports a cancel, and both buttons dismiss. Views are bound in initViews
 * and unbound in onDestroyView.
 */
package com.miroro.oasis.ui.dialog;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.miroro.oasis.R;
import com.miroro.oasis.bean.OptionEditInfo;
import com.miroro.oasis.ui.base.BaseDialog;
import com.miroro.zues.utils.AppUtils;
import com.miroro.zues.utils.StringUtils;

public class OptionEditDialog extends BaseDialog {

    @BindView(R.id.tv_content)
    TextView tvContent;
    @BindView(R.id.tv_yes)
    TextView tvYes;
    @BindView(R.id.tv_no)
    TextView tvNo;
    Unbinder unbinder;
    @BindView(R.id.et_name)
    EditText etName;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    private EditDialogListener listener;
    private String editObject;
    /**
     * The limit is measured with StringUtils.getDisplayLength, not by char count.
     */
    private int maxLength = 12;

    public interface EditDialogListener {
        void onCancel();

        void onConfirm(String editObject, String newContent);
    }

    @Override
    public void initViews(View root) {
        unbinder = ButterKnife.bind(this, root);

        tvYes.setOnClickListener(v -> onYesClick(v));
        tvNo.setOnClickListener(v -> onNoClick(v));
        etName.addTextChangedListener(new TextWatcher() {
            // Holds the last text that fit within the limit; it is restored when an edit goes
            // over.
            String previousText;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Example with a limit of 12: an edit that brings the display length to 13
                // restores the previous text and moves the cursor to its end. The reset fires this
                // watcher again, and the restored text, being within the limit, is stored once
                // more.
                if (StringUtils.getDisplayLength(s.toString()) > maxLength) {
                    etName.setText(previousText);
                    etName.setSelection(previousText.length());
                } else {
                    previousText = s.toString();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after any length reset, so Yes reflects the text actually left in the
                // field.
                if (!AppUtils.isNullOrNullString(etName.getText().toString())) {
                    tvYes.setEnabled(true);
                } else {
                    tvYes.setEnabled(false);
                }
            }
        });

        Bundle data = getArguments();
        if (data != null) {
            // The info is optional; without it editObject stays null and is passed as null to
            // onConfirm.
            OptionEditInfo optionEditInfo = (OptionEditInfo) data.getSerializable("optioneditinfo");
            if (optionEditInfo != null) {
                editObject = optionEditInfo.getEditObject();
            }
        }
    }

    private void onYesClick(View v) {
        if (listener != null) {
            // The field text is sent as typed, without trimming.
            listener.onConfirm(editObject, etName.getText().toString());
        }

        dismiss();
    }

    private void onNoClick(View v) {
        if (listener != null) {
            listener.onCancel();
        }

        dismiss();
    }

    @Override
    protected Local getLocal() {
        return Local.CENTER;
    }


    public void setListener(EditDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * Wraps editObject in an OptionEditInfo under "optioneditinfo", the key that initViews reads
     * back.
     */
    public static OptionEditDialog newInstance(String editObject) {
        OptionEditDialog dialog = new OptionEditDialog();
        Bundle data = new Bundle();
        OptionEditInfo optionEditInfo = new OptionEditInfo();
        optionEditInfo.setEditObject(editObject);
        data.putSerializable("optioneditinfo", optionEditInfo);
        dialog.setArguments(data);
        return dialog;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_option_edit;
    }

}
