/*
 * Hosts an AvatarVideosPlayFragment built from four intent extras: a JSON data list, a break-point
 * string, a selected position defaulting to 0 and an edit flag defaulting to false. Touches go to
 * the fragment before normal dispatch.
 */
package com.miroro.oasis.ui.activity;

import android.view.MotionEvent;

import com.miroro.oasis.R;
import com.miroro.oasis.ui.base.BaseActivity;
import com.miroro.oasis.ui.fragment.AvatarVideosPlayFragment;

public class AvatarVideosPlayActivity extends BaseActivity {

    private AvatarVideosPlayFragment fragment;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_avatar_videos_play;
    }

    @Override
    protected void initViews() {
        fragment = AvatarVideosPlayFragment.newInstance(getIntent().getStringExtra("data_list_json"), getIntent().getStringExtra("break_point"),
                getIntent().getIntExtra("select_position", 0), getIntent().getBooleanExtra("can_edit", false));
        // The transaction runs synchronously, so the fragment is in place when initViews returns.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .commitNowAllowingStateLoss();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // If the fragment consumes a touch, the activity's own views never receive it.
        if (null != fragment && fragment.handleTouch(ev)) {
            return true;
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void initData() {

    }
}
