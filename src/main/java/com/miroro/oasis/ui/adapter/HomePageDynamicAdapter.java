/*
 * Binds posts for a home page list. bindItem decides which views show for each post, and bindCover
 * sizes and loads the cover once the view has been measured.
 */
package com.miroro.oasis.ui.adapter;

import android.view.ViewGroup;

import com.miroro.oasis.R;
import com.miroro.oasis.bean.DynamicBeans.Dynamic;
import com.miroro.zues.utils.StringUtils;
import com.miroro.zues.widget.adapterview.recyclerview.adapter.CommonRecyclerViewAdapter;
import com.miroro.zues.widget.fresco.FrescoThumbnailView;

public class HomePageDynamicAdapter extends CommonRecyclerViewAdapter<Dynamic> {

    protected HomePageDynamicAdapter() {
        super(0, null);
    }

    @Override
    public void bindItem(ViewHolder holder, Dynamic dynamic) {
        // Only posts whose first attachment has type 1 get a cover, private mark and like count.
        // Other posts hide the cover and private mark and clear the like count.
        if (dynamic.getAttachments().size() > 0
                && dynamic.getAttachments().get(0).getType() == 1) {
            FrescoThumbnailView coverView = holder.getView(R.id.fiv_dynamic_cover);
            holder.setVisible(true, R.id.fiv_dynamic_cover);

            // The call is posted so it runs after layout, because bindCover derives the height
            // from the measured width, which is 0 before the view is measured.
            coverView.post(() -> bindCover(coverView, dynamic));

            // The private mark shows when isDisplay() is false.
            holder.setVisible(!dynamic.isDisplay(), R.id.tv_dynamic_private);

            holder.setText(R.id.tv_dynamic_zan_num, StringUtils.formatCount(String.valueOf(dynamic.getUpCount())));
        } else {
            holder.setVisible(false, R.id.fiv_dynamic_cover);
            holder.setVisible(false, R.id.tv_dynamic_private);
            holder.setText(R.id.tv_dynamic_zan_num, "");
        }
    }

    private static void bindCover(FrescoThumbnailView coverView, Dynamic dynamic) {
        ViewGroup.LayoutParams layoutParams = coverView.getLayoutParams();
        // The height keeps a 107 to 142 ratio, so a view 321 px wide becomes 426 px tall. The
        // image is requested at 214 by 284, twice those units.
        layoutParams.height = (int) (coverView.getMeasuredWidth() / 107f * 142f);
        coverView.setLayoutParams(layoutParams);
        coverView.loadImage(dynamic.getAttachments().get(0).getCover(), R.drawable.default_list_icon, 214, 284);

    }
}
