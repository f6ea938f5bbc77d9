/*
 * Renders a system notification row with a fixed title, the body's content text, and an icon and
 * tag that depend on the body's navigation item. Every viewType inflates the same layout, and
 * nicknameView is never assigned, so the base header code skips it.
 */
package tv.miroro.athena.widget.message;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.miroro.zues.utils.AppUtils;

import tv.miroro.athena.R;
import tv.miroro.athena.model.messagebody.SystemMessageBody;

public class SystemMessageRow extends BaseMessageRow {
    private SystemMessageBody systemBody;

    private TextView titleView;
    private TextView contentView;
    private TextView tagView;
    private ImageView iconView;

    public SystemMessageRow(Context context, int viewType) {
        super(context, viewType);
    }

    @Override
    public void inflateLayout(int viewType) {
        LayoutInflater.from(context).inflate(R.layout.im_item_message_system_mic_like, this, true);
        timeView = findViewById(R.id.tv_time);
        avatarView = findViewById(R.id.msg_image);
        titleView = findViewById(R.id.tv_title);
        contentView = findViewById(R.id.tv_content);
        iconView = findViewById(R.id.iv_image);
        tagView = findViewById(R.id.tv_tag);
    }

    @Override
    public void bindContent() {
        if (message == null) {
            return;
        }
        systemBody = (SystemMessageBody) message.body;
        titleView.setText(R.string.im_mic_like_title);
        contentView.setText(systemBody.content);

        // Only a navItem of type 301 shows the tag icon and the tag text from its target key; any
        // other type, or a missing navItem, shows the like icon and hides the tag.
        if (systemBody.navItem != null && systemBody.navItem.getType() == 301) {
            iconView.setImageResource(R.drawable.im_mic_like_tag);
            tagView.setVisibility(VISIBLE);
            tagView.setText(formatTag(systemBody.navItem.getTargetKey()));
        } else {
            iconView.setImageResource(R.drawable.im_mic_like_like);
            tagView.setVisibility(GONE);
        }
    }

    // Tags longer than three characters are cut to four and split over two lines
    private String formatTag(String tag) {
        // Any tag AppUtils.isNullOrNullString flags gives an empty string.
        if (AppUtils.isNullOrNullString(tag)) {
            return "";
        }
        int length = tag.length();
        // Examples: "abc" is returned unchanged; "abcd" becomes "ab" and "cd" on two lines;
        // "abcdef" is first cut to "abcd" and gives the same result.
        if (length <= 3) {
            return tag;
        }
        if (length > 4) {
            tag = tag.substring(0, 4);
        }
        return tag.substring(0, 2) + "\n" + tag.substring(2, 4);
    }
}
