package com.miroro.oasis.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.miroro.oasis.OasisActivity;
import com.miroro.zues.utils.LogUtils;

/**
 * Opened from a push notification. A running app is only brought forward, which the launch flags
 * already do; otherwise the app starts from the splash screen.
 */
public class SchemeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.debug("SchemeActivity", "from_push=" + getIntent().getBooleanExtra("from_push", false));
        if (!OasisActivity.isAppRunning) {
            Intent intent = new Intent(this, SplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        finish();
    }
}
