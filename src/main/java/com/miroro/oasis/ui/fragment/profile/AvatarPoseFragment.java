/*
 * Lists pose props in a five-column grid and previews them on the avatar through Unity. Tapping a
 * new item highlights it and queues it for purchase when it is unowned and priced. It then
 * downloads the item's resources and either starts a TPT session for extra-config type 4 or
 * applies an animation. Tapping the highlighted item clears the highlight and exits TPT or resets
 * the animation. The selecting flag holds off taps until a Unity callback reports the chosen or
 * empty option to the host through AvatarPropCallback. The confirm button asks to buy when a
 * purchase is pending, otherwise tells the host the prop is saved.
 */
package com.miroro.oasis.ui.fragment.profile;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import com.miroro.oasis.R;
import com.miroro.oasis.bean.AvatarBeans.AvatarPropGriddingOption;
import com.miroro.oasis.bean.AvatarBeans.AvatarPropListResponse;
import com.miroro.oasis.session.LoginManager;
import com.miroro.oasis.toolkit.avatar.AvatarPartMapper;
import com.miroro.oasis.toolkit.avatar2.AvatarResDownloadManager;
import com.miroro.oasis.toolkit.avatar2.DownloadCallback;
import com.miroro.oasis.ui.activity.profile.VoiceRecordActivity;
import com.miroro.oasis.ui.adapter.AvatarPropGriddingSelectOptionsAdapter;
import com.miroro.oasis.ui.base.BaseFragment;
import com.miroro.oasis.ui.dialog.GlobalProgressDialog;
import com.miroro.oasis.ui.dialog.OptionTipsDialog;
import com.miroro.oasis.utils.KasUtil;
import com.miroro.oasis.utils.AppPrefs;
import com.miroro.zues.SafeClickListener;
import com.miroro.zues.utils.AppUtils;
import com.miroro.zues.utils.LogUtils;
import com.miroro.zues.utils.StringUtils;
import com.miroro.zues.widget.adapterview.OnItemClickListener;
import com.jalrirel.vplayer.UnityBridge;
import com.jalvebex.unity3d.unity.Model.Enum.BSGeneratorMode;
import com.liulishuo.filedownloader.BaseDownloadTask;

public class AvatarPoseFragment extends BaseFragment {
    private RecyclerView optionsList;
    private AvatarPropGriddingSelectOptionsAdapter optionsAdapter;
    private View confirmView;
    private TextView buyNumText;
    private TextView remainBiText;
    private TextView remainDouText;
    /**
     * Keyed by option type, so at most one pending item per type, and the badge count equals the
     * number of types queued.
     */
    private SparseArray<AvatarPropGriddingOption> pendingPurchases = new SparseArray<>();

    /**
     * Set at the start of every accepted tap and cleared only in the four Unity callbacks.
     */
    private boolean selecting;

    @Override
    protected void initViews() {
        // Closing goes through the activity's back handling rather than finishing it here.
        findView(R.id.iv_avatar_close).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });
        confirmView = findView(R.id.view_avatar_confirm);
        confirmView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (pendingPurchases.size() > 0) {
                    confirmPurchase();
                } else {
                    if (getActivity() instanceof AvatarPropCallback) {
                        ((AvatarPropCallback) getActivity()).onPropSaved();
                    }
                }
            }
        });
        buyNumText = findView(R.id.tv_avatar_confirm_buy_num);
        optionsList = findView(R.id.rv_avatar_griddding_select_options);
        optionsList.setLayoutManager(new GridLayoutManager(getContext(), 5));
        optionsAdapter = new AvatarPropGriddingSelectOptionsAdapter(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, final int position) {
                // The confirm button becomes visible on any tap, including one ignored because a
                // request is still running.
                confirmView.setVisibility(View.VISIBLE);
                if (selecting) {
                    return;
                }
                selecting = true;
                final AvatarPropGriddingOption option = optionsAdapter.getItem(position);
                //点击正在选中项
                if (optionsAdapter.getSelectedResourceId().equals(option.getExtraConfig().getResourceId())) {
                    optionsAdapter.setSelectedResourceId("");
                    optionsAdapter.notifyDataSetChanged();
                    GlobalProgressDialog.showFrom(getActivity());
                    // Type 4 is handled as a TPT session. Other types map through
                    // VoiceRecordActivity.toAnimType and pass -1 as the item id.
                    if (option.getExtraConfig().getType() == 4) {
                        UnityBridge.Ins().ExitTPT(s -> onTptExited(option, s));
                    } else {
                        UnityBridge.Ins().ApplyAnimation(LoginManager.getInstance().getUserInfo().mUserID,
                                BSGeneratorMode.XiangxinFacedrive,
                                VoiceRecordActivity.toAnimType(option.getExtraConfig().getType()),
                                -1, state -> onAnimationApplied(option, state));
                    }
                } else {
                    optionsAdapter.setSelectedResourceId(option.getExtraConfig().getResourceId());
                    optionsAdapter.notifyDataSetChanged();
                    // An owned or free item leaves the queue. An unowned item priced 10 is queued
                    // under its type.
                    if (option.isOwned() || option.getPrice() <= 0) {
                        pendingPurchases.remove(option.getType());
                    } else {
                        //待购买
                        pendingPurchases.put(option.getType(), option);
                    }
                    GlobalProgressDialog.showFrom(getActivity());
                    // Unlike the deselect path, the resources must be present before Unity is
                    // asked to use them.
                    AvatarResDownloadManager.downloadAccIfNeeded(option.getMaterial(), option.getExtraConfig().getRelativePath(), new DownloadCallback() {
                        @Override
                        public void onComplete(BaseDownloadTask task) {
                            if (option.getExtraConfig().getType() == 4) {
                                // Both entries start as the user's id. The second is replaced by
                                // the activity's TPT role id when that is not null or the
                                // "null" string.
                                String extra[] = {LoginManager.getInstance().getUserInfo().mUserID, LoginManager.getInstance().getUserInfo().mUserID};
                                // The host activity must implement AvatarPropCallback here. Unlike
                                // the other calls, this cast is not checked, and any other host
                                // throws ClassCastException.
                                String targetId = ((AvatarPropCallback) getActivity()).getTptRoleId();
                                // Keeps the user id as the second entry when the role id is null
                                // or the text "null".
                                if (!AppUtils.isNullOrNullString(targetId))
                                    extra[1] = targetId;
                                UnityBridge.Ins().StartTPT(extra, option.getExtraConfig().getRelativePath(), s -> onTptStarted(option, s));
                            } else {
                                // The item id for the animation is parsed out of the option's
                                // resource id.
                                UnityBridge.Ins().ApplyAnimation(LoginManager.getInstance().getUserInfo().mUserID,
                                        BSGeneratorMode.XiangxinFacedrive, VoiceRecordActivity.toAnimType(option.getExtraConfig().getType()),
                                        AvatarPartMapper.parseItemId(option.getExtraConfig().getResourceId()), s -> onSelectedAnimationApplied(option, s));
                            }
                        }

                        // Logs Unity's reply, reopens taps and reports the newly chosen prop to
                        // the host.
                        private void onTptStarted(AvatarPropGriddingOption option, String state) {
                            LogUtils.debug(tag, "json=" + state);
                            selecting = false;
                            if (getActivity() instanceof AvatarPropCallback) {
                                ((AvatarPropCallback) getActivity()).selectPropOption(option);
                            }
                            GlobalProgressDialog.dismissProgress();
                            refreshBuyNum();
                        }

                        // Same ending as onTptStarted, for non-TPT props.
                        private void onSelectedAnimationApplied(AvatarPropGriddingOption option, String state) {
                            selecting = false;
                            if (getActivity() instanceof AvatarPropCallback) {
                                ((AvatarPropCallback) getActivity()).selectPropOption(option);
                            }
                            GlobalProgressDialog.dismissProgress();
                            refreshBuyNum();
                        }

                        // Only the dialog is dismissed. selecting is not reset here, and the
                        // highlight and queue keep the tapped item.
                        @Override
                        public void onFailed(BaseDownloadTask task) {
                            GlobalProgressDialog.dismissProgress();
                        }
                    });
                }
            }

            // Deselecting clears the prop and drops a pending purchase of the item.
            private void onTptExited(AvatarPropGriddingOption option, String state) {
                // Reports an empty option so the host treats the prop as cleared.
                LogUtils.debug(tag, "json=" + state);
                selecting = false;
                if (getActivity() instanceof AvatarPropCallback) {
                    ((AvatarPropCallback) getActivity()).selectPropOption(new AvatarPropGriddingOption());
                }
                GlobalProgressDialog.dismissProgress();
                // Only an unowned, priced item can be in the queue, so only then is its type
                // dropped and the badge refreshed.
                if (!option.isOwned() && option.getPrice() > 0) {
                    pendingPurchases.remove(option.getType());
                    refreshBuyNum();
                }
            }

            // Deselect callback for non-TPT props. It mirrors onTptExited after the animation
            // reset.
            private void onAnimationApplied(AvatarPropGriddingOption option, String state) {
                selecting = false;
                if (getActivity() instanceof AvatarPropCallback) {
                    ((AvatarPropCallback) getActivity()).selectPropOption(new AvatarPropGriddingOption());
                }
                GlobalProgressDialog.dismissProgress();
                if (!option.isOwned() && option.getPrice() > 0) {
                    pendingPurchases.remove(option.getType());
                    refreshBuyNum();
                }
            }
        });
        optionsList.setAdapter(optionsAdapter);
        remainBiText = findView(R.id.tv_avatar_main_remain_bi);
        remainBiText.setText(StringUtils.formatCount(AppPrefs.getInstance().getCsBi()));
        remainDouText = findView(R.id.tv_avatar_main_remain_dou);
        remainDouText.setText(StringUtils.formatCount(AppPrefs.getInstance().getCsDou()));
    }

    @Override
    protected void initData() {
        // Sets the default highlight and then the item list. Unlike the pet screen, no owned prop
        // is looked up from the user info.
        if (getArguments() != null) {
            AvatarPropListResponse.Pockets shopList = (AvatarPropListResponse.Pockets) getArguments().getSerializable(ARGUMENT_POSE_SHOP_LIST);
            AvatarPropGriddingOption selectedOption = (AvatarPropGriddingOption) getArguments().getSerializable(ARGUMENT_POSE_DEFAULT_SELECT);
            if (selectedOption != null && selectedOption.getExtraConfig() != null) {
                optionsAdapter.setSelectedResourceId(selectedOption.getExtraConfig().getResourceId());
            }
            if (shopList != null) {
                optionsAdapter.setData(shopList.getItems());
            }
        }

    }

    /**
     * The dialog text uses the queued entry at index 0. Yes passes the entry stored under type key
     * 2, which SparseArray.get returns as null when nothing is queued under that key.
     */
    private void confirmPurchase() {
        final AvatarPropGriddingOption option = pendingPurchases.valueAt(0);
        String content = String.format(getString(R.string.avatar_buy_confirm_tip), option.getPrice(),
                option.getCurrency() == 1 ? "豆" : "币",
                option.getName());
        KasUtil.showOptionTipsDialog(getChildFragmentManager(), "", content, getString(R.string.avatar_buy_confirm),
                getString(R.string.dialog_tip_cancel), new OptionTipsDialog.TipsDialogListener() {
            @Override
            public void onYes() {
                if (getActivity() instanceof AvatarPropCallback) {
                    ((AvatarPropCallback) getActivity()).buyPoseOption(pendingPurchases.get(2));
                }
            }

            @Override
            public void onNo() {

            }
        });
    }

    /**
     * Badge shows the number of queued types and is hidden when the queue is empty.
     */
    private void refreshBuyNum() {
        if (pendingPurchases.size() > 0) {
            buyNumText.setVisibility(View.VISIBLE);
            buyNumText.setText(String.valueOf(pendingPurchases.size()));
        } else {
            buyNumText.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_avatar_pose;
    }

    private static final String ARGUMENT_POSE_SHOP_LIST = "argument_pose_shop_list";
    private static final String ARGUMENT_POSE_DEFAULT_SELECT = "argument_pose_default_select";

    /**
     * Both arguments are stored even when null. initData skips each one that is absent.
     */
    public static AvatarPoseFragment newInstance(AvatarPropListResponse.Pockets shopList, AvatarPropGriddingOption selectedOption) {
        AvatarPoseFragment fragment = new AvatarPoseFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(ARGUMENT_POSE_SHOP_LIST, shopList);
        bundle.putSerializable(ARGUMENT_POSE_DEFAULT_SELECT, selectedOption);
        fragment.setArguments(bundle);
        return fragment;
    }
}
