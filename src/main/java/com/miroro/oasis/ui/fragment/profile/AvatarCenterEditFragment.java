/*
 * Edit page of the avatar center, built on BaseAvatarCenterFragment: it adds a back button, shows
 * the logged-in user's nickname and offers a create-again action. Balance texts are refreshed
 * through the inherited updateRemainAmounts whenever an Empty event is delivered to
 * updateAccountRemain.
 */
package com.miroro.oasis.ui.fragment.profile;

import android.view.View;
import android.widget.TextView;

import com.miroro.oasis.R;
import com.miroro.oasis.constants.MyUserInfo;
import com.miroro.oasis.event.Empty;
import com.miroro.oasis.session.LoginManager;
import com.miroro.oasis.ui.activity.profile.AvatarCenterActivity;
import com.miroro.zues.SafeClickListener;
import com.miroro.zues.utils.ToastUtils;
import com.jalrirel.vplayer.UnityBridge;

import tv.miroro.basis.rxjava.annotation.Subscribe;

/**
 * 形象中心界面
 */
public class AvatarCenterEditFragment extends BaseAvatarCenterFragment {

    private TextView nicknameText;
    private TextView createAgainText;

    @Override
    protected void initViews() {
        super.initViews();
        findView(R.id.iv_avatar_main_back).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });
        nicknameText = (TextView) findView(R.id.tv_avatar_main_nickname);
        createAgainText = (TextView) findView(R.id.tv_avatar_main_create_again);
        createAgainText.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                // Create-again opens AvatarCenterActivity with arguments 0 and 0 only once the
                // Unity scene reports ready. Until then it shows the still-initialising toast.
                if (UnityBridge.Ins().isSceneReady()) {
                    AvatarCenterActivity.start(getActivity(), 0, 0);
                } else {
                    ToastUtils.showRes(getContext(), R.string.avatar_3d_initing);
                }
            }
        });
        MyUserInfo info = LoginManager.getInstance().getUserInfo();
        // With no logged-in user info the nickname text keeps whatever the layout set.
        if (info != null) {
            nicknameText.setText(info.mNickname);
        }


    }

    @Override
    protected void initData() {
        super.initData();
    }

    /**
     * 账户余额变化时，刷新可用的币、豆数量
     */
    @Subscribe
    public void updateAccountRemain(Empty empty) {
        // The Empty event carries no data; it only triggers re-reading the balances.
        updateRemainAmounts();
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_avatar_center_edit;
    }
}
