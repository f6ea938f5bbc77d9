/*
 * Shows a subscribe notice as the sending user's nickname and avatar. A tap on the row or on the
 * avatar opens that user's space. inflateLayout wires both views to this one listener, and
 * bindContent and onClick both read the user from SystemSubscribeMessageBody.
 */
package tv.miroro.athena.widget.message;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miroro.zues.widget.fresco.FrescoThumbnailView;

import tv.miroro.athena.R;
import tv.miroro.athena.common.ActivityNavigator;
import tv.miroro.athena.model.messagebody.SystemSubscribeMessageBody;

@SuppressLint("ViewConstructor")
public class SystemSubscribeMessageRow extends BaseMessageRow implements View.OnClickListener {


    /**
     * Kept separate from the base avatarView, which this row never assigns.
     */
    protected FrescoThumbnailView avatarView2;

    private TextView nicknameText;

    private RelativeLayout itemLayout;


    public SystemSubscribeMessageRow(Context context, int messageType) {
        super(context, messageType);
    }

    @Override
    public void inflateLayout(int messageType) {
        int layoutId = -1;
        // Only type 21 inflates a layout; any other type leaves the views null.
        if (messageType == 21) {
            layoutId = R.layout.im_item_message_system_subscribe;
        }
        if (layoutId == -1) {
            return;
        }
        LayoutInflater.from(context).inflate(layoutId, this, true);
        avatarView2 = findViewById(R.id.msg_user_avatar);
        avatarView2.setOnClickListener(this);
        nicknameText = findViewById(R.id.tv_from_user_nickname);
        itemLayout = findViewById(R.id.rl_item);
        itemLayout.setOnClickListener(this);
    }

    @Override
    public void bindContent() {
        if (null == message) {
            return;
        }
        SystemSubscribeMessageBody body = (SystemSubscribeMessageBody) message.body;
        // With no sending user, the views keep what an earlier binding left.
        if (body.getFromUser() != null) {
            nicknameText.setText(body.getFromUser().getNickname());
            avatarView2.loadImage(body.getFromUser().getAvatar(), R.drawable.default_avatar);

        }

    }

    @Override
    public void onClick(View v) {
        // Both registered views share this listener, so the id check filters to them.
        if (v.getId() == R.id.rl_item
                || v.getId() == R.id.msg_user_avatar) {
            SystemSubscribeMessageBody body = (SystemSubscribeMessageBody) message.body;
            if (body.getFromUser() == null) {
                return;
            }
            // The uid is turned into a string by concatenation with "".
            ActivityNavigator.openUserSpace(context, body.getFromUser().getUid() + "", null);
        }
    }
}
