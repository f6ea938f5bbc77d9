/*
 * Shows one mic live invitation row: the sender's avatar, gender icon and nickname as the title,
 * and the nav item's description as gray rich text. The constructor finds the views, reads the
 * gray color once and routes clicks on the row and the join view to onClick. onClick passes the
 * bound message to the listener, so nothing reaches the listener before bind has set a message.
 */
package tv.miroro.athena.ui.adapter.invite;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.miroro.imclient.nav.NavItem;
import com.miroro.zues.toolkit.richtext.RichText;
import com.miroro.zues.toolkit.richtext.RichTextCache;
import com.miroro.zues.widget.fresco.FrescoThumbnailView;
import com.miroro.zues.widget.fresco.ImageSizes;
import com.miroro.zues.widget.span.SpanBuilder;

import java.util.ArrayList;

import tv.miroro.athena.R;
import tv.miroro.athena.Placeholders;
import tv.miroro.athena.model.im.KasImContact;
import tv.miroro.athena.model.im.KasImMessage;
import tv.miroro.athena.model.messagebody.ShareMessageBody;
import tv.miroro.widget.res.GenderDrawables;

public class MicLiveInvitationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private Context context;
    private KasImMessage message;
    private OnItemClickListener<KasImMessage> listener;

    private FrescoThumbnailView avatarView;
    private ImageView genderView;
    private TextView titleView;
    private TextView descView;
    private View bottomLine;

    /**
     * This gray is read once in the constructor and used both for the rich text and for the plain
     * fallback.
     */
    private int textColor;

    MicLiveInvitationViewHolder(View itemView, OnItemClickListener<KasImMessage> listener) {
        super(itemView);
        this.context = itemView.getContext();
        this.listener = listener;

        avatarView = (FrescoThumbnailView) itemView.findViewById(R.id.iv_avatar);
        genderView = (ImageView) itemView.findViewById(R.id.iv_gender);
        titleView = (TextView) itemView.findViewById(R.id.tv_title);
        descView = (TextView) itemView.findViewById(R.id.tv_content);
        bottomLine = itemView.findViewById(R.id.bottom_line);

        textColor = ContextCompat.getColor(context, R.color.im_kas_gray);

        itemView.setOnClickListener(this);
        TextView joinView = (TextView) itemView.findViewById(R.id.tv_join);
        joinView.setOnClickListener(this);
    }

    public void bind(KasImMessage message, boolean last) {
        this.message = message;
        KasImContact sender = (KasImContact) message.sender;
        // The avatar URL comes from message.sender and the placeholder from the cast contact,
        // which are the same object.
        avatarView.loadImage(message.sender.avatarUrl, Placeholders.getPlaceholder(sender.gender),
                ImageSizes.DEFAULT,
                ImageSizes.DEFAULT);

        genderView.setImageResource(GenderDrawables.getGenderBigIcon(sender.gender));
        titleView.setText(sender.nickname);

        NavItem navItem = ((ShareMessageBody) message.body).navItem;
        SpanBuilder builder = new SpanBuilder();
        // The parsed parts go to RichTextCache.render with 11 and the gray color, and its boolean
        // result decides whether the fallback below runs.
        ArrayList<RichText> richTexts = RichTextCache.parse(navItem.getDesc());
        // Fall back to plain colored text when the description has no rich text
        if (!RichTextCache.render(context, builder, richTexts,
                11, textColor, descView)) {
            builder.appendSpan(navItem.getDesc(), new ForegroundColorSpan(textColor));
        }
        // A new builder is made on each bind, so text from a previous message never carries over
        // into the recycled view.
        descView.setText(builder);
        // The bottom line shows only on the last row, using the flag passed in from
        // IMInvitationAdapter.
        bottomLine.setVisibility(last ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (listener != null && message != null) {
            listener.onItemClick(v, message);
        }
    }
}
