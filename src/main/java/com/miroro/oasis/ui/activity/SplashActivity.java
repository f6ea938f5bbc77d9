/*
 * Splash screen that shows a saved welcome image if one exists, along with animated loading dots,
 * while it initialises the Unity bridge. A scene-ready listener registered on the bridge opens
 * OasisActivity and finishes this screen. On every resume the shared UnityPlayer view is moved
 * into this screen's container. Start, resume, pause, focus and configuration callbacks are
 * forwarded to that player. onDestroy unregisters the listener and stops the dot loop.
 */
package com.miroro.oasis.ui.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miroro.oasis.OasisActivity;
import com.miroro.oasis.R;
import com.miroro.oasis.StoragePaths;
import com.miroro.oasis.ui.base.BaseActivity;
import com.miroro.oasis.toolkit.avatar2.AvatarResDownloadManager;
import com.miroro.zues.DelayedHandler;
import com.miroro.zues.utils.LogUtils;
import com.jalrirel.vplayer.UnityBridge;
import com.jalvebex.unity3d.unity.Interface.OnSceneReadyListener;
import com.unity3d.player.UnityPlayer;

import java.io.File;

/**
 * 启动页面
 */

public class SplashActivity extends BaseActivity {

    private ImageView logoView;

    /**
     * Kept in a field so that onDestroy can remove the same instance; a method reference written
     * again there would be a different object.
     */
    private OnSceneReadyListener sceneReadyListener = this::launchOasisActivity;

    private TextView dotView;
    private final int dotStateCount = 1;
    /**
     * Cycles through 1, 2, 3. initViews shows "." and the first tick shows "." again, then "..",
     * then "...", after which the index wraps from 4 back to 1.
     */
    private int dotIndex = 1;
    // animates the loading dots: ".", "..", "..." every 500 ms
    private DelayedHandler dotTimer = new DelayedHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if(1 == msg.what) {
                String dots = null;
                if(dotIndex == 1) {
                    dots = ".";
                } else if(dotIndex == 2) {
                    dots = "..";
                }
                if(dotIndex == 3) {
                    dots = "...";
                }
                dotView.setText(dots);
                dotIndex++;
                if(dotIndex > 3) {
                    dotIndex = 1;
                }
                // Each tick queues the next one, so the loop keeps running until onDestroy removes
                // message 1.
                dotTimer.sendMessageDelayed(1, 500L);
            }
            return false;
        }
    });

    @Override
    protected int getLayoutId() {
        return R.layout.activity_splash;
    }

    private void launchOasisActivity() {
        Intent intent = new Intent(context, OasisActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected String[] getPermissionsToRequest() {
        return null;
    }

    @Override
    public void initData() {
    }

    @Override
    protected void initViews() {
        logoView = (ImageView)findViewById(R.id.iv_bg);
        File file = new File(StoragePaths.welcomeImagePath);
        // If no welcome file exists at the stored path, the image from the layout stays in place.
        if(file.exists()) {
            logoView.setImageURI(Uri.fromFile(file));
        }

        requestPermissionsThen(null);
        LogUtils.debug(tag, "unity init <-----");
        // The bridge is initialised here, before the listener and download delegate are registered
        // on its instance.
        UnityBridge.Init(getApplicationContext(), null);
        LogUtils.debug(tag, "unity init ----->");
        UnityBridge.Ins().AddOnSceneReadyListener(sceneReadyListener);
        UnityBridge.Ins().SetDownloadActionDelegate(AvatarResDownloadManager.getInstance().getUnityCallback());
        dotView = (TextView)findViewById(R.id.tv_dot);
        dotView.setText(".");
        dotTimer.sendMessageDelayed(1, 500L);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the exact listener registered in initViews, so the bridge no longer calls into
        // this finished activity.
        UnityBridge.Ins().RemoveOnSceneReadyListener(sceneReadyListener);
        dotTimer.removeMessages(1);
        // Pending ticks are removed first, so no queued message reaches the loop after the field
        // is cleared.
        dotTimer = null;
    }

    private void initUnityPlayer() {
        // Attach the shared Unity player view to this activity
        LogUtils.debug(tag, "initUnityPlayer <-----");
        UnityPlayer mUnityPlayer = UnityBridge.Ins().GetUnityPlayer();
        // A view can have only one parent, and addView throws if it already has one. So the
        // player's current parent is emptied first, which also removes any other children of that
        // parent.
        ViewParent playerParent = mUnityPlayer.getView().getParent();
        if(playerParent != null) {
            ((ViewGroup)playerParent).removeAllViews();
        }
        RelativeLayout container = (RelativeLayout)findViewById(R.id.rl_unity_container);
        container.addView(mUnityPlayer.getView());
        mUnityPlayer.requestFocus();
        LogUtils.debug(tag, "UnityPlayer requestFocus");
        LogUtils.debug(tag, "initUnityPlayer ----->");
    }

    @Override public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        UnityBridge.Ins().GetUnityPlayer().configurationChanged(newConfig);
        LogUtils.debug(tag, "UnityPlayer onConfigurationChanged" + newConfig);
    }

    @Override public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        UnityBridge.Ins().GetUnityPlayer().windowFocusChanged(hasFocus);
        LogUtils.debug(tag, "UnityPlayer windowFocusChanged" + hasFocus);
    }

    @Override public void onStart() {
        super.onStart();

        UnityBridge.Ins().GetUnityPlayer().start();
        LogUtils.debug(tag, "UnityPlayer start");
    }

    @Override public void onResume() {
        super.onResume();

        // The player view is reattached on every resume, before resume is called, so it renders
        // inside this screen's container.
        initUnityPlayer();
        UnityPlayer mUnityPlayer = UnityBridge.Ins().GetUnityPlayer();
        mUnityPlayer.resume();
        LogUtils.debug(tag, "UnityPlayer resume");
    }

    @Override public void onPause() {
        super.onPause();

        UnityBridge.Ins().GetUnityPlayer().pause();
        LogUtils.debug(tag, "UnityPlayer pause");
    }

}
