/*
 * Shows the IM home as a panel over the lower half of a window whose upper half is transparent.
 * initData paints a two-layer window background and adds an IMEntranceFragment once, passing it
 * the launching IMEvent and the half-screen height; a tap on the empty space finishes the
 * activity. Later intents that carry an IMEvent are posted to EventBus and do not rebuild the
 * fragment. Back and touch events go first to the photo viewer, then to the fragment. Gallery and
 * camera results are forwarded to GalleryLauncher.
 */
package tv.miroro.athena.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.miroro.gallery.CameraHelper;
import com.miroro.gallery.GalleryLauncher;
import com.miroro.zues.bus.EventBus;
import com.miroro.zues.utils.DensityUtils;
import com.miroro.zues.utils.LogUtils;
import com.miroro.zues.utils.systemBar.StatusBarUtil;
import com.miroro.zues.widget.photoview.PhotoViewPager;

import tv.miroro.athena.R;
import tv.miroro.athena.model.event.IMEvent;
import tv.miroro.athena.ui.base.IMBaseActivity;
import tv.miroro.athena.ui.fragment.IMEntranceFragment;

public class IMEntranceActivity extends IMBaseActivity {

    /**
     * Created once in initData and cleared in onDestroy; each method that forwards events to it
     * null-checks it first.
     */
    private IMEntranceFragment entranceFragment;

    private PhotoViewPager photoViewPager;

    @Override
    protected void pauseWidget() {

    }

    @Override
    protected void resumeWidget() {

    }

    @Override
    protected int getStatusBarHeight() {
        StatusBarUtil.setTranslucent(this);
        return 0;
    }

    @Override
    public void initData() {
        //加载的view
        setContentView(R.layout.im_activity_entrance);

        //统一组件高度
        Point screenSize = DensityUtils.getScreenSize(context);
        int statusBarHeight = StatusBarUtil.getStatusBarHeight(context);
        // Half the screen height, e.g. 960 on a 1920-pixel-tall screen. It is both the top inset
        // of the background layer and the fragment's spaceHeight argument.
        int spaceHeight = screenSize.y / 2;
        Drawable background1 = new ColorDrawable(getResources().getColor(R.color.im_transparent));
        Drawable background2 = getResources().getDrawable(R.drawable.im_half_screen_background);

        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{background1, background2});
        layerDrawable.setLayerInset(0, 0, 0, 0, 0);
        // Layer 1 begins spaceHeight plus the status bar height from the top, e.g. 960 + 60 = 1020
        // pixels, so only the lower part shows the half-screen background while layer 0 stays
        // transparent over the whole window.
        layerDrawable.setLayerInset(1, 0, spaceHeight + statusBarHeight, 0, 0);
        getWindow().setBackgroundDrawable(layerDrawable);

        //添加跳转而来的参数
        if (entranceFragment == null) {
            IMEvent openChatPage = getIntent().getParcelableExtra("imevent");
            // The event object taken from the intent is changed in place before it is handed to
            // the fragment.
            openChatPage.eventType = 2;

            entranceFragment = new IMEntranceFragment();
            Bundle imBundle = new Bundle();
            imBundle.putParcelable("imevent", openChatPage);
            imBundle.putInt("spaceHeight", spaceHeight);
            imBundle.putInt("background", 0);
            entranceFragment.setArguments(imBundle);

            entranceFragment.setCallback(new IMEntranceFragment.Callback() {

                @Override
                public void onSpaceClick() {
                    finish();
                }
            });
            getSupportFragmentManager().beginTransaction().add(R.id.im_home_container, entranceFragment).show(entranceFragment).commit();
        }

        photoViewPager = (PhotoViewPager) findViewById(R.id.expand_image);

    }

    @Override
    public void initEvents() {

    }

    @Override
    protected void onDestroy() {
        LogUtils.debug(logTag, "onDestroy()<---");
        entranceFragment = null;
        super.onDestroy();
        LogUtils.debug(logTag, "onDestroy()--->");
    }


    /**
     * Rebuilds the same layered background for the new screen height after a rotation. Layer 1
     * here is the plain im_background colour, not the im_half_screen_background drawable used in
     * initData.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int spaceHeight = DensityUtils.getScreenSize(context).y / 2;
        int statusBarHeight = StatusBarUtil.getStatusBarHeight(context);
        Drawable background1 = new ColorDrawable(getResources().getColor(R.color.im_transparent));
        Drawable background2 = new ColorDrawable(getResources().getColor(R.color.im_background));
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{background1, background2});
        layerDrawable.setLayerInset(0, 0, 0, 0, 0);
        layerDrawable.setLayerInset(1, 0, spaceHeight + statusBarHeight, 0, 0);
        getWindow().setBackgroundDrawable(layerDrawable);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        IMEvent openChatPage = null;
        // Any exception while reading the extra is printed and leaves openChatPage null, so
        // nothing is posted.
        try {
            openChatPage = intent.getParcelableExtra("imevent");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (openChatPage != null) {
            // The fragment already shown is kept; the new event is broadcast on EventBus instead.
            EventBus.post(openChatPage);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //第一响应者是相册
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The photo viewer gets first claim on back. Only if it declines does the fragment see
            // the key, and only if both decline does the default handling run.
            if (photoViewPager != null && photoViewPager.handleBackPress()) {
                return true;
            } else if (entranceFragment != null && entranceFragment.handleKeyEvent(keyCode, event)) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        super.finish();


        // finish is overridden, so every finish, including the one from onSpaceClick, closes with
        // the exit-bottom animation.
        overridePendingTransition(android.R.anim.fade_in, R.anim.im_activity_transition_exit_bottom);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        try {
            //图片浏览显示时，按下事件直接交给系统分发
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // While the photo viewer is shown, only the down event skips the fragment. Later
                // events of the same gesture still reach handleTouchEvent, because the check
                // applies to ACTION_DOWN alone.
                if (photoViewPager != null && photoViewPager.isShown()) {
                    return super.dispatchTouchEvent(event);
                }
            }
            if (entranceFragment != null) {
                entranceFragment.handleTouchEvent(event);
            }
            return super.dispatchTouchEvent(event);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only these gallery and camera request codes reach GalleryLauncher; other results stop at
        // the superclass.
        if (requestCode == 2012 || requestCode == CameraHelper.REQUEST_TAKE_PHOTO || requestCode == CameraHelper.REQUEST_CROP) {
            GalleryLauncher.onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    protected String[] getRequiredPermissions() {
        // On Jelly Bean and later, READ_EXTERNAL_STORAGE is requested; on older releases
        // READ_PHONE_STATE takes its place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.RECORD_AUDIO};
        } else {
            return new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.RECORD_AUDIO};
        }
    }
}
