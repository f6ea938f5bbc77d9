/*
 * Shows the pet shop items in a five-column grid and previews a tapped pet on the avatar through
 * Unity once its resources are downloaded. A tap either queues the item as a pending purchase,
 * keyed by item type, or makes it the option to apply. It then shows a progress dialog and blocks
 * further taps through selectionBusy until the Unity callback or a failed download clears it. The
 * confirm button asks to buy the first queued item if there is one, else applies the selected pet
 * through the host's AvatarEditCallback, else asks the host to close. initData fills the adapter
 * and title view that initViews creates, so it relies on initViews having run first.
 */
package com.miroro.oasis.ui.fragment.profile;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import com.miroro.oasis.R;
import com.miroro.oasis.bean.AvatarBeans.AvatarGriddingOption;
import com.miroro.oasis.bean.AvatarBeans.AvatarShopListResponse;
import com.miroro.oasis.bean.AvatarBeans.UserAdorn;
import com.miroro.oasis.bean.AvatarBeans.UserPet;
import com.miroro.oasis.mvp.contract.AvatarShopContract;
import com.miroro.oasis.session.LoginManager;
import com.miroro.oasis.toolkit.avatar2.AvatarResDownloadManager;
import com.miroro.oasis.toolkit.avatar2.DownloadCallback;
import com.miroro.oasis.ui.adapter.AvatarGriddingSelectOptionsAdapter;
import com.miroro.oasis.ui.base.BaseFragment;
import com.miroro.oasis.ui.dialog.GlobalProgressDialog;
import com.miroro.oasis.ui.dialog.OptionTipsDialog;
import com.miroro.oasis.utils.KasUtil;
import com.miroro.oasis.utils.AppPrefs;
import com.miroro.zues.SafeClickListener;
import com.miroro.zues.utils.StringUtils;
import com.miroro.zues.widget.adapterview.OnItemClickListener;
import com.jalrirel.vplayer.UnityBridge;
import com.liulishuo.filedownloader.BaseDownloadTask;

public class AvatarPetFragment extends BaseFragment {
    private TextView titleView;
    private RecyclerView optionsList;
    private AvatarGriddingSelectOptionsAdapter optionsAdapter;
    private View confirmView;
    private TextView buyNumText;
    private TextView remainBiText;
    private TextView remainDouText;
    /**
     * Keyed by option type, so at most one item per type waits for purchase, and a later priced
     * pick of the same type replaces the earlier one.
     */
    private SparseArray<AvatarGriddingOption> pendingPurchases = new SparseArray<>();

    /**
     * Holds the last tapped option that needs no purchase. Later priced taps only touch
     * pendingPurchases, so this keeps its earlier value.
     */
    private AvatarGriddingOption selectedOption;

    /**
     * Set when a tap starts a download and apply. Taps are ignored until the Unity callback or a
     * failed download clears it.
     */
    private boolean selectionBusy;

    @Override
    protected void initViews() {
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
                // A queued purchase takes priority over applying the selection. With neither, the
                // activity is only asked to close.
                if (pendingPurchases.size() > 0) {
                    confirmPurchase();
                } else if (selectedOption != null) {
                    if (getActivity() instanceof AvatarEditCallback) {
                        ((AvatarEditCallback) getActivity()).usePet(selectedOption.getId() + "", selectedOption.getState() == 2);
                    }
                } else {
                    if (getActivity() instanceof AvatarEditCallback) {
                        ((AvatarEditCallback) getActivity()).onCloseClicked();
                    }
                }
            }
        });
        buyNumText = findView(R.id.tv_avatar_confirm_buy_num);
        optionsList = findView(R.id.rv_avatar_griddding_select_options);
        // Five items per row.
        optionsList.setLayoutManager(new GridLayoutManager(getContext(), 5));
        optionsAdapter = new AvatarGriddingSelectOptionsAdapter(R.layout.item_avatar_pet_gridding_select_options, new OnItemClickListener() {
            @Override
            public void onItemClick(View view, final int position) {
                if (selectionBusy) {
                    return;
                }
                final AvatarGriddingOption option = optionsAdapter.getItem(position);
                // getSelectedResourceId is called for equals, so it must not return null. Tapping
                // the already highlighted pet starts nothing and only refreshes the title below.
                if (!optionsAdapter.getSelectedResourceId().equals(option.getExtraConfig().getResourceId())) {
                    selectionBusy = true;
                    // The highlight changes before the download starts, so the grid shows the pick
                    // at once even if the download later fails.
                    optionsAdapter.setSelectedResourceId(option.getExtraConfig().getResourceId());
                    optionsAdapter.notifyDataSetChanged();
                    // State -1 with price 5 queues the item under its type. State -1 with price 0,
                    // or any other state, removes that type from the queue and makes the item
                    // selectedOption.
                    if (option.getState() == -1 && option.getPrice() > 0) {
                        //待购买
                        pendingPurchases.put(option.getType(), option);
                    } else {
                        pendingPurchases.remove(option.getType());
                        selectedOption = option;
                    }
                    GlobalProgressDialog.showFrom(getActivity());
                    // On success the pet is applied in Unity with the current user id, the
                    // relative path and the item id. Unity's reply goes to onPetApplied.
                    AvatarResDownloadManager.downloadAccIfNeeded(option.getMaterial(), option.getExtraConfig().getRelativePath(), new DownloadCallback() {
                        @Override
                        public void onComplete(BaseDownloadTask task) {
                            //unity调起宠物
                            UnityBridge.Ins().ApplyPet(LoginManager.getInstance().getUserInfo().mUserID, option.getExtraConfig().getRelativePath(), option.getId(), s -> onPetApplied(s));
                        }

                        @Override
                        public void onFailed(BaseDownloadTask task) {
                            // Reopens taps and refreshes the badge. The highlight and the queue
                            // still reflect the tapped item.
                            selectionBusy = false;
                            GlobalProgressDialog.dismissProgress();
                            refreshBuyNum();
                        }

                        // Runs from the Unity apply callback. It reopens taps, marks the pet
                        // changed (the activity shows the confirm) and updates the purchase badge.
                        private void onPetApplied(String s) {
                            selectionBusy = false;
                            if (getActivity() instanceof AvatarShopContract.View2) {
                                ((AvatarShopContract.View2) getActivity()).onPetChanged();
                            }
                            GlobalProgressDialog.dismissProgress();
                            refreshBuyNum();
                        }
                    });
                }
                // Runs for every tap that is not blocked, including a tap on the current item.
                titleView.setText(optionsAdapter.getSelectedOptionName());
            }
        });
        optionsList.setAdapter(optionsAdapter);
        remainBiText = findView(R.id.tv_avatar_main_remain_bi);
        remainBiText.setText(StringUtils.formatCount(AppPrefs.getInstance().getCsBi()));
        remainDouText = findView(R.id.tv_avatar_main_remain_dou);
        remainDouText.setText(StringUtils.formatCount(AppPrefs.getInstance().getCsDou()));

        titleView = findView(R.id.tv_title);
    }

    @Override
    protected void initData() {
        // Arguments come from newInstance. The default option only sets the highlight, and only
        // the first store's items are listed.
        if (getArguments() != null) {
            AvatarShopListResponse.Data shopList = (AvatarShopListResponse.Data) getArguments().getSerializable(ARGUMENT_PET_SHOP_LIST);
            AvatarGriddingOption selectedOption = (AvatarGriddingOption) getArguments().getSerializable(ARGUMENT_PET_DEFAULT_SELECT);
            if (selectedOption != null && selectedOption.getExtraConfig() != null) {
                optionsAdapter.setSelectedResourceId(selectedOption.getExtraConfig().getResourceId());
            }
            // A missing, empty or null-headed store list leaves the adapter without data.
            if (shopList != null && shopList.getStore() != null && shopList.getStore().size() > 0 && shopList.getStore().get(0) != null) {
                optionsAdapter.setData(shopList.getStore().get(0).getItems());
            }
        }
        // This runs after the argument handling, so the user's first owned pet overrides any
        // default selection passed in.
        UserAdorn userAdorn = LoginManager.getInstance().getUserInfo().mUserAdorn;
        if (userAdorn != null) {
            if (userAdorn.getUserPetList() != null && userAdorn.getUserPetList().size() > 0) {
                UserPet userPet = userAdorn.getUserPetList().get(0);
                optionsAdapter.setSelectedResourceId(userPet.getPet().getExtraConfig().getResourceId());
            }
        }
        // The title shows the adapter's selected option name after both highlight steps.
        titleView.setText(optionsAdapter.getSelectedOptionName());
    }

    /**
     * Confirms the pending entry at index 0, the one with the smallest type key. Currency 1 uses
     * the 豆 label and any other value uses 币. Yes asks the host to use that pet with true as the
     * second argument. No does nothing.
     */
    private void confirmPurchase() {
        final AvatarGriddingOption option = pendingPurchases.valueAt(0);
        String content = String.format(getString(R.string.avatar_pet_buy_confirm_tip), option.getPrice(),
                option.getCurrency() == 1 ? "豆" : "币",
                option.getName());
        KasUtil.showOptionTipsDialog(getChildFragmentManager(), "", content, getString(R.string.adopt), getString(R.string.dialog_tip_cancel), new OptionTipsDialog.TipsDialogListener() {
            @Override
            public void onYes() {
                if (getActivity() instanceof AvatarEditCallback) {
                    ((AvatarEditCallback) getActivity()).usePet(option.getId() + "", true);
                }
            }

            @Override
            public void onNo() {

            }
        });
    }

    /**
     * With two types queued the badge shows "2". With none the badge is hidden.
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
        return R.layout.fragment_avatar_pet;
    }

    private static final String ARGUMENT_PET_SHOP_LIST = "argument_pet_shop_list";
    private static final String ARGUMENT_PET_DEFAULT_SELECT = "argument_pet_default_select";

    /**
     * Without a default option, initData highlights only the user's owned pet, if any.
     */
    public static AvatarPetFragment newInstance(AvatarShopListResponse.Data shopList) {
        AvatarPetFragment fragment = new AvatarPetFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(ARGUMENT_PET_SHOP_LIST, shopList);
        fragment.setArguments(bundle);
        return fragment;
    }

    public static AvatarPetFragment newInstance(AvatarShopListResponse.Data shopList, AvatarGriddingOption selectedOption) {
        AvatarPetFragment fragment = new AvatarPetFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(ARGUMENT_PET_SHOP_LIST, shopList);
        bundle.putSerializable(ARGUMENT_PET_DEFAULT_SELECT, selectedOption);
        fragment.setArguments(bundle);
        return fragment;
    }
}
