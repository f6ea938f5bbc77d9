/*
 * Shows whether the anti-addiction mode is on and offers one button to switch it. initViews binds
 * the views and picks the title and button text from the AppPrefs flag. The switch button only
 * opens AdolescentPasswordActivity, which makes the actual change, and the close icon finishes
 * this screen.
 */
package com.miroro.oasis.ui.activity.adolescent;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.miroro.oasis.R;
import com.miroro.oasis.ui.base.BaseActivity;
import com.miroro.oasis.utils.AppPrefs;

/**
 * 防沉迷模式首页，显示当前开启状态并提供开启/关闭入口
 */
public class AdolescentFirstActivity extends BaseActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, AdolescentFirstActivity.class);
        context.startActivity(intent);
    }

    @BindView(R.id.iv_close)
    ImageView ivClose;
    @BindView(R.id.tv_content_title)
    TextView tvContentTitle;
    @BindView(R.id.btn_open_close)
    TextView btnOpenClose;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_adolescent_mode_first;
    }

    @Override
    protected void initViews() {
        ButterKnife.bind(this);
        // The labels follow the flag as it stands when initViews runs, and nothing else in this
        // class updates them.
        if (AppPrefs.getInstance().isAdolescentMode()) {
            tvContentTitle.setText(getString(R.string.adolescent_model_opened));
            btnOpenClose.setText(getString(R.string.close_adolescent_model));
        } else {
            tvContentTitle.setText(getString(R.string.adolescent_model_not_opened));
            btnOpenClose.setText(getString(R.string.open_adolescent_model));
        }
    }

    @Override
    public void initData() {

    }

    @OnClick({R.id.iv_close, R.id.btn_open_close})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                finish();
                break;
            // Opening and closing both go to the same password screen with no extra. That screen
            // chooses its path by reading the same AppPrefs flag.
            case R.id.btn_open_close:
                AdolescentPasswordActivity.start(this);
                break;
        }
    }

}
