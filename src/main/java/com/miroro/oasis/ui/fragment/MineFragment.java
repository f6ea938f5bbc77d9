/*
 * Shows the logged-in user's profile page and handles every tap on it. onMessage handles the
 * "getUserProfileCenter" action, the same key that onResume and onMessageEvent pass to
 * AccountPresenter.loadProfileCenter. It caches the profile in AppPrefs, and updateUserInfo then
 * redraws the header from that cache rather than from the message. initViews binds the views and
 * registers on the EventBus, and onDestroyView undoes both, so the view fields are usable only
 * between those two calls. Account deletion runs from the dialog's confirm callback to
 * requestDestroyAccount, and the result comes back to onMessage as "destroyAccount".
 */
package com.miroro.oasis.ui.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.miroro.oasis.R;
import com.miroro.oasis.bean.ThirdPartyInfo;
import com.miroro.oasis.bean.UserProfileCenterResponse;
import com.miroro.oasis.constants.MyUserInfo;
import com.miroro.oasis.event.Envelope;
import com.miroro.oasis.myhttp.MyHttpManager;
import com.miroro.oasis.session.LoginManager;
import com.miroro.oasis.ui.activity.TestActivity;
import com.miroro.oasis.ui.activity.adolescent.AdolescentFirstActivity;
import com.miroro.oasis.ui.activity.login.AccountActivity;
import com.miroro.oasis.ui.activity.personalcenter.AboutActivity;
import com.miroro.oasis.ui.activity.personalcenter.ChangePasswordActivity;
import com.miroro.oasis.ui.activity.personalcenter.ContactUsActivity;
import com.miroro.oasis.ui.activity.personalcenter.FeedbackActivity;
import com.miroro.oasis.ui.activity.personalcenter.InputPhoneActivity;
import com.miroro.oasis.ui.activity.profile.PersonalEditActivity;
import com.miroro.oasis.ui.base.BaseFragment;
import com.miroro.oasis.ui.dialog.DestroyAccountConfirmDialog;
import com.miroro.oasis.ui.dialog.OptionTipsDialog;
import com.miroro.oasis.ui.presenter.AccountPresenter;
import com.miroro.oasis.utils.ActivityNavigator;
import com.miroro.oasis.utils.AppPrefs;
import com.miroro.oasis.utils.KasUtil;
import com.miroro.zues.bus.EventBus;
import com.miroro.zues.toolkit.analytics.Analytics;
import com.miroro.zues.utils.AppUtils;
import com.miroro.zues.utils.LogUtils;
import com.miroro.zues.utils.ToastUtils;
import com.miroro.zues.widget.fresco.FrescoThumbnailView;

import tv.miroro.basis.rxjava.annotation.Subscribe;

/**
 * 我的
 */
public class MineFragment extends BaseFragment {

    @BindView(R.id.fiv_mine_avatar)
    FrescoThumbnailView fivMineAvatar;
    @BindView(R.id.tv_mine_nickname)
    TextView tvMineNickname;
    @BindView(R.id.tv_mine_id)
    TextView tvMineId;
    @BindView(R.id.tv_phone_number)
    TextView tvPhoneNumber;
    @BindView(R.id.tv_login_modify)
    TextView tvLoginModify;
    @BindView(R.id.tv_clear_cache_tip)
    TextView tvCacheSize;
    @BindView(R.id.tv_adolescent_mode_tip)
    TextView tvAdolescentMode;
    @BindView(R.id.tv_destroy_account)
    TextView tvDestroyAccount;
    @BindView(R.id.rl_debug)
    RelativeLayout rlDebug;
    /**
     * Handle returned by ButterKnife.bind in initViews; onDestroyView calls unbind on it, which
     * sets the bound view fields back to null.
     */
    Unbinder unbinder;

    /**
     * Last profile received or read from AppPrefs. onClick requires it to be non-null for every
     * logged-in action except the debug and settings rows, and several cases use it with no check
     * of their own.
     */
    UserProfileCenterResponse userProfile;
    /**
     * Null until initData runs, which is why onResume and onMessageEvent test it before calling
     * it.
     */
    private AccountPresenter presenter;

    public static MineFragment newInstance() {
        return new MineFragment();
    }

    @Override
    public void onMessage(String action, Object msg) {
        // A reply can arrive after the view is torn down or while the activity is finishing. At
        // that point the bound fields are null, so the message is dropped instead of being drawn.
        if (getView() == null || isActivityFinishing()) {
            return;
        }
        if ("getUserProfileCenter".equals(action)) {
            userProfile = (UserProfileCenterResponse) msg;
            // Cache the avatar, the whole profile and the coin and point balances, because
            // updateUserInfo reads the profile from AppPrefs, not from msg.
            if (userProfile != null) {
                LoginManager.getInstance().getUserInfo().mAvatar = userProfile.getUser().getAvatar();
                //缓存prefs
                AppPrefs.getInstance().setUserProfileCenter(userProfile);
                AppPrefs.getInstance().setCsBi(String.valueOf(userProfile.getCoin()), null);
                AppPrefs.getInstance().setCsDou(String.valueOf(userProfile.getPoint()), null);
            }
            // Runs even when msg is null, in which case it redraws from whatever profile was
            // cached earlier.
            updateUserInfo();
        } else if ("destroyAccount".equals(action)) {
            // After a successful deletion the session is cleared and the host activity closed;
            // getActivity is checked because the fragment may already be detached.
            ToastUtils.showRes(getContext(), R.string.destroy_account_success);
            LoginManager.getInstance().logout(context, null);
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mine;
    }

    @Override
    protected void initViews() {
        // Binding must come first, because the visibility and text calls below use the bound
        // fields; the EventBus registration pairs with unregister in onDestroyView.
        unbinder = ButterKnife.bind(this, rootView);
        EventBus.register(this);
        // The debug row is visible only while logging is enabled.
        if (!LogUtils.isEnabled()) {
            rlDebug.setVisibility(View.GONE);
        } else {
            rlDebug.setVisibility(View.VISIBLE);
        }
        // The size is concatenated with the unit, so a getCacheSize of 12 shows as "12MB".
        tvCacheSize.setText(KasUtil.getCacheSize() + "MB");
        tvAdolescentMode.setText(getString(AppPrefs.getInstance().isAdolescentMode() ? R.string.adolescent_model_enable : R.string.adolescent_model_disable));
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.debug(tag, "onResume");
        // Refreshes on every resume, but only for a third-party login session; the reply comes
        // back through onMessage under the same action key.
        if (presenter != null && LoginManager.getInstance().isThirdPartyLogin()) {
            presenter.loadProfileCenter("getUserProfileCenter");
        }
    }

    /**
     * Redraws the header from the AppPrefs copy and also reassigns userProfile from it. For guests
     * nothing is drawn and tvLoginModify keeps its layout visibility. If nothing is cached, it
     * returns without touching any view.
     */
    private void updateUserInfo() {
        if (LoginManager.getInstance().isThirdPartyLogin()) {
            userProfile = AppPrefs.getInstance().getUserProfileCenter();
            if (userProfile == null) {
                return;
            }
            fivMineAvatar.loadImage(userProfile.getUser().getAvatar(), R.drawable.default_list_icon_oval);
            tvMineNickname.setText(userProfile.getUser().getNickname());
            if (userProfile.getUser().getGender() == 0) {
                //male
                tvMineNickname.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_new_male_icon, 0);
            } else {
                //female
                tvMineNickname.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_new_female_icon, 0);
            }
            tvMineId.setText("ID:" + userProfile.getUser().getUid());
            // When AppUtils reports no phone number, the unbound label is shown instead of an
            // empty value.
            if (AppUtils.isNullOrNullString(userProfile.getPhoneNum())) {
                tvPhoneNumber.setText(R.string.phone_unbinder);
            } else {
                tvPhoneNumber.setText(userProfile.getPhoneNum());
            }
            tvLoginModify.setVisibility(View.VISIBLE);
        }
    }


    @Override
    protected void initData() {
        // The presenter must exist before any reload. The first draw uses whatever profile
        // AppPrefs already holds, so there is no wait for the network.
        presenter = new AccountPresenter(this);
        updateUserInfo();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes initViews in order: bus registration first, then the binding, which nulls the
        // view fields.
        EventBus.unregister(this);
        unbinder.unbind();
    }

    @OnClick({R.id.view_mine_info_area,
            R.id.tv_mine_id_copy, R.id.rl_phone,
            R.id.rl_password, R.id.rl_clear_cache_mode,
            R.id.rl_setting, R.id.rl_qq, R.id.rl_adolescent_mode, R.id.tv_destroy_account,
            R.id.view_user_agreement, R.id.view_privacy_law, R.id.rl_debug, R.id.tv_logout,
            R.id.view_feedback, R.id.view_give_mark})
    public void onClick(View v) {
        // Guests reach the switch only for rl_debug and rl_setting; every other tap falls through
        // to the login screen at the end. A logged-in user whose profile is not loaded yet gets no
        // response except on those two rows.
        if (LoginManager.getInstance().isThirdPartyLogin() ||
                v.getId() == R.id.rl_debug || v.getId() == R.id.rl_setting) {
            // debug and about pages need no profile
            if (userProfile == null && v.getId() != R.id.rl_debug && v.getId() != R.id.rl_setting) {
                return;
            }
            switch (v.getId()) {
                case R.id.view_give_mark:
                    openMarketPage();
                    break;
                case R.id.view_feedback:
                    if (LoginManager.getInstance().isThirdPartyLogin()) {
                        FeedbackActivity.start(getActivity());
                        break;
                    }
                    AccountActivity.start(getActivity());
                    break;
                case R.id.rl_debug:
                    TestActivity.start(getContext());
                    break;
                case R.id.view_privacy_law:
                    ActivityNavigator.openH5(getActivity(), MyHttpManager.getH5Url(3), getResources().getString(R.string.about_privacy_law));
                    break;
                case R.id.view_user_agreement:
                    ActivityNavigator.openH5(getActivity(), MyHttpManager.getH5Url(1), getResources().getString(R.string.about_user_agreement));
                    break;
                case R.id.rl_adolescent_mode:
                    AdolescentFirstActivity.start(getContext());
                    break;
                case R.id.tv_destroy_account:
                    DestroyAccountConfirmDialog destroyAccountConfirmDialog = new DestroyAccountConfirmDialog();
                    // Deletion is requested only from the dialog's confirm callback; the outcome
                    // returns through onMessage as "destroyAccount".
                    destroyAccountConfirmDialog.setConfirmListener(this::requestDestroyAccount);
                    destroyAccountConfirmDialog.showDialog(getChildFragmentManager());
                    break;
                case R.id.rl_qq:
                    if (userProfile != null) {
                        ContactUsActivity.start(getContext(), userProfile.getTencent().getGroupList());
                    }
                    Analytics.getInstance().getTracker().onEvent("QQ_OFFICIAL_GROUP");
                    break;
                case R.id.rl_setting:
                    AboutActivity.start(getContext());
                    Analytics.getInstance().getTracker().onEvent("ABOUT");
                    break;
                case R.id.rl_password:
                    ChangePasswordActivity.start(getContext(), userProfile.getPhoneNum());
                    break;
                case R.id.tv_mine_id_copy:
                    // Copies the uid as bare decimal text, so uid 10086 becomes "10086", without
                    // the "ID:" prefix shown in tvMineId.
                    ClipboardManager clipboard = (ClipboardManager) context.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText(null, String.valueOf(userProfile.getUser().getUid()));
                    clipboard.setPrimaryClip(clip);
                    ToastUtils.showRes(getActivity(), R.string.copied);
                    break;
                case R.id.view_mine_info_area:
                    PersonalEditActivity.start(getActivity());
                    break;
                case R.id.rl_phone:
                    // With no number bound, the bind flow needs the third-party source and openId
                    // from the current session and stops if there is no session info. With a
                    // number bound, the user first confirms the change in a dialog that shows the
                    // current number.
                    if (AppUtils.isNullOrNullString(userProfile.getPhoneNum())) {
                        MyUserInfo info = LoginManager.getInstance().getUserInfo();
                        if (info == null) {
                            return;
                        }
                        ThirdPartyInfo thirdPartyInfo = new ThirdPartyInfo();
                        thirdPartyInfo.setSource(info.mSource);
                        thirdPartyInfo.setOpenId(info.openId);
                        InputPhoneActivity.startWithThirdParty(getContext(), getContext().getResources().getString(R.string.bind_phone), thirdPartyInfo);
                    } else {
                        KasUtil.showOptionTipsDialog(getFragmentManager(), null, getString(R.string.change_phone_tips) + userProfile.getPhoneNum(), getString(R.string.change), getString(R.string.cancel), new OptionTipsDialog.TipsDialogListener() {
                            @Override
                            public void onYes() {
                                InputPhoneActivity.start(getContext());
                            }

                            @Override
                            public void onNo() {

                            }
                        });
                    }
                    break;
                case R.id.rl_clear_cache_mode:
                    // Clearing runs synchronously between showProgress and hideProgress, then the
                    // label is reset without measuring the cache again.
                    showProgress(null);
                    KasUtil.clearCache();
                    tvCacheSize.setText("0M");
                    hideProgress();
                    ToastUtils.show(getActivity(), getString(R.string.cache_cleared));
                    break;
                case R.id.tv_logout:
                    // Logout happens only on confirm; the session is cleared before the host
                    // activity is finished.
                    KasUtil.showOptionTipsDialog(getFragmentManager(), null, getResources().getString(R.string.logout_confirm), getResources().getString(R.string.quit), getResources().getString(R.string.cancel), new OptionTipsDialog.TipsDialogListener() {
                        @Override
                        public void onYes() {
                            LoginManager.getInstance().logout(context, null);
                            getActivity().finish();
                        }

                        @Override
                        public void onNo() {

                        }
                    });

                    break;
                default:
                    break;
            }
            // Keeps handled taps from also opening the login screen below.
            return;
        }
        //游客模式下 都弹登录
        AccountActivity.start(getContext());
    }

    /**
     * Used as the dialog's confirm listener; the action key ties the presenter's reply to the
     * "destroyAccount" branch of onMessage.
     */
    private void requestDestroyAccount() {
        presenter.destroyAccount("destroyAccount");
    }

    @Subscribe
    public void onMessageEvent(Envelope event) {
        // Codes 0 and 4 request a fresh profile through the presenter; code 1 only redraws from
        // the AppPrefs copy, with no request.
        switch (event.code) {
            case 0:
            case 4:
                if (presenter != null) {
                    presenter.loadProfileCenter("getUserProfileCenter");
                }
                break;
            case 1:
                updateUserInfo();
                break;
            default:
                break;
        }
    }

    /**
     * 启动到应用商店app详情界面
     */
    private void openMarketPage() {
        try {
            // The market: URI points to the store entry for this app's own package. If no
            // installed app can handle it, startActivity throws, and the catch shows a toast
            // instead of crashing.
            Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
            Intent goMarket = new Intent(Intent.ACTION_VIEW, uri);
            goMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(goMarket);
        } catch (Exception e) {
            ToastUtils.show(getActivity(), "您的手机没有安装Android应用市场");
            e.printStackTrace();
        }
    }

}
