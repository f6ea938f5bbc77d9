/*
 * Bottom panel for trying on clothing and similar avatar parts: a horizontal category row above a
 * five-column item grid. initData matches the shop list to the known categories and selects one;
 * selecting a category asks Unity which parts the avatar wears so the current item is highlighted.
 * Tapping an item takes it off, or downloads and applies it, while unowned items are kept in
 * selectedOptions by subtype. refreshAccState then reconciles that map with what Unity reports as
 * worn and updates the badge. The confirm button hands pending purchases to the host activity's
 * buy page, or saves when nothing is pending.
 */
package com.miroro.oasis.ui.fragment.profile;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import com.miroro.oasis.R;
import com.miroro.oasis.bean.AvatarBeans.AvatarClothesCategory;
import com.miroro.oasis.bean.AvatarBeans.AvatarGriddingOption;
import com.miroro.oasis.bean.AvatarBeans.AvatarShopListResponse;
import com.miroro.oasis.session.LoginManager;
import com.miroro.oasis.toolkit.avatar.AvatarCategories;
import com.miroro.oasis.toolkit.avatar.AvatarPartMapper;
import com.miroro.oasis.toolkit.avatar2.AvatarResDownloadManager;
import com.miroro.oasis.toolkit.avatar2.DownloadCallback;
import com.miroro.oasis.ui.adapter.AvatarGriddingSelectOptionsAdapter;
import com.miroro.oasis.ui.base.BaseFragment;
import com.miroro.oasis.ui.dialog.GlobalProgressDialog;
import com.miroro.oasis.utils.AppPrefs;
import com.miroro.zues.SafeClickListener;
import com.miroro.zues.utils.JsonUtils;
import com.miroro.zues.utils.StringUtils;
import com.miroro.zues.widget.adapterview.OnItemClickListener;
import com.miroro.zues.widget.adapterview.recyclerview.adapter.CommonRecyclerViewAdapter;
import com.jalrirel.vplayer.UnityBridge;
import com.jalvebex.unity3d.unity.Interface.onFuncReturn;
import com.jalvebex.unity3d.unity.Model.Enum.ACCPart;
import com.jalvebex.unity3d.unity.Model.Enum.BSGeneratorMode;
import com.jalvebex.unity3d.unity.Model.Massage.GetAllACCDataBack;
import com.jalvebex.unity3d.unity.Model.Massage.OneAccData;
import com.liulishuo.filedownloader.BaseDownloadTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 形象系统，衣服、毛发等形象资源
 */
public class AvatarClothesFragment extends BaseFragment {
    /**
     * Bundle keys written by the newInstance factories and read in initData; the category key is
     * optional and falls back to 10001 when absent.
     */
    private static final String ARGUMENT_CLOTHES_SHOP_LIST = "argument_clothes_shop_list";
    private static final String ARGUMENT_CLOTHES_SELECT_CATEGORY = "argument_clothes_select_category";

    /**
     * 形象分类信息
     */
    private RecyclerView categoryRecycler;
    private CommonRecyclerViewAdapter<AvatarClothesCategory> categoryAdapter;
    /**
     * Category whose options fill the grid; read by the category binder and by the asynchronous
     * GetAllACC callback in selectCategory.
     */
    private AvatarClothesCategory selectedCategory;

    private RecyclerView optionRecycler;
    private AvatarGriddingSelectOptionsAdapter optionAdapter;

    //product选择购买后的确定按钮
    private View confirmView;
    //选择的待购买道具
    private SparseArray<AvatarGriddingOption> selectedOptions = new SparseArray<>();
    //剩余币，豆的数目
    private TextView remainBiText, remainDouText;
    //格子点击事件防重享机制
    private boolean optionLoading;

    /**
     * Badge showing how many purchases are pending; updateSelectedCount hides it when there are
     * none.
     */
    private TextView confirmBuyNumText;

    @Override
    protected void initViews() {
        //底部dialog的收起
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
                // With pending purchases the host opens its buy page with the map; otherwise the
                // current look is saved directly. Nothing happens when the activity does not
                // implement AvatarEditCallback.
                if (getActivity() instanceof AvatarEditCallback) {
                    if (selectedOptions.size() > 0) {
                        ((AvatarEditCallback) getActivity()).showBuyFragment(1, selectedOptions);
                    } else {
                        ((AvatarEditCallback) getActivity()).saveAvatar(1, false);
                    }
                }
            }
        });
        confirmBuyNumText = (TextView) findView(R.id.tv_avatar_confirm_buy_num);
        categoryRecycler = (RecyclerView) findView(R.id.rv_avatar_clothes_category);
        categoryRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        categoryAdapter = new CommonRecyclerViewAdapter<AvatarClothesCategory>(R.layout.item_avatar_clothes_category, (view, position) -> onCategoryClick(view, position)) {
            @Override
            public void bindItem(ViewHolder viewHolder, AvatarClothesCategory category) {
                // A row shows its selected icon when its id matches selectedCategory, so the icons
                // only swap after notifyDataSetChanged.
                viewHolder.setImageResource(R.id.iv_avatar_face_category, selectedCategory.getCategoryId() == category.getCategoryId() ? category.getSelectIconRes() : category.getUnselectIconRes());
            }
        };
        categoryRecycler.setAdapter(categoryAdapter);

        optionRecycler = (RecyclerView) findView(R.id.rv_avatar_griddding_select_options);
        optionRecycler.setLayoutManager(new GridLayoutManager(getContext(), 5));
        optionAdapter = new AvatarGriddingSelectOptionsAdapter(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // optionLoading blocks further taps until the current apply, removal or failed
                // download calls back and clears it.
                if (optionLoading) {
                    return;
                }
                optionLoading = true;
                final AvatarGriddingOption option = optionAdapter.getItem(position);
                // A match between the adapter's selected resource id and the tapped option's means
                // the user tapped the item already worn.
                if (optionAdapter.getSelectedResourceId().equals(option.getExtraConfig().getResourceId())) {
                    //已选中的资源再次点击，表明未选中效果
                    optionAdapter.setSelectedResourceId("");
                    optionAdapter.notifyDataSetChanged();
                    GlobalProgressDialog.showFrom(getActivity());
                    ACCPart part = AvatarPartMapper.toPartType(option.getSubType());
                    // An item id of -1 takes the part off; onAccRemoved runs when Unity answers.
                    UnityBridge.Ins().ApplyACC(LoginManager.getInstance().getUserInfo().mUserID, BSGeneratorMode.XiangxinFacedrive,
                            part, -1, s -> onAccRemoved(part, option, s));
                } else {
                    optionAdapter.setSelectedResourceId(option.getExtraConfig().getResourceId());
                    optionAdapter.notifyDataSetChanged();
                    // State -1 marks an item that must be bought. Keyed by subtype, the map holds
                    // at most one pending item per subtype: choosing another unowned item of the
                    // same subtype replaces the earlier one, and choosing an owned one drops the
                    // pending entry.
                    if (option.getState() == -1) {
                        selectedOptions.put(option.getSubType(), option);
                    } else {
                        selectedOptions.remove(option.getSubType());
                    }
                    GlobalProgressDialog.showFrom(getActivity());
                    AvatarResDownloadManager.downloadAccIfNeeded(option.getMaterial(), option.getExtraConfig().getRelativePath(), new DownloadCallback() {
                        @Override
                        public void onComplete(BaseDownloadTask task) {
                            //下载资源完成，应用资源
                            final ACCPart part = AvatarPartMapper.toPartType(option.getSubType());
                            // The item id comes from parseItemId on the resource id, the same
                            // value updateSelectedCount later compares with Unity's reply.
                            int id = AvatarPartMapper.parseItemId(option.getExtraConfig().getResourceId());
                            UnityBridge.Ins().ApplyACC(LoginManager.getInstance().getUserInfo().mUserID, BSGeneratorMode.XiangxinFacedrive,
                                    part, id, s -> onAccApplied(part, s));
                        }

                        // Runs once Unity has applied the part: frees the grid for taps, tells the
                        // host which part changed, and reconciles pending purchases with the parts
                        // actually worn.
                        private void onAccApplied(final ACCPart part, String s) {
                            optionLoading = false;
                            if (getActivity() instanceof AvatarEditCallback) {
                                ((AvatarEditCallback) getActivity()).onAccChanged(part);
                            }
                            GlobalProgressDialog.dismissProgress();
                            refreshAccState();
                        }

                        @Override
                        public void onFailed(BaseDownloadTask task) {
                            optionLoading = false;
                            GlobalProgressDialog.dismissProgress();
                        }
                    });
                }
            }

            // Only an unowned item can have a pending entry, so the removal and the reconciliation
            // run only for state -1.
            private void onAccRemoved(ACCPart part, AvatarGriddingOption option, String s) {
                optionLoading = false;
                if (getActivity() instanceof AvatarEditCallback) {
                    ((AvatarEditCallback) getActivity()).onAccChanged(part);
                }
                GlobalProgressDialog.dismissProgress();
                if (option.getState() == -1) {
                    selectedOptions.remove(option.getSubType());
                    refreshAccState();
                }
            }
        });
        optionRecycler.setAdapter(optionAdapter);
        remainBiText = (TextView) findView(R.id.tv_avatar_main_remain_bi);
        remainBiText.setText(StringUtils.formatCount(AppPrefs.getInstance().getCsBi()));
        remainDouText = (TextView) findView(R.id.tv_avatar_main_remain_dou);
        remainDouText.setText(StringUtils.formatCount(AppPrefs.getInstance().getCsDou()));
    }

    private void onCategoryClick(View view, int position) {
        selectCategoryAt(position);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_avatar_clothes;
    }

    @Override
    protected void initData() {
        if (getArguments() != null) {
            AvatarShopListResponse.Data shopList = (AvatarShopListResponse.Data) getArguments().getSerializable(ARGUMENT_CLOTHES_SHOP_LIST);
            int categorySelect = getArguments().getInt(ARGUMENT_CLOTHES_SELECT_CATEGORY, 10001);
            if (shopList == null) {
                return;
            }

            // Relies on categoryAdapter from initViews. Categories keep the order of
            // AvatarCategories and are kept only when the store has an entry with the same
            // subtype. Each match replaces the category's options, so a subtype listed twice adds
            // the category twice, each time with the last entry's items.
            final List<AvatarClothesCategory> allCategories = AvatarCategories.getClothesCategories();
            final List<AvatarClothesCategory> clothesCategories = new ArrayList<>();
            for (AvatarClothesCategory category : allCategories) {
                for (AvatarShopListResponse.ShopListCategoryItem item : shopList.getStore()) {
                    if (item.getSubType() == category.getCategoryId()) {
                        category.setGriddingOptions(item.getItems());
                        clothesCategories.add(category);
                    }
                }
            }
            // Index 0 is the fallback when no kept category has the requested id.
            int defaultSelect = 0;
            for (int i = 0; i < clothesCategories.size(); i++) {
                if (clothesCategories.get(i).getCategoryId() == categorySelect) {
                    defaultSelect = i;
                    break;
                }
            }
            categoryAdapter.setData(clothesCategories);
            selectCategoryAt(defaultSelect);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Showing the panel again re-queries Unity for the worn parts and rebinds the grid, so the
        // highlight follows changes made while it was hidden.
        if (!hidden) {
            //更新显示内容，重新刷新选中状态
            if (selectedCategory != null) {
                selectCategory(selectedCategory);
            }
        }
    }

    /**
     * A null item from getItem ends quietly and leaves the grid as it was.
     */
    private void selectCategoryAt(int defaultSelect) {
        final AvatarClothesCategory category = categoryAdapter.getItem(defaultSelect);
        if (category == null) {
            return;
        }
        selectCategory(category);
    }

    private void selectCategory(final AvatarClothesCategory category) {
        if (category == null) {
            return;
        }
        // The field is set before the Unity query, and the callback reads the field rather than
        // the parameter. A reply that arrives after a later category tap therefore highlights and
        // lists the newest category.
        selectedCategory = category;
        categoryAdapter.notifyDataSetChanged();

        UnityBridge.Ins().GetAllACC(LoginManager.getInstance().getUserInfo().mUserID, BSGeneratorMode.XiangxinFacedrive, new onFuncReturn() {
            @Override
            public void onReturn(String strOut) {
                GetAllACCDataBack accDatas = JsonUtils.fromJson(strOut, GetAllACCDataBack.class);
                if (accDatas != null) {
                    // buildPartKey derives, from the category id and the worn parts, the resource
                    // id the adapter compares options against; an unparsable reply clears the
                    // highlight.
                    String selectedResourceId = AvatarPartMapper.buildPartKey(selectedCategory.getCategoryId(), accDatas.accs);
                    optionAdapter.setSelectedResourceId(selectedResourceId);
                } else {
                    optionAdapter.setSelectedResourceId("");
                }
                // Grid data is set after the highlight, so the first bind already marks the worn
                // item.
                optionAdapter.setData(selectedCategory.getGriddingOptions());
            }
        });
    }

    private void refreshAccState() {
        // Asks Unity for every worn part and hands the JSON reply to updateSelectedCount.
        UnityBridge.Ins().GetAllACC(LoginManager.getInstance().getUserInfo().mUserID, BSGeneratorMode.XiangxinFacedrive, strOut -> updateSelectedCount(strOut));
    }

    /**
     * Drops each pending purchase the avatar no longer wears and updates the badge. A pending item
     * stays only if Unity reports a worn part for its subtype whose ID equals the item id parsed
     * from its resource id. For example, pending 12 with worn 12 stays; with worn 15 or no entry
     * it is removed. An unparsable reply changes nothing.
     */
    private void updateSelectedCount(String strOut) {
        GetAllACCDataBack accDatas = JsonUtils.fromJson(strOut, GetAllACCDataBack.class);
        if (accDatas == null) {
            return;
        }
        Map<ACCPart, OneAccData> accDataMap = new HashMap<>();
        for (OneAccData data : accDatas.accs) {
            // A negative ID is treated as a part that is not worn, so it never enters the map.
            if (data.ID < 0) {
                continue;
            }
            // A later entry for the same part type overwrites an earlier one.
            accDataMap.put(data.partType, data);
        }
        // Removals are collected first and applied after the loop, because removing during the
        // keyAt/valueAt index walk would shift the later entries.
        Set<Integer> keyRemoves = new HashSet<>();
        for (int i = 0; i < selectedOptions.size(); i++) {
            int subType = selectedOptions.keyAt(i);
            ACCPart part = AvatarPartMapper.toPartType(subType);
            OneAccData data = accDataMap.get(part);
            if (data == null) {
                keyRemoves.add(subType);
                continue;
            }
            AvatarGriddingOption option = selectedOptions.valueAt(i);
            int optionItemId = AvatarPartMapper.parseItemId(option.getExtraConfig().getResourceId());
            if (data.ID != optionItemId) {
                keyRemoves.add(subType);
            }
        }
        for (Integer subType : keyRemoves) {
            selectedOptions.remove(subType);
        }
        if (selectedOptions.size() > 0) {
            confirmBuyNumText.setVisibility(View.VISIBLE);
            confirmBuyNumText.setText(String.valueOf(selectedOptions.size()));
        } else {
            confirmBuyNumText.setVisibility(View.GONE);
        }
    }

    /**
     * Without a category argument, initData falls back to category 10001.
     */
    public static AvatarClothesFragment newInstance(AvatarShopListResponse.Data data) {
        AvatarClothesFragment fragment = new AvatarClothesFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(ARGUMENT_CLOTHES_SHOP_LIST, data);
        fragment.setArguments(bundle);
        return fragment;
    }

    public static AvatarClothesFragment newInstanceWithCategory(AvatarShopListResponse.Data data, int categorySelect) {
        AvatarClothesFragment fragment = new AvatarClothesFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(ARGUMENT_CLOTHES_SHOP_LIST, data);
        bundle.putInt(ARGUMENT_CLOTHES_SELECT_CATEGORY, categorySelect);
        fragment.setArguments(bundle);
        return fragment;
    }
}
