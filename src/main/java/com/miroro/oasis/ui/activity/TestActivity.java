/*
 * Test screen that adds a ShopFragment to its fragment container, started through start().
 * commitAllowingStateLoss lets the transaction go through even after the activity state has been
 * saved.
 */
package com.miroro.oasis.ui.activity;

import android.content.Context;
import android.content.Intent;

import com.miroro.oasis.R;
import com.miroro.oasis.ui.base.BaseActivity;
import com.miroro.oasis.ui.fragment.ShopFragment;

public class TestActivity extends BaseActivity {

    @Override
    protected void initViews() {
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, new ShopFragment()).commitAllowingStateLoss();
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, TestActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void initData() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_test;
    }
}
