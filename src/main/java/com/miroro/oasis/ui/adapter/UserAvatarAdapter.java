/*
 * Binds user cards into item_user_avatar rows: avatar, a fixed snapshot placeholder, nickname,
 * optional signature, subscribe icon and every user tag in a flow layout. Click listeners are
 * bound to the action buttons, and binding one of the last three items asks loadMoreListener for
 * more data.
 */
package com.miroro.oasis.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.miroro.oasis.R;
import com.miroro.oasis.bean.HomePageCard;
import com.miroro.zues.utils.AppUtils;
import com.miroro.zues.utils.LogUtils;
import com.miroro.zues.widget.FlowLayout;
import com.miroro.zues.widget.adapterview.OnItemClickListener;
import com.miroro.zues.widget.adapterview.recyclerview.adapter.CommonRecyclerViewAdapter;
import com.miroro.zues.widget.fresco.FrescoThumbnailView;

import java.util.List;

public class UserAvatarAdapter extends CommonRecyclerViewAdapter<HomePageCard> {

    private Context context;
    private OnLoadMoreListener loadMoreListener;

    public interface OnLoadMoreListener {
        void loadMore();
    }

    public UserAvatarAdapter(Context context, OnItemClickListener onItemClickListener, OnLoadMoreListener loadMoreListener) {
        super(R.layout.item_user_avatar, onItemClickListener);
        // This context is used to inflate tag views.
        this.context = context;
        this.loadMoreListener = loadMoreListener;
    }

    @Override
    public void bindItem(ViewHolder holder, HomePageCard card) {
        LogUtils.debug("UserAvatarAdapter", "bind position=" + holder.getAdapterPosition());
        FrescoThumbnailView forntView = holder.getView(R.id.ftv_avatar);

        // getMeta().getUser() must not be null, because the avatar, nickname and signature all
        // read it.
        forntView.loadImage(card.getMeta().getUser().getAvatar(), R.drawable.default_avatar);

        FrescoThumbnailView snapForntView = holder.getView(R.id.ftv_user_avatar_snapshot);
        // The snapshot is reset to the default drawable and made visible on every bind.
        snapForntView.loadResource(R.drawable.default_user_snapshot);
        snapForntView.setVisibility(View.VISIBLE);
        holder.setText(R.id.tv_user_nickname, card.getMeta().getUser().getNickname());

        String signature = card.getMeta().getUser().getSignature();
        // The signature view is hidden when AppUtils.isNullOrNullString accepts the value.
        // Otherwise it gets its text and is shown.
        if (AppUtils.isNullOrNullString(signature)) {
            holder.setVisible(false, R.id.tv_user_signature);
        } else {
            holder.setText(R.id.tv_user_signature, signature);
            holder.setVisible(true, R.id.tv_user_signature);
        }
        holder.setBackgroundResource(R.id.iv_subscribe, card.getMeta().isSubscribe() ? R.drawable.ic_user_subscribe : R.drawable.ic_user_unsubscribe);

        List<String> tags = card.getMeta().getUserTags();
        FlowLayout flowLayout = holder.getView(R.id.rv_user_tags);

        // Tags are rebuilt each bind with no upper limit. getUserTags() must not be null, because
        // size() is called on it directly.
        flowLayout.removeAllViews();
        if (tags.size() > 0) {
            TextView textView;
            for (String it : tags) {
                textView = (TextView) LayoutInflater.from(context).inflate(R.layout.item_user_profile_tag, flowLayout, false);
                textView.setText(it);
                flowLayout.addView(textView);
            }
            flowLayout.setVisibility(View.VISIBLE);
        } else {
            flowLayout.setVisibility(View.GONE);
        }

        holder.bindClickListeners(R.id.iv_close, R.id.ftv_avatar, R.id.iv_voice, R.id.iv_subscribe, R.id.iv_chat, R.id.iv_cotake_photo);

        // Request the next page when one of the last few items is bound
        if (loadMoreListener != null && getData().indexOf(card) > getData().size() - 4) {
            // indexOf returns the first equal card, so with 10 items the indices 7 to 9 trigger
            // this. loadMore runs on every such bind, including rebinds of the same item.
            loadMoreListener.loadMore();
        }

    }
}
