/*
 * Shows the avatar items awaiting purchase in a five-column grid, lets the user toggle each one,
 * and keeps the item count and the per-currency totals in step. The list arrives as a JSON string
 * through newInstance, is parsed in initViews and starts fully selected. Each toggle either takes
 * the part off the Unity avatar or downloads and puts it on. It then flips the option's flag,
 * rebinds the grid and calls updateTotals, which sums bi and dou prices over the selected options.
 * The confirm button hands off to the host activity's saveAvatar when that activity implements
 * AvatarEditCallback.
 */
package com.miroro.oasis.ui.fragment.profile;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.miroro.oasis.R;
import com.miroro.oasis.bean.AvatarBeans.AvatarGriddingOption;
import com.miroro.oasis.session.LoginManager;
import com.miroro.oasis.toolkit.avatar.AvatarPartMapper;
import com.miroro.oasis.toolkit.avatar2.AvatarResDownloadManager;
import com.miroro.oasis.toolkit.avatar2.DownloadCallback;
import com.miroro.oasis.ui.base.BaseFragment;
import com.miroro.oasis.ui.dialog.GlobalProgressDialog;
import com.miroro.oasis.utils.AppPrefs;
import com.miroro.oasis.widget.XTitleBar;
import com.miroro.zues.SafeClickListener;
import com.miroro.zues.utils.JsonUtils;
import com.miroro.zues.utils.StringUtils;
import com.miroro.zues.widget.adapterview.recyclerview.adapter.CommonRecyclerViewAdapter;
import com.miroro.zues.widget.fresco.FrescoThumbnailView;
import com.google.gson.reflect.TypeToken;
import com.jalrirel.vplayer.UnityBridge;
import com.jalvebex.unity3d.unity.Model.Enum.ACCPart;
import com.jalvebex.unity3d.unity.Model.Enum.BSGeneratorMode;
import com.liulishuo.filedownloader.BaseDownloadTask;

import java.util.Iterator;
import java.util.List;

/**
 * 形象系统，购买道具
 */
public class AvatarBuyFragment extends BaseFragment {
    /**
     * Bundle key shared by newInstance, which writes the JSON list, and initViews, which reads it
     * back; both must use this same key.
     */
    private static final String ARGUMENT_AVATAR_BUY_DATA_LIST = "argument_avatar_buy_data_list";
    private XTitleBar titleBar;
    private TextView remainBiText;
    private TextView remainDouText;
    private RecyclerView optionRecycler;
    private TextView selectedCountText;
    private TextView totalBiText;
    private TextView totalDouText;
    private TextView confirmText;

    /**
     * Options parsed from the argument JSON; toggleOption flips flags on these same option objects
     * and updateTotals sums them. Stays null when the fragment has no arguments.
     */
    private List<AvatarGriddingOption> optionList;

    private CommonRecyclerViewAdapter<AvatarGriddingOption> optionAdapter;

    @Override
    protected void initViews() {
        // Without arguments optionList stays null, and updateTotals then returns before touching
        // the summary texts.
        if (getArguments() != null) {
            String dataListJson = getArguments().getString(ARGUMENT_AVATAR_BUY_DATA_LIST, "");
            optionList = JsonUtils.fromJson(dataListJson, new TypeToken<List<AvatarGriddingOption>>() {
            }.getType());
            // Every parsed option starts marked for purchase, so the first totals cover the whole
            // list.
            for (AvatarGriddingOption option : optionList) {
                option.setSelectToBuy(true);
            }
        }

        titleBar = (XTitleBar) findView(R.id.title_bar);
        titleBar.getBackButton().setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });
        remainBiText = (TextView) findView(R.id.tv_avatar_main_remain_bi);
        // Balances are read once here from AppPrefs; this fragment does not refresh them later.
        remainBiText.setText(StringUtils.formatCount(AppPrefs.getInstance().getCsBi()));
        remainDouText = (TextView) findView(R.id.tv_avatar_main_remain_dou);
        remainDouText.setText(StringUtils.formatCount(AppPrefs.getInstance().getCsDou()));


        optionRecycler = (RecyclerView) findView(R.id.rv_avatar_buy_list);
        optionRecycler.setLayoutManager(new GridLayoutManager(getContext(), 5));
        optionAdapter = new CommonRecyclerViewAdapter<AvatarGriddingOption>(optionList, R.layout.item_avatar_buy, (view, position) -> toggleOption(view, position)) {
            @Override
            public void bindItem(ViewHolder viewHolder, AvatarGriddingOption option) {
                FrescoThumbnailView shopIcon = (FrescoThumbnailView) viewHolder.getView(R.id.fiv_avatar_buy_icon);
                shopIcon.loadImage(option.getThumbnail(), R.drawable.default_list_icon);
                // The border follows isSelectToBuy, which is why toggleOption calls
                // notifyDataSetChanged after flipping a flag.
                viewHolder.setVisible(option.isSelectToBuy(), R.id.view_avatar_buy_select_border);
                TextView priceText = (TextView) viewHolder.getView(R.id.tv_avatar_buy_price);
                priceText.setText(String.valueOf(option.getPrice()));
                // Currency 0 shows the bi icon and 1 the dou icon to the right of the price; any
                // other value leaves the price with no icon, just as updateTotals adds such prices
                // to neither total.
                if (option.getCurrency() == 0) {
                    priceText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_3d_avatar_bi, 0);
                } else if (option.getCurrency() == 1) {
                    priceText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_3d_avatar_dou, 0);
                }
            }
        };
        optionRecycler.setAdapter(optionAdapter);

        selectedCountText = (TextView) findView(R.id.tv_avatar_buy_num);
        totalBiText = (TextView) findView(R.id.tv_avatar_buy_total_bi);
        totalDouText = (TextView) findView(R.id.tv_avatar_buy_total_dou);
        confirmText = (TextView) findView(R.id.tv_avatar_buy_confirm);
        confirmText.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Purchase is delegated to the host activity; if it does not implement
                // AvatarEditCallback the tap does nothing.
                if (getActivity() instanceof AvatarEditCallback) {
                    ((AvatarEditCallback) getActivity()).saveAvatar(-1, true);
                }
            }
        });

        updateTotals();
    }

    /**
     * Mirrors one option's selection on the avatar. A selected option is taken off by passing -1
     * as the item id. An unselected one is downloaded if needed and applied with the id parsed
     * from its resource id. The flag is flipped right away, without waiting for the download
     * callback, so the grid and totals change at once.
     */
    private void toggleOption(View view, int position) {
        AvatarGriddingOption option = optionAdapter.getItem(position);
        if (option.isSelectToBuy()) {
            ACCPart part = AvatarPartMapper.toPartType(option.getSubType());
            UnityBridge.Ins().ApplyACC(LoginManager.getInstance().getUserInfo().mUserID, BSGeneratorMode.XiangxinFacedrive, part, -1, null);
        } else {
            // The progress dialog is shown only on the download branch and is dismissed in both
            // download callbacks.
            GlobalProgressDialog.showFrom(getActivity());
            AvatarResDownloadManager.downloadAccIfNeeded(option.getMaterial(), option.getExtraConfig().getRelativePath(), new DownloadCallback() {
                @Override
                public void onComplete(BaseDownloadTask task) {
                    //下载资源完成，应用资源
                    ACCPart part = AvatarPartMapper.toPartType(option.getSubType());
                    int id = AvatarPartMapper.parseItemId(option.getExtraConfig().getResourceId());
                    UnityBridge.Ins().ApplyACC(LoginManager.getInstance().getUserInfo().mUserID, BSGeneratorMode.XiangxinFacedrive, part, id, null);
                    GlobalProgressDialog.dismissProgress();
                }

                @Override
                public void onFailed(BaseDownloadTask task) {
                    GlobalProgressDialog.dismissProgress();
                }
            });
        }
        // Flipping after the branch means the check above saw the old state: true led to removal,
        // false to download.
        option.setSelectToBuy(!option.isSelectToBuy());
        optionAdapter.notifyDataSetChanged();
        updateTotals();
    }

    /**
     * Recounts from scratch by walking optionList, so the totals cannot drift from the flags. For
     * example, selected items priced 10 bi, 5 bi and 3 dou give "3个道具", 15 and 3. An option with a
     * currency other than 0 or 1 still adds to the count but to neither total.
     */
    private void updateTotals() {
        if (optionList == null) {
            return;
        }

        int selectedCount = 0;
        int biCount = 0;
        int douCount = 0;
        AvatarGriddingOption option;
        Iterator iterator = optionList.iterator();

        while (iterator.hasNext()) {
            option = (AvatarGriddingOption) iterator.next();
            if (option.isSelectToBuy()) {
                ++selectedCount;
                if (option.getCurrency() == 0) {
                    biCount += option.getPrice();
                } else if (option.getCurrency() == 1) {
                    douCount += option.getPrice();
                }
            }
        }

        selectedCountText.setText(selectedCount + "个道具");
        totalBiText.setText(String.valueOf(biCount));
        totalDouText.setText(String.valueOf(douCount));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_avatar_buy;
    }

    @Override
    protected void initData() {

    }

    /**
     * Takes the list already serialized as JSON; initViews parses it back into
     * AvatarGriddingOption objects.
     */
    public static AvatarBuyFragment newInstance(String dataList) {
        AvatarBuyFragment fragment = new AvatarBuyFragment();
        Bundle args = new Bundle();
        args.putString(ARGUMENT_AVATAR_BUY_DATA_LIST, dataList);
        fragment.setArguments(args);
        return fragment;
    }
}
