/*
 * Base DialogFragment. onCreate picks a style from getLocal and onCreateView inflates the layout.
 * onActivityCreated attaches the view and a weakly held dismiss listener itself, then onStart
 * applies the dim, width, height, gravity and cancel flags to the window. A static map keyed by
 * class name holds at most one shown instance per class: show dismisses the stored one first, and
 * dismissal clears the entry and nulls context. Layout, views, position, dim and height are set by
 * overriding the protected hooks.
 */
package com.miroro.oasis.ui.base;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.miroro.gallery.CameraHelper;
import com.miroro.gallery.GalleryLauncher;
import com.miroro.oasis.R;
import com.miroro.oasis.ui.dialog.GlobalProgressDialog;
import com.miroro.zues.utils.LogUtils;
import com.miroro.zues.utils.ToastUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public abstract class BaseDialog extends DialogFragment implements BaseView {
    protected final String tag = getClass().getSimpleName();
    protected Context context;

    /**
     * Static and shared by all subclasses, so showing any dialog replaces a live one of the same
     * class; entries keep instances reachable until removed.
     */
    protected static Map<String, BaseDialog> dialogs = new HashMap<>();
    /**
     * Read only in onStart, so a change made after the dialog has started applies from its next
     * onStart.
     */
    protected boolean cancelable = true;
    protected boolean canceledOnTouchOutside = true;

    /**
     * 等待弹窗
     */
    protected ProgressDialog progressDialog = null;

    @Override
    public void showProgress(String msg) {
        GlobalProgressDialog.showFrom(getActivity());
    }

    @Override
    public void hideProgress() {
        GlobalProgressDialog.dismissProgress();
    }

    @Override
    public void onError(String apiCode, int errCode, String errMsg) {
        LogUtils.error(tag, "code=" + errCode + ",msg=" + errMsg);
        ToastUtils.show(getContext(), errMsg);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Nulled again in onDismissed; isDismissed treats null as dismissed.
        context = getActivity();
        if (getLocal() == Local.FULL_SCREEN) {
            setStyle(STYLE_NO_TITLE, R.style.FullScreenDialog);
        } else if (getLocal() == Local.BOTTOM) {
            setStyle(STYLE_NO_TITLE, R.style.BottomDialog);
        } else {
            setStyle(STYLE_NO_TITLE, R.style.CenterDialog);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Hook that runs before inflation, while no view exists.
        onPreInflate();
        View root = inflater.inflate(getLayoutId(), container, false);
        initViews(root);

        return root;
    }

    protected void onPreInflate() {
    }

    protected abstract int getLayoutId();

    public abstract void initViews(View rootView);

    protected float getDimAmount() {
        return 0.5f;
    }

    protected int getDialogHeight() {
        // Below WRAP_CONTENT (-2), so onStart falls back to WRAP_CONTENT; MATCH_PARENT (-1) or a
        // pixel size such as 600 is used as given.
        return -3;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // With showsDialog false, DialogFragment's own setup is skipped: content view, owner,
        // listeners and state restore. The steps below redo them, with DismissListener as the
        // dismiss listener.
        setShowsDialog(false);
        super.onActivityCreated(savedInstanceState);
        setShowsDialog(true);
        View view = getView();
        if (view != null) {
            if (view.getParent() != null) {
                // The view becomes the dialog's content, so it must not already have a parent.
                throw new IllegalStateException("DialogFragment can not be attached to a container view");
            }
            getDialog().setContentView(view);
        }
        final FragmentActivity activity = getActivity();
        if (activity != null) {
            getDialog().setOwnerActivity(activity);
        }
        getDialog().setOnDismissListener(new DismissListener(this));
        if (savedInstanceState != null) {
            // Same key DialogFragment uses to save its dialog state, so the restore matches what
            // was saved.
            Bundle dialogState = savedInstanceState.getBundle("android:savedDialogState");
            if (dialogState != null) {
                getDialog().onRestoreInstanceState(dialogState);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dl = getDialog();
        if (dl != null) {
            dl.setCanceledOnTouchOutside(canceledOnTouchOutside);
            dl.setCancelable(cancelable);
            Window win = dl.getWindow();
            if (win != null) {
                WindowManager.LayoutParams params = win.getAttributes();
                params.dimAmount = getDimAmount();
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                // Example: with the default -3 the check fails and the height becomes
                // WRAP_CONTENT; -1 passes and gives MATCH_PARENT.
                if (getDialogHeight() >= ViewGroup.LayoutParams.WRAP_CONTENT) {
                    params.height = getDialogHeight();
                } else {
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
                // FULL_SCREEN gets no gravity here; its style sets its position.
                if (getLocal() == Local.TOP) {
                    params.gravity = Gravity.TOP;
                } else if (getLocal() == Local.BOTTOM) {
                    params.gravity = Gravity.BOTTOM;
                } else if (getLocal() == Local.CENTER) {
                    params.gravity = Gravity.CENTER;
                }
                win.setAttributes(params);
            }
        }
    }

    @Override
    public void onMessage(String msgName, Object msgObj) {

    }

    protected void onDismissed(DialogInterface dialog) {
        // Called directly because DialogFragment no longer gets the dismiss event itself; this
        // keeps its fragment cleanup.
        super.onDismiss(dialog);
        context = null;
        // Removes the map entry for the class only if this instance is the one stored there.
        if (dialogs.get(getClass().getName()) == this) {
            dialogs.remove(getClass().getName());
        }
    }

    public void showDialog(FragmentManager manager) {
        show(manager, getClass().getName());
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Dismisses the old instance before the put, since dismiss removes the class's entry and
        // would otherwise drop the new one.
        if (dialogs.get(getClass().getName()) != null) {
            dialogs.get(getClass().getName()).dismiss();
        }

        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(this, tag);
        // Allows showing after state is saved without an exception.
        transaction.commitAllowingStateLoss();
        dialogs.put(getClass().getName(), this);
    }

    @Override
    public void dismiss() {
        // Removes the entry unconditionally, unlike onDismissed, which checks the instance.
        super.dismissAllowingStateLoss();
        dialogs.remove(getClass().getName());
    }

    public enum Local {
        TOP,
        CENTER,
        BOTTOM,
        FULL_SCREEN
    }

    protected Local getLocal() {
        return Local.CENTER;
    }

    public void setDialogCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
    }

    public boolean isDismissed() {
        // Also true before onCreate or after onDismissed, when context is null.
        return this.context == null || getDialog() == null || !getDialog().isShowing();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CameraHelper.REQUEST_TAKE_PHOTO
                || requestCode == 2012
                || requestCode == CameraHelper.REQUEST_CROP) {
            // Same photo and crop forwarding as BaseActivity, for results delivered to the
            // fragment.
            GalleryLauncher.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Forwards dismiss events to the dialog through a weak reference.
     */
    private static class DismissListener implements DialogInterface.OnDismissListener {
        /**
         * A weak reference, so the dialog's listener does not keep the fragment reachable.
         */
        private WeakReference<BaseDialog> dialogRef;

        public DismissListener(BaseDialog dialog) {
            dialogRef = new WeakReference<>(dialog);
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            // If the fragment has been collected, the event is dropped.
            if (dialogRef != null && dialogRef.get() != null) {
                dialogRef.get().onDismissed(dialog);
            }
        }
    }
}
