/*
 * Base dialog fragment for chat popups. It gives each dialog the app's untitled dialog style, an
 * enter/exit animation and cancel-on-outside-touch. Subclasses build their content in
 * createContentView and wire it in initContentView. Showing and dismissing go through
 * state-loss-tolerant transactions. Helpers resize the window and show a spinner that is hidden
 * when the fragment is destroyed.
 */
package tv.miroro.athena.ui.base;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.miroro.zues.utils.DensityUtils;

import tv.miroro.athena.R;

public abstract class IMBaseDialog extends DialogFragment {
    protected Context context;
    protected ProgressDialog progressDialog = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity, captured here and used for the spinner and screen size. It is null if
        // the fragment is not attached.
        context = getActivity();
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.im_alert_dialog);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(true);
        Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {
            dialogWindow.setWindowAnimations(R.style.im_alert_dialog_animation);
        }
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = createContentView(inflater, container, savedInstanceState);
        // The view is not yet the fragment's own here, so getView() returns null inside
        // initContentView; subclasses must use the view passed in.
        initContentView(view);
        return view;
    }

    public abstract View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState);

    /**
     * 初始化界面
     */
    public abstract void initContentView(View view);

    @Override
    public void show(FragmentManager manager, String tag) {
        // Adds the fragment with commitAllowingStateLoss, so showing after the host has saved its
        // state does not throw; the dialog may then be lost on restore.
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void dismiss() {
        super.dismissAllowingStateLoss();
    }

    @Override
    public void onDestroy() {
        setLoading(false);
        super.onDestroy();
    }

    /**
     * The spinner is created once with a fixed message and reused. Repeated calls with true do not
     * stack dialogs, and false is a no-op when nothing is showing.
     */
    public void setLoading(boolean on) {
        if (on) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(context);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                progressDialog.setMessage(context.getText(R.string.im_update_userinfo_ing));
                progressDialog.setCancelable(true);
            }
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        } else {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    public boolean isNotShowing() {
        // True when the fragment has no context, has no dialog yet, or its dialog is hidden.
        return context == null || getDialog() == null || !getDialog().isShowing();
    }

    public void setLayout(int width, int height, int gravity, int animationResId) {
        Dialog dialog = getDialog();
        if (dialog == null) return;
        Window window = dialog.getWindow();
        if (window == null) return;
        WindowManager.LayoutParams lp = window.getAttributes();

        lp.width = width;
        lp.height = height;
        // Gravity and animation are applied only when positive, so -1 keeps the current values.
        // Width and height are always written, so they can be Android's negative size constants.
        if (gravity > 0) lp.gravity = gravity;

        window.setAttributes(lp);

        if (animationResId > 0) {
            window.setWindowAnimations(animationResId);
        }
    }

    public void setSize(int width, int height) {
        // Passes -1 for gravity and animation, which setLayout skips.
        setLayout(width, height, -1, -1);
    }

    /**
     * Sets only the width, clamped to the screen width minus offset on each side. Example: a
     * 1080-pixel screen with offset 40 gives a 1000 maximum, so 1200 becomes 1000 and 800 stays
     * 800.
     */
    public void setMaxWidth(int width, int offset) {
        Dialog dialog = getDialog();
        if (dialog == null) {
            return;
        }
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }

        Point size = DensityUtils.getScreenSize(context);
        int maxW = size.x - (offset * 2);
        WindowManager.LayoutParams lp = window.getAttributes();
        if (width > maxW) {
            lp.width = maxW;
        } else {
            lp.width = width;
        }
        window.setAttributes(lp);
    }
}
