/*
 * Shows a web page in a RefreshableH5Fragment under a title bar. The URL, title, refresh flag and
 * full-screen flag come from an "extra" bundle in the launching intent. Full-screen mode hides the
 * title bar, turns off the fragment's title and skips the closing transition. A new intent parses
 * these values again and reloads the existing fragment. Back steps through web history first, and
 * an Envelope with code 3 on the EventBus closes the screen.
 */
package com.miroro.oasis.ui.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.miroro.oasis.R;
import com.miroro.oasis.event.Envelope;
import com.miroro.oasis.ui.base.BaseActivity;
import com.miroro.oasis.ui.fragment.h5.H5Options;
import com.miroro.oasis.ui.fragment.h5.RefreshableH5Fragment;
import com.miroro.oasis.utils.KasUtil;
import com.miroro.zues.bus.EventBus;
import com.miroro.zues.utils.LogUtils;

import tv.miroro.basis.rxjava.annotation.Subscribe;

public class H5Activity extends BaseActivity {
    private RefreshableH5Fragment fragment;
    public String url;
    public boolean enableBack = true;
    public boolean enableRefresh = false;
    private boolean fullScreen = false;
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The intent is read and portrait locked before super.onCreate, so url, title and the
        // flags are already set for any setup it triggers.
        parseIntent(getIntent());
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_fragment_withtittle;
    }

    @Override
    public void initViews() {
        EventBus.register(H5Activity.this);
        if (fullScreen) {
            findViewById(R.id.title_bar).setVisibility(View.GONE);
        }
        setTitle(title);
        LogUtils.error(tag, url);
        H5Options options = new H5Options();
        options.enableRefresh = enableRefresh;
        options.enableBack = enableBack;
        options.url = url;
        options.type = 0;

        if (fullScreen) {
            options.showTitle = false;
        }
        fragment = RefreshableH5Fragment.newInstance(options);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.fl_fragment, fragment);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void initData() {

    }

    @Override
    public void finish() {
        super.finish();
        // Only full-screen pages skip the exit transition.
        if (fullScreen) {
            KasUtil.skipTransitionAnimation(H5Activity.this.context);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        parseIntent(intent);
        if (fragment != null) {
            // The intent never sets enableBack, so the fragment gets the value this field already
            // holds.
            fragment.setEnableBack(enableBack);
            fragment.loadUrl(url);
        }
    }

    public void setTitle(String title) {
        TextView titleTv = (TextView) findViewById(R.id.tv_title_content);
        if (titleTv != null) {
            titleTv.setText(title);
        }
    }

    /**
     * The fields change only when the intent carries an "extra" bundle; otherwise the old values
     * stay. Keys missing from the bundle reset url and title to null and the flags to false.
     */
    private void parseIntent(Intent intent) {
        if (null != intent) {
            Bundle extras = intent.getBundleExtra("extra");
            if (null != extras) {
                url = extras.getString("mH5Url");
                title = extras.getString("mTitle");
                enableRefresh = extras.getBoolean("mEnableRefresh");
                fullScreen = extras.getBoolean("mFullScreen");
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is consumed only while the page has history to go back to; otherwise default
            // back handling runs.
            if (fragment != null && fragment.canGoBack()) {
                fragment.onKeyDown(keyCode, event);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (fragment != null) {
            // Results are passed to the fragment to handle.
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Subscribe
    public void onMessageEvent(Envelope envelope) {
        // Events that arrive while the screen is finishing are ignored, so finish is not called
        // twice.
        if (isFinishing()) {
            return;
        }
        if (envelope.code == 3) {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration from initViews. Clearing the fragment makes later calls in
        // onNewIntent, key handling and result handling skip it.
        EventBus.unregister(this);
        fragment = null;
    }
}
