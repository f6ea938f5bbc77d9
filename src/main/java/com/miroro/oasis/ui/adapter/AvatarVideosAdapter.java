/*
 * Binds a list of video posts, showing each post's cover, its formatted like count and its liked
 * state from the post's meta. It registers the like area, download and share views for click
 * handling.
 */
package com.miroro.oasis.ui.adapter;

import android.graphics.Color;

import com.miroro.oasis.R;
import com.miroro.oasis.bean.DynamicBeans.Dynamic;
import com.miroro.zues.utils.StringUtils;
import com.miroro.zues.widget.adapterview.OnItemClickListener;
import com.miroro.zues.widget.adapterview.recyclerview.adapter.CommonRecyclerViewAdapter;
import com.miroro.zues.widget.fresco.FrescoThumbnailView;

public class AvatarVideosAdapter extends CommonRecyclerViewAdapter<Dynamic> {

    public AvatarVideosAdapter(OnItemClickListener onItemClickListener) {
        super(R.layout.item_avatar_videos, onItemClickListener);
    }

    @Override
    public void bindItem(ViewHolder holder, Dynamic dynamic) {
        // Only a post whose first attachment has type 1 is bound; with no attachments or another
        // type, the holder is left as it was.
        if (dynamic.getAttachments().size() > 0 && dynamic.getAttachments().get(0).getType() == 1) {
            // The like count is converted to a string before StringUtils.formatCount formats it.
            holder.setText(R.id.tv_avatar_video_zan_num, StringUtils.formatCount(String.valueOf(dynamic.getUpCount())));
            // The liked state picks both the icon and the count's colour, so the two always change
            // together.
            if (dynamic.getMeta().isUp()) {
                holder.setImageResource(R.id.iv_avatar_video_zan, R.drawable.ic_avatar_video_zan);
                holder.setTextColor(R.id.tv_avatar_video_zan_num, Color.parseColor("#FFFF2C76"));
            } else {
                holder.setImageResource(R.id.iv_avatar_video_zan, R.drawable.ic_avatar_video_unzan);
                holder.setTextColor(R.id.tv_avatar_video_zan_num, Color.parseColor("#FF92A4C1"));
            }
            FrescoThumbnailView fivAvatarVideoCover = holder.getView(R.id.fiv_avatar_video_cover);
            fivAvatarVideoCover.loadImage(dynamic.getAttachments().get(0).getCover(), 0);
            // Only these three views are registered for clicks; the cover is not registered here.
            holder.bindClickListeners(R.id.view_avatar_video_zan_area, R.id.tv_avatar_video_download, R.id.tv_avatar_video_share);
        }
    }
}
