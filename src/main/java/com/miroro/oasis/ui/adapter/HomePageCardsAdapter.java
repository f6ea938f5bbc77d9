/*
 * Binds home page cards, using each card's style both as the view type and to pick its layout:
 * styles 1 and 2 use the person layout, and styles 3 to 5 use the game layout. Person cards fill a
 * cover, name, gender badge with age, signature, up to four tags, an audio progress ring and, for
 * style 2, a description line. Game cards fill a cover, name and description, and choose their
 * background, border and button text by style. After binding, a card at adapter position 0 is
 * passed to firstCardListener when one is set.
 */
package com.miroro.oasis.ui.adapter;

import android.graphics.PointF;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miroro.oasis.R;
import com.miroro.oasis.bean.HomePageCard;
import com.miroro.zues.widget.adapterview.recyclerview.adapter.CommonRecyclerViewAdapter;
import com.miroro.zues.widget.fresco.FrescoThumbnailView;
import com.miroro.zues.widget.progress.CircleWaitStrokeProgress;
import com.facebook.drawee.drawable.ScalingUtils;

public class HomePageCardsAdapter extends CommonRecyclerViewAdapter<HomePageCard> {

    private OnFirstCardBindListener firstCardListener;

    /**
     * Layout id 0 is passed because getLayoutId supplies the layout for each view type.
     */
    protected HomePageCardsAdapter() {
        super(0, null);
    }

    /**
     * Returning the style as the view type keeps person and game holders apart, so each holder's
     * layout matches what bindItem looks up.
     */
    @Override
    public int getItemViewType(int position) {
        return getData().get(position).getStyle();
    }

    @Override
    protected int getLayoutId(int viewType) {
        // Styles outside 1 to 5 get layout id 0.
        switch (viewType) {
            case 1:
            case 2:
                return R.layout.item_home_page_cards_person;
            case 3:
            case 4:
            case 5:
                return R.layout.item_home_page_cards_game;
        }
        return 0;
    }

    @Override
    public void bindItem(ViewHolder holder, HomePageCard card) {
        if (card.getStyle() == 1 || card.getStyle() == 2) {
            // A person card without a user returns here, so no views or click listener are bound
            // and firstCardListener is not called, even at position 0.
            if (card.getMeta().getUser() == null) {
                return;
            }
            holder.bindClickListeners(R.id.iv_person_card_say_hi);
            FrescoThumbnailView avatarView = holder.getView(R.id.fiv_person_card_avatar);
            // The decorated cover replaces the card cover only when adorn exists, its rec cover is
            // non-empty and isDisplay() is true. The scale type is set in both branches because a
            // reused holder keeps the previous one. Gender 1 picks the female placeholder, and
            // images are requested at 500 by 666.
            if (card.getMeta().getAdorn() == null || TextUtils.isEmpty(card.getMeta().getAdorn().getRec().getCover()) || !card.getMeta().getAdorn().isDisplay()) {
                avatarView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
                avatarView.loadImage(card.getCover(), card.getMeta().getUser().getGender() == 1 ?
                        R.drawable.ic_default_card_female : R.drawable.ic_default_card_male, 500, 666);
            } else {
                avatarView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FOCUS_CROP);
                // Focus crop keeps the horizontal centre and the point 37.5% down the image inside
                // the view.
                PointF pointF = new PointF(0.5f, 0.375f);
                avatarView.getHierarchy().setActualImageFocusPoint(pointF);
                avatarView.loadImage(card.getMeta().getAdorn().getRec().getCover(), card.getMeta().getUser().getGender() == 1 ?
                        R.drawable.ic_default_card_female : R.drawable.ic_default_card_male, 500, 666);
            }
            holder.setText(R.id.tv_person_card_name, card.getName());
            TextView genderView = holder.getView(R.id.tv_person_card_gender_and_age);
            // Gender 0 selects the male badge and any other value the female badge. The badge text
            // is the age.
            genderView.setBackgroundResource(card.getMeta().getUser().getGender() == 0 ? R.drawable.ic_user_male : R.drawable.ic_user_female);
            genderView.setText(String.valueOf(card.getMeta().getUser().getAge()));
            holder.setText(R.id.tv_person_card_signature, card.getMeta().getUser().getSignature());

            LinearLayout tagContainer = holder.getView(R.id.ll_person_card_tags);
            // Tags are rebuilt from an empty container, and the loop stops once four children
            // exist, so six tags show only the first four.
            tagContainer.removeAllViews();
            if (card.getMeta().getUserTags() != null && card.getMeta().getUserTags().size() > 0) {
                for (String tag : card.getMeta().getUserTags()) {
                    TextView tagTextView = (TextView) LayoutInflater.from(tagContainer.getContext()).inflate(R.layout.item_home_page_card_tag, tagContainer, false);
                    tagTextView.setText(tag);
                    tagContainer.addView(tagTextView);
                    if (tagContainer.getChildCount() == 4) {
                        break;
                    }
                }
            }

            //播放按钮
            CircleWaitStrokeProgress playProgress = holder.getView(R.id.progress_person_card_audio);
            // The play ring hides only when the user has no audio and there is no decorated rec
            // URL. isDisplay() is not consulted here. A shown ring restarts at progress 0.
            if (TextUtils.isEmpty(card.getMeta().getUser().getAudio()) && (card.getMeta().getAdorn() == null || TextUtils.isEmpty(card.getMeta().getAdorn().getRec().getUrl()))) {
                playProgress.setVisibility(View.GONE);
            } else {
                playProgress.setVisibility(View.VISIBLE);
                playProgress.setProgress(0);
            }

            // Only style 2 shows the description line.
            if (card.getStyle() == 2) {
                holder.setVisible(true, R.id.tv_person_card_game_tips);
                holder.setText(R.id.tv_person_card_game_tips, card.getDesc());
            } else {
                holder.setVisible(false, R.id.tv_person_card_game_tips);
            }
        } else if (card.getStyle() == 5 || card.getStyle() == 4 || card.getStyle() == 3) {
            FrescoThumbnailView avatarView = holder.getView(R.id.fiv_game_card_cover);
            avatarView.loadImage(card.getCover(), R.drawable.default_avatar);
            holder.setText(R.id.tv_game_card_name, card.getName());
            holder.setText(R.id.tv_game_card_des, card.getDesc());

            // Style 4 is in gaming, 5 is waiting and 3 is quick match, each with its own
            // background, icon border and button text.
            switch (card.getStyle()) {
                case 4:
                    holder.setBackgroundResource(R.id.view_game_card_bg, R.drawable.ic_home_page_game_card_in_gaming_bg);
                    holder.setBackgroundResource(R.id.view_game_card_outer_border, R.drawable.ic_home_page_game_card_in_gaming_icon_outer_border);
                    holder.setTextRes(R.id.tv_game_card_button, R.string.game_card_in_gaming);
                    break;
                case 5:
                    holder.setBackgroundResource(R.id.view_game_card_bg, R.drawable.ic_home_page_game_card_in_wating_bg);
                    holder.setBackgroundResource(R.id.view_game_card_outer_border, R.drawable.ic_home_page_game_card_in_waiting_outer_border);
                    holder.setTextRes(R.id.tv_game_card_button, R.string.game_card_in_waiting);
                    break;
                case 3:
                    holder.setBackgroundResource(R.id.view_game_card_bg, R.drawable.ic_home_page_game_card_quick_match_bg);
                    holder.setBackgroundResource(R.id.view_game_card_outer_border, R.drawable.ic_home_page_game_card_quick_match_icon_outer_border);
                    holder.setTextRes(R.id.tv_game_card_button, R.string.game_card_quick_match);
                    break;
            }
        }

        // getAdapterPosition() is read at bind time, so only the holder currently bound to the
        // first item triggers the callback.
        if (holder.getAdapterPosition() == 0 && firstCardListener != null) {
            firstCardListener.onBind(holder, card);
        }
    }

    /**
     * Called after a card bound at position 0 has been filled.
     */
    public interface OnFirstCardBindListener {
        void onBind(ViewHolder holder, HomePageCard card);
    }
}
