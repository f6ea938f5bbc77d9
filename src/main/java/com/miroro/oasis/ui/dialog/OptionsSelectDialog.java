/*
 * Bottom dialog that lists string options as rows built in code, plus a cancel button. setOptions
 * and setListener are called before showing. initViews builds one TextView per option and tags
 * each with its index. A row click reports that index, cancel reports onCancel, and both dismiss.
 */
package com.miroro.oasis.ui.dialog;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miroro.oasis.R;
import com.miroro.oasis.ui.base.BaseDialog;
import com.miroro.zues.SafeClickListener;

public class OptionsSelectDialog extends BaseDialog {

    private LinearLayout optionsContainer;
    private String title;
    private TextView titleView;
    /**
     * Read only in initViews, so options set after the views are built are not shown.
     */
    private String[] options;
    private int itemHeight;
    private SelectDialogListener listener;

    private SafeClickListener itemClickListener = new SafeClickListener() {
        @Override
        public void onSafeClick(View v) {
            // The tag holds the row index; the null check skips views that carry none.
            if (listener != null && v.getTag() != null) {
                listener.onOptionSelected((int) v.getTag());
            }
            dismiss();
        }
    };

    public void setOptions(String... options) {
        this.options = options;
    }

    public interface SelectDialogListener {
        void onCancel();

        void onOptionSelected(int position);
    }

    public void setListener(SelectDialogListener listener) {
        this.listener = listener;
    }

    @Override
    protected Local getLocal() {
        return Local.BOTTOM;
    }

    @Override
    public void initViews(View root) {
        // Converts 50 dp to pixels, truncated by the int cast; for example, a density of 3.0 gives
        // 150 px per row.
        itemHeight = (int) (50 * getResources().getDisplayMetrics().density);
        titleView = (TextView) root.findViewById(R.id.tv_options_title);
        // An empty or null title hides the header.
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }
        optionsContainer = (LinearLayout) root.findViewById(R.id.ll_options_container);
        if (options != null) {
            // Rows are added in array order, so each row's index matches its option's position.
            for (int i = 0; i < options.length; i++) {
                optionsContainer.addView(createOptionView(i, options[i]));
            }
        }

        root.findViewById(R.id.tv_cancel).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (listener != null) {
                    listener.onCancel();
                }
                dismiss();
            }
        });
    }

    private TextView createOptionView(int index, String text) {
        TextView tv = new TextView(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
        tv.setLayoutParams(layoutParams);
        tv.setText(text);
        tv.setTextColor(Color.parseColor("#FF42434C"));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
        tv.setGravity(Gravity.CENTER);
        tv.setOnClickListener(itemClickListener);
        // The click listener unboxes this Integer tag to get the selected position.
        tv.setTag(index);
        return tv;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_options_select;
    }
}
