package com.miroro.oasis.ui.activity.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.miroro.oasis.R;
import com.miroro.oasis.ui.base.BaseActivity;
import com.miroro.oasis.ui.fragment.profile.PersonalHomepageFragment;

/**
 * A user's homepage opened from a list or a post: the own-page fragment for that uid, with its
 * back button shown.
 */
public class PersonalHomepageActivity extends BaseActivity {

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
}
