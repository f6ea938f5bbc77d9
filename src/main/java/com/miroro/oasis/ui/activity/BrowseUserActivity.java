/*
 * Shows a BrowseUserFragment set up from an optional navigation-items string and a browseable
 * flag, both of which start puts in the intent. Touches are offered to the fragment before normal
 * dispatch. Window focus changes go first to the UnityBridge player and then to the fragment. An
 * analytics event is recorded in initData.
 */
package com.miroro.oasis.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;

import com.miroro.oasis.R;
import com.miroro.oasis.ui.base.BaseActivity;
import com.miroro.oasis.ui.fragment.BrowseUserFragment;
import com.miroro.zues.toolkit.analytics.Analytics;
import com.miroro.zues.utils.AppUtils;
import com.miroro.zues.utils.LogUtils;
import com.jalrirel.vplayer.UnityBridge;

public class BrowseUserActivity extends BaseActivity {
    private static final String EXTRA_KEY_NAVITEMS_STRING = "EXTRA_KEY_NAVITEMS_STRING";
    private static final String EXTRA_KEY_IS_BROWSEABLE = "EXTRA_KEY_IS_BROWSEABLE";

    private BrowseUserFragment fragment;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_browse_user;
    }

    @Override
    protected void initViews() {
        // A missing nav-items extra arrives as null, and the browseable flag defaults to true when
        // absent.
        fragment = BrowseUserFragment.newInstance(getIntent().getStringExtra(EXTRA_KEY_NAVITEMS_STRING),
                getIntent().getBooleanExtra(EXTRA_KEY_IS_BROWSEABLE, true));
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .commitNowAllowingStateLoss();
    }

    @Override
    public void initData() {
        Analytics.getInstance().getTracker().onEvent("BROWER_USER");
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (null != fragment && fragment.handleTouch(ev)) {
            return true;
        }

        return super.dispatchTouchEvent(ev);
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The Unity player is told of the focus change whether or not the fragment exists.
        UnityBridge.Ins().GetUnityPlayer().windowFocusChanged(hasFocus);
        if (null != fragment) {
            fragment.onWindowFocusChanged(hasFocus);
        }
        LogUtils.debug(tag, "UnityPlayer windowFocusChanged " + hasFocus);
    }

    public static void start(Context context, String navItems) {
        // This overload opens the screen with browsing enabled.
        start(context, navItems, true);
    }

    public static void start(Context context, String navItems, boolean isBrowseable) {
        Intent extras = new Intent(context, BrowseUserActivity.class);
        // A null or null-string value is left out of the intent, so the fragment then gets null.
        if (!AppUtils.isNullOrNullString(navItems)) {
            extras.putExtra(EXTRA_KEY_NAVITEMS_STRING, navItems);
        }
        extras.putExtra(EXTRA_KEY_IS_BROWSEABLE, isBrowseable);
        context.startActivity(extras);
    }

}
