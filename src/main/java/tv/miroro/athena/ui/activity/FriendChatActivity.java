/*
 * Hosts a one-to-one chat screen. The static start method opens it only while ChatManager reports
 * a connection, passing an IMEvent extra. initEvents reads that event and installs an
 * IMMessageListFragment for its ownerId and nickname. Touch and back-key events are passed on to
 * that fragment, but an expanded-image gallery gets the back key first.
 */
package tv.miroro.athena.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.miroro.zues.utils.systemBar.StatusBarUtil;
import com.miroro.zues.widget.gallery.Gallery;

import tv.miroro.athena.ChatManager;
import tv.miroro.athena.R;
import tv.miroro.athena.model.event.IMEvent;
import tv.miroro.athena.ui.base.IMBaseActivity;
import tv.miroro.athena.ui.base.IMBaseFragment;
import tv.miroro.athena.ui.fragment.IMMessageListFragment;

/**
 * 私聊界面
 */
public class FriendChatActivity extends IMBaseActivity {
    /**
     * Stays null when the intent carries no extras, because initEvents returns before creating the
     * fragment; dispatchTouchEvent null-checks it for that reason.
     */
    IMBaseFragment fragment = null;

    /**
     * 启动
     */
    public static void start(Context context, IMEvent imEvent) {
        // When not connected, the call returns silently: the caller gets neither a screen nor an
        // error.
        if (!ChatManager.getInstance().isConnected()) {
            return;
        }
        Intent intent = new Intent(context, FriendChatActivity.class);
        intent.putExtra("imevent", imEvent);
        context.startActivity(intent);
    }

    @Override
    public void initData() {
        setContentView(R.layout.activity_friend_chat);
        initViews();
    }

    @Override
    protected int getStatusBarHeight() {
        StatusBarUtil.setLightMode(this, false);
        return 0;
    }

    @Override
    public void initEvents() {
        Bundle logicBundle = getIntent().getExtras();
        if (logicBundle == null) {
            return;
        }
        // The "imevent" key must match the one written by start.
        IMEvent openChatPage = (IMEvent) logicBundle.get("imevent");
        fragment = IMMessageListFragment.newInstance(openChatPage.ownerId,
                openChatPage.nickname);
        // replace, rather than add, means a second initEvents swaps out any fragment already in
        // fl_container. commitAllowingStateLoss lets the transaction run even after state has been
        // saved, but then it is not restored.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, fragment).commitAllowingStateLoss();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (fragment != null) {
            fragment.handleTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // If the full-screen gallery is visible, back becomes a click on the gallery's own
            // back button, closing only the gallery; otherwise the fragment may consume the key
            // before the default handling runs.
            Gallery viewPager = (Gallery) findViewById(R.id.expand_image);
            if (viewPager.getVisibility() == View.VISIBLE) {
                viewPager.findViewById(R.id.ivBack).performClick();
                return false;
            } else if (fragment.handleKeyEvent(keyCode, event)) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
