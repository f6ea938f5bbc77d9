/*
 * Create-avatar page built on BaseAvatarCenterFragment that wires its title bar according to the
 * novice type argument. It refreshes the shown balances whenever an Empty event arrives on the
 * bus. It registers on EventBus at the end of initViews and unregisters in onDestroyView, so it
 * receives events only while its view exists.
 */
package com.miroro.oasis.ui.fragment.profile;

import android.app.Activity;
import android.view.View;

import com.miroro.oasis.R;
import com.miroro.oasis.bean.AvatarBeans.AvatarVideoRecordGuideEvent;
import com.miroro.oasis.event.Empty;
import com.miroro.oasis.widget.XTitleBar;
import com.miroro.zues.SafeClickListener;
import com.miroro.zues.bus.EventBus;

import tv.miroro.basis.rxjava.annotation.Subscribe;

/**
 * 形象中心，创建形象页面
 */
public class AvatarCenterCreateFragment extends BaseAvatarCenterFragment {

    @Override
    protected void initViews() {
        super.initViews();
        int noviceType = getArguments().getInt("avatar_novice_type");
        XTitleBar xTitleBar = (XTitleBar) findView(R.id.title_bar);
        // Only novice type 1 gets the more button. Tapping it returns RESULT_OK, closes the
        // activity and then posts AvatarVideoRecordGuideEvent; any other type hides the button.
        if (noviceType == 1) {
            xTitleBar.getMoreButton().setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    getActivity().setResult(Activity.RESULT_OK);
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                    EventBus.post(new AvatarVideoRecordGuideEvent());
                }
            });
        } else {
            xTitleBar.hideMoreButton();
        }

        xTitleBar.getBackButton().setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });
        EventBus.register(this);
    }

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    public void onDestroyView() {
        // Unregisters before the base teardown, balancing the register call at the end of
        // initViews.
        EventBus.unregister(this);
        super.onDestroyView();
    }

    /**
     * 账户余额变化时，刷新可用的币、豆数量
     */
    @Subscribe
    public void updateAccountRemain(Empty empty) {
        // Delegates to the inherited updateRemainAmounts; the Empty event carries no data, it only
        // signals a change.
        updateRemainAmounts();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_avatar_center_create;
    }
}
