/*
 * Hosts an empty intermediate screen that stays open until an AdCloseEvent arrives on the
 * EventBus, then finishes without a transition animation. It registers with the bus in initViews
 * and unregisters only when stopping while finishing. An IntHolder with value 0 sets result code
 * 20000 for the caller.
 */
package com.miroro.oasis.ui.activity;

import com.miroro.oasis.R;
import com.miroro.oasis.data.bus.event.AdCloseEvent;
import com.miroro.oasis.event.IntHolder;
import com.miroro.oasis.ui.base.BaseActivity;
import com.miroro.oasis.utils.KasUtil;
import com.miroro.zues.bus.EventBus;

import tv.miroro.basis.rxjava.annotation.Subscribe;

/**
 * 广告对外跳转中间层
 */
public class AdAgencyActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ad_agency;
    }

    @Override
    protected void initViews() {
        EventBus.register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unregistering only when finishing keeps the subscription alive while the screen is
        // merely stopped, so close and reward events still arrive then.
        if (isFinishing()) {
            EventBus.unregister(this);
        }
    }

    @Override
    public void finish() {
        super.finish();
        KasUtil.skipTransitionAnimation(this);
    }

    @Override
    public void initData() {
        getIntent().getIntExtra("data_type", 0);
        getIntent().getLongExtra("data_id", 0L);
    }

    @Subscribe
    public void onAdCloseEvent(AdCloseEvent event) {
        finish();
    }

    @Subscribe
    public void onAdRewardResultEvent(IntHolder intHolder) {
        if (intHolder.getValue() == 0) {
            setResult(20000);
        }
    }
}
