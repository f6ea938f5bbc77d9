/*
 * Base activity that runs a fixed creation sequence (window feature, hook, layout, status-bar
 * spacer, views, title, data) and closes itself in two early cases. It also hides the keyboard on
 * pause and finish, and disposes subscriptions on destroy. It implements BaseView by logging and
 * toasting errors and showing a shared progress dialog. Runtime permissions go through
 * requestPermissionsThen: tasks are queued in pendingTasks and run in one of two ways. On denial
 * they run at once; on grant they run only after verifyStoragePermissions re-checks the
 * permissions, and if that check fails the activity finishes instead.
 */
package com.miroro.oasis.ui.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.miroro.gallery.CameraHelper;
import com.miroro.gallery.GalleryLauncher;
import com.miroro.oasis.R;
import com.miroro.oasis.session.LoginManager;
import com.miroro.oasis.ui.dialog.GlobalProgressDialog;
import com.miroro.zues.utils.LogUtils;
import com.miroro.zues.utils.ToastUtils;
import com.miroro.zues.utils.systemBar.StatusBarUtil;
import com.miroro.zues.widget.kpswitch.util.KeyboardUtil;
import com.miroro.zues.widget.sweetalert.SweetAlertDialog;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;
import com.yanzhenjie.permission.checker.PermissionChecker;
import com.yanzhenjie.permission.checker.StandardChecker;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.CompositeDisposable;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public abstract class BaseActivity extends AppCompatActivity implements BaseView {
    /**
     * Simple name of the runtime subclass, not of BaseActivity; onCreate compares it to
     * "OasisActivity".
     */
    protected final String tag = getClass().getSimpleName();
    /**
     * Set to this in onCreate and nulled in onDestroy; onPause, the permission check and the
     * rationale dialog read it, so they need a live activity.
     */
    protected Context context;

    /**
     * Stays null unless a subclass assigns it, normally in initViews, which runs before
     * updateTitle.
     */
    protected TextView titleView;

    /**
     * Created lazily as a StandardChecker on the first check; a subclass may assign its own before
     * that.
     */
    protected PermissionChecker permissionChecker;
    /**
     * Tasks waiting on a permission request; each batch is run and cleared either on denial or
     * after a successful re-check.
     */
    protected final List<Runnable> pendingTasks = new ArrayList<>();
    /**
     * Disposed in onDestroy; RxJava disposes anything added to a disposed composite at once.
     */
    protected final CompositeDisposable compositeDisposable = new CompositeDisposable();

    @Override
    public void showProgress(String msg) {
        showProgressDialog();
    }

    @Override
    public void hideProgress() {
        hideProgressDialog();
    }

    @Override
    public void onError(String apiCode, int errCode, String errMsg) {
        LogUtils.error(tag, "code=" + errCode + ",msg=" + errMsg);
        ToastUtils.show(this, errMsg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtils.info(tag, "onCreate <-----");
        super.onCreate(savedInstanceState);
        // Finishes and returns before context or the layout is set, so this duplicate instance
        // is closed at once.
        if (getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)
                && (getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        context = this;
        // A restored instance of any class whose simple name is not "OasisActivity" is finished
        // instead of rebuilt.
        if (!tag.equals("OasisActivity") && savedInstanceState != null) {
            finish();
            LogUtils.error(tag, "finish activity, MiroroTVApp not inited");
            return;
        }
        // Must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        onBeforeCreate();
        // Layout first, so setupStatusBar and initViews can find views; updateTitle follows
        // initViews so titleView is set; initData comes last.
        setContentView(getLayoutId());
        setupStatusBar();
        initViews();
        updateTitle();
        initData();
        LogUtils.info(tag, "onCreate ----->");
    }

    protected void setupStatusBar() {
        StatusBarUtil.setLightMode(this, false);
        StatusBarUtil.setTranslucent(this);
        // Optional spacer view; it gets the status bar's height so the content starts below the
        // translucent bar.
        View emptyStatusBar = findViewById(R.id.empty_status_bar);
        if (emptyStatusBar != null) {
            ViewGroup.LayoutParams params = emptyStatusBar.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = StatusBarUtil.getStatusBarHeight(this);
            emptyStatusBar.setLayoutParams(params);
            emptyStatusBar.setBackgroundColor(Color.argb(0, 0, 0, 0));
        }
    }

    protected abstract void initViews();

    public abstract void initData();

    protected abstract int getLayoutId();

    @Override
    public void onMessage(String msgName, Object msgObj) {
    }

    /**
     * *********************ui operation*********************************
     */
    @Override
    protected void onResume() {
        LogUtils.debug(tag, "onResume <----");
        super.onResume();
        LogUtils.debug(tag, "onResume ---->");
    }

    @Override
    protected void onPause() {
        LogUtils.debug(tag, "onPause <----");
        super.onPause();
        // Casts context, so this relies on context still holding the activity here.
        KeyboardUtil.hideKeyboard((Activity) context);
        LogUtils.debug(tag, "onPause ---->");
    }

    @Override
    protected void onDestroy() {
        LogUtils.debug(tag, "onDestroy()<---");
        // Disposed before super.onDestroy so subscriptions stop before the activity is torn down.
        compositeDisposable.dispose();
        super.onDestroy();
        LoginManager.getInstance().dismissDialog();
        context = null;
        LogUtils.debug(tag, "onDestroy()--->");
    }

    @Override
    public void finish() {
        KeyboardUtil.hideKeyboard(this);
        super.finish();
    }

    /**
     * 更新标题
     */
    public void updateTitle() {
        // An empty or null title leaves the current text unchanged.
        if (titleView != null) {
            CharSequence title = getTitle();
            if (title != null && title.length() > 0) {
                titleView.setText(getTitle());
            }
        }
    }

    /**
     * 显示等待弹框
     */
    public void showProgressDialog() {
        GlobalProgressDialog.showFrom(this);
    }

    /**
     * 隐藏等待弹框
     */
    public void hideProgressDialog() {
        GlobalProgressDialog.dismissProgress();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 10086 re-runs the permission check, so pending tasks run or the activity
        // finishes.
        if (requestCode == 10086) {
            verifyStoragePermissions();
        } else if (requestCode == CameraHelper.REQUEST_TAKE_PHOTO
                || requestCode == 2012
                || requestCode == CameraHelper.REQUEST_CROP) {
            // Photo, crop and 2012 results go to GalleryLauncher; other codes get no handling
            // here.
            GalleryLauncher.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The set verifyStoragePermissions requires; null or empty counts as granted.
     */
    protected String[] getPermissionsToCheck() {
        return new String[]{WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE};
    }

    /**
     * The set requested from the user; null or empty skips the request and runs the task at once.
     */
    protected String[] getPermissionsToRequest() {
        return new String[]{WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE};
    }

    public void requestPermissionsThen(Runnable pendingTask) {
        String[] permissions = getPermissionsToRequest();
        // Before Lollipop the task also runs directly, without being queued.
        if (permissions == null || permissions.length == 0 || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            if (pendingTask != null) {
                pendingTask.run();
            }
            return;
        }
        if (pendingTask != null) {
            pendingTasks.add(pendingTask);
        }
        AndPermission.with(this)
                .permission(permissions)
                .rationale(rationaleListener)
                .onGranted(new Action() {
                    @Override
                    public void onAction(List<String> grantedPermissions) {
                        // A grant is not trusted alone; the re-check decides between running the
                        // tasks and finishing.
                        verifyStoragePermissions();
                    }
                })
                .onDenied(new Action() {
                    @Override
                    public void onAction(List<String> deniedPermissions) {
                        // Denial still runs every queued task, so a task must cope with missing
                        // permissions.
                        for (Runnable pendingTask : pendingTasks) {
                            pendingTask.run();
                        }
                        pendingTasks.clear();
                    }
                }).start();
    }

    /**
     * 验证是否有读写权限
     */
    protected void verifyStoragePermissions() {
        // Starts true so an empty permission list passes.
        boolean granted = true;
        String[] permissions = getPermissionsToCheck();
        if (permissions != null && permissions.length != 0) {
            if (permissionChecker == null) {
                permissionChecker = new StandardChecker();
            }
            try {
                granted = permissionChecker.hasPermission(context, permissions);
            } catch (Throwable t) {
                LogUtils.error(tag, "权限检查,double checker失败", t);
                // A checker failure counts as not granted, which finishes the activity.
                granted = false;
            }
        }

        if (!granted) {
            ToastUtils.show(this, getString(R.string.main_permissions_request_failure));
            // On failure the activity finishes and the queued tasks are not run.
            this.finish();
        } else {
            for (Runnable pendingTask : pendingTasks) {
                pendingTask.run();
            }
            pendingTasks.clear();
        }
    }

    protected void onBeforeCreate() {

    }

    /**
     * Rationale step: shows a dialog listing the permissions and lets the user continue or cancel.
     */
    private final Rationale rationaleListener = new Rationale() {

        @Override
        public void showRationale(Context context, List<String> permissions, final RequestExecutor request) {
            // Turns permission names into readable text, then joins one per line for the message.
            List<String> permissionNames = Permission.transformText(context, permissions);
            String message = context.getString(R.string.main_permissions_rationale, TextUtils.join("\n", permissionNames));
            final SweetAlertDialog dialog = new SweetAlertDialog(BaseActivity.this.context);
            dialog
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            dialog.dismiss();
                            // Continues the paused request, so the system prompt appears again.
                            request.execute();
                        }
                    })
                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            dialog.dismiss();
                            request.cancel();
                        }
                    })
                    .setCancelText(BaseActivity.this.context.getString(R.string.cancel))
                    .setConfirmText(BaseActivity.this.context.getString(R.string.main_permissions_continue))
                    .setContentText(message)
                    .setCanceledOnTouchOutside(false);
            // Touches outside are disabled, so the dialog closes only through one of its two
            // buttons.
            dialog.show();
        }
    };

}
