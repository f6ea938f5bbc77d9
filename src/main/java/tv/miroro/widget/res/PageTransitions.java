/*
 * Applies the shared enter and exit animation pairs to activity switches and fragment
 * transactions. The activity helpers must run right after startActivity or finish so that
 * overridePendingTransition affects that switch.
 */
package tv.miroro.widget.res;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentTransaction;

/**
 * 公用页面切换动画
 *
 */
public class PageTransitions {

    /**
     * 侧滑切页面
     *
     * @param context 上下文
     * @param isNext  true表示下一页，false为返回或上一页。
     */
    public static void slideActivity(Context context, boolean isNext) {
        // A context that is not an Activity, such as the application context, cannot override
        // transitions, so the call does nothing.
        if (!(context instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) context;

        // Forward slides the new page in from the right; backward mirrors it.
        if (isNext) {
            activity.overridePendingTransition(R.anim.commonres_activity_enter_right, R.anim.commonres_activity_exit_left);
        } else {
            activity.overridePendingTransition(R.anim.commonres_activity_enter_left, R.anim.commonres_activity_exit_right);
        }
    }

    public static void fadeBottomActivity(Context context, boolean open) {
        if (!(context instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) context;

        // Opening brings the new page in from the bottom while the old one fades; closing reverses
        // this.
        if (open) {
            activity.overridePendingTransition(R.anim.commonres_activity_enter_bottom, android.R.anim.fade_out);
        } else {
            activity.overridePendingTransition(android.R.anim.fade_in, R.anim.commonres_activity_exit_bottom);
        }
    }

    /**
     * 侧滑切换Fragment
     *
     * @param transaction ft
     * @param isNext      true下一页，false返回。
     */
    public static void slideFragment(FragmentTransaction transaction, boolean isNext) {
        // Must be called before add or replace on the transaction for these animations to apply.
        if (isNext) {
            transaction.setCustomAnimations(R.anim.commonres_activity_enter_right, R.anim.commonres_activity_exit_left);
        } else {
            transaction.setCustomAnimations(R.anim.commonres_activity_enter_left, R.anim.commonres_activity_exit_right);
        }
    }
}
