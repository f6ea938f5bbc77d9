/*
 * Shows a shared-content card whose cover, name, description and type icon come from the NavItem
 * of a ShareMessageBody. Types 7 and 8 pick the two layouts. The cover, name, description and the
 * rl_root view all use this one listener, so a tap on any of them runs the same routing by NavItem
 * type.
 */
package tv.miroro.athena.widget.message;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.miroro.imclient.nav.NavItem;
import com.miroro.zues.utils.AppUtils;
import com.miroro.zues.widget.fresco.FrescoThumbnailView;
import com.miroro.zues.widget.span.SpanBuilder;

import org.json.JSONObject;

import tv.miroro.athena.ChatManager;
import tv.miroro.athena.R;
import tv.miroro.athena.common.ActivityNavigator;
import tv.miroro.athena.common.IMUtils;
import tv.miroro.athena.model.messagebody.ShareMessageBody;
import tv.miroro.widget.res.GenderDrawables;

/**
 * 内容分享消息
 */
@SuppressLint("ViewConstructor")
public class ShareMessageRow extends BaseMessageRow implements View.OnClickListener {

    private FrescoThumbnailView coverView;
    private ImageView typeIcon;
    private TextView nameText;
    private TextView descText;
    /**
     * Set by bindContent so onClick acts on the bound item. It is null when the body has no
     * NavItem, which makes taps do nothing.
     */
    private NavItem navItem;

    public ShareMessageRow(Context context, int messageType) {
        super(context, messageType);
    }

    @Override
    public void inflateLayout(int messageType) {
        // Types other than 7 and 8 inflate nothing, leaving every view null.
        int layoutId = -1;
        if (messageType == 7) {
            layoutId = R.layout.im_item_message_share_to;
        } else if (messageType == 8) {
            layoutId = R.layout.im_item_message_share_from;
        }
        if (layoutId == -1) {
            return;
        }
        LayoutInflater.from(context).inflate(layoutId, this, true);
        timeView = findViewById(R.id.tv_time);
        avatarView = findViewById(R.id.msg_image);
        nicknameView = findViewById(R.id.tv_nickname);
        coverView = findViewById(R.id.iv_msg_cover);
        typeIcon = findViewById(R.id.iv_video_icon);
        nameText = findViewById(R.id.tv_msg_name);
        descText = findViewById(R.id.tv_msg_desc);
        coverView.setOnClickListener(this);
        nameText.setOnClickListener(this);
        descText.setOnClickListener(this);
        findViewById(R.id.rl_root).setOnClickListener(this);
    }

    @Override
    public void bindContent() {
        if (message == null) {
            return;
        }
        ShareMessageBody body = (ShareMessageBody) message.body;
        navItem = body.navItem;
        // With no NavItem the views keep whatever an earlier binding put there.
        if (navItem == null) {
            return;
        }
        coverView.loadImage(navItem.getCover(), GenderDrawables.getPlaceholderColor());
        // A null or "null" name becomes an empty string before it is shown.
        SpanBuilder name = new SpanBuilder(AppUtils.isNullOrNullString(navItem.getName()) ? "" : navItem.getName());
        typeIcon.setVisibility(GONE);
        // Types 1 and 3 show the play icon, type 6 shows the gangup icon, and every other type
        // keeps the icon hidden.
        switch (navItem.getType()) {
            case 1:
            case 3:
                typeIcon.setImageResource(R.drawable.im_share_play_icon);
                typeIcon.setVisibility(VISIBLE);
                break;
            case 6:
                typeIcon.setImageResource(R.drawable.im_share_gangup);
                typeIcon.setVisibility(VISIBLE);
                break;
            default:
                typeIcon.setVisibility(GONE);
                break;
        }
        nameText.setText(name);
        descText.setText(navItem.getDesc());
    }

    @Override
    public void onClick(View view) {
        if (navItem == null) {
            return;
        }
        // Types 1 and 3 first finish the IM screen through the callback and then open the item.
        // Type 6 joins a mic room from the invitation. Other types open the item without finishing
        // IM. Both open paths tag the log with _fromView "24".
        if (navItem.getType() == 1
                || navItem.getType() == 3) {
            ChatManager.getCallback().finishIM(this.getContext());
            final JSONObject logInfo = IMUtils.toJsonObject("_fromView",
                    "24");
            ChatManager.getCallback().doClickNavItem(context, navItem, logInfo);
        } else if (navItem.getType() == 6) {
            ActivityNavigator.joinMicRoomFromInvitation(context, navItem);
        } else {
            final JSONObject logInfo = IMUtils.toJsonObject("_fromView",
                    "24");
            ChatManager.getCallback().doClickNavItem(context, navItem, logInfo);
        }
    }
}
