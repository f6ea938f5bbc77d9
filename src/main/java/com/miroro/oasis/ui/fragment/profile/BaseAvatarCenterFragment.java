/*
 * Base for avatar center screens that shows the user's two remaining balances and four avatar
 * editing entries. initViews binds the views, shows the balances last saved in AppPrefs and wires
 * the clicks. initData then requests the profile card, stores the new point and coin values back
 * into AppPrefs and shows them. The balance labels open an H5 account page, while the editing
 * labels forward to the host activity when it implements AvatarEditCallback. A subclass layout
 * must contain both balance views, because those two are used without a null check.
 */
package com.miroro.oasis.ui.fragment.profile;

import android.view.View;
import android.widget.TextView;

import com.miroro.oasis.R;
import com.miroro.oasis.bean.UserProfileCardResponse;
import com.miroro.oasis.myhttp.HttpCallback;
import com.miroro.oasis.myhttp.MyHttpManager;
import com.miroro.oasis.session.LoginManager;
import com.miroro.oasis.ui.base.BaseFragment;
import com.miroro.oasis.utils.ActivityNavigator;
import com.miroro.oasis.utils.AppPrefs;
import com.miroro.zues.SafeClickListener;
import com.miroro.zues.utils.AppUtils;
import com.miroro.zues.utils.JsonUtils;
import com.miroro.zues.utils.StringUtils;
import com.miroro.zues.utils.ToastUtils;

import org.json.JSONObject;

public abstract class BaseAvatarCenterFragment extends BaseFragment {

    private TextView remainDouText;
    private TextView remainBiText;
    private TextView faceSettingText;
    private TextView beautyMakeupSettingText;
    private TextView clothesSettingText;
    private TextView roomDecorationSettingText;

    @Override
    protected void initViews() {
        // The two balance views are used at once, so findView must return them. The four setting
        // views below are optional and get a listener only when present.
        remainDouText = (TextView) findView(R.id.tv_avatar_main_remain_dou);
        remainDouText.setOnClickListener(this::onRemainDouClick);
        remainBiText = (TextView) findView(R.id.tv_avatar_main_remain_bi);
        remainBiText.setOnClickListener(this::onRemainBiClick);
        // Shows the cached values right away, before initData's network response replaces them.
        updateRemainAmounts();

        faceSettingText = (TextView) findView(R.id.tv_avatar_main_setting_face);
        if (faceSettingText != null) {
            faceSettingText.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    onFaceSettingClick();
                }
            });
        }

        beautyMakeupSettingText = (TextView) findView(R.id.tv_avatar_main_setting_beauty_makeup);
        if (beautyMakeupSettingText != null) {
            beautyMakeupSettingText.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    onBeautyMakeupClick();
                }
            });
        }

        clothesSettingText = (TextView) findView(R.id.tv_avatar_main_setting_clothes);
        if (clothesSettingText != null) {
            clothesSettingText.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    onClothesClick();
                }
            });
        }

        roomDecorationSettingText = (TextView) findView(R.id.tv_avatar_main_setting_room_decoration);
        if (roomDecorationSettingText != null) {
            roomDecorationSettingText.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    onRoomDecorationClick();
                }
            });
        }
    }

    /**
     * Both balance labels open an H5 page with the same title. Only the argument passed to
     * MyHttpManager.getH5Url differs.
     */
    private void onRemainDouClick(View view) {
        ActivityNavigator.openH5(getContext(), MyHttpManager.getH5Url(4), getResources().getString(R.string.my_account));
    }

    private void onRemainBiClick(View view) {
        ActivityNavigator.openH5(getContext(), MyHttpManager.getH5Url(5), getResources().getString(R.string.my_account));
    }

    @Override
    protected void initData() {
        // The request is tied to compositeDisposable, and it looks up the profile by the logged-in
        // user's id, so LoginManager must already hold user info when this runs.
        MyHttpManager.getInstance().getProfileCard(compositeDisposable, AppUtils.parseLong(LoginManager.getInstance().getUserInfo().mUserID), new HttpCallback() {
            @Override
            public void onSuccess(String data, JSONObject rawData) {
                UserProfileCardResponse response = JsonUtils.fromJson(data, UserProfileCardResponse.class);
                // A failed JSON parse and a response without data both go to onError with code 0,
                // which shows the fixed message as a toast.
                if (response != null && response.getData() != null) {
                    int point = response.getData().getPoint();
                    int coin = response.getData().getCoin();
                    // Saving to AppPrefs keeps later updateRemainAmounts calls in step. The labels
                    // here get the plain number, while updateRemainAmounts formats it through
                    // StringUtils.formatCount.
                    AppPrefs.getInstance().setCsBi(String.valueOf(coin), null);
                    AppPrefs.getInstance().setCsDou(String.valueOf(point), null);
                    remainDouText.setText(String.valueOf(point));
                    remainBiText.setText(String.valueOf(coin));
                } else {
                    this.onError(0, "解析数据失败");
                }
            }

            @Override
            public void onError(int errCode, String msg) {
                // Uses the outer fragment's context, since this refers to the callback here.
                ToastUtils.show(BaseAvatarCenterFragment.this.getContext(), msg);
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * The null checks let this run before initViews has bound the labels without failing. Values
     * come from AppPrefs, so they show the last stored point and coin amounts.
     */
    protected void updateRemainAmounts() {
        if (remainDouText != null) {
            remainDouText.setText(StringUtils.formatCount(AppPrefs.getInstance().getCsDou()));
        }

        if (remainBiText != null) {
            remainBiText.setText(StringUtils.formatCount(AppPrefs.getInstance().getCsBi()));
        }
    }

    /**
     * Each setting click is ignored unless the host activity implements AvatarEditCallback, so a
     * host without it gets no error. A null getActivity also fails the instanceof test.
     */
    private void onFaceSettingClick() {
        if (getActivity() instanceof AvatarEditCallback) {
            ((AvatarEditCallback) getActivity()).enterFaceSetting();
        }
    }

    private void onBeautyMakeupClick() {
        if (getActivity() instanceof AvatarEditCallback) {
            ((AvatarEditCallback) getActivity()).enterBeautyMakeupSetting();
        }
    }

    private void onClothesClick() {
        if (getActivity() instanceof AvatarEditCallback) {
            ((AvatarEditCallback) getActivity()).enterClothesSetting();
        }
    }

    private void onRoomDecorationClick() {
        if (getActivity() instanceof AvatarEditCallback) {
            ((AvatarEditCallback) getActivity()).enterRoomDecorationSetting();
        }
    }
}
