/*
 * Shows a one-button message dialog whose title, body and button label come from the fragment
 * arguments that newInstance writes. onCreate copies them into fields, and initContentView shows
 * or hides the title and body depending on whether they hold text. When no label is given, the
 * button uses the im_confirm string. onStart sizes the window, and a button click dismisses the
 * dialog unless a click listener is set, in which case only that listener runs.
 */
package tv.miroro.athena.ui.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miroro.zues.utils.AppUtils;
import com.miroro.zues.utils.DensityUtils;

import tv.miroro.athena.R;
import tv.miroro.athena.ui.base.IMBaseDialog;

/**
 * 单按钮弹窗
 */
public class SingleButtonDialog extends IMBaseDialog implements View.OnClickListener {

    public static SingleButtonDialog newInstance(String title, String content, String confirmText) {
        SingleButtonDialog f = new SingleButtonDialog();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("content", content);
        bundle.putString("confirmButton", confirmText);
        f.setArguments(bundle);
        return f;
    }

    private String title;
    /**
     * Stays null when AppUtils.isNullOrNullString rejects the argument, and a null content hides
     * the body view in initContentView.
     */
    private CharSequence content;
    private String confirmText;
    private TextView titleView;
    private TextView contentView;
    private TextView confirmButton;
    private View.OnClickListener clickListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        title = bundle.getString("title");
        String c = bundle.getString("content");
        if (!AppUtils.isNullOrNullString(c)) {
            content = c;
        }
        confirmText = bundle.getString("confirmButton");
    }

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.im_dialog_single_button, container, false);

        titleView = root.findViewById(R.id.tv_title);
        contentView = root.findViewById(R.id.tv_content);
        confirmButton = root.findViewById(R.id.tv_confirm);
        confirmButton.setOnClickListener(this);

        return root;
    }

    @Override
    public void initContentView(View view) {
        // title
        if (AppUtils.isNullOrNullString(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }

        // content
        if (content != null) {
            contentView.setVisibility(View.VISIBLE);
            contentView.setText(content);
        } else {
            contentView.setVisibility(View.GONE);
        }

        // button
        if (AppUtils.isNullOrNullString(confirmText)) {
            // The fallback label is written back into confirmText, so the field holds the shown
            // text afterwards.
            confirmText = context.getString(R.string.im_confirm);
        }
        confirmButton.setText(confirmText);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The width is the screen width less 15dp on each side, e.g. 1080 - 45 * 2 = 990px on a
        // 1080px screen at density 3, and the height wraps the content.
        int maxW = DensityUtils.getScreenSize(getActivity()).x - DensityUtils.dp2px(context, 15) * 2;
        setSize(maxW, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if (vid == R.id.tv_confirm) {
            // A set listener replaces the default dismiss, so it has to close the dialog itself if
            // that is wanted.
            if (clickListener != null) {
                clickListener.onClick(v);
            } else {
                dismiss();
            }
        }
    }

}
