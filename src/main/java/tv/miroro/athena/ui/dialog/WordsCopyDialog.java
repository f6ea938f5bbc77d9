/*
 * Shows a small menu for a long-pressed TextView. Its copy action puts the text on the clipboard,
 * and its optional report action notifies a ReportClickListener. The static show helpers highlight
 * the target view with a pressed drawable and put the shared ClickableMovementMethod into
 * long-pressed mode. When the dialog stops, onStop puts the target's background back. The text and
 * the report flag travel through fragment arguments, while the target view and the drawables are
 * plain fields set after show().
 */
package tv.miroro.athena.ui.dialog;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.text.Spannable;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miroro.zues.SafeClickListener;
import com.miroro.zues.utils.DensityUtils;
import com.miroro.zues.utils.ToastUtils;
import com.miroro.zues.widget.span.ClickableMovementMethod;

import tv.miroro.athena.R;
import tv.miroro.athena.ui.base.IMBaseDialog;

/**
 * 仅限于TextView,TextView内容复制
 */
public class WordsCopyDialog extends IMBaseDialog {

    private CharSequence content;
    private TextView targetView;
    private boolean showReport;
    private Drawable backgroundDrawable = null;
    private ReportClickListener reportListener;
    /**
     * useSpans makes onStop remove spans instead of resetting the background. A backgroundColorRes
     * of -1 means the background is reset to transparent rather than to a color resource.
     */
    private boolean useSpans = false;
    private int backgroundColorRes = -1;

    public void setReportListener(ReportClickListener reportListener) {
        this.reportListener = reportListener;
    }

    public interface ReportClickListener {
        void onReportClick();
    }

    /**
     * Marker subclass with color 0. onStop can find and remove exactly these spans by their class,
     * leaving any other BackgroundColorSpan on the text untouched.
     */
    private static class CopyBackgroundColorSpan extends BackgroundColorSpan {
        protected CopyBackgroundColorSpan() {
            super(0);
        }
    }

    /**
     * Passes only the content, so with no 'report' argument onCreate reads showReport as false.
     */
    public static WordsCopyDialog newInstance(CharSequence content) {
        WordsCopyDialog fragment = new WordsCopyDialog();
        Bundle bundle = new Bundle();
        bundle.putCharSequence("content", content);
        fragment.setArguments(bundle);
        return fragment;
    }

    public static WordsCopyDialog newInstanceWithReport(CharSequence content, boolean showReport) {
        WordsCopyDialog fragment = new WordsCopyDialog();
        Bundle bundle = new Bundle();
        bundle.putCharSequence("content", content);
        bundle.putBoolean("report", showReport);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Reads the fragment arguments, so the dialog must be created through one of the
        // factories. Missing content defaults to an empty string.
        content = bundle.getCharSequence("content", "");
        showReport = bundle.getBoolean("report");
    }

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.im_dialog_words_copy, container, false);

        contentView.findViewById(R.id.tv_operate_01).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                //将内容添加到剪切板里
                ClipboardManager clipboard = (ClipboardManager) context.getApplicationContext().
                        getSystemService(Context.CLIPBOARD_SERVICE);
                // The clip has no label, and the clipboard service is fetched from the application
                // context. The dialog closes before the toast is shown.
                ClipData clip = ClipData.newPlainText(null, content);
                clipboard.setPrimaryClip(clip);
                dismiss();
                ToastUtils.show(context, context.getString(R.string.im_str_copy_success));
            }
        });

        // The divider and the second action are shown only when the report flag is set; otherwise
        // both are removed from the layout with GONE.
        if (showReport) {
            contentView.findViewById(R.id.v_line).setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.tv_operate_02).setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.tv_operate_02).setOnClickListener(new SafeClickListener(){
                @Override
                public void onSafeClick(View v) {
                    // Dismisses before notifying, so a listener that opens another screen does so
                    // with this dialog already gone.
                    dismiss();
                    if(null != reportListener){
                        reportListener.onReportClick();
                    }
                }
            });
        } else {
            contentView.findViewById(R.id.v_line).setVisibility(View.GONE);
            contentView.findViewById(R.id.tv_operate_02).setVisibility(View.GONE);
        }

        return contentView;
    }

    @Override
    public void initContentView(View contentView) {

    }

    @Override
    public void onStop() {
        super.onStop();
        if (targetView != null) {
            if (backgroundDrawable == null) {
                if (useSpans) {
                    if (targetView.getText() instanceof Spannable) {
                        Spannable spannable = (Spannable) targetView.getText();
                        if (spannable != null) {
                            CopyBackgroundColorSpan[] spans = spannable.getSpans(0, spannable.length(), CopyBackgroundColorSpan.class);
                            if (spans != null && spans.length > 0) {
                                for (int i = spans.length - 1; i >= 0; i--) {
                                    spannable.removeSpan(spans[i]);
                                }
                            }
                        }
                    }
                } else {
                    if(backgroundColorRes == -1){
                        targetView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                    }else{
                        targetView.setBackgroundColor(getResources().getColor(backgroundColorRes));
                    }
                }
            } else {
                targetView.setBackgroundDrawable(backgroundDrawable);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Point size = DensityUtils.getScreenSize(getActivity());
        // Leaves a 40dp margin on each side. On a 1080 px wide screen at 3x density that is 1080 -
        // 2 * 120 = 840 px.
        int width = size.x - DensityUtils.dp2px(context, 40.0F) * 2;
        setSize(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setTargetView(TextView targetView) {
        this.targetView = targetView;
    }

    public static void showCopyDialogWithReport(TextView targetView, FragmentManager fragmentManager, Drawable defaultDrawable, Drawable forClickDrawable, ReportClickListener listener) {
        // Copies the view's current text into the arguments. It then stores the target and its
        // normal drawable on the instance so onStop can restore them, and swaps in the highlighted
        // drawable right away.
        WordsCopyDialog copyWordsDialog = WordsCopyDialog.newInstanceWithReport(targetView.getText(), true);
        copyWordsDialog.show(fragmentManager, "wordsCopyDialog");
        copyWordsDialog.setTargetView(targetView);
        copyWordsDialog.backgroundDrawable = defaultDrawable;
        ((ClickableMovementMethod) ClickableMovementMethod.getInstance()).setLongPressed(true);
        targetView.setBackgroundDrawable(forClickDrawable);
        copyWordsDialog.setReportListener(listener);
    }

    /**
     * Same as the report variant, but without the report action or a listener.
     */
    public static void showCopyDialog(TextView targetView, FragmentManager fragmentManager, Drawable defaultDrawable, Drawable forClickDrawable) {
        WordsCopyDialog copyWordsDialog = WordsCopyDialog.newInstance(targetView.getText());
        copyWordsDialog.show(fragmentManager, "wordsCopyDialog");
        copyWordsDialog.setTargetView(targetView);
        copyWordsDialog.backgroundDrawable = defaultDrawable;
        ((ClickableMovementMethod) ClickableMovementMethod.getInstance()).setLongPressed(true);
        targetView.setBackgroundDrawable(forClickDrawable);
    }
}
