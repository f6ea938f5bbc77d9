/*
 * Base for the app's chat screens. Creation goes ahead only when the chat callback reports the app
 * as initialized and the activity is not being restored; it then runs the subclass hooks initData,
 * initViews and initEvents in that order. Lifecycle events are forwarded to the floating chat icon
 * and the router's activity component. Runtime permissions flow through requestPermissions,
 * onActivityResult and ensurePermissions, which share pendingRunnables. Callers queue work there,
 * and it runs only once every required permission is granted.
 */
package tv.miroro.athena.ui.base;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.miroro.gallery.CameraHelper;
import com.miroro.gallery.GalleryLauncher;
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
import com.yanzhenjie.permission.SettingService;
import com.yanzhenjie.permission.checker.DoubleChecker;
import com.yanzhenjie.permission.checker.PermissionChecker;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.athena.ChatManager;
import tv.miroro.athena.R;
import tv.miroro.athena.im.callback.ImCallbacks;
import tv.miroro.athena.widget.imicon.FloatIMIconManager;
import tv.miroro.basis.router.Router;
import tv.miroro.basis.router.facade.component.ActivityComponent;
import tv.miroro.widget.res.PageTransitions;

public abstract class IMBaseActivity extends AppCompatActivity {

    protected Context context;
    /**
     * Uses the runtime subclass's simple name, so each screen logs under its own tag.
     */
    protected final String logTag = getClass().getSimpleName();
    protected TextView titleView;
    protected ProgressDialog progressDialog;
    protected PermissionChecker permissionChecker;
    /**
     * Work waiting for permissions. The grant callback in requestPermissions drains it, and so
     * does ensurePermissions. Both run every entry and then clear the list.
     */
    protected final List<Runnable> pendingRunnables = new ArrayList<>();
    /**
     * Shown by AndPermission before it asks again. Confirm resumes the request through
     * executor.execute(). Cancel stops it through executor.cancel(). The dialog is built on this
     * activity's context field, not on the callback's context parameter.
     */
    private final Rationale permissionRationale = new Rationale() {
        @Override public void showRationale(final Context context, List<String> permissions, final RequestExecutor executor) {
            final List<String> names = Permission.transformText(context, permissions);
            // Each readable permission name goes on its own line in the message.
            String message = context.getString(R.string.im_permissions_rationale, TextUtils.join("\n", names));
            final SweetAlertDialog sweetDialog = new SweetAlertDialog(IMBaseActivity.this.context);
            sweetDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override public void onClick(SweetAlertDialog sweetAlertDialog) {
                    sweetDialog.dismiss();
                    executor.execute();
                }
            })
                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetDialog.dismiss();
                            executor.cancel();
                        }
                    })
                    .setCancelText(IMBaseActivity.this.context.getString(R.string.im_cancel))
                    .setConfirmText(IMBaseActivity.this.context.getString(R.string.im_permissions_continue))
                    .setContentText(message)
                    .setCanceledOnTouchOutside(false);
            sweetDialog.show();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtils.info(logTag, "onCreate <-----");
        super.onCreate(savedInstanceState);
        // A null callback, an uninitialized app or a non-null savedInstanceState all end the
        // activity at once. A screen recreated by the system is therefore always closed instead of
        // rebuilt. The return skips setup, so context stays null.
        if (ChatManager.getCallback() == null || !ChatManager.getCallback()
                .isMiroroInitialized() || savedInstanceState != null) {
            finish();
            LogUtils.error(logTag, "finish activity, MiroroTVApp not inited");
            return;
        }
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.setBackgroundDrawable(null);

        // The lifecycle code and the dialogs cast or use this field as the activity. It is only
        // valid between here and onDestroy.
        context = this;

        // initViews looks up the title and back views by id. A layout must be set before it runs
        // (for example in initData), or both lookups return null and are skipped.
        initData();
        initViews();
        initEvents();
        LogUtils.info(logTag, "onCreate ----->");
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        getStatusBarHeight();
    }

    @Override
    protected void onResume() {
        LogUtils.debug(logTag, "onResume <----");
        super.onResume();
        resumeWidget();
        // The router may have no ActivityComponent registered, so the call is guarded.
        ActivityComponent activityComponent = Router.getInstance().getComponent(ActivityComponent.class);
        if (activityComponent != null) {
            activityComponent.onResume(this);
        }
        LogUtils.debug(logTag, "onResume ---->");
    }

    protected void resumeWidget() {
        FloatIMIconManager manager = FloatIMIconManager.getInstance();
        if (manager != null) {
            manager.onAppResumed();
        }
    }

    @Override
    protected void onPause() {
        LogUtils.debug(logTag, "onPause <----");
        super.onPause();
        pauseWidget();
        ActivityComponent activityComponent = Router.getInstance().getComponent(ActivityComponent.class);
        if (activityComponent != null) {
            activityComponent.onPause(this);
        }

        // Hides the soft keyboard whenever the screen leaves the foreground.
        KeyboardUtil.hideKeyboard((Activity) context);
        LogUtils.debug(logTag, "onPause ---->");
    }

    protected void pauseWidget() {
        FloatIMIconManager manager = FloatIMIconManager.getInstance();
        if (manager != null) {
            manager.checkAppInBackground((Activity) context);
        }
    }

    @Override
    protected void onDestroy() {
        LogUtils.debug(logTag, "onDestroy()<---");
        // The gallery launcher is released before super.onDestroy, while the activity is still
        // alive.
        GalleryLauncher.release();
        super.onDestroy();
        ImCallbacks callback = ChatManager.getCallback();
        if (callback != null) {
            callback.releaseLoginManager(this);
        }

        // Dismissing a dialog that is still showing keeps it from outliving its window.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
        context = null;
        LogUtils.debug(logTag, "onDestroy()--->");
    }

    @Override
    public void finish() {
        // The keyboard is hidden first, while the window is still focused. The slide transition is
        // applied after super.finish.
        KeyboardUtil.hideKeyboard(this);
        super.finish();
        PageTransitions.slideActivity(this, false);
    }

    public abstract void initEvents();

    public void initViews() {
        titleView = (TextView) findViewById(R.id.tittle_name);
        if (titleView != null) {
            CharSequence title = getTitle();
            // A null or empty title leaves the layout's own text unchanged.
            if (title != null && title.length() > 0) {
                titleView.setText(getTitle());
            }
        }
        View backView = findViewById(R.id.back_icon);
        if (backView != null) {
            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    public abstract void initData();

    protected int getStatusBarHeight() {
        return StatusBarUtil.getStatusBarHeight(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 10086 is the code given to the settings screen in ensurePermissions, so returning from
        // settings re-checks the permissions. The two CameraHelper codes and 2012 go to
        // GalleryLauncher. Any other code is ignored here.
        if (requestCode == 10086) {
            ensurePermissions();
        } else if (requestCode == CameraHelper.REQUEST_TAKE_PHOTO || requestCode == 2012 || requestCode == CameraHelper.REQUEST_CROP) {
            GalleryLauncher.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Subclasses can override this. Returning null or an empty array means no permission gate:
     * requestPermissions runs its task at once and ensurePermissions counts as granted.
     */
    protected String[] getRequiredPermissions() {
        return new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA
        };
    }

    /**
     * Runs the task after the required permissions are granted. With no permissions, or below
     * Lollipop, the task runs synchronously and is never queued. Otherwise it is queued and a
     * request starts. If two calls are made before a grant, both tasks are queued and the first
     * grant callback runs both; the later callback finds the list empty.
     */
    public void requestPermissions(Runnable runnable) {
        final String[] permissions = getRequiredPermissions();
        if (permissions == null || permissions.length == 0 || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            if (runnable != null) {
                runnable.run();
            }
        } else {
            if (runnable != null) pendingRunnables.add(runnable);
            // 申请权限。
            AndPermission.with(this)
                    .permission(permissions)
                    .rationale(permissionRationale)
                    .onDenied(new Action() {
                        @Override
                        public void onAction(List<String> list) {
                            // A denial is not final. It hands over to ensurePermissions, which
                            // re-checks the permissions and may offer the settings screen.
                            ensurePermissions();
                        }
                    })
                    .onGranted(new Action() {
                        @Override
                        public void onAction(List<String> list) {
                            for (Runnable runnable : pendingRunnables) {
                                runnable.run();
                            }
                            pendingRunnables.clear();
                        }
                    })
                    .start();
        }
    }

    /**
     * Re-checks the permissions directly. If all are granted it runs the queued work. If some
     * permission is permanently denied it offers the system settings screen. If neither holds,
     * nothing happens and the queue is kept.
     */
    protected void ensurePermissions() {
        final String[] permissions = getRequiredPermissions();
        boolean hasPermissions = true;
        if (permissions == null || permissions.length == 0) {
            hasPermissions = true;
        } else {
            if (permissionChecker == null) {
                // Created on first use and cached in the field for later checks.
                permissionChecker = new DoubleChecker();
            }
            try {
                hasPermissions = permissionChecker.hasPermission(context, permissions);
            } catch (Throwable e) {
                LogUtils.error(logTag, "权限检查,double checker失败", e);
                // Any failure inside the checker, including errors, counts as not granted, so
                // queued work never runs on an uncertain result.
                hasPermissions = false;
            }
        }
        if (hasPermissions) {
            for (Runnable runnable : pendingRunnables) {
                runnable.run();
            }
            pendingRunnables.clear();
        } else {
            // This dialog appears only when a permission is marked always denied; a denial that
            // can still be asked again shows nothing here.
            final boolean hasAlwaysDeniedPermissions = AndPermission.hasAlwaysDeniedPermission(this, permissions);
            if (hasAlwaysDeniedPermissions) {
                final List<String> names = Permission.transformText(IMBaseActivity.this, permissions);
                final SettingService settingExecutor = AndPermission.permissionSetting(IMBaseActivity.this);
                final SweetAlertDialog sweetDialog = new SweetAlertDialog(context);
                // The positive button passes 10086, which onActivityResult answers by calling
                // ensurePermissions again. The negative one shows a toast and finishes the activity.
                sweetDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                        settingExecutor.execute(10086);
                    }
                })
                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismiss();
                                settingExecutor.cancel();
                                ToastUtils.show(IMBaseActivity.this, getString(R.string.im_permissions_request_failure));
                                finish();
                            }
                        })
                        .setCancelText(context.getString(R.string.im_cancel))
                        .setConfirmText(context.getString(R.string.im_permissions_settings))
                        .setContentText(context.getString(R.string.im_permissions_always_failed, names))
                        .setCanceledOnTouchOutside(false);
                sweetDialog.show();
            }
        }

    }
}
