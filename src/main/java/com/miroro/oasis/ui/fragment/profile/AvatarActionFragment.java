/*
 * Lets the user pick an avatar action from a five-column grid, preview it through UnityBridge, and
 * collect priced actions they don't own for purchase. newInstance packs the item list and default
 * choice into arguments, and initData reads them back into the adapter after initViews has built
 * the views and tap handling. Tapping the highlighted item clears the preview. Tapping any other
 * item downloads its resources if needed, then applies its parsed item id. While a tap is in
 * progress, actionBusy and a progress dialog hold off further taps until the Unity or download
 * callback resets them.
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
import com.miroro.oasis.ui.adapter.AvatarPropGriddingSelectOptionsAdapter;
import com.miroro.oasis.ui.base.BaseFragment;
import com.miroro.oasis.ui.dialog.GlobalProgressDialog;
import com.miroro.oasis.ui.dialog.OptionTipsDialog;
import com.miroro.oasis.utils.AppPrefs;
import com.miroro.oasis.utils.KasUtil;
import com.miroro.zues.SafeClickListener;
import com.miroro.zues.utils.StringUtils;
import com.miroro.zues.widget.adapterview.OnItemClickListener;
import com.jalrirel.vplayer.UnityBridge;
import com.jalvebex.unity3d.unity.Model.Enum.AnimType;
import com.jalvebex.unity3d.unity.Model.Enum.BSGeneratorMode;
import com.liulishuo.filedownloader.BaseDownloadTask;

/**
 * 头像编辑页，动作选择页
 */
public class AvatarActionFragment extends BaseFragment {

    private TextView remainDouText; // 剩余的豆
    private TextView remainBiText; // 剩余的币
    private TextView buyNumText; // 选了多少个道具
    private View confirmView;
    private RecyclerView optionsRecyclerView;
    private AvatarPropGriddingSelectOptionsAdapter optionsAdapter;

    /**
     * Pending purchases keyed by option type, so there is at most one per type. Only unowned
     * options with a positive price are put here, and its size drives the buy-count badge.
     */
    private SparseArray<AvatarPropGriddingOption> selectedOptions = new SparseArray<>();
    /**
     * Set at the start of each accepted tap and cleared only in the apply or download-failure
     * callbacks. Taps arriving in between are dropped.
     */
    private boolean actionBusy;

    /**
     * These argument keys must match the ones initData reads back.
     */
    public static AvatarActionFragment newInstance(AvatarPropListResponse.Pockets pockets, AvatarPropGriddingOption defaultOption) {
        AvatarActionFragment fragment = new AvatarActionFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable("argument_action_shop_list", pockets);
        bundle.putSerializable("argument_action_default_select", defaultOption);

        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_avatar_action;
    }

    @Override
    protected void initViews() {
        findView(R.id.iv_avatar_close).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // The activity can be null once the fragment is detached, so the back press is
                // skipped then.
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });

        confirmView = findView(R.id.view_avatar_confirm);
        confirmView.setVisibility(View.VISIBLE);
        confirmView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // With something pending, confirm opens the purchase dialog. With nothing pending,
                // it asks the host activity to refresh props, if the host implements
                // AvatarPropCallback.
                if (selectedOptions.size() > 0) {
                    showBuyConfirmDialog();
                } else {
                    if (getActivity() instanceof AvatarPropCallback) {
                        ((AvatarPropCallback) getActivity()).refreshProps();
                    }
                }
            }
        });
        buyNumText = (TextView) findView(R.id.tv_avatar_confirm_buy_num);

        optionsRecyclerView = (RecyclerView) findView(R.id.rv_avatar_griddding_select_options);
        optionsRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 5));
        optionsAdapter = new AvatarPropGriddingSelectOptionsAdapter(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (actionBusy) {
                    return;
                }

                actionBusy = true;
                final AvatarPropGriddingOption option = optionsAdapter.getItem(position);

                // Tapping the item that is already highlighted toggles it off. The highlight is
                // cleared before Unity is asked to drop the action.
                if (optionsAdapter.getSelectedResourceId().equals(option.getExtraConfig().getResourceId())) {
                    optionsAdapter.setSelectedResourceId("");
                    optionsAdapter.notifyDataSetChanged();

                    GlobalProgressDialog.showFrom(getActivity());
                    // Passes -1 in place of a parsed item id. The result arrives asynchronously in
                    // onAnimApplied.
                    UnityBridge.Ins().ApplyAnimation(LoginManager.getInstance().getUserInfo().mUserID, BSGeneratorMode.XiangxinFacedrive, AnimType.Action, -1,
                            s -> onAnimApplied(option, s));
                } else {
                    optionsAdapter.setSelectedResourceId(option.getExtraConfig().getResourceId());
                    optionsAdapter.notifyDataSetChanged();

                    // Owned or free options are dropped from the pending map because there is
                    // nothing to buy. A priced, unowned one replaces any earlier pick of the same
                    // type. For example, price 0 removes the entry, while unowned price 50 stores
                    // it.
                    if (option.isOwned() || option.getPrice() <= 0) {
                        selectedOptions.remove(option.getType());
                    } else {
                        selectedOptions.put(option.getType(), option);
                    }

                    GlobalProgressDialog.showFrom(getActivity());
                    // The animation is applied only after the download completes. On failure, only
                    // the busy flag and dialog are reset, so the new highlight and pending entry
                    // set above stay in place.
                    AvatarResDownloadManager.downloadAccIfNeeded(option.getMaterial(), option.getExtraConfig().getRelativePath(), new DownloadCallback() {
                        @Override
                        public void onComplete(BaseDownloadTask task) {
                            UnityBridge.Ins().ApplyAnimation(LoginManager.getInstance().getUserInfo().mUserID, BSGeneratorMode.XiangxinFacedrive, AnimType.Action, AvatarPartMapper.parseItemId(option.getExtraConfig().getResourceId()),
                                    s -> onDownloadedAnimApplied(option, s));
                        }

                        // Reports the applied option to the host, then updates the badge, since
                        // the pending map may have changed in the tap handler.
                        private void onDownloadedAnimApplied(AvatarPropGriddingOption appliedOption, String s) {
                            actionBusy = false;
                            if (getActivity() instanceof AvatarPropCallback) {
                                ((AvatarPropCallback) getActivity()).selectActionOption(appliedOption);
                            }
                            GlobalProgressDialog.dismissProgress();
                            refreshBuyCount();
                        }

                        @Override
                        public void onFailed(BaseDownloadTask task) {
                            actionBusy = false;
                            GlobalProgressDialog.dismissProgress();
                        }
                    });
                }
            }

            // After clearing, the host is given an empty option. A pending entry is removed only
            // for priced, unowned options, because owned or free ones were never stored.
            private void onAnimApplied(final AvatarPropGriddingOption option, final String s) {
                actionBusy = false;
                if (getActivity() instanceof AvatarPropCallback) {
                    ((AvatarPropCallback) getActivity()).selectActionOption(new AvatarPropGriddingOption());
                }
                GlobalProgressDialog.dismissProgress();

                if (option.isOwned() || option.getPrice() <= 0) {
                    return;
                }

                selectedOptions.remove(option.getType());
                refreshBuyCount();
            }
        });
        optionsRecyclerView.setAdapter(optionsAdapter);

        remainBiText = (TextView) findView(R.id.tv_avatar_main_remain_bi);
        // Coin balances are read from AppPrefs once, when the views are built.
        remainBiText.setText(StringUtils.formatCount(AppPrefs.getInstance().getCsBi()));

        remainDouText = (TextView) findView(R.id.tv_avatar_main_remain_dou);
        remainDouText.setText(StringUtils.formatCount(AppPrefs.getInstance().getCsDou()));
    }

    @Override
    protected void initData() {
        // Without arguments the adapter keeps no data and nothing is preselected.
        if (getArguments() == null) {
            return;
        }

        AvatarPropListResponse.Pockets pockets = (AvatarPropListResponse.Pockets) getArguments().getSerializable("argument_action_shop_list");
        AvatarPropGriddingOption defaultOption = (AvatarPropGriddingOption) getArguments().getSerializable("argument_action_default_select");

        // The preselected id is set before setData, so the first bind already highlights the
        // default option.
        if (defaultOption != null && defaultOption.getExtraConfig() != null) {
            optionsAdapter.setSelectedResourceId(defaultOption.getExtraConfig().getResourceId());
        }

        if (pockets != null) {
            optionsAdapter.setData(pockets.getItems());
        }
    }

    private void showBuyConfirmDialog() {
        // valueAt(0) returns the entry with the lowest type key. The tip shows its price and name,
        // and shows currency 1 as 豆 and any other value as 币.
        AvatarPropGriddingOption option = selectedOptions.valueAt(0);
        String tips = String.format(getString(R.string.avatar_buy_confirm_tip), option.getPrice(),
                option.getCurrency() == 1 ? "豆" : "币", option.getName());
        KasUtil.showOptionTipsDialog(getChildFragmentManager(), "", tips, getString(R.string.avatar_buy_confirm), getString(R.string.dialog_tip_cancel), new OptionTipsDialog.TipsDialogListener() {
            @Override
            public void onYes() {
                if (getActivity() instanceof AvatarPropCallback) {
                    // 3 is the prop type key of the selected action
                    ((AvatarPropCallback) getActivity()).buyActionOption(selectedOptions.get(3));
                }
            }

            @Override
            public void onNo() {
            }
        });
    }

    /**
     * Shows the number of pending purchases, for example "1" after one priced pick. The badge is
     * hidden when the map is empty.
     */
    private void refreshBuyCount() {
        if (selectedOptions.size() > 0) {
            buyNumText.setVisibility(View.VISIBLE);
            buyNumText.setText(String.valueOf(selectedOptions.size()));
        } else {
            buyNumText.setVisibility(View.GONE);
        }
    }

}
