/*
 * Grid adapter for avatar prop options, laid out like the plain option adapter, but it always sets
 * the name. It chooses between price and owned mark from isOwned and the price rather than from a
 * state code. The selection is a never-null resource id string compared in bindItem, and callers
 * refresh the list after changing it, since the setter redraws nothing.
 */
package com.miroro.oasis.ui.adapter;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.miroro.oasis.R;
import com.miroro.oasis.bean.AvatarBeans.AvatarPropGriddingOption;
import com.miroro.zues.widget.adapterview.OnItemClickListener;
import com.miroro.zues.widget.adapterview.recyclerview.adapter.CommonRecyclerViewAdapter;
import com.miroro.zues.widget.fresco.FrescoThumbnailView;

public class AvatarPropGriddingSelectOptionsAdapter extends CommonRecyclerViewAdapter<AvatarPropGriddingOption> {

    /**
     * Empty means nothing is selected; the setter maps null to "" so the comparison in bindItem
     * never runs on null.
     */
    private String selectedResourceId = "";

    public AvatarPropGriddingSelectOptionsAdapter(OnItemClickListener onItemClickListener) {
        super(R.layout.item_avatar_prop_gridding_select_options, onItemClickListener);
    }

    public void setSelectedResourceId(String selectedResourceId) {
        if (selectedResourceId == null) {
            this.selectedResourceId = "";
        } else {
            this.selectedResourceId = selectedResourceId;
        }
    }

    public String getSelectedResourceId() {
        return selectedResourceId;
    }

    @Override
    public void bindItem(ViewHolder holder, AvatarPropGriddingOption avatarPropGriddingOption) {
        FrescoThumbnailView fivSelectOptionIcon = holder.getView(R.id.fiv_select_option_icon);
        fivSelectOptionIcon.loadImage(avatarPropGriddingOption.getThumbnail(), R.drawable.default_list_icon, 150, 150);

        View viewSelect = holder.getView(R.id.view_select_option_select_border);
        // Highlighted cells show the border and the accent name colour; the others hide the border
        // with INVISIBLE, so its space stays in the layout.
        if (selectedResourceId.equals(avatarPropGriddingOption.getExtraConfig().getResourceId())) {
            viewSelect.setVisibility(View.VISIBLE);
            holder.setTextColor(R.id.tv_select_option_name, Color.rgb(0xff, 0x66, 0x77));
        } else {
            viewSelect.setVisibility(View.INVISIBLE);
            holder.setTextColor(R.id.tv_select_option_name, Color.rgb(66, 67, 76));
        }
        // Set on every bind, so a recycled cell never keeps a previous prop's name.
        holder.setText(R.id.tv_select_option_name, avatarPropGriddingOption.getName());
        TextView textView = holder.getView(R.id.tv_select_option_price);
        // A price appears only for a prop that is not owned and costs more than 0; an unowned prop
        // priced 0 gets the owned mark, the same as an owned one.
        if (!avatarPropGriddingOption.isOwned() && avatarPropGriddingOption.getPrice() > 0) {
            holder.setVisible(false, R.id.iv_select_option_owned);
            textView.setVisibility(View.VISIBLE);
            textView.setText(String.valueOf(avatarPropGriddingOption.getPrice()));
            // Currency 0 and 1 select the trailing coin icon; the price text colour is left as the
            // layout sets it.
            if (avatarPropGriddingOption.getCurrency() == 0) {
                textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_3d_avatar_bi, 0);
            } else if (avatarPropGriddingOption.getCurrency() == 1) {
                textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_3d_avatar_dou, 0);
            }
        } else {
            holder.setVisible(true, R.id.iv_select_option_owned);
            textView.setVisibility(View.GONE);
        }

        FrescoThumbnailView fivSelectOptionCornerTag = holder.getView(R.id.fiv_select_option_corner_tag);
        // An empty or null corner mark hides the badge view.
        if (TextUtils.isEmpty(avatarPropGriddingOption.getCornerMark())) {
            fivSelectOptionCornerTag.setVisibility(View.GONE);
        } else {
            fivSelectOptionCornerTag.setVisibility(View.VISIBLE);
            fivSelectOptionCornerTag.loadImage(avatarPropGriddingOption.getCornerMark(), 0);
        }
    }
}
