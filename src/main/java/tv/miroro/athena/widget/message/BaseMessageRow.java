/*
 * Provides the shared chat-row view that each message type extends. The constructor inflates the
 * subclass layout and wires the avatar click. bind stores the message, its adapter position and
 * the adapter, then refreshes the header before the subclass fills its content. The header reads
 * the previous message through the nested Adapter to decide whether to show a time stamp, and
 * picks the avatar source from the sender. Subclasses assign the protected view fields in
 * inflateLayout, and any they leave null are skipped by the header code.
 */
package tv.miroro.athena.widget.message;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miroro.zues.widget.fresco.FrescoThumbnailView;
import com.miroro.zues.widget.fresco.ImageSizes;

import java.util.List;

import org.json.JSONObject;

import tv.miroro.athena.ChatSessionManager;
import tv.miroro.athena.common.ActivityNavigator;
import tv.miroro.athena.common.IMUtils;
import tv.miroro.athena.model.im.KasImMessage;
import tv.miroro.athena.model.im.KasImUser;

public abstract class BaseMessageRow extends RelativeLayout {
    protected Context context;
    protected int viewType;
    protected FrescoThumbnailView avatarView;
    protected TextView nicknameView;
    protected TextView timeView;

    protected KasImMessage message;
    protected int position;
    protected Adapter adapter;

    /**
     * The fields are assigned before updateHeader and bindContent because both read message,
     * position and adapter; the method is final so every row keeps this order.
     */
    public final void bind(KasImMessage msg, int pos, Adapter messageAdapter) {
        message = msg;
        position = pos;
        adapter = messageAdapter;
        updateHeader();
        bindContent();
    }

    /**
     * inflateLayout runs from this constructor before any subclass field initializers, so a
     * subclass field it assigns must have no initializer or it would be reset afterwards.
     * initClickListener comes second so the avatar view already exists.
     */
    public BaseMessageRow(Context context, int viewType) {
        super(context);
        this.context = context;
        this.viewType = viewType;
        inflateLayout(viewType);
        initClickListener();
    }

    public abstract void inflateLayout(int viewType);

    public abstract void bindContent();

    public void onPrepare() {

    }

    public void updateHeader() {
        if (message == null) {
            return;
        }
        if (timeView != null) {
            // The first row always shows its time, since there is no earlier message to compare
            // against.
            if (position == 0) {
                timeView.setVisibility(VISIBLE);
                timeView.setText(IMUtils.formatConversationTime(message.createdAt, true));
            } else {
                // The time header is hidden when the previous message is close enough in time
                int pos = position - 1;
                // Relies on adapter having been set by bind; a null previous message counts as no
                // nearby predecessor, so the time is shown.
                KasImMessage pre = adapter.getMessage(pos);
                if (pre != null && IMUtils.isWithinFiveMinutes(pre.createdAt, message.createdAt)) {
                    timeView.setVisibility(GONE);
                } else {
                    timeView.setVisibility(VISIBLE);
                    timeView.setText(IMUtils.formatConversationTime(message.createdAt, true));
                }
            }
        }
        if (nicknameView != null) {
            nicknameView.setVisibility(GONE);
        }
        if (avatarView != null) {
            // Messages from the current contact, as IMUtils decides, use the avatar from the
            // session's user info instead of the sender's avatarUrl; both pass the icon resource
            // IMUtils picks for the peerId.
            if (!IMUtils.isCurrentContact(message.sender)) {
                avatarView.loadImage(message.sender.avatarUrl, IMUtils.getIconResByType(message.peerId),
                        ImageSizes.DEFAULT, ImageSizes.DEFAULT);
            } else {
                avatarView.loadImage(ChatSessionManager.getUserInfo().avatar,
                        IMUtils.getIconResByType(message.peerId), ImageSizes.DEFAULT, ImageSizes.DEFAULT);
            }
        }
    }

    protected void initClickListener() {
        if (avatarView != null) {
            avatarView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is set once in the constructor but reads message at click time,
                    // so a recycled row opens the sender it is bound to now, and an unbound row
                    // ignores the click.
                    if (message == null) {
                        return;
                    }
                    KasImUser user = message.sender;
                    // Clicks on a sender that ChatSessionManager reports as a system target do
                    // nothing.
                    if (!ChatSessionManager.isSystemTarget(user.userId)) {
                        JSONObject extra = IMUtils.toJsonObject("_fromView", "35");
                        ActivityNavigator.openUserSpace(context, user.userId, extra);
                    }
                }
            });
        }
    }

    /**
     * Redraws only this message's item when the adapter can still find it; an index of -1 means
     * there is no known position, so the whole list is refreshed.
     */
    protected void refreshItem() {
        if (adapter != null && message != null) {
            int index = adapter.indexOf(message);
            if (index != -1) {
                adapter.notifyItemChanged(index);
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Rows depend on these hooks: getMessage for the time header, indexOf for refreshItem and
     * getMessages for building image galleries.
     */
    public static abstract class Adapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
        protected abstract int indexOf(KasImMessage msg);

        protected abstract List<KasImMessage> getMessages();

        protected abstract KasImMessage getMessage(int position);
    }
}
