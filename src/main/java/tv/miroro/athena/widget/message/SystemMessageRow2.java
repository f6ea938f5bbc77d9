/*
 * Shows a system message as plain or rich text with an optional action button driven by the body's
 * NavItem. bindContent chooses the text form, hides the button, then styles and labels it for
 * certain NavItem types. Tapping the button routes the stored NavItem: type 6 joins a mic room,
 * and other types from 1 to 100 go through the chat callback.
 */
package tv.miroro.athena.widget.message;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.miroro.imclient.nav.NavItem;
import com.miroro.zues.toolkit.richtext.RichTextCache;
import com.miroro.zues.utils.AppUtils;
import com.miroro.zues.widget.span.SpanBuilder;
import com.facebook.drawee.span.SimpleDraweeSpanTextView;

import org.json.JSONObject;

import tv.miroro.athena.ChatManager;
import tv.miroro.athena.R;
import tv.miroro.athena.common.ActivityNavigator;
import tv.miroro.athena.common.IMUtils;
import tv.miroro.athena.model.messagebody.SystemMessageBody;

@SuppressLint("ViewConstructor")
public class SystemMessageRow2 extends BaseMessageRow implements View.OnClickListener {


    private SimpleDraweeSpanTextView contentText;
    private TextView actionButton;
    /**
     * Holds the last bound NavItem for onClick; null disables the button's action.
     */
    private NavItem navItem;

    public SystemMessageRow2(Context context, int messageType) {
        super(context, messageType);
    }

    @Override
    public void inflateLayout(int messageType) {
        int layoutId = -1;
        // Only type 9 inflates a layout; any other type leaves the views null.
        if (messageType == 9) {
            layoutId = R.layout.im_item_message_system;
        }
        if (layoutId == -1) {
            return;
        }
        LayoutInflater.from(context).inflate(layoutId, this, true);
        timeView = findViewById(R.id.tv_time);
        avatarView = findViewById(R.id.msg_image);
        nicknameView = findViewById(R.id.tv_nickname);
        contentText = findViewById(R.id.tv_msg_content);
        actionButton = findViewById(R.id.tv_msg_button);
        actionButton.setOnClickListener(this);
    }

    @Override
    public void bindContent() {
        if (null == message) {
            return;
        }
        SystemMessageBody body = (SystemMessageBody) message.body;
        // An empty richTexts collection falls back to plain content. Otherwise the rich texts are
        // rendered into a SpanBuilder at size 14 in im_kas_black, with contentText passed to the
        // renderer, and then set as a drawee span string.
        if (AppUtils.isCollectionEmpty(body.richTexts)) {
            contentText.setText(body.content);
        } else {
            SpanBuilder source = new SpanBuilder();
            RichTextCache.render(context, source, body.richTexts, 14,
                    ContextCompat.getColor(context, R.color.im_kas_black),
                    contentText);
            contentText.setDraweeSpanStringBuilder(source);
        }
        // Hidden first so a rebound row does not keep an earlier message's button. Only types 1,
        // 3, 4 and 5 show it again.
        actionButton.setVisibility(View.GONE);
        navItem = body.navItem;
        if (navItem == null) {
            return;
        }
        switch (navItem.getType()) {
            case 1:
                styleActionButton();
                actionButton.setText(R.string.im_system_room);
                break;
            case 3:
                styleActionButton();
                actionButton.setText(R.string.im_system_video);
                break;
            case 4:
                styleActionButton();
                // Type 4 labels the button with the game name from the NavItem, not with a string
                // resource.
                actionButton.setText(navItem.getGameName());
                break;
            case 5:
                styleActionButton();
                actionButton.setText(R.string.im_system_userpage);
                break;
            case 2:
            case 99:
                actionButton.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Makes the button visible with the blue background and white text; each visible case calls it
     * before setting the label.
     */
    private void styleActionButton() {
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setBackgroundResource(R.drawable.im_systemmsg_blue_button);
        actionButton.setTextColor(context.getResources().getColor(R.color.im_white));
    }

    @Override
    public void onClick(View v) {
        if (navItem == null) {
            return;
        }
        // Types outside 1 to 100 do nothing. Type 6 joins a mic room, and the rest open through
        // the callback tagged _fromView "25".
        if (navItem.getType() >= 1
                && navItem.getType() <= 100) {
            if (navItem.getType() == 6) {
                ActivityNavigator.joinMicRoomFromInvitation(context, navItem);
            } else {
                JSONObject logInfo = IMUtils.toJsonObject("_fromView", "25");
                ChatManager.getCallback().doClickNavItem(context, navItem, logInfo);
            }
        }
    }
}
