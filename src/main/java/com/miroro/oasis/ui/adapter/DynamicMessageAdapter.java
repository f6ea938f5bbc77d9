/*
 * Binds one notification about activity on the user's post into an item_dynamic_message row. It
 * fills the sender's avatar, nickname and relative time first. Then it builds a tip line whose
 * text and extra areas depend on the message type, and last it summarises the post itself. Type 2
 * shows a fixed tip with the comment areas hidden. Types 1 and 3 fill a comment or reply tip,
 * using a deleted marker when the comment is null, and show the parent comment when there is one.
 * Click listeners are then bound to the avatar, quick reply, post area and both audio areas.
 */
package com.miroro.oasis.ui.adapter;

import android.text.TextUtils;

import com.miroro.oasis.R;
import com.miroro.oasis.bean.DynamicBeans.Dynamic;
import com.miroro.oasis.bean.DynamicBeans.DynamicComment;
import com.miroro.oasis.bean.DynamicBeans.DynamicMessage;
import com.miroro.zues.utils.StringUtils;
import com.miroro.zues.widget.adapterview.OnItemClickListener;
import com.miroro.zues.widget.adapterview.recyclerview.adapter.CommonRecyclerViewAdapter;
import com.miroro.zues.widget.fresco.FrescoThumbnailView;

public class DynamicMessageAdapter extends CommonRecyclerViewAdapter<DynamicMessage> {

    /**
     * Every row inflates item_dynamic_message, and the listener is handed to the base adapter.
     */
    public DynamicMessageAdapter(OnItemClickListener onItemClickListener) {
        super(R.layout.item_dynamic_message, onItemClickListener);
    }

    /**
     * Views that one branch hides are set back to visible in the others, because a reused holder
     * may still show what a different message needed.
     */
    @Override
    public void bindItem(ViewHolder holder, DynamicMessage message) {
        FrescoThumbnailView authorAvatarView = holder.getView(R.id.fiv_dynamic_message_author_avatar);
        // getUser() must not be null here, because both the avatar and the nickname read it
        // without a check.
        authorAvatarView.loadImage(message.getUser().getAvatar(), R.drawable.default_list_icon_oval);
        holder.setText(R.id.tv_dynamic_message_author_nickname, message.getUser().getNickname());
        holder.setText(R.id.tv_dynamic_message_publish_time, StringUtils.formatRelativeTime(message.getDate()));

        //类型
        if (message.getType() == 2) {
            //赞我的
            holder.setTextRes(R.id.tv_dynamic_message_text_content, R.string.dynamic_message_zan_tip);
            // A type 2 message carries no comment text, so quick reply, the audio area and the
            // parent area with its divider are all hidden.
            holder.setVisible(false, R.id.tv_tv_dynamic_message_quick_reply);
            holder.setVisible(false, R.id.view_dynamic_message_audio_content);
            holder.setVisible(false, R.id.view_dynamic_message_parent_comment_area, R.id.view_divider);
        } else if (message.getType() == 1 || message.getType() == 3) {
            // Quick reply is offered only for comment and reply messages.
            holder.setVisible(true, R.id.tv_tv_dynamic_message_quick_reply);

            //回复我的/评论我的
            String contentFormat = holder.itemView.getContext().getString(message.getType() == 1 ? R.string.dynamic_message_comment_tip : R.string.dynamic_message_reply_tip);
            // contentFormat has one %s placeholder: type 1 uses the comment tip and type 3 the
            // reply tip. A null comment fills it with the deleted text matching that type.
            if (message.getComment() == null) {
                //评论已删除
                if (message.getType() == 1) {
                    holder.setText(R.id.tv_dynamic_message_text_content, String.format(contentFormat, holder.itemView.getContext().getString(R.string.dynamic_comment_deleted)));
                } else {
                    holder.setText(R.id.tv_dynamic_message_text_content, String.format(contentFormat, holder.itemView.getContext().getString(R.string.dynamic_reply_deleted)));
                }
                holder.setVisible(false, R.id.view_dynamic_message_audio_content);
            } else {
                // getSegments() must not be null. A first segment of type 1 is shown as audio: the
                // tip gets an empty string, and the seconds label gets the duration followed by
                // two apostrophes, so 12 becomes 12''.
                if (message.getComment().getSegments().size() > 0 && message.getComment().getSegments().get(0).getType() == 1) {
                    holder.setText(R.id.tv_dynamic_message_text_content, String.format(contentFormat, ""));
                    holder.setVisible(true, R.id.view_dynamic_message_audio_content);
                    holder.setText(R.id.tv_dynamic_message_audio_seconds, message.getComment().getSegments().get(0).getDuration() + "''");
                } else {
                    holder.setVisible(false, R.id.view_dynamic_message_audio_content);
                    if (message.getComment().getSegments().size() > 0 && message.getComment().getSegments().get(0).getType() == 1) {
                        holder.setText(R.id.tv_dynamic_message_text_content, String.format(contentFormat, message.getComment().getSegments().get(0).getSimpleContent()));
                    } else {
                        // When the first segment is not type 1, the tip is filled with the
                        // comment's content.
                        holder.setText(R.id.tv_dynamic_message_text_content, String.format(contentFormat, message.getComment().getContent()));
                    }
                }
            }

            // The parent area and divider appear only when the comment exists and has a parent, so
            // a deleted reply hides them.
            if (message.getComment() == null || message.getComment().getParent() == null) {
                holder.setVisible(false, R.id.view_dynamic_message_parent_comment_area, R.id.view_divider);
            } else {
                holder.setVisible(true, R.id.view_dynamic_message_parent_comment_area, R.id.view_divider);
                DynamicComment parentComment = message.getComment().getParent();
                // The parent line reads nickname, a full-width colon, then the text, so nickname
                // abc with content hi gives abc：hi.
                String contentParentFormat = parentComment.getUser().getNickname() + "：%s";
                // Same rule as the comment itself: a first segment of type 1 is shown in the
                // parent audio area, with an empty text part.
                if (parentComment.getSegments().size() > 0 && parentComment.getSegments().get(0).getType() == 1) {
                    holder.setText(R.id.tv_dynamic_message_parent_comment_text_content, String.format(contentParentFormat, ""));
                    holder.setVisible(true, R.id.view_dynamic_message_parent_comment_audio_content);
                    holder.setText(R.id.tv_dynamic_message_parent_comment_audio_seconds, parentComment.getSegments().get(0).getDuration() + "''");
                } else {
                    holder.setVisible(false, R.id.view_dynamic_message_parent_comment_audio_content);

                    if (parentComment.getSegments().size() > 0 && parentComment.getSegments().get(0).getType() == 1) {
                        holder.setText(R.id.tv_dynamic_message_parent_comment_text_content, String.format(contentParentFormat, parentComment.getSegments().get(0).getSimpleContent()));
                    } else {
                        holder.setText(R.id.tv_dynamic_message_parent_comment_text_content, String.format(contentParentFormat, parentComment.getContent()));
                    }
                }
            }
        }

        //动态内容
        if (message.getTimeline() == null) {
            // A null timeline means the post is gone, so the text becomes the deleted string and
            // the cover and video indicator are hidden.
            holder.setText(R.id.tv_dynamic_message_dynamic_text_content, holder.itemView.getContext().getString(R.string.dynamic_deleted));
            holder.setVisible(false, R.id.fiv_dynamic_message_dynamic_media_content_cover, R.id.iv_dynamic_message_video_indicator);
        } else {
            // Post text takes priority. Only null or empty content falls back to a label chosen by
            // the first attachment's type: 1 for video, 2 for picture, 3 for audio.
            if (!TextUtils.isEmpty(message.getTimeline().getContent())) {
                holder.setText(R.id.tv_dynamic_message_dynamic_text_content, message.getTimeline().getContent());
            } else {
                if (message.getTimeline().getAttachments().size() > 0) {
                    Dynamic.Attachment attachment = message.getTimeline().getAttachments().get(0);
                    if (attachment.getType() == 1) {
                        //视频
                        holder.setText(R.id.tv_dynamic_message_dynamic_text_content, holder.itemView.getContext().getString(R.string.dynamic_message_only_video_dynamic));
                    } else if (attachment.getType() == 2) {
                        //图片
                        holder.setText(R.id.tv_dynamic_message_dynamic_text_content, holder.itemView.getContext().getString(R.string.dynamic_message_only_picture_dynamic));
                    } else if (attachment.getType() == 3) {
                        //语音
                        holder.setText(R.id.tv_dynamic_message_dynamic_text_content, holder.itemView.getContext().getString(R.string.dynamic_message_only_audio_dynamic));
                    }
                } else {
                    // No text and no attachments clears the label, so nothing is left from a
                    // previous binding.
                    holder.setText(R.id.tv_dynamic_message_dynamic_text_content, "");
                }
            }

            // The cover follows the first attachment. Type 1 loads its cover image and shows the
            // video indicator, type 2 loads the attachment URL itself, and type 3 shows a fixed
            // audio drawable.
            if (message.getTimeline().getAttachments().size() > 0) {
                holder.setVisible(true, R.id.fiv_dynamic_message_dynamic_media_content_cover);
                FrescoThumbnailView coverView = holder.getView(R.id.fiv_dynamic_message_dynamic_media_content_cover);
                Dynamic.Attachment attachment = message.getTimeline().getAttachments().get(0);
                if (attachment.getType() == 1) {
                    //视频
                    holder.setVisible(true, R.id.iv_dynamic_message_video_indicator);
                    coverView.loadImage(attachment.getCover(), R.drawable.default_list_icon);
                } else if (attachment.getType() == 2) {
                    holder.setVisible(false, R.id.iv_dynamic_message_video_indicator);
                    coverView.loadImage(attachment.getUrl(), R.drawable.default_list_icon);
                } else if (attachment.getType() == 3) {
                    holder.setVisible(false, R.id.iv_dynamic_message_video_indicator);
                    coverView.loadResource(R.drawable.ic_dynamic_message_dynamic_audio);
                }
            } else {
                holder.setVisible(false, R.id.fiv_dynamic_message_dynamic_media_content_cover, R.id.iv_dynamic_message_video_indicator);
            }
        }

        // Clicks are bound on every bind, including on the audio areas even when they are hidden.
        holder.bindClickListeners(R.id.fiv_dynamic_message_author_avatar, R.id.tv_tv_dynamic_message_quick_reply, R.id.view_dynamic_area,
                R.id.view_dynamic_message_audio_content, R.id.view_dynamic_message_parent_comment_audio_content);
    }
}
