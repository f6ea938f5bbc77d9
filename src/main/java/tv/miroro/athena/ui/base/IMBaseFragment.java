/*
 * Base fragment for chat screens. It captures the host activity as context and refuses to build
 * content once that activity is finishing. Subclasses supply createContentView and setupViews, and
 * can override key, touch and error hooks. Errors are handled through a shared error-code check,
 * then either an error-page status passed to onError or a toast. A reusable spinner dialog is
 * dismissed in onDestroy, where context is also cleared.
 */
package tv.miroro.athena.ui.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.miroro.zues.utils.AppUtils;
import com.miroro.zues.utils.DensityUtils;
import com.miroro.zues.utils.LogUtils;
import com.miroro.zues.utils.ToastUtils;
import com.jalvebex.miroro.widget.PageStatusMapper;

import tv.miroro.athena.R;
import tv.miroro.athena.common.IMUtils;
import tv.miroro.widget.res.PageTransitions;

public abstract class IMBaseFragment extends Fragment {
    protected Context context;
    protected final String logTag = getClass().getSimpleName();
    protected ProgressDialog progressDialog = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        LogUtils.debug(logTag, "onCreate()<----");
        super.onCreate(savedInstanceState);
        context = getActivity();
        LogUtils.debug(logTag, "onCreate()---->");
    }

    protected abstract View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState);

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A finishing or detached host gets a blank placeholder view, so subclass construction and
        // setupViews are skipped.
        if (isActivityFinishing()) {
            LogUtils.error(logTag, "finishing! return in onCreateView");
            return new View(context);
        }
        View view = createContentView(inflater, container, savedInstanceState);
        // Runs after the content is built. getView() is still null at this point, so subclasses
        // must keep the views they created.
        setupViews();
        return view;
    }

    protected abstract void setupViews();

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
        context = null;
    }

    /**
     * Returns false unless a subclass overrides it.
     */
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        return false;
    }

    public boolean handleTouchEvent(MotionEvent event) {
        return false;
    }

    public void handleError(boolean showErrorPage, int errorCode, String query) {
        // When the shared handler claims the code, no page or toast is shown.
        if (IMUtils.handleErrorCode(getActivity(), errorCode, null)) {
            return;
        }
        if (showErrorPage) {
            // Being offline takes priority over the code: status 3 is passed instead of the mapped
            // value.
            if (!DensityUtils.isNetworkAvailable()) {
                onError(3);
            } else {
                int status = PageStatusMapper.mapErrorCodeToStatus(errorCode);
                onError(status);
            }
        } else {
            String msg;
            if (!DensityUtils.isNetworkAvailable()) {
                msg = context.getString(R.string.im_s_no_available_network);
            } else if (AppUtils.isNullOrNullString(query)) {
                msg = context.getString(R.string.im_s_network_busy);
            } else {
                msg = query;
            }
            ToastUtils.show(context, msg);
        }
    }

    /**
     * Does nothing by default; subclasses override it to show a page for the status.
     */
    public void onError(int status) {
    }

    public void removeSelf() {
        // Does nothing if the fragment is not attached. The slide animation is set before the
        // remove so it applies to this transaction.
        if (isAdded()) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            PageTransitions.slideFragment(ft, false);
            ft.remove(this);
            ft.commitAllowingStateLoss();
        }
    }

    public void showLoading(boolean on) {
        showLoadingMessage(on, context.getString(R.string.im_update_userinfo_ing));
    }

    public void showLoadingWithRes(boolean on, @StringRes int resId) {
        showLoadingMessage(on, context.getString(resId));
    }

    /**
     * Creates the spinner once and reuses it. Unlike the dialog base, the message is replaced on
     * every call, so a showing spinner can change text.
     */
    public void showLoadingMessage(boolean on, String text) {
        if (on) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(context);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                progressDialog.setCancelable(true);
            }
            progressDialog.setMessage(text);
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        } else {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    protected boolean isActivityFinishing() {
        // A null context counts as finishing, which covers fragments that are detached or already
        // destroyed.
        return context == null || ((Activity) context).isFinishing();
    }

}
