/*
 * Level-up notice shown over the activity that ActivityStack reports as topmost. showLevelUp puts
 * the level into the arguments, shows the dialog through that activity's support FragmentManager,
 * and posts a main-thread task that calls dismissLevelUp 2500 ms later. dismissLevelUp finds the
 * instance through the dialogs map. initViews writes the level into both the level text and the
 * formatted level-up string.
 */
package com.miroro.oasis.ui.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.miroro.oasis.R;
import com.miroro.oasis.ui.base.BaseDialog;
import com.miroro.zues.utils.ActivityStack;

import java.util.concurrent.TimeUnit;

import tv.miroro.basis.rxjava.RxExecutor;
import tv.miroro.basis.rxjava.thread.EventThread;

/**
 * 全局用户升级弹窗
 */

public class GlobalUserLevelUpDialog extends BaseDialog {

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_user_levelup;
    }

    @Override
    public void initViews(View v) {
        // Expects arguments carrying user_level, as set by showLevelUp. A missing key reads as 0.
        int level = getArguments().getInt("user_level");

        ((TextView) v.findViewById(R.id.tv_level)).setText(String.valueOf(level));
        ((TextView) v.findViewById(R.id.tv_levelup_to)).setText(String.format(getResources().getString(R.string.user_level_up_to), level));
    }

    public static void showLevelUp(int level) {
        Activity activity = ActivityStack.getTopActivity();
        // With no top activity, or one that is not a FragmentActivity, nothing is shown and no
        // dismiss is scheduled.
        if (activity != null && activity instanceof FragmentActivity) {
            GlobalUserLevelUpDialog levelUpDialog = new GlobalUserLevelUpDialog();
            levelUpDialog.setDialogCancelable(true);
            Bundle bundle = new Bundle();
            bundle.putInt("user_level", level);
            levelUpDialog.setArguments(bundle);
            levelUpDialog.showDialog(((FragmentActivity) activity).getSupportFragmentManager());
            // The delayed dismiss looks the dialog up by class name. It closes whichever level-up
            // instance is registered when it runs, which may be a newer one.
            RxExecutor.postDelayed(null, EventThread.MAIN_THREAD, 2500, TimeUnit.MILLISECONDS, () -> {
                dismissLater();
            });
        }
    }

    private static void dismissLater() {
        dismissLevelUp();
    }

    public static void dismissLevelUp() {
        if (dialogs.get(GlobalUserLevelUpDialog.class.getName()) != null) {
            dialogs.get(GlobalUserLevelUpDialog.class.getName()).dismiss();
        }
    }
}
