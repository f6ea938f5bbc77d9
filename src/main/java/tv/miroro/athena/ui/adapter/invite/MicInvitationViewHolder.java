/*
 * Shows one mic invitation row: the sender's avatar, gender icon and nickname, the nav item's mic
 * tags and signature, and a bottom line on the last row. The constructor looks up the views once
 * and routes clicks on both the row and the join view to the shared listener, together with the
 * bound message. bind stores that message and sets the row height to 77 or 98 dp depending on
 * whether tags exist. The nickname is cut to a width that is measured once from a laid-out row and
 * kept in a static field for later binds.
 */
package tv.miroro.athena.ui.adapter.invite;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miroro.imclient.nav.NavItem;
import com.miroro.zues.utils.AppUtils;
import com.miroro.zues.utils.DensityUtils;
import com.miroro.zues.widget.fresco.FrescoThumbnailView;
import com.miroro.zues.widget.fresco.ImageSizes;

import tv.miroro.athena.R;
import tv.miroro.athena.Placeholders;
import tv.miroro.athena.model.im.KasImContact;
import tv.miroro.athena.model.im.KasImMessage;
import tv.miroro.athena.model.messagebody.ShareMessageBody;
import tv.miroro.athena.widget.micinvite.MicTagLayout;
import tv.miroro.widget.res.GenderDrawables;

public class MicInvitationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    /**
     * This is the pixel width allowed for the nickname, shared by every instance; 0 means it has
     * not been measured yet.
     */
    private static int ellipsisWidth;

    private KasImMessage message;
    private OnItemClickListener<KasImMessage> listener;

    private Context context;
    private View rootView;
    private FrescoThumbnailView avatarView;
    private ImageView genderView;
    private LinearLayout topLayout;
    private TextView nicknameView;
    private TextView hintView;
    private MicTagLayout micTagLayout;
    private TextView signatureView;
    private View bottomLine;

    public MicInvitationViewHolder(View itemView, OnItemClickListener<KasImMessage> listener) {
        super(itemView);
        this.listener = listener;
        context = itemView.getContext();
        rootView = itemView.findViewById(R.id.rl_mic_root);
        avatarView = (FrescoThumbnailView) itemView.findViewById(R.id.iv_avatar);
        genderView = (ImageView) itemView.findViewById(R.id.iv_gender);
        topLayout = (LinearLayout) itemView.findViewById(R.id.ll_top);
        nicknameView = (TextView) itemView.findViewById(R.id.tv_nickname);
        hintView = (TextView) itemView.findViewById(R.id.tv_hint);
        micTagLayout = (MicTagLayout) itemView.findViewById(R.id.mic_tag);
        signatureView = (TextView) itemView.findViewById(R.id.tv_bottom);
        bottomLine = itemView.findViewById(R.id.bottom_line);

        // Clicks on the row and on the join button both reach onClick, so the listener can only
        // tell them apart by the view it receives.
        itemView.setOnClickListener(this);

        TextView joinView = (TextView) itemView.findViewById(R.id.tv_join);
        joinView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (listener != null && message != null) {
            listener.onItemClick(v, message);
        }
    }

    public void bind(KasImMessage message, boolean last) {
        this.message = message;
        // These casts throw ClassCastException if the sender is not a KasImContact or the body is
        // not a ShareMessageBody.
        KasImContact sender = (KasImContact) message.sender;
        NavItem navItem = ((ShareMessageBody) message.body).navItem;

        avatarView.loadImage(sender.avatarUrl, Placeholders.getPlaceholder(sender.gender),
                ImageSizes.DEFAULT,
                ImageSizes.DEFAULT);
        genderView.setImageResource(GenderDrawables.getGenderBigIcon(sender.gender));
        // Before layout, topLayout has no measured width, so while the width is still 0 the
        // measuring is posted to run after layout; once it is stored, binds ellipsize at once.
        if (ellipsisWidth == 0) {
            topLayout.post(new Runnable() {
                @Override
                public void run() {
                    // Width left for the nickname beside the hint text
                    ellipsisWidth = topLayout.getMeasuredWidth()
                            - (int) hintView.getPaint().measureText(context.getString(R.string.im_mic_invite_hint))
                            - DensityUtils.dp2px(context, 2f);
                    // For example, a 300 px layout, a 120 px hint and 2 dp taken as 3 px give 177
                    // px, and a nickname wider than that is cut with an ellipsis at its end.
                    CharSequence text = TextUtils.ellipsize(sender.nickname,
                            nicknameView.getPaint(),
                            ellipsisWidth, TextUtils.TruncateAt.END);
                    nicknameView.setText(text);
                }
            });
        } else {
            // Here the width stored by whichever row measured first is reused without measuring
            // again.
            CharSequence text = TextUtils.ellipsize(sender.nickname,
                    nicknameView.getPaint(),
                    ellipsisWidth, TextUtils.TruncateAt.END);
            nicknameView.setText(text);
        }

        // The cast assumes the parent is laid out by a GridLayoutManager; the height below is
        // converted from dp to pixels.
        GridLayoutManager.LayoutParams params
                = (GridLayoutManager.LayoutParams) rootView.getLayoutParams();

        // An empty tag list hides the tag layout and gives the shorter 77 dp row, and any tags
        // give 98 dp.
        if (AppUtils.isCollectionEmpty(navItem.getMicTagList())) {
            micTagLayout.setVisibility(View.GONE);
            params.height = DensityUtils.dp2px(context, 77f);
        } else {
            micTagLayout.setVisibility(View.VISIBLE);
            micTagLayout.setMicTags(navItem.getMicTagList());
            params.height = DensityUtils.dp2px(context, 98f);
        }
        // Setting the params back applies the new height; both branches set a height, so a
        // recycled holder never keeps the previous one.
        rootView.setLayoutParams(params);
        // Visibility is set in both branches, so a recycled row never keeps the previous message's
        // signature state.
        if (AppUtils.isNullOrNullString(navItem.getMicSignature())) {
            signatureView.setVisibility(View.GONE);
        } else {
            signatureView.setVisibility(View.VISIBLE);
            signatureView.setText(navItem.getMicSignature());
        }
        // Only the last row shows the bottom line, as flagged by IMInvitationAdapter.
        bottomLine.setVisibility(last ? View.VISIBLE : View.GONE);
    }

}
