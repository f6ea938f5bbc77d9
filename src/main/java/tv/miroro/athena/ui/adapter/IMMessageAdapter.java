/*
 * Maps a list of IM messages to RecyclerView rows. getItemViewType turns each message's type and
 * direction into a view type. createMessageViewHolder builds the matching BaseMessageRow through
 * createRow, and bindViewHolder hands that row the message, its position and this adapter. The
 * list comes in by reference through setMessages, and getMessage, indexOf and getMessages all read
 * that same list. On recycling, the row's onPrepare runs before the base adapter handles the
 * holder.
 */
package tv.miroro.athena.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import tv.miroro.athena.model.im.KasImMessage;
import tv.miroro.athena.model.messagebody.ShareMessageBody;
import tv.miroro.athena.widget.message.BaseMessageRow;
import tv.miroro.athena.widget.message.EmojiMessageRow;
import tv.miroro.athena.widget.message.ImageMessageRow;
import tv.miroro.athena.widget.message.PocketMessageRow;
import tv.miroro.athena.widget.message.ShareMessageRow;
import tv.miroro.athena.widget.message.SystemMessageRow;
import tv.miroro.athena.widget.message.SystemMessageRow2;
import tv.miroro.athena.widget.message.SystemSubscribeMessageRow;
import tv.miroro.athena.widget.message.TencentApplyRow;
import tv.miroro.athena.widget.message.TextMessageRow;
import tv.miroro.athena.widget.message.VideoMessageRow;
import tv.miroro.athena.widget.message.VoiceMessageRow;

public class IMMessageAdapter extends BaseMessageRow.Adapter{

    /**
     * This is the context every row built in createRow receives.
     */
    private Context context;
    private List<KasImMessage> messages;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((ViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createMessageViewHolder(parent, viewType);
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        recycleViewHolder((ViewHolder) holder);
    }

    public IMMessageAdapter(Context context) {
        this.context = context;
    }

    /**
     * The caller's list is stored itself, not copied, so RecyclerView only sees a change to it
     * after a notify call on this adapter.
     */
    public void setMessages(List<KasImMessage> messages) {
        this.messages = messages;
    }

    /**
     * Most message types split into two view types by direction: direction 1 gives the odd one and
     * any other direction the even one. For example, type 3 with direction 1 gives 5, and with
     * direction 2 gives 6. Types 5, 6, 8, 9 and 14 give the single values 9, 10, 13, 14 and 21.
     * Any type with no case, such as 10 or 11, keeps -1.
     */
    @Override
    public int getItemViewType(int position) {
        KasImMessage message = messages.get(position);
        int msgType = message.type;
        int direction = message.direction;
        int type = -1;
        switch (msgType) {
            case 1: {
                type = direction == 1 ? 1 : 2;
            } break;
            case 2: {
                type = direction == 1 ? 3 : 4;
            } break;
            case 3: {
                type = direction == 1 ? 5 : 6;
            } break;
            case 4:
                // For a type 4 message whose body is not a ShareMessageBody, this cast throws
                // ClassCastException.
                ShareMessageBody body = (ShareMessageBody) message.body;
                type = direction == 1 ? 7 : 8;
                break;
            case 5: {
                type = 9;
            } break;
            case 6: {
                type = 10;
            } break;
            case 7: {
                type = direction == 1 ? 11 : 12;
            } break;
            case 8: {
                type = 13;
            } break;
            case 9: {
                type = 14;
            } break;
            case 12: {
                type = direction == 1 ? 17 : 18;
            } break;
            case 13: {
                type = direction == 1 ? 19 : 20;
            } break;
            // This case falls through into default, which only breaks, so 21 is returned.
            case 14: {
                type = 21;
            }
            default:
                break;
        }
        return type;
    }

    /**
     * View types that createRow does not list, including -1, get a plain empty View so
     * RecyclerView still has a holder; bindViewHolder then skips that holder.
     */
    public ViewHolder createMessageViewHolder(ViewGroup parent, int viewType) {
        BaseMessageRow row = createRow(viewType);
        if (row == null) {
            return new ViewHolder(new View(parent.getContext()));
        }
        return new ViewHolder(row);
    }

    /**
     * The holder's itemView is the BaseMessageRow made in createMessageViewHolder, or an empty
     * view for unlisted types, which is not bound.
     */
    public void bindViewHolder(ViewHolder holder, int position) {
        if (!(holder.itemView instanceof BaseMessageRow)) {
            return;
        }
        // The list is read directly with no range check, unlike getMessage, so position must lie
        // within the current list.
        KasImMessage message = messages.get(position);
        BaseMessageRow row = (BaseMessageRow) holder.itemView;
        row.bind(message, position, IMMessageAdapter.this);
    }

    /**
     * Rows get a chance to reset themselves through onPrepare before the base adapter's own
     * recycle step; empty placeholder views skip this.
     */
    public void recycleViewHolder(@NonNull ViewHolder holder) {
        if (holder.itemView instanceof BaseMessageRow) {
            BaseMessageRow row = (BaseMessageRow) holder.itemView;
            row.onPrepare();
        }
        super.onViewRecycled(holder);
    }

    @Override
    public int getItemCount() {
        // A list that was never set counts as empty, so no rows are requested before setMessages.
        return messages == null ? 0: messages.size();
    }

    /**
     * Returns null instead of throwing when no list is set or the position is outside 0..size-1,
     * for example position 5 in a list of 5.
     */
    @Override
    public KasImMessage getMessage(int position) {
        if (messages == null) {
            return null;
        }
        if (position < 0 || position >= messages.size()) {
            return null;
        }
        return messages.get(position);
    }

    @Override
    public int indexOf(KasImMessage message) {
        if (messages == null || message == null) {
            return -1;
        }
        // Also -1 when the message is not in the list; List.indexOf compares with equals and
        // returns the first match.
        return messages.indexOf(message);
    }

    @Override
    public List<KasImMessage> getMessages() {
        return messages;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Each pair of view types shares one row class and passes its own view type on, so 1 and 2
     * both build TextMessageRow, and type 10 does too. A view type with no case, such as -1, 15 or
     * 16, returns null.
     */
    private BaseMessageRow createRow(int viewType) {
        BaseMessageRow row = null;
        switch (viewType) {
            case 1:
            case 2:
                row = new TextMessageRow(context, viewType);
                break;
            case 3:
            case 4:
                row = new EmojiMessageRow(context, viewType);
                break;
            case 5:
            case 6:
                row = new VoiceMessageRow(context, viewType);
                break;
            case 7:
            case 8:
                row = new ShareMessageRow(context, viewType);
                break;
            case 9: {
                row = new SystemMessageRow2(context, viewType);
            } break;
            case 10: {
                row = new TextMessageRow(context, viewType);
            } break;
            case 11:
            case 12: {
                row = new ImageMessageRow(context, viewType);
            } break;
            case 13: {
                row = new TencentApplyRow(context, viewType);
            } break;
            case 14: {
                row = new SystemMessageRow(context, viewType);
            } break;
            case 17:
            case 18: {
                row = new VideoMessageRow(context, viewType);
            } break;
            case 19:
            case 20: {
                row = new PocketMessageRow(context, viewType);
            } break;
            case 21: {
                row = new SystemSubscribeMessageRow(context, viewType);
            }
            default:
                break;
        }
        return row;
    }
}
