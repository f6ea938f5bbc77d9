/*
 * Binds a comment row: author avatar and nickname, an author tag, an optional "reply to" nickname,
 * the relative time, and either a text body or an audio summary with an optional sing-result icon.
 * The nickname's maximum width is derived from the screen width and is narrower for replies and
 * for the post author's comments. Every row registers its avatar and audio info views for clicks.
 */
package com.miroro.oasis.ui.adapter;

import android.text.TextUtils;
import android.widget.TextView;

import com.miroro.oasis.R;
import com.miroro.oasis.bean.DynamicBeans.DynamicComment;
import com.miroro.zues.utils.DensityUtils;
import com.miroro.zues.utils.StringUtils;
import com.miroro.zues.widget.adapterview.OnItemClickListener;
import com.miroro.zues.widget.adapterview.recyclerview.adapter.CommonRecyclerViewAdapter;
import com.miroro.zues.widget.fresco.FrescoThumbnailView;

public class DynamicCommentAdapter extends CommonRecyclerViewAdapter<DynamicComment> {

    public DynamicCommentAdapter(OnItemClickListener onItemClickListener) {
        super(R.layout.item_dynamic_comment, onItemClickListener);
    }

    @Override
    public void bindItem(ViewHolder holder, DynamicComment dynamicComment) {
        FrescoThumbnailView fivCommentAuthorAvatar = holder.getView(R.id.fiv_comment_author_avatar);
        fivCommentAuthorAvatar.loadImage(dynamicComment.getUser().getAvatar(), R.drawable.default_list_icon_oval);

        TextView tvCommentAuthorNickname = holder.getView(R.id.tv_comment_author_nickname);
        tvCommentAuthorNickname.setText(dynamicComment.getUser().getNickname());

        // 限制动态名字的宽度
        int deviceWidth = DensityUtils.getScreenSize(holder.itemView.getContext()).x;
        deviceWidth = deviceWidth - DensityUtils.dp2px(holder.itemView.getContext(), 78 + 16 + 20);
        // A parent with an id above 0 marks a reply; this check comes before the author check, so
        // an author's reply also gets half the width.
        if (dynamicComment.getParent() != null && dynamicComment.getParent().getId() > 0) {
            tvCommentAuthorNickname.setMaxWidth(deviceWidth / 2);
        } else if (dynamicComment.getMeta().isAuthor()) {
            tvCommentAuthorNickname.setMaxWidth(deviceWidth - DensityUtils.dp2px(holder.itemView.getContext(), 18 + 16));
        } else {
            tvCommentAuthorNickname.setMaxWidth(deviceWidth);
        }

        // Set on every bind, so a recycled row loses the tag when the comment is not the author's.
        holder.setVisible(dynamicComment.getMeta().isAuthor(), R.id.iv_comment_dynamic_author_tag);

        if (dynamicComment.getParent() != null && dynamicComment.getParent().getId() > 0) {
            holder.setVisible(true, R.id.tv_comment_reply_text, R.id.tv_comment_be_replied_nickname);
            // Expects a reply's parent to carry a user with a nickname.
            holder.setText(R.id.tv_comment_be_replied_nickname, dynamicComment.getParent().getUser().getNickname());
        } else {
            holder.setVisible(false, R.id.tv_comment_reply_text, R.id.tv_comment_be_replied_nickname);
        }

        holder.setText(R.id.tv_comment_publish_date, StringUtils.formatRelativeTime(dynamicComment.getDate()));

        // Only the first segment is inspected: type 1 is audio, type 0 is text taken from the
        // segment, and any other type, or no segments at all, falls back to the comment's own
        // content.
        if (dynamicComment.getSegments().size() > 0) {
            if (dynamicComment.getSegments().get(0).getType() == 1) {
                // 音频评论
                holder.setVisible(false, R.id.tv_comment_text_content);
                holder.setVisible(true, R.id.view_comment_audio_area);
                // The duration is followed by two apostrophes, e.g. 12 is shown as 12''.
                holder.setText(R.id.tv_comment_audio_seconds, dynamicComment.getSegments().get(0).getDuration() + "''");
                // An empty score hides the result icon; "0" and "1" select the fail and success
                // icons, and any other non-empty score leaves the icon visible with the image it
                // already had.
                if (TextUtils.isEmpty(dynamicComment.getMeta().getScore())) {
                    holder.setVisible(false, R.id.iv_comment_music_sing_result);
                } else {
                    holder.setVisible(true, R.id.iv_comment_music_sing_result);
                    if ("0".equals(dynamicComment.getMeta().getScore())) {
                        holder.setImageResource(R.id.iv_comment_music_sing_result, R.drawable.ic_dynamic_music_sing_list_fail);
                    } else if ("1".equals(dynamicComment.getMeta().getScore())) {
                        holder.setImageResource(R.id.iv_comment_music_sing_result, R.drawable.ic_dynamic_music_sing_list_success);
                    }
                }
            } else if (dynamicComment.getSegments().get(0).getType() == 0) {
                // 文字评论
                holder.setVisible(true, R.id.tv_comment_text_content);
                holder.setVisible(false, R.id.view_comment_audio_area);
                holder.setText(R.id.tv_comment_text_content, dynamicComment.getSegments().get(0).getSimpleContent());
            } else {
                // 文字评论
                holder.setVisible(true, R.id.tv_comment_text_content);
                holder.setVisible(false, R.id.view_comment_audio_area);
                holder.setText(R.id.tv_comment_text_content, dynamicComment.getContent());
            }
        } else {
            // 文字评论
            holder.setVisible(true, R.id.tv_comment_text_content);
            holder.setVisible(false, R.id.view_comment_audio_area);
            holder.setText(R.id.tv_comment_text_content, dynamicComment.getContent());
        }

        // Both views are registered on every row, even when the audio area is hidden.
        holder.bindClickListeners(R.id.fiv_comment_author_avatar, R.id.view_comment_audio_info);
    }
}
