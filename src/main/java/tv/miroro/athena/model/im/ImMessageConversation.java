package tv.miroro.athena.model.im;

import com.miroro.zues.bus.EventBus;
import com.miroro.zues.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.athena.ChatSessionManager;
import tv.miroro.athena.R;
import tv.miroro.athena.model.event.BaseEvent;
import tv.miroro.athena.model.messagebody.ShareMessageBody;
import tv.miroro.athena.model.messagebody.SystemMessageBody;
import tv.miroro.athena.model.messagebody.TextMessageBody;

/**
 * Description:单聊会话，按时间升序缓存最近的消息
 */
public class ImMessageConversation extends ImConversationNode {
    private final List<KasImMessage> messages = new ArrayList<>();

    public ImMessageConversation(String key) {
        super(1, key);
    }

    public List<KasImMessage> getMessageList() {
        return messages;
    }

    public void setMessages(List<KasImMessage> list) {
        messages.clear();
        messages.addAll(list);
    }

    public void addMessage(KasImMessage message) {
        messages.add(message);
    }

    /**
     * 删除创建时间为 timestamp 的消息
     */
    public void removeMessage(long timestamp) {
        for (int i = messages.size() - 1; i >= 0; i--) {
            if (messages.get(i).createdAt == timestamp) {
                messages.remove(i);
            }
        }
    }

    /**
     * 清空消息，clearUnread 时同时清零未读数
     */
    public void clearMessages(boolean clearUnread) {
        messages.clear();
        if (clearUnread) {
            clearUnreadCount();
        }
    }

    /**
     * 没有消息的会话从列表移除
     */
    public void removeIfEmpty() {
        if (messages.isEmpty()) {
            dispose();
        }
    }

    public void addUnreadCount(int count) {
        unreadCount += count;
        notifyParent();
    }

    /** Clears the count; event 3 then redraws the lists and the unread total. */
    public void clearUnreadCount() {
        unreadCount = 0;
        notifyParent();
        EventBus.post(new BaseEvent(3, null));
    }

    @Override
    void register() {
        ChatSessionManager.getInstance().putConversation(key, this);
    }

    @Override
    void unregister() {
        ChatSessionManager.getInstance().removeConversation(key);
    }

    /**
     * 只保留最新的 count 条
     */
    @Override
    public void trimMessages(int count) {
        if (messages.size() > count) {
            messages.subList(0, messages.size() - count).clear();
        }
    }

    @Override
    public String getPreviewText(boolean withName) {
        if (messages.isEmpty()) {
            return "";
        }
        KasImMessage message = messages.get(messages.size() - 1);
        if (message.body instanceof TextMessageBody) {
            return ((TextMessageBody) message.body).content;
        } else if (message.body instanceof SystemMessageBody) {
            return ((SystemMessageBody) message.body).content;
        } else if (message.body instanceof ShareMessageBody && ((ShareMessageBody) message.body).navItem != null) {
            return ((ShareMessageBody) message.body).navItem.getName();
        }
        int res;
        switch (message.type) {
            case 2:
                res = R.string.im_preview_emoji;
                break;
            case 3:
                res = R.string.im_preview_voice;
                break;
            case 7:
                res = R.string.im_preview_image;
                break;
            case 12:
                res = R.string.im_preview_video;
                break;
            case 13:
                res = R.string.im_preview_pocket;
                break;
            default:
                res = R.string.im_preview_other;
                break;
        }
        return AppUtils.getApplication().getString(res);
    }

    @Override
    public long getLastMessageTime() {
        return messages.isEmpty() ? 0 : messages.get(messages.size() - 1).createdAt;
    }
}
