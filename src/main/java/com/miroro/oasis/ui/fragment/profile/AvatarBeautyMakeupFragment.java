/*
 * Shows an avatar beauty and makeup editor. The user picks a category, then an item from a
 * five-column grid and, where the category has colors, a color. Each change is applied to the
 * avatar through UnityBridge.ApplyACC. initData builds the category list from the shop data and
 * fetches the color palettes, then selects the first category; every selection re-reads the worn
 * accessories from Unity to mark the current item and color. Picked options whose state is -1 are
 * kept in selectedOptions and checked against Unity after each apply. The confirm button hands
 * them to the host activity's buy flow, or saves directly when there are none.
 */
package com.miroro.oasis.ui.fragment.profile;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.miroro.oasis.R;
import com.miroro.oasis.bean.AvatarBeans.AvatarBeautyMakeupCategory;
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
import com.miroro.zues.utils.LogUtils;
import com.miroro.zues.utils.StringUtils;
import com.miroro.zues.widget.adapterview.OnItemClickListener;
import com.miroro.zues.widget.adapterview.recyclerview.adapter.CommonRecyclerViewAdapter;
import com.jalrirel.vplayer.UnityBridge;
import com.jalvebex.unity3d.unity.Interface.onFuncReturn;
import com.jalvebex.unity3d.unity.Model.Common.ColorConfigData;
import com.jalvebex.unity3d.unity.Model.Common.OneColorConfigData;
import com.jalvebex.unity3d.unity.Model.Enum.ACCPart;
import com.jalvebex.unity3d.unity.Model.Enum.BSGeneratorMode;
import com.jalvebex.unity3d.unity.Model.Enum.RoleCameraLookDirection;
import com.jalvebex.unity3d.unity.Model.Massage.GetAllACCDataBack;
import com.jalvebex.unity3d.unity.Model.Massage.GetColorConfigDataBack;
import com.jalvebex.unity3d.unity.Model.Massage.OneAccData;
import com.liulishuo.filedownloader.BaseDownloadTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AvatarBeautyMakeupFragment extends BaseFragment {

    private RecyclerView categoryRecycler;
    private CommonRecyclerViewAdapter<AvatarBeautyMakeupCategory> categoryAdapter;
    /**
     * Read by the category adapter's bindItem for every row. It is set in initData before the
     * adapter gets any data, so bound rows always find it non-null.
     */
    private AvatarBeautyMakeupCategory selectedCategory;

    private RecyclerView colorRecycler;
    private CommonRecyclerViewAdapter<OneColorConfigData> colorAdapter;
    /**
     * Adapter position of the color that shows the check mark. It is also sent to ApplyACC as the
     * item id of the color part. It is -1 when the worn-accessory reply cannot be parsed, which
     * marks no color.
     */
    private int selectedColorIndex;

    private RecyclerView optionsRecycler;
    private AvatarGriddingSelectOptionsAdapter optionsAdapter;

    /**
     * Filled once, in the GetColorConfig callback of initData. Only palettes whose arrays are
     * non-null get a key. A part with no key, or an empty list, hides the color row for its
     * category.
     */
    private Map<ACCPart, List<OneColorConfigData>> colorConfigs = new HashMap<>();
    /**
     * Set when an option click starts and cleared in onFailed, onAccApplied and onAccRemoved.
     * While it is true, further grid clicks return at once, so only one download or apply runs at
     * a time.
     */
    private boolean applying;

    private TextView remainBiText;
    private TextView remainDouText;
    private View remainArea;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_avatar_beauty_makeup;
    }

    /**
     * Keyed by option subtype, so it holds at most one option per slot. Picking another -1 option
     * of the same subtype replaces the earlier one.
     */
    private SparseArray<AvatarGriddingOption> selectedOptions = new SparseArray<>();

    @Override
    protected void initViews() {
        findView(R.id.iv_avatar_close).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // The fragment may already be detached when the click arrives, so the back press
                // is only sent when an activity is present.
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });

        confirmButton = findView(R.id.view_avatar_confirm);
        confirmButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Nothing happens unless the host implements AvatarEditCallback. With pending
                // options the host gets the whole map for purchase; otherwise it saves directly.
                // Both calls pass 4.
                if (getActivity() instanceof AvatarEditCallback) {
                    if (selectedOptions.size() > 0) {
                        ((AvatarEditCallback) getActivity()).showBuyFragment(4, selectedOptions);
                    } else {
                        ((AvatarEditCallback) getActivity()).saveAvatar(4, false);
                    }
                }
            }
        });

        // Badge for the number of pending options; onAccDataLoaded shows, fills or hides it.
        buyNumText = (TextView) findView(R.id.tv_avatar_confirm_buy_num);

        categoryRecycler = (RecyclerView) findView(R.id.rv_avatar_beauty_makeup_category);
        categoryRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // Each row shows its selected icon only when its id equals the selected category's id.
        // selectCategory calls notifyDataSetChanged so the icons switch over.
        categoryAdapter = new CommonRecyclerViewAdapter<AvatarBeautyMakeupCategory>(R.layout.item_avatar_face_category, this::onCategoryClick) {
            @Override
            public void bindItem(ViewHolder holder, AvatarBeautyMakeupCategory data) {
                holder.setImageResource(R.id.iv_avatar_face_category,
                        selectedCategory.getCategoryId() == data.getCategoryId() ? data.getSelectIconRes() : data.getUnselectIconRes());
            }
        };
        categoryRecycler.setAdapter(categoryAdapter);

        colorRecycler = (RecyclerView) findView(R.id.rv_avatar_gridding_select_color);
        colorRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        colorAdapter = new CommonRecyclerViewAdapter<OneColorConfigData>(R.layout.item_avatar_face_gridding_select_color, this::onColorSelected) {
            @Override
            public void bindItem(ViewHolder holder, OneColorConfigData data) {
                ImageView colorIv = (ImageView) holder.getView(R.id.iv_avatar_face_gridding_select_color);
                GradientDrawable gradientDrawable;
                // A recycled row already has a GradientDrawable, which is reused and only
                // recolored. Otherwise a new one is made with a 20dp radius, for example 60px at
                // density 3.0.
                if (colorIv.getBackground() instanceof GradientDrawable) {
                    gradientDrawable = (GradientDrawable) colorIv.getBackground();
                } else {
                    gradientDrawable = new GradientDrawable();
                    gradientDrawable.setCornerRadius(20 * getResources().getDisplayMetrics().density);
                }
                // Channels above 255 are capped before Color.rgb. For example r = 300.4 becomes
                // 255, while g = 128.6 rounds to 129.
                float r = data.menu_color.r > 255f ? 255f : data.menu_color.r;
                float g = data.menu_color.g > 255f ? 255f : data.menu_color.g;
                float b = data.menu_color.b > 255f ? 255f : data.menu_color.b;
                gradientDrawable.setColor(Color.rgb(Math.round(r), Math.round(g), Math.round(b)));
                colorIv.setBackground(gradientDrawable);
                // Resource 0 clears the image, so only the row at selectedColorIndex keeps the
                // check mark.
                colorIv.setImageResource(holder.getAdapterPosition() == selectedColorIndex ? R.drawable.ic_avatar_face_color_select : 0);
            }
        };
        colorRecycler.setAdapter(colorAdapter);

        optionsRecycler = (RecyclerView) findView(R.id.rv_avatar_griddding_select_options);
        optionsRecycler.setLayoutManager(new GridLayoutManager(getContext(), 5));
        optionsAdapter = new AvatarGriddingSelectOptionsAdapter(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Ignores taps while an earlier download or apply is still running; the guard is
                // cleared only by the callbacks below.
                if (applying) {
                    return;
                }
                applying = true;
                final AvatarGriddingOption option = optionsAdapter.getItem(position);
                // Tapping the highlighted item toggles it off. The highlight is cleared with "",
                // which means nothing is selected, and the part is applied with item id -1.
                // onAccRemoved finishes the work once Unity replies.
                if (optionsAdapter.getSelectedResourceId().equals(option.getExtraConfig().getResourceId())) {
                    optionsAdapter.setSelectedResourceId("");
                    optionsAdapter.notifyDataSetChanged();
                    GlobalProgressDialog.showFrom(getActivity());
                    final ACCPart partType = AvatarPartMapper.toPartType(option.getSubType());
                    UnityBridge.Ins().ApplyACC(LoginManager.getInstance().getUserInfo().mUserID, BSGeneratorMode.XiangxinFacedrive,
                            partType, -1, newAccs -> onAccRemoved(partType, option, newAccs));
                } else {
                    optionsAdapter.setSelectedResourceId(option.getExtraConfig().getResourceId());
                    optionsAdapter.notifyDataSetChanged();
                    // An option with state -1 is recorded under its subtype as pending. Any other
                    // option removes that subtype's pending entry, because it replaces whatever
                    // was picked in that slot.
                    if (option.getState() == -1) {
                        selectedOptions.put(option.getSubType(), option);
                    } else {
                        selectedOptions.remove(option.getSubType());
                    }

                    GlobalProgressDialog.showFrom(getActivity());
                    // The item's resource must be on the device before Unity can apply it. Only
                    // onComplete goes on to ApplyACC; onFailed just releases the guard and the
                    // progress dialog.
                    AvatarResDownloadManager.downloadAccIfNeeded(option.getMaterial(), option.getExtraConfig().getRelativePath(), new DownloadCallback() {
                        @Override
                        public void onFailed(BaseDownloadTask task) {
                            applying = false;
                            GlobalProgressDialog.dismissProgress();
                        }

                        @Override
                        public void onComplete(BaseDownloadTask task) {
                            final ACCPart partType = AvatarPartMapper.toPartType(option.getSubType());
                            // The numeric item id for Unity comes from the resource id string, the
                            // same way onAccDataLoaded parses it when comparing.
                            final int itemId = AvatarPartMapper.parseItemId(option.getExtraConfig().getResourceId());
                            UnityBridge.Ins().ApplyACC(LoginManager.getInstance().getUserInfo().mUserID, BSGeneratorMode.XiangxinFacedrive,
                                    partType, itemId, newAccs -> onAccApplied(partType, newAccs));
                        }

                        // Runs when Unity has applied the item. It releases the guard, tells the
                        // host which part changed, and re-reads the accessories so pending options
                        // and the badge match the avatar.
                        private void onAccApplied(ACCPart partType, String newAccs) {
                            applying = false;
                            if (getActivity() instanceof AvatarEditCallback) {
                                ((AvatarEditCallback) getActivity()).onAccChanged(partType);
                            }
                            GlobalProgressDialog.dismissProgress();
                            refreshAccs();
                        }
                    });
                }
            }

            // Only a state -1 option could be in selectedOptions, so only then is its entry
            // dropped and the badge refreshed. For other options the host is still notified of the
            // part change.
            private void onAccRemoved(ACCPart partType, AvatarGriddingOption option, String newAccs) {
                applying = false;
                if (getActivity() instanceof AvatarEditCallback) {
                    ((AvatarEditCallback) getActivity()).onAccChanged(partType);
                }
                GlobalProgressDialog.dismissProgress();
                if (option.getState() == -1) {
                    selectedOptions.remove(option.getSubType());
                    refreshAccs();
                }
            }
        });
        optionsRecycler.setAdapter(optionsAdapter);

        // The two balances are read from AppPrefs and formatted once, when the views are built.
        remainArea = findView(R.id.view_avatar_remain_area);
        remainBiText = (TextView) findView(R.id.tv_avatar_main_remain_bi);
        remainBiText.setText(StringUtils.formatCount(AppPrefs.getInstance().getCsBi()));
        remainDouText = (TextView) findView(R.id.tv_avatar_main_remain_dou);
        remainDouText.setText(StringUtils.formatCount(AppPrefs.getInstance().getCsDou()));
    }

    private View confirmButton;
    private TextView buyNumText;

    private void onCategoryClick(View v, int position) {
        selectCategoryAt(position);
    }

    /**
     * The tapped position itself is the color item id sent to Unity. No reply callback is passed,
     * so the host is told of the change right away, before Unity confirms it.
     */
    private void onColorSelected(View v, int position) {
        selectedColorIndex = position;
        colorAdapter.notifyDataSetChanged();
        final ACCPart colorPart = AvatarPartMapper.toColorPartType(selectedCategory.getCategoryId());
        UnityBridge.Ins().ApplyACC(LoginManager.getInstance().getUserInfo().mUserID,
                BSGeneratorMode.XiangxinFacedrive, colorPart, position, null);
        if (getActivity() instanceof AvatarEditCallback) {
            ((AvatarEditCallback) getActivity()).onAccChanged(colorPart);
        }
    }

    @Override
    protected void initData() {
        // Without arguments or shop data the fragment stays empty. A missing category argument
        // falls back to 40001.
        if (getArguments() == null) {
            return;
        }
        final AvatarShopListResponse.Data data = (AvatarShopListResponse.Data) getArguments().getSerializable("argument_beauty_makeup_shop_list");
        final int selectCategoryId = getArguments().getInt("argument_beauty_makeup_select_CATEGORY", 40001);
        if (data == null) {
            return;
        }
        List<AvatarBeautyMakeupCategory> categories = AvatarCategories.getBeautyMakeupCategories();
        final List<AvatarBeautyMakeupCategory> dataCategories = new ArrayList<>();
        // Style 1 categories are added once for each store entry whose subtype equals the category
        // id, and take that entry's items as grid options. Style 2 categories are always added,
        // and any other style is dropped.
        for (AvatarBeautyMakeupCategory category : categories) {
            if (category.getSettingUIStyle() == 1) {
                for (AvatarShopListResponse.ShopListCategoryItem item : data.getStore()) {
                    if (item.getSubType() == category.getCategoryId()) {
                        category.setGriddingOptions(item.getItems());
                        dataCategories.add(category);
                    }
                }
            } else if (category.getSettingUIStyle() == 2) {
                dataCategories.add(category);
            }
        }
        // Index of the requested category in the built list, or 0 if it is absent. For example, if
        // 40001 is second in the list, select becomes 1.
        int select = 0;
        for (int i = 0; i < dataCategories.size(); i++) {
            if (dataCategories.get(i).getCategoryId() == selectCategoryId) {
                select = i;
                break;
            }
        }
        if (dataCategories.size() > 0) {
            selectedCategory = dataCategories.get(select);
        }
        categoryAdapter.setData(dataCategories);
        final int finalSelect = select;
        // The first selection waits for this reply, because selectCategory needs colorConfigs to
        // decide whether to show the color row. If parsing fails, selection still runs and no
        // color row appears.
        UnityBridge.Ins().GetColorConfig(new onFuncReturn() {
            @Override
            public void onReturn(String jsonResult) {
                LogUtils.debugLong("unity", jsonResult);
                GetColorConfigDataBack back = JsonUtils.fromJson(jsonResult, GetColorConfigDataBack.class);
                if (back != null && back.colorConfigData != null) {
                    ColorConfigData data = back.colorConfigData;
                    if (data.skin_color != null) {
                        colorConfigs.put(ACCPart.SkinColor, Arrays.asList(data.skin_color));
                    }
                    if (data.lips_color != null) {
                        colorConfigs.put(ACCPart.LipsColor, Arrays.asList(data.lips_color));
                    }
                    if (data.pupil_color != null) {
                        colorConfigs.put(ACCPart.PupilColor, Arrays.asList(data.pupil_color));
                    }
                    if (data.eyeShadow_color != null) {
                        colorConfigs.put(ACCPart.EyeShadowColor, Arrays.asList(data.eyeShadow_color));
                    }
                }
                selectCategoryAt(finalSelect);
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden && selectedCategory != null) {
            selectCategory(selectedCategory);
        }
    }

    /**
     * Asks Unity for every worn accessory and reconciles the pending options in onAccDataLoaded.
     */
    private void refreshAccs() {
        UnityBridge.Ins().GetAllACC(LoginManager.getInstance().getUserInfo().mUserID,
                BSGeneratorMode.XiangxinFacedrive, this::onAccDataLoaded);
    }

    // Drops selected options the avatar no longer wears and updates the buy count.
    private void onAccDataLoaded(String jsonResult) {
        GetAllACCDataBack accsResult = JsonUtils.fromJson(jsonResult, GetAllACCDataBack.class);
        if (accsResult == null || accsResult.accs == null) {
            return;
        }
        // Entries with a negative ID count as not worn and are left out. A later entry for the
        // same part overwrites an earlier one.
        Map<ACCPart, OneAccData> partIds = new HashMap<>();
        for (OneAccData data : accsResult.accs) {
            if (data.ID >= 0) {
                partIds.put(data.partType, data);
            }
        }
        // Keys are collected first and removed afterwards, because removing from a SparseArray
        // while walking it by index shifts entries and skips some. For example, a pending option
        // for subtype 5 whose resource id parses to 12 stays only if Unity reports ID 12 for that
        // part; ID 7, or no entry, drops it.
        Set<Integer> removePartKeys = new HashSet<>();
        for (int i = 0; i < selectedOptions.size(); i++) {
            int key = selectedOptions.keyAt(i);
            final OneAccData partAcc = partIds.get(AvatarPartMapper.toPartType(key));
            if (partAcc == null ||
                    partAcc.ID != AvatarPartMapper.parseItemId(selectedOptions.valueAt(i).getExtraConfig().getResourceId())) {
                removePartKeys.add(key);
            }
        }
        for (Integer key : removePartKeys) {
            selectedOptions.remove(key);
        }
        // The badge shows how many pending options survived, and is hidden when none are left.
        if (selectedOptions.size() > 0) {
            buyNumText.setVisibility(View.VISIBLE);
            buyNumText.setText(String.valueOf(selectedOptions.size()));
        } else {
            buyNumText.setVisibility(View.GONE);
        }
    }

    private void selectCategoryAt(int position) {
        // Positions outside the list give no category, and nothing changes.
        AvatarBeautyMakeupCategory category = categoryAdapter.getItem(position);
        if (category == null) {
            return;
        }
        selectCategory(category);
    }

    /**
     * Records the category and updates the icons, then moves the camera to Front and then TQHalf.
     * The rest depends on the category's style: style 1 shows the item grid and the color row if
     * it has colors; style 2 shows only colors. Both styles fill their adapters inside Unity
     * callbacks.
     */
    private void selectCategory(AvatarBeautyMakeupCategory category) {
        if (category == null) {
            return;
        }
        this.selectedCategory = category;
        this.categoryAdapter.notifyDataSetChanged();
        if (this.selectedCategory.getSettingUIStyle() == 1) {
            UnityBridge.Ins().ToogleCamPose(LoginManager.getInstance().getUserInfo().mUserID, RoleCameraLookDirection.Front);
            UnityBridge.Ins().ToogleCamPose(LoginManager.getInstance().getUserInfo().mUserID, RoleCameraLookDirection.TQHalf);
            final ACCPart colorPart = AvatarPartMapper.toColorPartType(selectedCategory.getCategoryId());
            // Looks up the palette of the color part that belongs to this category. The color row
            // is shown only when that palette exists and is non-empty.
            final List<OneColorConfigData> colors = colorConfigs.get(colorPart);
            if (colors != null && colors.size() > 0) {
                colorRecycler.setVisibility(View.VISIBLE);
            } else {
                colorRecycler.setVisibility(View.GONE);
            }
            optionsRecycler.setVisibility(View.VISIBLE);
            UnityBridge.Ins().GetAllACC(LoginManager.getInstance().getUserInfo().mUserID, BSGeneratorMode.XiangxinFacedrive,
                    new onFuncReturn() {
                        @Override
                        public void onReturn(String jsonResult) {
                            GetAllACCDataBack accs = JsonUtils.fromJson(jsonResult, GetAllACCDataBack.class);
                            if (accs != null) {
                                // The worn accessories decide which grid item is highlighted. An
                                // unparsable reply uses "", which highlights nothing.
                                String key = AvatarPartMapper.buildPartKey(selectedCategory.getCategoryId(), accs.accs);
                                optionsAdapter.setSelectedResourceId(key);
                            } else {
                                optionsAdapter.setSelectedResourceId("");
                            }
                            optionsAdapter.setData(selectedCategory.getGriddingOptions());
                            // The color mark is updated only when this category has colors. It
                            // becomes -1 if the reply could not be parsed.
                            if (colors != null && colors.size() > 0) {
                                selectedColorIndex = accs != null ? AvatarPartMapper.findPartId(selectedCategory.getCategoryId(), accs.accs) : -1;
                                colorAdapter.setData(colors);
                            }
                        }
                    });
        } else if (this.selectedCategory.getSettingUIStyle() == 2) {
            UnityBridge.Ins().ToogleCamPose(LoginManager.getInstance().getUserInfo().mUserID, RoleCameraLookDirection.Front);
            UnityBridge.Ins().ToogleCamPose(LoginManager.getInstance().getUserInfo().mUserID, RoleCameraLookDirection.TQHalf);
            // Style 2 has no item grid. The color row stays hidden unless this category's palette
            // has entries.
            optionsRecycler.setVisibility(View.GONE);
            colorRecycler.setVisibility(View.GONE);
            final ACCPart colorPart = AvatarPartMapper.toColorPartType(selectedCategory.getCategoryId());
            final List<OneColorConfigData> colors = colorConfigs.get(colorPart);
            if (colors != null && colors.size() > 0) {
                colorRecycler.setVisibility(View.VISIBLE);
                UnityBridge.Ins().GetAllACC(LoginManager.getInstance().getUserInfo().mUserID, BSGeneratorMode.XiangxinFacedrive,
                        new onFuncReturn() {
                            @Override
                            public void onReturn(String jsonResult) {
                                GetAllACCDataBack accs = JsonUtils.fromJson(jsonResult, GetAllACCDataBack.class);
                                // findPartId gives the worn color's id, which is used directly as
                                // the adapter position of the check mark.
                                selectedColorIndex = accs != null ? AvatarPartMapper.findPartId(selectedCategory.getCategoryId(), accs.accs) : -1;
                                colorAdapter.setData(colors);
                            }
                        });
            }
        }
    }

    /**
     * Passes no category, so initData opens the category with id 40001, or the first one.
     */
    public static AvatarBeautyMakeupFragment newInstance(AvatarShopListResponse.Data data) {
        AvatarBeautyMakeupFragment fragment = new AvatarBeautyMakeupFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("argument_beauty_makeup_shop_list", data);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Preselects the given category id. If it is not among the built categories, the first
     * category is used.
     */
    public static AvatarBeautyMakeupFragment newInstanceForCategory(AvatarShopListResponse.Data data, int category) {
        AvatarBeautyMakeupFragment fragment = new AvatarBeautyMakeupFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("argument_beauty_makeup_shop_list", data);
        bundle.putInt("argument_beauty_makeup_select_CATEGORY", category);
        fragment.setArguments(bundle);
        return fragment;
    }

}
