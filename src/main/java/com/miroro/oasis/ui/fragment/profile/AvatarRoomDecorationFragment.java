/*
 * Lets the user pick wall and floor decorations for the avatar room. Two thumbnails switch between
 * the wall and floor categories, and a five-column grid lists the options of the active category.
 * initData splits the shop list from the arguments into wallOptions and floorOptions and asks the
 * Unity bridge which accessories are applied and which are the defaults. A grid tap downloads the
 * material if needed and applies it through UnityBridge.ApplyACC, and tapping the highlighted item
 * again reverts that category. Options with state -1 collect in selectedOptions, which drives the
 * count badge and is handed to the host activity's AvatarEditCallback on confirm.
 */
package com.miroro.oasis.ui.fragment.profile;

import android.graphics.PointF;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.miroro.oasis.R;
import com.miroro.oasis.bean.AvatarBeans.AvatarGriddingOption;
import com.miroro.oasis.bean.AvatarBeans.AvatarShopListResponse;
import com.miroro.oasis.session.LoginManager;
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
import com.miroro.zues.widget.fresco.FrescoThumbnailView;
import com.facebook.drawee.drawable.ScalingUtils;
import com.jalrirel.vplayer.UnityBridge;
import com.jalvebex.unity3d.unity.Interface.onFuncReturn;
import com.jalvebex.unity3d.unity.Model.Enum.ACCPart;
import com.jalvebex.unity3d.unity.Model.Enum.BSGeneratorMode;
import com.jalvebex.unity3d.unity.Model.Massage.GetAllACCDataBack;
import com.jalvebex.unity3d.unity.Model.Massage.GetDefaultACCDataBack;
import com.jalvebex.unity3d.unity.UnityBridgeTool;
import com.liulishuo.filedownloader.BaseDownloadTask;

import java.util.ArrayList;
import java.util.List;

/**
 * 捏脸房间背景选择
 */
public class AvatarRoomDecorationFragment extends BaseFragment {

    private View confirmView;
    private TextView buyNumText;
    private RecyclerView optionsList;
    private FrescoThumbnailView wallThumbnail;
    private FrescoThumbnailView floorThumbnail;
    private ImageView wallSelectIcon;
    private ImageView floorSelectIcon;
    private AvatarGriddingSelectOptionsAdapter optionsAdapter;
    /**
     * Items of the store category with sub-type 20001, filled in the GetAllACC callback of
     * initData and passed to the adapter by selectCategory(0); floorOptions does the same for
     * 20002.
     */
    private List<AvatarGriddingOption> wallOptions = new ArrayList<>();
    private List<AvatarGriddingOption> floorOptions = new ArrayList<>();
    /**
     * Set only when an option's resource id matches the default the bridge reports for that part,
     * so it stays null if parsing fails or nothing matches; the revert path falls back to an empty
     * thumbnail and highlight when null.
     */
    private AvatarGriddingOption defaultWallOption = null;
    private AvatarGriddingOption defaultFloorOption = null;
    /**
     * Stays -1 until selectCategory first runs, then holds 0 for wall or 1 for floor;
     * onHiddenChanged uses it to restore the view.
     */
    private int selectedCategory = -1;
    /**
     * Keyed by sub-type, so a second state -1 pick in the same category replaces the first:
     * tapping two such walls in a row leaves one entry and the badge shows 1.
     */
    private SparseArray<AvatarGriddingOption> selectedOptions = new SparseArray<>();

    /**
     * Set on every grid tap and cleared only in the apply or download-failure callbacks; while
     * true, further taps return at once so bridge calls never overlap.
     */
    private boolean isApplying;
    private TextView remainBiText;
    private TextView remainDouText;

    /**
     * Without a category argument, initData falls back to 20001, so the wall list opens first.
     */
    public static AvatarRoomDecorationFragment newInstance(AvatarShopListResponse.Data item) {
        AvatarRoomDecorationFragment fragment = new AvatarRoomDecorationFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("argument_room_decoration_shop_list", item);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * initData compares defaultCategory only against 20002; any other value opens the wall list.
     */
    public static AvatarRoomDecorationFragment newInstance(AvatarShopListResponse.Data item, int defaultCategory) {
        AvatarRoomDecorationFragment fragment = new AvatarRoomDecorationFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("argument_room_decoration_shop_list", item);
        bundle.putInt("argument_room_decoration_select_category", defaultCategory);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_avatar_room_decoration;
    }

    @Override
    protected void initViews() {
        // The close button defers to the activity's back handling; the null check covers a click
        // after the fragment is detached.
        findView(R.id.iv_avatar_room_decoration_close).setOnClickListener(new SafeClickListener() {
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
                // Confirm does nothing unless the host implements AvatarEditCallback; with pending
                // state -1 options it opens the buy flow with the whole map, otherwise it calls
                // saveAvatar(2, false).
                if (getActivity() instanceof AvatarEditCallback) {
                    if (selectedOptions.size() > 0) {
                        ((AvatarEditCallback) getActivity()).showBuyFragment(2, selectedOptions);
                    } else {
                        ((AvatarEditCallback) getActivity()).saveAvatar(2, false);
                    }
                }
            }
        });
        buyNumText = (TextView) findView(R.id.tv_avatar_confirm_buy_num);

        wallThumbnail = (FrescoThumbnailView) findView(R.id.fiv_avatar_room_decoration_wall);
        // FOCUS_CROP with focus point (0.5, 1) keeps the bottom-centre of the wall image in view,
        // while the floor thumbnail below uses (0.5, 0) to keep its top edge.
        wallThumbnail.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FOCUS_CROP);
        wallThumbnail.getHierarchy().setActualImageFocusPoint(new PointF(0.5f, 1f));
        wallThumbnail.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Tapping the category already shown returns early, so the bridge is not queried
                // again and the list is not reset.
                if (wallSelectIcon.isSelected()) {
                    return;
                }

                selectCategory(0);
            }
        });

        // Looked up after the listener above is attached; the listener reads the icon only on
        // click, by which time it is assigned.
        wallSelectIcon = (ImageView) findView(R.id.iv_avatar_room_decoration_wall_select);

        floorThumbnail = (FrescoThumbnailView) findView(R.id.fiv_avatar_room_decoration_floor);
        floorThumbnail.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FOCUS_CROP);
        floorThumbnail.getHierarchy().setActualImageFocusPoint(new PointF(0.5f, 0f));
        floorThumbnail.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (floorSelectIcon.isSelected()) {
                    return;
                }

                selectCategory(1);
            }
        });

        floorSelectIcon = (ImageView) findView(R.id.iv_avatar_room_decoration_floor_select);

        optionsList = (RecyclerView) findView(R.id.rv_avatar_room_decoration_list);
        optionsList.setLayoutManager(new GridLayoutManager(getContext(), 5));
        optionsAdapter = new AvatarGriddingSelectOptionsAdapter(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The flag is set before any branch, so every path below must reach a callback
                // that clears it or the grid stops responding.
                if (isApplying) {
                    return;
                }
                isApplying = true;
                final AvatarGriddingOption option = optionsAdapter.getItem(position);
                // A tap on the item that is already highlighted reverts the category to its
                // default instead of applying it again.
                if (optionsAdapter.getSelectedResourceId().equals(option.getExtraConfig().getResourceId())) {
                    //如果是已选中的再次点击，则全恢复为初始状态
                    if (option.getSubType() == 20001) {
                        // With a known default the wall thumbnail and highlight return to it;
                        // without one, an empty string is passed to clear both.
                        if (defaultWallOption != null) {
                            wallThumbnail.loadImage(defaultWallOption.getThumbnail(), 0);
                            optionsAdapter.setSelectedResourceId(defaultWallOption.getExtraConfig().getResourceId());
                        } else {
                            wallThumbnail.loadImage("", 0);
                            optionsAdapter.setSelectedResourceId("");
                        }
                    } else if (option.getSubType() == 20002) {
                        //打地垫
                        if (defaultFloorOption != null) {
                            floorThumbnail.loadImage(defaultFloorOption.getThumbnail(), 0);
                            optionsAdapter.setSelectedResourceId(defaultFloorOption.getExtraConfig().getResourceId());
                        } else {
                            floorThumbnail.loadImage("", 0);
                            optionsAdapter.setSelectedResourceId("");
                        }
                    }

                    // notifyDataSetChanged redraws the grid so the highlight moves at once, before
                    // the bridge call returns.
                    optionsAdapter.notifyDataSetChanged();

                    // The progress dialog stays up until the three-argument onPartApplied
                    // dismisses it.
                    GlobalProgressDialog.showFrom(getActivity());
                    // The part is mapped from the option's sub-type and applied with id -1; the
                    // reply goes to the three-argument onPartApplied below.
                    final ACCPart part = AvatarPartMapper.toPartType(option.getSubType());
                    UnityBridge.Ins().ApplyACC(
                            LoginManager.getInstance().getUserInfo().mUserID,
                            BSGeneratorMode.XiangxinFacedrive,
                            part,
                            -1,
                            new onFuncReturn() {
                                @Override
                                public void onReturn(String json) {
                                    onPartApplied(part, option, json);
                                }
                            });
                } else {
                    // A tap on a different item moves the highlight immediately, before its
                    // material is downloaded or applied.
                    optionsAdapter.setSelectedResourceId(option.getExtraConfig().getResourceId());
                    optionsAdapter.notifyDataSetChanged();
                    // A state -1 option is put into selectedOptions under its sub-type, any other
                    // state removes that sub-type's entry. Example: pick a state -1 wall (badge
                    // shows 1), then a wall with another state, and the entry is removed and the
                    // badge hidden.
                    if (option.getState() == -1) {
                        selectedOptions.put(option.getSubType(), option);
                        refreshBuyNumBadge();
                    } else {
                        selectedOptions.remove(option.getSubType());
                        refreshBuyNumBadge();
                    }

                    // Only sub-types 20001 and 20002 update a thumbnail; any other sub-type still
                    // goes through download and apply.
                    if (option.getSubType() == 20001) {
                        wallThumbnail.loadImage(option.getThumbnail(), 0);
                    } else if (option.getSubType() == 20002) {
                        //打地垫
                        floorThumbnail.loadImage(option.getThumbnail(), 0);
                    }

                    GlobalProgressDialog.showFrom(getActivity());
                    // downloadAccIfNeeded fetches the option's material into its relative path.
                    // onComplete applies it, while onFailed only clears the guard and dialog,
                    // leaving the highlight, thumbnail and selectedOptions as the tap set them.
                    AvatarResDownloadManager.downloadAccIfNeeded(option.getMaterial(), option.getExtraConfig().getRelativePath(), new DownloadCallback() {
                        @Override
                        public void onComplete(BaseDownloadTask task) {
                            final ACCPart part = AvatarPartMapper.toPartType(option.getSubType());
                            // The numeric part id comes from the option's resource id string,
                            // while the part comes from its sub-type.
                            int partId = AvatarPartMapper.parseItemId(option.getExtraConfig().getResourceId());
                            UnityBridge.Ins().ApplyACC(
                                    LoginManager.getInstance().getUserInfo().mUserID,
                                    BSGeneratorMode.XiangxinFacedrive,
                                    part,
                                    partId,
                                    new onFuncReturn() {
                                        @Override
                                        public void onReturn(String json) {
                                            onPartApplied(part, json);
                                        }
                                    });
                        }

                        // Ends the normal apply path: clears the tap guard, tells the host which
                        // part changed so it can react, then dismisses the dialog.
                        private void onPartApplied(ACCPart part, String json) {
                            isApplying = false;
                            if (getActivity() instanceof AvatarEditCallback) {
                                ((AvatarEditCallback) getActivity()).onAccChanged(part);
                            }
                            GlobalProgressDialog.dismissProgress();
                        }

                        @Override
                        public void onFailed(BaseDownloadTask task) {
                            isApplying = false;
                            GlobalProgressDialog.dismissProgress();
                        }
                    });
                }
            }

            // Ends the revert path. Besides the common steps, it drops a state -1 option from
            // selectedOptions and refreshes the badge, since the category has returned to its
            // default.
            private void onPartApplied(ACCPart part, AvatarGriddingOption option, String json) {
                isApplying = false;
                if (getActivity() instanceof AvatarEditCallback) {
                    ((AvatarEditCallback) getActivity()).onAccChanged(part);
                }
                GlobalProgressDialog.dismissProgress();
                if (option.getState() == -1) {
                    selectedOptions.remove(option.getSubType());
                    refreshBuyNumBadge();
                }
            }
        });
        // The adapter is attached with no data; selectCategory later supplies the list for the
        // chosen category.
        optionsList.setAdapter(optionsAdapter);

        remainBiText = (TextView) findView(R.id.tv_avatar_main_remain_bi);
        // The two balance labels are filled once from AppPrefs and are not refreshed elsewhere in
        // this class.
        remainBiText.setText(StringUtils.formatCount(AppPrefs.getInstance().getCsBi()));
        remainDouText = (TextView) findView(R.id.tv_avatar_main_remain_dou);
        remainDouText.setText(StringUtils.formatCount(AppPrefs.getInstance().getCsDou()));
    }

    @Override
    protected void initData() {
        // With no arguments or no shop list, nothing loads and no category is selected, so the
        // grid stays empty.
        if (getArguments() != null) {
            AvatarShopListResponse.Data shopListData = (AvatarShopListResponse.Data) getArguments().getSerializable("argument_room_decoration_shop_list");
            // The stored category is compared against sub-type values, so 20001 is the wall
            // default.
            int defaultSelectCategory = getArguments().getInt("argument_room_decoration_select_category", 20001);
            if (shopListData == null) {
                return;
            }

            // Both lists are cleared before the bridge callback refills them, so a repeated
            // initData does not duplicate items.
            wallOptions.clear();
            floorOptions.clear();

            // GetAllACC reports the accessories currently applied for this user; the callback
            // fills the option lists and sets the initial thumbnails.
            UnityBridge.Ins().GetAllACC(
                    LoginManager.getInstance().getUserInfo().mUserID,
                    BSGeneratorMode.XiangxinFacedrive,
                    new onFuncReturn() {
                        @Override
                        public void onReturn(String json) {
                            // If the JSON cannot be parsed, both resource ids become empty strings
                            // and the thumbnail loops below compare against those.
                            GetAllACCDataBack allAccData = JsonUtils.fromJson(json, GetAllACCDataBack.class);
                            final String wallResId;
                            final String floorResId;
                            if (allAccData != null) {
                                // buildPartKey derives, from the sub-type and the applied
                                // accessory list, the key that is compared with each option's
                                // resource id.
                                wallResId = AvatarPartMapper.buildPartKey(20001, allAccData.accs);
                                floorResId = AvatarPartMapper.buildPartKey(20002, allAccData.accs);
                            } else {
                                wallResId = "";
                                floorResId = "";
                            }

                            // Only categories with sub-type 20001 or 20002 are used, and each one
                            // also requests its part's default through GetDefaultACC. A repeated
                            // category would append its items again and issue a second default
                            // request.
                            for (AvatarShopListResponse.ShopListCategoryItem category : shopListData.getStore()) {
                                if (category.getSubType() == 20001) {
                                    wallOptions.addAll(category.getItems());

                                    // The first item whose resource id matches the applied one
                                    // sets the thumbnail; with no match the thumbnail keeps
                                    // whatever it showed before.
                                    for (AvatarGriddingOption option : category.getItems()) {
                                        if (wallResId.equals(option.getExtraConfig().getResourceId())) {
                                            wallThumbnail.loadImage(option.getThumbnail(), 0);
                                            break;
                                        }
                                    }

                                    //默认挂件
                                    UnityBridge.Ins().GetDefaultACC(
                                            LoginManager.getInstance().getUserInfo().mUserID,
                                            ACCPart.Wall,
                                            new onFuncReturn() {
                                                @Override
                                                public void onReturn(String json) {
                                                    onDefaultWallReturned(json);
                                                }
                                            });
                                } else if (category.getSubType() == 20002) {
                                    floorOptions.addAll(category.getItems());

                                    for (AvatarGriddingOption option : category.getItems()) {
                                        if (floorResId.equals(option.getExtraConfig().getResourceId())) {
                                            floorThumbnail.loadImage(option.getThumbnail(), 0);
                                            break;
                                        }
                                    }

                                    //默认挂件
                                    UnityBridge.Ins().GetDefaultACC(
                                            LoginManager.getInstance().getUserInfo().mUserID,
                                            ACCPart.Floor,
                                            new onFuncReturn() {
                                                @Override
                                                public void onReturn(String json) {
                                                    onDefaultFloorReturned(json);
                                                }
                                            });
                                }
                            }
                        }

                        // The default id is rebuilt as the part's body-part name, an underscore
                        // and the reported ID, the same form as option resource ids. The first
                        // matching wall option becomes the default, and a failed parse or no match
                        // leaves defaultWallOption unchanged.
                        private void onDefaultWallReturned(String json) {
                            GetDefaultACCDataBack defaultWallBack = JsonUtils.fromJson(json, GetDefaultACCDataBack.class);
                            if (defaultWallBack == null) {
                                return;
                            }

                            String resId = UnityBridgeTool.GetBodyPartName(ACCPart.Wall) + "_" + defaultWallBack.ID;
                            for (AvatarGriddingOption option : wallOptions) {
                                if (resId.equals(option.getExtraConfig().getResourceId())) {
                                    defaultWallOption = option;
                                    break;
                                }
                            }
                        }

                        // Same lookup as for the wall, run against floorOptions with the floor
                        // part name, filling defaultFloorOption.
                        private void onDefaultFloorReturned(String json) {
                            GetDefaultACCDataBack defaultFloorBack = JsonUtils.fromJson(json, GetDefaultACCDataBack.class);
                            if (defaultFloorBack == null) {
                                return;
                            }

                            String resId = UnityBridgeTool.GetBodyPartName(ACCPart.Floor) + "_" + defaultFloorBack.ID;
                            for (AvatarGriddingOption option : floorOptions) {
                                if (resId.equals(option.getExtraConfig().getResourceId())) {
                                    defaultFloorOption = option;
                                    break;
                                }
                            }
                        }
                    });

            //根据参数设置打开状态下的默认选中分类，并显示对应分类列表
            if (defaultSelectCategory == 20002) {
                // The category is selected straight after GetAllACC is issued, not from inside its
                // callback; 20002 opens the floor list, anything else the wall list.
                selectCategory(1);
            } else {
                selectCategory(0);
            }

        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // When the fragment is shown again, the current category is re-selected so the highlight
        // follows the accessories now applied in the bridge. Nothing happens before the first
        // selection, while selectedCategory is still -1.
        if (!hidden && selectedCategory >= 0) {
            selectCategory(selectedCategory);
        }
    }

    /**
     * The icons flip at once, but the highlight and the list arrive only in the GetAllACC
     * callback. The selected id is set before setData, so the list is drawn with the right item
     * marked. An index other than 0 or 1 is stored but changes nothing on screen.
     */
    private void selectCategory(int index) {
        selectedCategory = index;
        if (index == 0) {
            wallSelectIcon.setSelected(true);
            floorSelectIcon.setSelected(false);

            UnityBridge.Ins().
                    GetAllACC(
                            LoginManager.getInstance().getUserInfo().mUserID,
                            BSGeneratorMode.XiangxinFacedrive,
                            new onFuncReturn() {
                                @Override
                                public void onReturn(String json) {
                                    // A failed parse clears the highlight with an empty id, but
                                    // the wall list is still shown.
                                    GetAllACCDataBack allAccData = JsonUtils.fromJson(json, GetAllACCDataBack.class);
                                    if (allAccData != null) {
                                        String resId = AvatarPartMapper.buildPartKey(20001, allAccData.accs);
                                        optionsAdapter.setSelectedResourceId(resId);
                                    } else {
                                        optionsAdapter.setSelectedResourceId("");
                                    }
                                    optionsAdapter.setData(wallOptions);
                                }
                            });
        } else if (index == 1) {
            wallSelectIcon.setSelected(false);
            floorSelectIcon.setSelected(true);

            UnityBridge.Ins().
                    GetAllACC(
                            LoginManager.getInstance().getUserInfo().mUserID,
                            BSGeneratorMode.XiangxinFacedrive,
                            new onFuncReturn() {
                                @Override
                                public void onReturn(String json) {
                                    // Mirrors the wall branch, building the key for 20002 and
                                    // showing floorOptions.
                                    GetAllACCDataBack allAccData = JsonUtils.fromJson(json, GetAllACCDataBack.class);
                                    if (allAccData != null) {
                                        String resId = AvatarPartMapper.buildPartKey(20002, allAccData.accs);
                                        optionsAdapter.setSelectedResourceId(resId);
                                    } else {
                                        optionsAdapter.setSelectedResourceId("");
                                    }
                                    optionsAdapter.setData(floorOptions);
                                }
                            });
        }
    }

    /**
     * The badge shows the number of sub-types with a pending state -1 option and is hidden when
     * there are none.
     */
    private void refreshBuyNumBadge() {
        if (selectedOptions.size() > 0) {
            buyNumText.setVisibility(View.VISIBLE);
            buyNumText.setText(String.valueOf(selectedOptions.size()));
        } else {
            buyNumText.setVisibility(View.GONE);
        }
    }
}
