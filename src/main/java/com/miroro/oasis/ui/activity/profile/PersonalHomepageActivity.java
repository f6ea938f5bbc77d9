package com.miroro.oasis.ui.activity.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.miroro.oasis.R;
import com.miroro.oasis.ui.base.BaseActivity;
import com.miroro.oasis.ui.fragment.profile.PersonalHomepageFragment;
import com.miroro.zues.widget.gallery.Gallery;
import com.miroro.zues.widget.photoview.PhotoTransitioner;

import java.util.List;

/**
 * A user's homepage opened from a list or a post: the own-page fragment for that uid, with its
 * back button shown. Its pages open pictures and videos in the gallery above it, as on the main
 * screen.
 */
public class PersonalHomepageActivity extends BaseActivity {
    private Gallery expandGallery;

    public static void start(Context context, long uid) {
        Intent intent = new Intent(context, PersonalHomepageActivity.class);
        intent.putExtra("uid", uid);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_personal_homepage;
    }

    @Override
    protected void initViews() {
        Bundle args = new Bundle();
        args.putBoolean("canback", true);
        args.putLong("uid", getIntent().getLongExtra("uid", 0));
        PersonalHomepageFragment fragment = new PersonalHomepageFragment();
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_personal_homepage, fragment).commitAllowingStateLoss();
    }

    @Override
    public void initData() {
    }

    public void showGallery(List<?> datas, int pos, View srcView, boolean addIcBtn) {
        showGallery(datas, pos, srcView, addIcBtn, null);
    }

    /**
     * With a callback the gallery offers edit and delete, which go to the callback.
     */
    public void showGallery(List<?> datas, int pos, View srcView, boolean addIcBtn, Gallery.ActionListener callback) {
        if (datas.isEmpty()) {
            return;
        }
        expandGallery = (Gallery) findViewById(R.id.expand_image);
        PhotoTransitioner transition = new PhotoTransitioner(findViewById(R.id.content), expandGallery);
        transition.setFullScreen(true);
        transition.openFromView(srcView, addIcBtn);
        expandGallery.setData(datas, datas, transition, 1, callback, pos, callback != null, callback != null);
        expandGallery.setFullscreen(true);
        expandGallery.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open gallery through its own back button.
        if (KeyEvent.KEYCODE_BACK == keyCode && expandGallery != null
                && expandGallery.getVisibility() == View.VISIBLE) {
            expandGallery.findViewById(R.id.ivBack).performClick();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
