/*
 * Shows the MineFragment, records a tab analytics event and closes itself when an Envelope with
 * code 1 arrives on the EventBus. Registration happens in initData and is undone in onDestroy.
 */
package com.miroro.oasis.ui.activity;

import android.content.Context;
import android.content.Intent;

import com.miroro.oasis.R;
import com.miroro.oasis.event.Envelope;
import com.miroro.oasis.ui.base.BaseActivity;
import com.miroro.oasis.ui.fragment.MineFragment;
import com.miroro.zues.bus.EventBus;
import com.miroro.zues.toolkit.analytics.Analytics;

import tv.miroro.basis.rxjava.annotation.Subscribe;

public class MineActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mine;
    }

    @Override
    protected void initViews() {
        Analytics.getInstance().getTracker().onEvent("MINE_TAB");
        // Each call places a new MineFragment in the container and attaches it synchronously,
        // before initViews returns.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, MineFragment.newInstance())
                .commitNowAllowingStateLoss();
    }


    @Override
    public void initData() {
        EventBus.register(MineActivity.this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.unregister(this);
    }

    @Subscribe
    public void onMessageEvent(Envelope envelope) {
        // Envelopes with any other code leave the screen open.
        if (envelope.code == 1) {
            finish();
        }
    }

    public static void start(Context context) {
        // Starts the screen with no extras.
        context.startActivity(new Intent(context, MineActivity.class));
    }
}
