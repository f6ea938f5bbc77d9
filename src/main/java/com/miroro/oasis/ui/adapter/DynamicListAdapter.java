/*
 * A RecyclerView adapter that shows a list of Dynamic posts and picks one of four row layouts from
 * the type of each post's first attachment. getItemViewType maps that type to a view type,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder casts the holder back and
 * calls its bind. Every holder extends DynamicViewHolder, whose bind fills the shared author,
 * text, topic, like and comment areas before a subclass adds its image grid, audio or video
 * content. The holders read layoutMode and hideTopics on each bind, and the setters do not notify,
 * so a change only reaches rows bound after it. Child clicks go through one DynamicClickListener
 * per holder to the OnDynamicItemListener, when one is set.
 */
package com.miroro.oasis.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.miroro.oasis.R;
import com.miroro.oasis.bean.DynamicBeans.Dynamic;
import com.miroro.oasis.bean.DynamicBeans.Music;
import com.miroro.oasis.session.LoginManager;
import com.miroro.oasis.ui.activity.profile.PersonalHomepageActivity;
import com.miroro.oasis.widget.GridImageView.NineGridView;
import com.miroro.oasis.widget.GridImageView.NineGridViewAdapter;
import com.miroro.zues.SafeClickListener;
import com.miroro.zues.utils.StringUtils;
import com.miroro.zues.widget.fresco.FrescoThumbnailView;

import java.util.ArrayList;
import java.util.List;

public class DynamicListAdapter extends RecyclerView.Adapter {

    /**
     * Owned by the adapter: setDynamics and appendDynamics copy elements into it instead of
     * keeping the caller's list.
     */
    private List<Dynamic> dynamics = new ArrayList<>();

    /**
     * 1: 紧凑布局，隐藏作者信息并显示发布时间
     */
    private int layoutMode = 0;

    /**
     * When true, bind hides the topic tag even for posts that have topics.
     */
    private boolean hideTopics = false;

    /**
     * May be null; every click path checks it before calling, so clicks are simply dropped until
     * setListener is called.
     */
    private OnDynamicItemListener listener;

    public void setListener(OnDynamicItemListener listener) {
        this.listener = listener;
    }

    /**
     * onItemChildClick receives the holder and the clicked view's id, so one callback serves every
     * clickable child; onImageClick receives the row's adapter position and the index of the
     * tapped image in the grid.
     */
    public interface OnDynamicItemListener {
        void onItemChildClick(RecyclerView.ViewHolder holder, int viewId);

        void onImageClick(int position, NineGridView imageView, int imagePosition);
    }

    /**
     * Clears and refills the internal list, so later changes to the argument list do not reach the
     * adapter; the whole list is then redrawn.
     */
    public void setDynamics(List<Dynamic> dynamics) {
        this.dynamics.clear();
        this.dynamics.addAll(dynamics);
        notifyDataSetChanged();
    }

    /**
     * Uses notifyDataSetChanged rather than a range insert, so every visible row is rebound, not
     * only the appended ones.
     */
    public void appendDynamics(List<Dynamic> dynamics) {
        this.dynamics.addAll(dynamics);
        notifyDataSetChanged();
    }

    /**
     * Returns the live internal list, not a copy; edits made through it are not followed by any
     * notify call.
     */
    public List<Dynamic> getDynamics() {
        return dynamics;
    }

    /**
     * Out-of-range positions give null instead of an exception, unlike onBindViewHolder and
     * getItemViewType, which index the list directly.
     */
    public Dynamic getItem(int position) {
        if (position < 0 || position >= dynamics.size()) {
            return null;
        }
        return dynamics.get(position);
    }

    public void setLayoutMode(int layoutMode) {
        this.layoutMode = layoutMode;
    }

    public void setHideTopics(boolean hideTopics) {
        this.hideTopics = hideTopics;
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // View types 0 to 3 mean text, image, audio and video; any other value falls back to the
        // text-only layout.
        switch (viewType) {
            case 0:
                return new TextDynamicViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_dynamic_only_text, viewGroup, false));
            case 1:
                return new ImageDynamicViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_dynamic_image, viewGroup, false));
            case 2:
                return new AudioDynamicViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_dynamic_audio, viewGroup, false));
            case 3:
                return new VideoDynamicViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_dynamic_video, viewGroup, false));
            default:
                return new TextDynamicViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_dynamic_only_text, viewGroup, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The view type is derived again here, so each cast matches the holder class created for
        // the same type in onCreateViewHolder.
        switch (getItemViewType(position)) {
            case 0:
                ((TextDynamicViewHolder) holder).bind(position, dynamics.get(position));
                break;
            case 1:
                ((ImageDynamicViewHolder) holder).bind(position, dynamics.get(position));
                break;
            case 2:
                ((AudioDynamicViewHolder) holder).bind(position, dynamics.get(position));
                break;
            case 3:
                ((VideoDynamicViewHolder) holder).bind(position, dynamics.get(position));
                break;
            default:
                ((TextDynamicViewHolder) holder).bind(position, dynamics.get(position));
                break;
        }
    }

    @Override
    public int getItemCount() {
        return dynamics.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only the first attachment decides the row type. Attachments of types [2, 1] give view
        // type 1, an image row, and that row later passes every attachment to its grid; an unknown
        // type such as 4 gives a text row.
        Dynamic dynamic = dynamics.get(position);

        // A post with a null or empty attachment list always gets the text-only row.
        if (dynamic.getAttachments() == null || dynamic.getAttachments().size() == 0) {
            return 0;
        }

        // 附件类型: 1 视频, 2 图片, 3 音频
        if (dynamic.getAttachments().get(0).getType() == 1) {
            return 3;
        } else if (dynamic.getAttachments().get(0).getType() == 2) {
            return 1;
        } else if (dynamic.getAttachments().get(0).getType() == 3) {
            return 2;
        } else {
            return 0;
        }
    }

    /**
     * One instance is made per holder and keeps that holder, so the receiver can read the row's
     * current position when a click arrives.
     */
    private class DynamicClickListener extends SafeClickListener {
        private RecyclerView.ViewHolder holder;

        public DynamicClickListener(RecyclerView.ViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onSafeClick(View v) {
            if (listener != null) {
                listener.onItemChildClick(holder, v.getId());
            }
        }
    }

    /**
     * Base holder for all four layouts; each layout is expected to contain every view id looked up
     * here.
     */
    class DynamicViewHolder extends RecyclerView.ViewHolder {
        FrescoThumbnailView avatarView;
        TextView nicknameView;
        TextView publishTimeView;
        ImageView moreView;
        ImageView followView;

        FrescoThumbnailView zanAvatar1;
        FrescoThumbnailView zanAvatar2;
        FrescoThumbnailView zanAvatar3;
        TextView zanTipView;
        TextView zanCountView;
        TextView commentCountView;
        TextView textContentView;
        TextView topicTagView;
        View footerView;

        /**
         * Start indents in pixels, 60dp for normal mode and 20dp for compact mode; at density 3
         * they are 180 and 60.
         */
        protected int normalIndent;
        protected int compactIndent;

        /**
         * Built once per holder and reused on every bind, so rebinding adds no new listener
         * objects.
         */
        DynamicClickListener clickListener = new DynamicClickListener(this);

        public DynamicViewHolder(@NonNull View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.fiv_dynamic_author_avatar);
            nicknameView = itemView.findViewById(R.id.tv_dynamic_author_nickname);
            publishTimeView = itemView.findViewById(R.id.tv_dynamic_publish_time);
            moreView = itemView.findViewById(R.id.iv_dynamic_more);
            followView = itemView.findViewById(R.id.iv_dynamic_follow);

            zanAvatar1 = itemView.findViewById(R.id.fiv_dynamic_zan_avatar_1);
            zanAvatar2 = itemView.findViewById(R.id.fiv_dynamic_zan_avatar_2);
            zanAvatar3 = itemView.findViewById(R.id.fiv_dynamic_zan_avatar_3);
            zanTipView = itemView.findViewById(R.id.tv_dynamic_zan_tip);
            zanCountView = itemView.findViewById(R.id.tv_dynamic_zan);
            commentCountView = itemView.findViewById(R.id.tv_dynamic_comment);
            textContentView = itemView.findViewById(R.id.tv_dynamic_text_content);

            topicTagView = itemView.findViewById(R.id.tv_dynamic_topic_tag);

            footerView = itemView.findViewById(R.id.view_dynamic_footer);

            normalIndent = (int) (itemView.getContext().getResources().getDisplayMetrics().density * 60);
            compactIndent = (int) (itemView.getContext().getResources().getDisplayMetrics().density * 20);
        }

        /**
         * A null post returns before any view is touched, so a recycled holder keeps whatever it
         * showed last.
         */
        public void bind(int position, Dynamic dynamic) {
            if (dynamic == null) {
                return;
            }

            // Both branches set every indent and every header visibility, because a recycled
            // holder may carry settings from the other mode.
            if (DynamicListAdapter.this.layoutMode == 1) {
                textContentView.setPaddingRelative(compactIndent, textContentView.getPaddingTop(), textContentView.getPaddingEnd(), textContentView.getPaddingBottom());
                footerView.setPaddingRelative(compactIndent, footerView.getPaddingTop(), footerView.getPaddingEnd(), footerView.getPaddingBottom());

                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) topicTagView.getLayoutParams();
                layoutParams.setMarginStart(compactIndent);
                topicTagView.setLayoutParams(layoutParams);

                avatarView.setVisibility(View.GONE);
                nicknameView.setVisibility(View.GONE);
                publishTimeView.setVisibility(View.VISIBLE);
                publishTimeView.setText(StringUtils.formatRelativeTime(dynamic.getDate()));
                followView.setVisibility(View.GONE);
            } else {
                textContentView.setPaddingRelative(normalIndent, textContentView.getPaddingTop(), textContentView.getPaddingEnd(), textContentView.getPaddingBottom());
                footerView.setPaddingRelative(normalIndent, footerView.getPaddingTop(), footerView.getPaddingEnd(), footerView.getPaddingBottom());

                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) topicTagView.getLayoutParams();
                layoutParams.setMarginStart(normalIndent);
                topicTagView.setLayoutParams(layoutParams);

                avatarView.setVisibility(View.VISIBLE);
                nicknameView.setVisibility(View.VISIBLE);
                publishTimeView.setVisibility(View.GONE);

                // Without a user the avatar becomes INVISIBLE rather than GONE, so it keeps its
                // space, and its old click handler is removed.
                if (dynamic.getUser() != null) {
                    avatarView.loadImage(dynamic.getUser().getAvatar(), R.drawable.default_list_icon_oval);
                    avatarView.setOnClickListener(new SafeClickListener() {
                        @Override
                        public void onSafeClick(View v) {
                            // The user is read from the post at click time, not at bind time.
                            PersonalHomepageActivity.start(DynamicViewHolder.this.itemView.getContext(), dynamic.getUser().getUid());
                        }
                    });
                    nicknameView.setText(dynamic.getUser().getNickname());
                } else {
                    avatarView.setOnClickListener(null);
                    avatarView.setVisibility(View.INVISIBLE);
                    nicknameView.setText("");
                }

                // Checked in order: the viewer's own post under a third-party login hides the
                // button, with user ids compared as strings; an unsubscribed post shows "to
                // follow" and marks force-show on the post; a subscribed post that was once shown
                // unsubscribed keeps a visible "followed" icon; other subscribed posts hide it.
                if (LoginManager.getInstance().isThirdPartyLogin() && dynamic.getUser() != null &&
                        String.valueOf(dynamic.getUser().getUid()).equals(LoginManager.getInstance().getUserInfo().mUserID)) {
                    followView.setVisibility(View.GONE);
                } else if (!dynamic.getMeta().isSubscribe()) {
                    dynamic.getMeta().setSubscribeForceShow(true);
                    followView.setVisibility(View.VISIBLE);
                    followView.setImageResource(R.drawable.ic_dynamic_to_follow);
                } else if (dynamic.getMeta().isSubscribeForceShow()) {
                    followView.setVisibility(View.VISIBLE);
                    followView.setImageResource(R.drawable.ic_dynamic_followed);
                } else {
                    followView.setVisibility(View.GONE);
                }
            }
            // Null or empty content hides the text view, so no blank gap is left.
            if (TextUtils.isEmpty(dynamic.getContent())) {
                textContentView.setVisibility(View.GONE);
            } else {
                textContentView.setVisibility(View.VISIBLE);
                textContentView.setText(dynamic.getContent());
            }

            if (DynamicListAdapter.this.hideTopics) {
                topicTagView.setVisibility(View.GONE);
            } else {
                // Only the first topic's title is shown, even when a post has several.
                if (dynamic.getTopics() != null && dynamic.getTopics().size() > 0) {
                    topicTagView.setVisibility(View.VISIBLE);
                    topicTagView.setText(dynamic.getTopics().get(0).getTitle());
                } else {
                    topicTagView.setVisibility(View.GONE);
                }
            }

            if (dynamic.getUpCount() > 0) {
                // The liker avatars come from the parsers list, a null list counting as 0; it can
                // be shorter than the like count itself.
                int count = dynamic.getMeta().getParsers() == null ? 0 : dynamic.getMeta().getParsers().size();

                // All three avatars are hidden first, so a recycled row never keeps avatars from
                // an earlier post with more likers.
                zanAvatar1.setVisibility(View.GONE);
                zanAvatar2.setVisibility(View.GONE);
                zanAvatar3.setVisibility(View.GONE);

                // The cases fall through on purpose: a count of 3 fills avatars 3, 2 and 1, and a
                // count of 2 fills 2 and 1. Counts above 3 are capped at 3. A count of 0 matches
                // no case, so every avatar stays hidden.
                switch (Math.min(count, 3)) {
                    case 3:
                        zanAvatar3.setVisibility(View.VISIBLE);
                        zanAvatar3.loadImage(dynamic.getMeta().getParsers().get(2).getAvatar(), R.drawable.default_list_icon_oval);
                    case 2:
                        zanAvatar2.setVisibility(View.VISIBLE);
                        zanAvatar2.loadImage(dynamic.getMeta().getParsers().get(1).getAvatar(), R.drawable.default_list_icon_oval);
                    case 1:
                        zanAvatar1.setVisibility(View.VISIBLE);
                        zanAvatar1.loadImage(dynamic.getMeta().getParsers().get(0).getAvatar(), R.drawable.default_list_icon_oval);
                        break;
                }

                zanTipView.setVisibility(View.VISIBLE);
                // The tip is built from a format string with the like count after
                // StringUtils.formatCount.
                zanTipView.setText(String.format(itemView.getContext().getString(R.string.dynamic_item_zan_num_tip), StringUtils.formatCount(String.valueOf(dynamic.getUpCount()))));
            } else {
                zanAvatar1.setVisibility(View.GONE);
                zanAvatar2.setVisibility(View.GONE);
                zanAvatar3.setVisibility(View.GONE);
                zanTipView.setVisibility(View.GONE);
            }
            // The count text is set even at zero, while the icon switches between liked and
            // unliked by isUp.
            zanCountView.setText(StringUtils.formatCount(String.valueOf(dynamic.getUpCount())));
            zanCountView.setCompoundDrawablesWithIntrinsicBounds(dynamic.getMeta().isUp() ? R.drawable.ic_dynamic_item_zan : R.drawable.ic_dynamic_item_unzan, 0, 0, 0);

            // With no comments the view shows a fixed label string instead of the number 0.
            if (dynamic.getCommentCount() > 0) {
                commentCountView.setText(StringUtils.formatCount(String.valueOf(dynamic.getCommentCount())));
            } else {
                commentCountView.setText(itemView.getContext().getString(R.string.dynamic_item_comment));
            }

            // Every clickable child shares the same listener; the receiver tells them apart by the
            // view id it is passed.
            itemView.setOnClickListener(clickListener);
            followView.setOnClickListener(clickListener);
            moreView.setOnClickListener(clickListener);
            zanCountView.setOnClickListener(clickListener);
            commentCountView.setOnClickListener(clickListener);
            topicTagView.setOnClickListener(clickListener);
        }
    }


    /**
     * Uses only the shared fields and bind of the base holder.
     */
    class TextDynamicViewHolder extends DynamicViewHolder {

        public TextDynamicViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Row for posts whose first attachment is audio, adding a play area, duration and an optional
     * music line.
     */
    class AudioDynamicViewHolder extends DynamicViewHolder {
        View audioContainer;
        View audioArea;
        ImageView playStatusView;
        TextView secondsView;
        TextView singerView;
        TextView titleView;

        public AudioDynamicViewHolder(@NonNull View itemView) {
            super(itemView);
            audioContainer = itemView.findViewById(R.id.view_dynamic_audio_container);
            audioArea = itemView.findViewById(R.id.view_dynamic_audio_area);
            playStatusView = itemView.findViewById(R.id.iv_dynamic_audio_play_status);
            secondsView = itemView.findViewById(R.id.tv_dynamic_audio_seconds);
            singerView = itemView.findViewById(R.id.tv_dynamic_music_sing);
            titleView = itemView.findViewById(R.id.tv_dynamic_music_title);
        }

        @Override
        public void bind(int position, Dynamic dynamic) {
            // The base bind runs first, so the indents set below override nothing from it and the
            // audio views get the same indent as the text.
            super.bind(position, dynamic);
            if (DynamicListAdapter.this.layoutMode == 1) {
                audioContainer.setPaddingRelative(compactIndent, audioContainer.getPaddingTop(), audioContainer.getPaddingEnd(), audioContainer.getPaddingBottom());
                titleView.setPaddingRelative(compactIndent, titleView.getPaddingTop(), titleView.getPaddingEnd(), titleView.getPaddingBottom());
            } else {
                audioContainer.setPaddingRelative(normalIndent, audioContainer.getPaddingTop(), audioContainer.getPaddingEnd(), audioContainer.getPaddingBottom());
                titleView.setPaddingRelative(normalIndent, titleView.getPaddingTop(), titleView.getPaddingEnd(), titleView.getPaddingBottom());
            }
            // The duration of the first attachment is followed by two apostrophes, so 15 shows as
            // 15''.
            secondsView.setText(dynamic.getAttachments().get(0).getDuration() + "''");
            audioArea.setOnClickListener(clickListener);
            // Style 1 shows the singer view and a title in the form singer — 《name》; the title is
            // hidden when the post has no music, and any other style hides both.
            if (dynamic.getStyle() == 1) {
                singerView.setVisibility(View.VISIBLE);
                singerView.setOnClickListener(clickListener);

                titleView.setVisibility(View.VISIBLE);
                Music music = dynamic.getMeta().getMusic();
                if (music != null) {
                    titleView.setText(music.getSinger() + " — 《" + music.getName() + "》");
                } else {
                    titleView.setVisibility(View.GONE);
                }
            } else {
                singerView.setVisibility(View.GONE);
                titleView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Row for posts whose first attachment is an image; all attachments are shown in a
     * NineGridView.
     */
    class ImageDynamicViewHolder extends DynamicViewHolder {
        NineGridView gridView;

        public ImageDynamicViewHolder(@NonNull View itemView) {
            super(itemView);
            gridView = itemView.findViewById(R.id.ngv_dynamic_images);
        }

        /**
         * Bridges the grid to Dynamic attachments: it builds rounded thumbnail views, loads each
         * attachment's thumbnail and forwards taps to the listener.
         */
        class ImageLoadAdapter extends NineGridViewAdapter<Dynamic.Attachment> {

            public ImageLoadAdapter(Context context, List<Dynamic.Attachment> list) {
                super(context, list);
            }

            @Override
            public void displayImage(Context context, ImageView imageView, Object path) {
                // The object passed in is an attachment from the list; only FrescoThumbnailView
                // instances get an image, which covers every view built by createImageView.
                if (imageView instanceof FrescoThumbnailView) {
                    ((FrescoThumbnailView) imageView).loadImage(((Dynamic.Attachment) path).getThumbnail(), R.drawable.default_list_icon);
                }
            }

            @Override
            protected ImageView createImageView(Context context) {
                FrescoThumbnailView imageView = new FrescoThumbnailView(context);
                // Corner radius of 5dp on all four corners, for example 15 px at density 3.
                float rounded = context.getResources().getDisplayMetrics().density * 5;
                imageView.setCornerRadius(rounded, rounded, rounded, rounded);
                return imageView;
            }

            @Override
            protected void onItemClick(Context context, NineGridView nineGridView, int index, List<Dynamic.Attachment> list) {
                if (listener != null) {
                    // The adapter position is read at tap time, not taken from the bound position,
                    // so the index matches the list as it is when tapped.
                    listener.onImageClick(ImageDynamicViewHolder.this.getAdapterPosition(), nineGridView, index);
                }
            }
        }

        @Override
        public void bind(int position, Dynamic dynamic) {
            super.bind(position, dynamic);

            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) gridView.getLayoutParams();
            if (DynamicListAdapter.this.layoutMode == 1) {
                layoutParams.setMarginStart(compactIndent);
            } else {
                layoutParams.setMarginStart(normalIndent);
            }
            gridView.setLayoutParams(layoutParams);

            // Only a single image gets an explicit ratio: 1200 by 800 gives 1.5, and a zero width
            // or height falls back to a square ratio of 1.
            if (dynamic.getAttachments().size() == 1) {
                int width = dynamic.getAttachments().get(0).getWidth();
                int height = dynamic.getAttachments().get(0).getHeight();

                if (width == 0 || height == 0) {
                    gridView.setSingleImageRatio(1f);
                } else {
                    gridView.setSingleImageRatio(width * 1.0f / height);
                }
            }

            // A new grid adapter is made on each bind, so the grid always holds the current post's
            // attachments.
            gridView.setAdapter(new ImageLoadAdapter(itemView.getContext(), dynamic.getAttachments()));
        }
    }

    /**
     * Row for posts whose first attachment is a video, showing a cover sized from the video's
     * dimensions.
     */
    class VideoDynamicViewHolder extends DynamicViewHolder {

        private int maxWidth;
        private int maxHeight;
        private int ratioHeight;

        private View containerView;
        private FrescoThumbnailView coverView;
        private ImageView playIcon;

        public VideoDynamicViewHolder(@NonNull View itemView) {
            super(itemView);
            containerView = itemView.findViewById(R.id.view_dynamic_video_container);
            coverView = itemView.findViewById(R.id.fiv_dynamic_video_cover);
            playIcon = itemView.findViewById(R.id.iv_dynamic_video_to_play);

            // Both limits are 205dp; ratioHeight is a 9:16 width for that height, so at density 2
            // maxHeight is 410 px and ratioHeight is 230.
            maxWidth = (int) (itemView.getContext().getResources().getDisplayMetrics().density * 205);
            maxHeight = (int) (itemView.getContext().getResources().getDisplayMetrics().density * 205);
            ratioHeight = (int) (maxHeight / 16f * 9);
        }

        @Override
        public void bind(int position, Dynamic dynamic) {
            super.bind(position, dynamic);

            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) containerView.getLayoutParams();
            if (DynamicListAdapter.this.layoutMode == 1) {
                layoutParams.setMarginStart(compactIndent);
            } else {
                layoutParams.setMarginStart(normalIndent);
            }
            containerView.setLayoutParams(layoutParams);

            int width = dynamic.getAttachments().get(0).getWidth();
            int height = dynamic.getAttachments().get(0).getHeight();
            // The longer side decides whether the box must be scaled down.
            int maxSeg = width >= height ? width : height;
            ViewGroup.LayoutParams params = containerView.getLayoutParams();

            // Unknown dimensions give a portrait box ratioHeight wide and maxHeight tall.
            if (width == 0 || height == 0) {
                params.width = ratioHeight;
                params.height = maxHeight;
            } else {
                // The box is scaled so its longer side equals maxWidth with the aspect kept: with
                // maxWidth 410, a 1920 by 1080 video gives a ratio near 0.2135 and a box of about
                // 410 by 230.
                if (maxSeg > maxWidth) {
                    float ratio = maxWidth * 1f / maxSeg;
                    params.width = (int) (width * ratio);
                    params.height = (int) (height * ratio);
                } else {
                    // Sizes that fit are used directly as pixel sizes, with no density scaling.
                    params.width = width;
                    params.height = height;
                }
            }

            containerView.setLayoutParams(params);

            // The cover comes from the first attachment, and a tap anywhere on the container is
            // forwarded with the container's id.
            coverView.loadImage(dynamic.getAttachments().get(0).getCover(), R.drawable.default_list_icon);
            containerView.setOnClickListener(clickListener);
        }
    }
}
