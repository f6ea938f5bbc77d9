/*
 * Drives the avatar face-editing screen. A horizontal row of face categories switches between two
 * panels: a gridding panel (style 1, an optional color row above a five-column grid of shop items)
 * and a progress panel (style 2, a row of options that drive a point seek bar). Edits go to
 * UnityBridge under the logged-in user's ID, and replies come back asynchronously as JSON strings
 * parsed with JsonUtils. initData builds the category list from the shop-list argument, loads
 * color configs and then selects the starting category, while selectCategory and the adapters'
 * bind methods reload selection state from the avatar each time they run. Grid picks with state -1
 * are collected in selectedOptions, pruned against the applied accessories, counted on the confirm
 * badge and handed to the hosting AvatarEditCallback activity to buy or save.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miroro.oasis.R;
import com.miroro.oasis.bean.AvatarBeans.AvatarFaceCategory;
import com.miroro.oasis.bean.AvatarBeans.AvatarGriddingOption;
import com.miroro.oasis.bean.AvatarBeans.AvatarProgressOption;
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
import com.miroro.oasis.widget.BasePointSeekBar;
import com.miroro.zues.SafeClickListener;
import com.miroro.zues.utils.DensityUtils;
import com.miroro.zues.utils.JsonUtils;
import com.miroro.zues.utils.StringUtils;
import com.miroro.zues.widget.adapterview.OnItemClickListener;
import com.miroro.zues.widget.adapterview.recyclerview.adapter.CommonRecyclerViewAdapter;
import com.jalrirel.vplayer.UnityBridge;
import com.jalvebex.unity3d.unity.Interface.onFuncReturn;
import com.jalvebex.unity3d.unity.Model.Common.ColorConfigData;
import com.jalvebex.unity3d.unity.Model.Common.FaceupOption;
import com.jalvebex.unity3d.unity.Model.Common.OneColorConfigData;
import com.jalvebex.unity3d.unity.Model.Enum.ACCPart;
import com.jalvebex.unity3d.unity.Model.Enum.BSGeneratorMode;
import com.jalvebex.unity3d.unity.Model.Enum.RoleCameraLookDirection;
import com.jalvebex.unity3d.unity.Model.Massage.FaceupGetDataBack;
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

/**
 * Fragment whose views are all wired in initViews and whose content is filled in initData, so
 * initData relies on categoryAdapter already existing.
 */
public class AvatarFaceFragment extends BaseFragment {
    /**
     * Category whose panel is shown; it stays null if initData returns early, and many callbacks
     * read it at the moment they run rather than when they were requested.
     */
    private AvatarFaceCategory currentCategory;
    private View remainArea;
    private TextView biRemainText;
    private TextView douRemainText;
    private View confirmView;
    private TextView confirmBuyNumText;
    private RecyclerView categoryRecycler;
    private CommonRecyclerViewAdapter<AvatarFaceCategory> categoryAdapter;

    //网格选择
    private View griddingSelectArea;
    private RecyclerView colorRecycler;
    private CommonRecyclerViewAdapter<OneColorConfigData> colorAdapter;
    private RecyclerView optionsRecycler;
    private AvatarGriddingSelectOptionsAdapter optionsAdapter;
    /**
     * Set when a grid tap starts an apply and cleared in applyPart, onFailed and
     * applyGriddingPart, so taps made while an apply is in flight are ignored.
     */
    private boolean applyingOption;

    //进度选择
    private View progressArea;
    private TextView progressTitle;
    private BasePointSeekBar progressSeekBar;
    private TextView progressIndicator;
    private ImageView progressCancel;
    private RecyclerView progressOptionsRecycler;
    private CommonRecyclerViewAdapter<AvatarProgressOption> progressAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_avatar_face;
    }

    @Override
    protected void initViews() {
        // The close icon defers to the activity's back handling rather than removing this fragment
        // itself.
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
                // The code 3 is passed to both callbacks; with pending picks the confirm opens the
                // buy flow with them, otherwise it saves directly with false.
                if (getActivity() instanceof AvatarEditCallback) {
                    if (selectedOptions.size() > 0) {
                        ((AvatarEditCallback) getActivity()).showBuyFragment(3, selectedOptions);
                    } else {
                        ((AvatarEditCallback) getActivity()).saveAvatar(3, false);
                    }
                }
            }
        });
        confirmBuyNumText = (TextView) findView(R.id.tv_avatar_confirm_buy_num);
        categoryRecycler = (RecyclerView) findView(R.id.rv_avatar_face_category);
        categoryRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        categoryAdapter = new CommonRecyclerViewAdapter<AvatarFaceCategory>(R.layout.item_avatar_face_category, this::onCategoryItemClick) {
            @Override
            public void bindItem(ViewHolder holder, AvatarFaceCategory data) {
                // Each category cell shows its selected icon only when its id equals
                // currentCategory's, so selectCategory calls notifyDataSetChanged to repaint the
                // row after a switch.
                holder.setImageResource(R.id.iv_avatar_face_category, currentCategory.getCategoryId() == data.getCategoryId() ? data.getSelectIconRes() : data.getUnselectIconRes());
            }
        };
        categoryRecycler.setAdapter(categoryAdapter);

        griddingSelectArea = findView(R.id.view_avatar_gridding_select_area);
        colorRecycler = (RecyclerView) findView(R.id.rv_avatar_gridding_select_color);
        colorRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        colorAdapter = new CommonRecyclerViewAdapter<OneColorConfigData>(R.layout.item_avatar_face_gridding_select_color, this::onColorItemClick) {
            @Override
            public void bindItem(ViewHolder holder, OneColorConfigData data) {
                ImageView colorView = holder.getView(R.id.iv_avatar_face_gridding_select_color);
                GradientDrawable drawable = null;
                // The background drawable is reused on rebind; only the first bind of a cell
                // creates it with a 20dp corner radius converted by screen density.
                if (colorView.getBackground() instanceof GradientDrawable) {
                    drawable = (GradientDrawable) colorView.getBackground();
                } else {
                    drawable = new GradientDrawable();
                    drawable.setCornerRadius(20 * AvatarFaceFragment.this.getResources().getDisplayMetrics().density);
                }
                // Each channel is clamped to 255 and rounded, e.g. r=300.4 becomes 255 and g=128.6
                // becomes 129.
                drawable.setColor(Color.rgb(Math.round(data.menu_color.r > 255 ? 255 : data.menu_color.r), Math.round(data.menu_color.g > 255 ? 255 : data.menu_color.g), Math.round(data.menu_color.b > 255 ? 255 : data.menu_color.b)));
                colorView.setBackground(drawable);
                // The checkmark shows only on the cell whose adapter position equals
                // selectedColorIndex, so an index of -1 leaves every color unmarked.
                colorView.setImageResource(holder.getAdapterPosition() == selectedColorIndex ? R.drawable.ic_avatar_face_color_select : 0);
            }
        };
        colorRecycler.setAdapter(colorAdapter);
        optionsRecycler = (RecyclerView) findView(R.id.rv_avatar_griddding_select_options);
        // Grid options are laid out five per row.
        optionsRecycler.setLayoutManager(new GridLayoutManager(getContext(), 5));
        optionsAdapter = new AvatarGriddingSelectOptionsAdapter(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                if (applyingOption) {
                    return;
                }
                applyingOption = true;
                AvatarGriddingOption option = optionsAdapter.getItem(position);
                // Tapping the item that is already selected removes it: the highlight is cleared
                // first and ApplyACC is sent -1 for that part.
                if (optionsAdapter.getSelectedResourceId().equals(option.getExtraConfig().getResourceId())) {
                    //执行去除
                    optionsAdapter.setSelectedResourceId("");
                    optionsAdapter.notifyDataSetChanged();
                    GlobalProgressDialog.showFrom(getActivity());
                    ACCPart accPart = AvatarPartMapper.toPartType(option.getSubType());
                    UnityBridge.Ins().ApplyACC(LoginManager.getInstance().getUserInfo().mUserID,
                            BSGeneratorMode.XiangxinFacepup,
                            accPart, -1, s -> applyGriddingPart(accPart, option, s));
                } else {
                    optionsAdapter.setSelectedResourceId(option.getExtraConfig().getResourceId());
                    optionsAdapter.notifyDataSetChanged();
                    // Only options with state -1 are tracked for confirm, keyed by subtype, so a
                    // second pick in the same subtype replaces the first; picking any other option
                    // drops that subtype's pending entry.
                    if (option.getState() == -1) {
                        selectedOptions.put(option.getSubType(), option);
                    } else {
                        selectedOptions.remove(option.getSubType());
                    }
                    GlobalProgressDialog.showFrom(getActivity());
                    // The resource is fetched only if needed, and the accessory is applied only
                    // after the download completes; a failure just clears the busy flag and the
                    // dialog.
                    AvatarResDownloadManager.downloadAccIfNeeded(option.getMaterial(), option.getExtraConfig().getRelativePath(), new DownloadCallback() {
                        @Override
                        public void onComplete(BaseDownloadTask task) {
                            ACCPart accPart = AvatarPartMapper.toPartType(option.getSubType());
                            // The numeric item id is parsed out of the resource id and sent to
                            // ApplyACC; refreshAllAcc later compares the applied ID against the
                            // same parse.
                            int partId = AvatarPartMapper.parseItemId(option.getExtraConfig().getResourceId());
                            UnityBridge.Ins().ApplyACC(LoginManager.getInstance().getUserInfo().mUserID,
                                    BSGeneratorMode.XiangxinFacepup,
                                    accPart, partId, s -> applyPart(accPart, s));
                        }

                        private void applyPart(ACCPart accPart, String partInfo) {
                            applyingOption = false;
                            if (getActivity() instanceof AvatarEditCallback) {
                                ((AvatarEditCallback) getActivity()).onAccChanged(accPart);
                            }
                            GlobalProgressDialog.dismissProgress();
                            // After an apply, the whole accessory list is re-read so
                            // selectedOptions and the badge match what the avatar actually wears.
                            refreshAllAcc();
                        }

                        @Override
                        public void onFailed(BaseDownloadTask task) {
                            applyingOption = false;
                            GlobalProgressDialog.dismissProgress();
                        }
                    });
                }
            }

            // Callback for a removal: it notifies the host of the part change and, for a state -1
            // option, drops its pending entry and refreshes the badge.
            private void applyGriddingPart(ACCPart accPart, AvatarGriddingOption option, String partInfo) {
                applyingOption = false;
                if (getActivity() instanceof AvatarEditCallback) {
                    ((AvatarEditCallback) getActivity()).onAccChanged(accPart);
                }
                GlobalProgressDialog.dismissProgress();
                if (option.getState() == -1) {
                    selectedOptions.remove(option.getSubType());
                    refreshAllAcc();
                }
            }
        });
        optionsRecycler.setAdapter(optionsAdapter);

        progressArea = findView(R.id.view_avatar_progress_select_area);
        progressTitle = (TextView) findView(R.id.tv_avatar_progress_select_title);
        progressSeekBar = (BasePointSeekBar) findView(R.id.bpsb_avatar_progress_select_progress);
        progressSeekBar.setOnSeekListener(new BasePointSeekBar.OnSeekListener() {
            @Override
            public void onDrawValue(int value, float x) {
                // Centers the indicator over the thumb: seek bar left minus half the indicator
                // width plus the thumb x, e.g. 40 - 60/2 + 100 = 110.
                progressIndicator.setTranslationX(progressSeekBar.getLeft() - progressIndicator.getMeasuredWidth() / 2 + x);
                progressIndicator.setText(String.valueOf(value));
            }

            @Override
            public void onValueChanged(int value, float x) {
                // Maps the current category and the selected progress option to a FaceupOption;
                // currentProgressOption is set when the selected option binds, so it must have
                // been bound first.
                FaceupOption faceupOption = AvatarPartMapper.toFaceupOption(currentCategory.getCategoryId(), currentProgressOption.getOptionId());
                // The seek value is scaled to a fraction, so 75 is sent as 0.75.
                UnityBridge.Ins().ApplyFaceupData(LoginManager.getInstance().getUserInfo().mUserID, faceupOption, value / 100f);
                if (getActivity() instanceof AvatarEditCallback) {
                    ((AvatarEditCallback) getActivity()).onFaceupChanged(faceupOption);
                }
            }
        });
        progressIndicator = (TextView) findView(R.id.tv_avatar_progress_select_progress_indicator);

        progressCancel = (ImageView) findView(R.id.iv_avatar_face_progress_select_cancel);
        // The cancel button resets the slider to 0 through setValue.
        progressCancel.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                //设置默认值
                progressSeekBar.setValue(0);
            }
        });
        progressOptionsRecycler = (RecyclerView) findView(R.id.rv_avatar_face_progress_select_options);
        progressOptionsRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        progressAdapter = new CommonRecyclerViewAdapter<AvatarProgressOption>(R.layout.item_avatar_face_progress_select_option,
                this::onProgressOptionClick) {
            @Override
            public void bindItem(ViewHolder holder, AvatarProgressOption data) {
                ImageView optionIcon = holder.getView(R.id.iv_progress_option_icon);
                optionIcon.setImageResource(data.getOptionResId());
                // Binding a selected option also loads its state: it sets the title and
                // currentProgressOption, then reads the stored faceup value back, so every rebind
                // of the selected row refetches it.
                if (data.isSelect()) {
                    holder.setVisible(true, R.id.iv_progress_option_select_shadow, R.id.iv_progress_option_select_border);
                    // A selected icon is lifted 2dp and shows the shadow and border views;
                    // unselected icons are reset to no offset.
                    optionIcon.setTranslationY(-DensityUtils.dp2px(AvatarFaceFragment.this.getContext(), 2));
                    progressTitle.setText(data.getOptionName());
                    currentProgressOption = data;
                    UnityBridge.Ins().GetFaceupData(LoginManager.getInstance().getUserInfo().mUserID,
                            AvatarPartMapper.toFaceupOption(currentCategory.getCategoryId(), data.getOptionId()),
                            new onFuncReturn() {
                                @Override
                                public void onReturn(String s) {
                                    FaceupGetDataBack getDataBack = JsonUtils.fromJson(s, FaceupGetDataBack.class);
                                    // A reply that cannot be parsed leaves the value at 0.
                                    float faceupValue = 0.f;
                                    if (getDataBack != null) {
                                        faceupValue = getDataBack.valueData;
                                    }
                                    // Inverse of the scaling in onValueChanged: 0.42 becomes
                                    // round(42.0) = 42.
                                    progressSeekBar.setValueNotify(Math.round(faceupValue * 100), false);
                                }
                            });
                } else {
                    holder.setVisible(false, R.id.iv_progress_option_select_shadow, R.id.iv_progress_option_select_border);
                    optionIcon.setTranslationY(0);
                }
            }
        };
        progressOptionsRecycler.setAdapter(progressAdapter);
        remainArea = findView(R.id.view_avatar_remain_area);
        biRemainText = (TextView) findView(R.id.tv_avatar_main_remain_bi);
        // Both balances are read from AppPrefs once when the views are built and are not updated
        // anywhere else in this class.
        biRemainText.setText(StringUtils.formatCount(AppPrefs.getInstance().getCsBi()));
        douRemainText = (TextView) findView(R.id.tv_avatar_main_remain_dou);
        douRemainText.setText(StringUtils.formatCount(AppPrefs.getInstance().getCsDou()));
    }

    private void onCategoryItemClick(View view, int position) {
        selectCategoryAt(position);
    }

    private int selectedColorIndex;

    /**
     * The tapped position doubles as the color id sent to ApplyACC with no callback, matching
     * selectCategory, which stores the id from findPartId back into selectedColorIndex.
     */
    private void onColorItemClick(View view, int position) {
        selectedColorIndex = position;
        colorAdapter.notifyDataSetChanged();
        ACCPart accPart = AvatarPartMapper.toColorPartType(currentCategory.getCategoryId());
        UnityBridge.Ins().ApplyACC(LoginManager.getInstance().getUserInfo().mUserID, BSGeneratorMode.XiangxinFacepup,
                accPart, position, null);
        if (getActivity() instanceof AvatarEditCallback) {
            ((AvatarEditCallback) getActivity()).onAccChanged(accPart);
        }
    }

    private AvatarProgressOption currentProgressOption;

    /**
     * Re-tapping the selected option does nothing; otherwise exactly one option is marked
     * selected, and the rebind makes the new selection load its stored value.
     */
    private void onProgressOptionClick(View view, int position) {
        AvatarProgressOption option = progressAdapter.getItem(position);
        if (option.isSelect()) {
            return;
        }
        for (int i = 0; i < progressAdapter.getItemCount(); i++) {
            if (i == position) {
                progressAdapter.getItem(i).setSelect(true);
            } else {
                progressAdapter.getItem(i).setSelect(false);
            }
        }
        progressAdapter.notifyDataSetChanged();
    }

    @Override
    protected void initData() {
        // Without arguments or a shop list nothing is built and currentCategory stays null.
        if (getArguments() == null) {
            return;
        }
        AvatarShopListResponse.Data shopListData = (AvatarShopListResponse.Data) getArguments().getSerializable(ARGUMENT_SHOP_LIST);
        // Category id 30001 is used when newInstance was called without a category.
        int selectCategory = getArguments().getInt(ARGUMENT_SELECT_CATEGORY, 30001);
        if (shopListData == null) {
            return;
        }
        int selectCategoryIndex = 0;
        List<AvatarFaceCategory> faceCategories = AvatarCategories.getFaceCategories();
        List<AvatarFaceCategory> availableCategories = new ArrayList<>();
        for (AvatarFaceCategory category : faceCategories) {
            // Style 1 categories are kept only when the shop list has a store entry with a
            // matching subtype, which supplies their grid items; style 2 categories are always
            // kept, with their first progress option preselected.
            if (category.getSettingUIStyle() == 1) {
                for (AvatarShopListResponse.ShopListCategoryItem categoryItem : shopListData.getStore()) {
                    if (categoryItem.getSubType() == category.getCategoryId()) {
                        category.setGriddingOptions(categoryItem.getItems());
                        availableCategories.add(category);
                    }
                }
            } else if (category.getSettingUIStyle() == 2) {
                List<AvatarProgressOption> progressOptions = AvatarCategories.getProgressOptions(category.getCategoryId());
                progressOptions.get(0).setSelect(true);//默认选择第一个
                category.setProgressOptions(progressOptions);
                availableCategories.add(category);
            }
        }
        // If the requested category id is not in the available list, the index stays 0 and the
        // first available category is shown.
        for (int i = 0; i < availableCategories.size(); i++) {
            if (availableCategories.get(i).getCategoryId() == selectCategory) {
                selectCategoryIndex = i;
                break;
            }
        }
        currentCategory = availableCategories.get(selectCategoryIndex);
        categoryAdapter.setData(availableCategories);
        int finalSelectCategoryIndex = selectCategoryIndex;
        // The first category is selected only inside this reply, so colorConfigs is filled before
        // selectCategory decides whether to show the color row.
        UnityBridge.Ins().GetColorConfig(new onFuncReturn() {
            @Override
            public void onReturn(String s) {
                GetColorConfigDataBack getColorConfigDataBack = JsonUtils.fromJson(s, GetColorConfigDataBack.class);
                if (getColorConfigDataBack != null) {
                    ColorConfigData configData = getColorConfigDataBack.colorConfigData;
                    if (configData != null) {
                        // Only color arrays that are present are stored; a part with no entry gets
                        // no color row.
                        if (configData.hair_color != null) {
                            colorConfigs.put(ACCPart.HairColor, Arrays.asList(configData.hair_color));
                        }
                        if (configData.brow_color != null) {
                            colorConfigs.put(ACCPart.BrowColor, Arrays.asList(configData.brow_color));
                        }
                        if (configData.beard_color != null) {
                            colorConfigs.put(ACCPart.BeardColor, Arrays.asList(configData.beard_color));
                        }
                        if (configData.lash_color != null) {
                            colorConfigs.put(ACCPart.LashColor, Arrays.asList(configData.lash_color));
                        }
                    }
                }
                selectCategoryAt(finalSelectCategoryIndex);
            }
        });
    }

    /**
     * Color choices per color part, filled once by the GetColorConfig reply and read by
     * selectCategory.
     */
    private Map<ACCPart, List<OneColorConfigData>> colorConfigs = new HashMap<>();

    /**
     * When the fragment is shown again, the current category is re-selected, which resets the
     * camera pose and reloads the grid or slider state from the avatar.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            if (currentCategory != null) {
                selectCategory(currentCategory);
            }
        }
    }

    /**
     * Async reload of all applied accessories; onAllAccFetched prunes selectedOptions and updates
     * the badge.
     */
    private void refreshAllAcc() {
        UnityBridge.Ins().GetAllACC(LoginManager.getInstance().getUserInfo().mUserID, BSGeneratorMode.XiangxinFacepup, s -> onAllAccFetched(s));
    }

    private void onAllAccFetched(String s) {
        GetAllACCDataBack accDataBack = JsonUtils.fromJson(s, GetAllACCDataBack.class);
        if (accDataBack == null || accDataBack.accs == null) {
            return;
        }
        Map<ACCPart, OneAccData> accPartMap = new HashMap<>();
        for (OneAccData accData : accDataBack.accs) {
            // Entries with a negative ID are treated as nothing worn for that part.
            if (accData.ID >= 0) {
                accPartMap.put(accData.partType, accData);
            }
        }
        // Bad subtypes are gathered first and removed afterwards, because removing from the
        // SparseArray inside the index loop would shift keyAt and valueAt.
        Set<Integer> badOptionSet = new HashSet<>();
        for (int i = 0; i < selectedOptions.size(); i++) {
            int key = selectedOptions.keyAt(i);
            ACCPart accPart = AvatarPartMapper.toPartType(key);
            OneAccData oneAccData = accPartMap.get(accPart);
            // A pick is dropped when its part is not worn or a different item id is worn, e.g. two
            // pending picks with one since replaced leave the badge at 1.
            if (oneAccData == null) {
                badOptionSet.add(key);
            } else if (oneAccData.ID != AvatarPartMapper.parseItemId(selectedOptions.valueAt(i).getExtraConfig().getResourceId())) {
                badOptionSet.add(key);
            }
        }
        for (int key : badOptionSet) {
            selectedOptions.remove(key);
        }
        if (selectedOptions.size() > 0) {
            confirmBuyNumText.setVisibility(View.VISIBLE);
            confirmBuyNumText.setText(String.valueOf(selectedOptions.size()));
        } else {
            confirmBuyNumText.setVisibility(View.GONE);
        }
    }

    /**
     * A position the adapter has no item for is ignored.
     */
    private void selectCategoryAt(int position) {
        AvatarFaceCategory category = categoryAdapter.getItem(position);
        if (category == null) {
            return;
        }
        selectCategory(category);
    }

    private void selectCategory(AvatarFaceCategory category) {
        if (category == null) {
            return;
        }
        currentCategory = category;
        categoryAdapter.notifyDataSetChanged();
        if (currentCategory.getSettingUIStyle() == 1) {
            // Style 1 asks for two poses in a row, Front then TQHalf, with no callbacks.
            UnityBridge.Ins().ToogleCamPose(LoginManager.getInstance().getUserInfo().mUserID, RoleCameraLookDirection.Front);
            UnityBridge.Ins().ToogleCamPose(LoginManager.getInstance().getUserInfo().mUserID, RoleCameraLookDirection.TQHalf);
            ACCPart colorAccPart = AvatarPartMapper.toColorPartType(currentCategory.getCategoryId());
            // colorData is captured when the category is selected and reused in the reply below.
            final List<OneColorConfigData> colorData = colorConfigs.get(colorAccPart);
            if (colorData != null && colorData.size() > 0) {
                colorRecycler.setVisibility(View.VISIBLE);
            } else {
                colorRecycler.setVisibility(View.GONE);
            }
            griddingSelectArea.setVisibility(View.VISIBLE);
            // The confirm view is anchored above whichever panel is visible; addRule replaces the
            // ABOVE anchor set by the previous switch.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) confirmView.getLayoutParams();
            params.addRule(RelativeLayout.ABOVE, R.id.view_avatar_gridding_select_area);
            confirmView.setLayoutParams(params);
            progressArea.setVisibility(View.GONE);
            UnityBridge.Ins().GetAllACC(LoginManager.getInstance().getUserInfo().mUserID,
                    BSGeneratorMode.XiangxinFacepup,
                    new onFuncReturn() {
                        @Override
                        public void onReturn(String s) {
                            GetAllACCDataBack accDataBack = JsonUtils.fromJson(s, GetAllACCDataBack.class);
                            if (accDataBack != null) {
                                // The reply reads currentCategory when it arrives; buildPartKey
                                // turns the worn accessories into the resource id the grid should
                                // highlight, and an unparsable reply clears the highlight.
                                String resId = AvatarPartMapper.buildPartKey(currentCategory.getCategoryId(), accDataBack.accs);
                                optionsAdapter.setSelectedResourceId(resId);
                            } else {
                                optionsAdapter.setSelectedResourceId("");
                            }
                            optionsAdapter.setData(currentCategory.getGriddingOptions());
                            if (colorData != null && colorData.size() > 0) {
                                int colorId = -1;
                                if (accDataBack != null) {
                                    colorId = AvatarPartMapper.findPartId(currentCategory.getCategoryId(), accDataBack.accs);
                                }
                                // The index is set before setData so the rebind marks the matching
                                // color; without a parsed reply it is -1 and no color is marked.
                                selectedColorIndex = colorId;
                                colorAdapter.setData(colorData);
                            }
                        }
                    });
        } else if (currentCategory.getSettingUIStyle() == 2) {
            // Style 2 asks for the Half pose and then picks the final direction in updateCamPose
            // once that call returns.
            UnityBridge.Ins().ToogleCamPose(LoginManager.getInstance().getUserInfo().mUserID, RoleCameraLookDirection.Half,
                    s -> updateCamPose(s));
            griddingSelectArea.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) confirmView.getLayoutParams();
            params.addRule(RelativeLayout.ABOVE, R.id.view_avatar_progress_select_area);
            confirmView.setLayoutParams(params);
            progressArea.setVisibility(View.VISIBLE);
            // Setting the data binds the preselected option, which loads its slider value.
            progressAdapter.setData(currentCategory.getProgressOptions());
        }
    }

    private void updateCamPose(String s) {
        // Category id 30007 ends on FrontRight; every other progress category ends on Front.
        if (currentCategory.getCategoryId() == 30007) {
            UnityBridge.Ins().ToogleCamPose(LoginManager.getInstance().getUserInfo().mUserID, RoleCameraLookDirection.FrontRight);
        } else {
            UnityBridge.Ins().ToogleCamPose(LoginManager.getInstance().getUserInfo().mUserID, RoleCameraLookDirection.Front);
        }
    }

    private static final String ARGUMENT_SHOP_LIST = "argument_face_shop_list";
    private static final String ARGUMENT_SELECT_CATEGORY = "argument_face_select_CATEGORY";

    /**
     * Builds the fragment without a category, so initData falls back to 30001.
     */
    public static AvatarFaceFragment newInstance(AvatarShopListResponse.Data shopListData) {
        AvatarFaceFragment fragment = new AvatarFaceFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARGUMENT_SHOP_LIST, shopListData);
        fragment.setArguments(args);
        return fragment;
    }

    public static AvatarFaceFragment newInstanceWithCategory(AvatarShopListResponse.Data shopListData, int selectCategory) {
        AvatarFaceFragment fragment = new AvatarFaceFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARGUMENT_SHOP_LIST, shopListData);
        args.putInt(ARGUMENT_SELECT_CATEGORY, selectCategory);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Pending picks with state -1 keyed by subtype; the confirm button and the badge count read
     * it, and refreshAllAcc prunes it.
     */
    private SparseArray<AvatarGriddingOption> selectedOptions = new SparseArray<>();
}
