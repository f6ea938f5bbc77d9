/*
 * Shows a two-choice prompt whose message and button labels are packed into a Serializable
 * OptionTipsInfo in the fragment arguments, while the OptionTipsListener is held only in a field.
 * The static show method builds, configures and displays the dialog in one call, under the tag
 * "OptionTipsDialog". createContentView wires both buttons and fills the texts from the arguments.
 * Each button tells the listener, if one is set, and then dismisses the dialog.
 */
package tv.miroro.athena.ui.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.Serializable;

import tv.miroro.athena.R;
import tv.miroro.athena.ui.base.IMBaseDialog;

public class OptionTipsDialog extends IMBaseDialog {

    /**
     * A null listener is simply not set, so either button then only closes the dialog. Because the
     * listener lives in a field rather than the arguments, a fragment the framework recreates has
     * none.
     */
    public static void show(FragmentManager manager, String content, String yesText, String noText, OptionTipsListener listener) {
        OptionTipsDialog optionTipsDialog = new OptionTipsDialog();
        Bundle bundle = new Bundle();
        OptionTipsInfo mInfo = new OptionTipsInfo();
        mInfo.setContent(content);
        mInfo.setYesText(yesText);
        mInfo.setNoText(noText);
        bundle.putSerializable("optiontipsinfo", mInfo);
        optionTipsDialog.setArguments(bundle);
        if (null != listener) {
            optionTipsDialog.setListener(listener);
        }
        optionTipsDialog.show(manager, "OptionTipsDialog");
    }

    /**
     * Serializable so the three strings can travel in a Bundle as one value, and any of them may
     * be null, which leaves the matching view with no text.
     */
    public static class OptionTipsInfo implements Serializable {
        private String content;
        private String yesText;
        private String noText;

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getYesText() {
            return yesText;
        }

        public void setYesText(String yesText) {
            this.yesText = yesText;
        }

        public String getNoText() {
            return noText;
        }

        public void setNoText(String noText) {
            this.noText = noText;
        }

        @Override
        public String toString() {
            return "OptionTipsInfo{" +
                    "content='" + content + '\'' +
                    ", yesText='" + yesText + '\'' +
                    ", noText='" + noText + '\'' +
                    '}';
        }
    }

    public interface OptionTipsListener {

        void onYes();

        void onNo();
    }

    /**
     * These views exist only after createContentView has run, since it is the only place they are
     * assigned.
     */
    private TextView contentText;
    private TextView yesText;
    private TextView noText;
    private OptionTipsListener listener;

    public void setListener(OptionTipsListener listener) {

        this.listener = listener;
    }

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_option_tips, container, false);
        contentText = view.findViewById(R.id.tv_content);
        yesText = view.findViewById(R.id.tv_yes);
        // Both buttons route to private handlers so the listener call and the dismiss always
        // happen in the same order.
        yesText.setOnClickListener((vv) -> {
            onYesClicked(vv);
        });
        noText = view.findViewById(R.id.tv_no);
        noText.setOnClickListener((vv) -> {
            onNoClicked(vv);
        });
        // Texts are applied only when both the arguments and the stored info exist; otherwise the
        // views keep whatever the layout gave them.
        Bundle bundle = getArguments();
        if (null != bundle) {
            OptionTipsInfo optionTipsInfo = (OptionTipsInfo) bundle.getSerializable("optiontipsinfo");
            if (null != optionTipsInfo) {
                contentText.setText(optionTipsInfo.getContent());
                yesText.setText(optionTipsInfo.getYesText());
                noText.setText(optionTipsInfo.getNoText());
            }
        }
        return view;
    }

    @Override
    public void initContentView(View view) {

    }


    /**
     * click yes
     */
    private void onYesClicked(View v) {
        // The listener runs before dismiss is requested, and the dialog closes whether or not a
        // listener was set.
        if (null != listener) {
            listener.onYes();
        }
        dismiss();
    }

    /**
     * click no
     */
    private void onNoClicked(View v) {
        // Mirrors the yes path: onNo first, then dismiss, with a missing listener only skipping
        // the callback.
        if (null != listener) {
            listener.onNo();
        }
        dismiss();
    }
}
