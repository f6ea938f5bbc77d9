/*
 * Grid adapter for avatar customisation options that shows each option's thumbnail, name, price or
 * owned state, and corner badge. It highlights the option whose extra-config resource id equals
 * the stored selection. The selection is kept as a string that is never null: bindItem compares
 * against it for the border and name colour, and getSelectedOptionName maps it back to a display
 * name. The setter redraws nothing, so callers refresh the list after changing the selection.
 */
package com.miroro.oasis.ui.adapter;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.miroro.oasis.R;
import com.miroro.oasis.bean.AvatarBeans.AvatarGriddingOption;
import com.miroro.zues.utils.AppUtils;
import com.miroro.zues.widget.adapterview.OnItemClickListener;
import com.miroro.zues.widget.adapterview.recyclerview.adapter.CommonRecyclerViewAdapter;
import com.miroro.zues.widget.fresco.FrescoThumbnailView;

public class AvatarGriddingSelectOptionsAdapter extends CommonRecyclerViewAdapter<AvatarGriddingOption> {

    /**
     * Empty means no option is selected; the setter never lets it become null, so bindItem can
     * call equals on it directly.
     */
    private String selectedResourceId = "";

    /**
     * Lets a caller supply another item layout, which must contain every view id bindItem looks
     * up.
     */
    public AvatarGriddingSelectOptionsAdapter(int layoutResId, OnItemClickListener onItemClickListener) {
        super(layoutResId, onItemClickListener);
    }

    public AvatarGriddingSelectOptionsAdapter(OnItemClickListener onItemClickListener) {
        super(R.layout.item_avatar_face_gridding_select_options, onItemClickListener);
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

    /**
     * Scans every option without stopping early, so if several share the id the last one's name
     * wins; no match yields "".
     */
    public String getSelectedOptionName() {
        if (AppUtils.isNullOrNullString(selectedResourceId)) {
            return "";
        } else {
            String optionName = "";
            for (AvatarGriddingOption option : getData()) {
                // Expects each option to have an extra config with a non-null resource id.
                if (option.getExtraConfig().getResourceId().equals(selectedResourceId)) {
                    optionName = option.getName();
                }
            }
            return optionName;
        }
    }

    @Override
    public void bindItem(ViewHolder holder, AvatarGriddingOption avatarGriddingOption) {
        FrescoThumbnailView fivSelectOptionIcon = holder.getView(R.id.fiv_select_option_icon);
        fivSelectOptionIcon.loadImage(avatarGriddingOption.getThumbnail(), R.drawable.default_list_icon);

        View viewSelect = holder.getView(R.id.view_select_option_select_border);
        // The selected cell shows its border and the accent name colour; unselected cells use
        // INVISIBLE, which keeps the border's space in the layout, and the darker name colour.
        if (selectedResourceId.equals(avatarGriddingOption.getExtraConfig().getResourceId())) {
            viewSelect.setVisibility(View.VISIBLE);
            holder.setTextColor(R.id.tv_select_option_name, Color.rgb(0xff, 0x66, 0x77));
        } else {
            viewSelect.setVisibility(View.INVISIBLE);
            holder.setTextColor(R.id.tv_select_option_name, Color.rgb(66, 67, 76));
        }
        // A name that AppUtils.isNullOrNullString rejects hides the label rather than showing it
        // blank.
        if (AppUtils.isNullOrNullString(avatarGriddingOption.getName())) {
            holder.setVisible(false, R.id.tv_select_option_name);
        } else {
            holder.setVisible(true, R.id.tv_select_option_name);
            holder.setText(R.id.tv_select_option_name, avatarGriddingOption.getName());
        }

        TextView textView = holder.getView(R.id.tv_select_option_price);
        // Keep the price's layout colours from the view's first binding, so they can be restored.
        ColorStateList defaultPriceColors = (ColorStateList) textView.getTag(R.id.tv_select_option_price);
        // The cache is a tag keyed by the price view's own id; a recycled view already carries it,
        // so the colours are captured only on the view's first bind.
        if (defaultPriceColors == null) {
            defaultPriceColors = textView.getTextColors();
            textView.setTag(R.id.tv_select_option_price, defaultPriceColors);
        }
        // State -1 shows the price with a trailing currency icon, state 2 shows the adopt label in
        // grey with no icons, and any other state shows the owned mark and removes the price from
        // the layout.
        if (avatarGriddingOption.getState() == -1) {
            holder.setVisible(false, R.id.iv_select_option_owned);
            textView.setVisibility(View.VISIBLE);
            textView.setText(String.valueOf(avatarGriddingOption.getPrice()));
            // Restores the colours that the state 2 branch may have overwritten while this
            // recycled view showed another option.
            textView.setTextColor(defaultPriceColors);
            // Currency 0 and 1 select different trailing coin icons.
            if (avatarGriddingOption.getCurrency() == 0) {
                textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_3d_avatar_bi, 0);
            } else if (avatarGriddingOption.getCurrency() == 1) {
                textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_3d_avatar_dou, 0);
            }
        } else if (avatarGriddingOption.getState() == 2) {
            textView.setText(R.string.can_adopt);
            textView.setTextColor(Color.rgb(169, 170, 182));
            textView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
            textView.setVisibility(View.VISIBLE);
            holder.setVisible(false, R.id.iv_select_option_owned);
        } else {
            holder.setVisible(true, R.id.iv_select_option_owned);
            textView.setVisibility(View.GONE);
        }

        FrescoThumbnailView fivSelectOptionCornerTag = holder.getView(R.id.fiv_select_option_corner_tag);
        // A missing corner mark hides the badge entirely; otherwise the badge image is loaded from
        // the mark.
        if (TextUtils.isEmpty(avatarGriddingOption.getCornerMark())) {
            fivSelectOptionCornerTag.setVisibility(View.GONE);
        } else {
            fivSelectOptionCornerTag.setVisibility(View.VISIBLE);
            fivSelectOptionCornerTag.loadImage(avatarGriddingOption.getCornerMark(), 0);
        }
    }
}
