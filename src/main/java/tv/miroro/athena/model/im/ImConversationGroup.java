package tv.miroro.athena.model.im;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.athena.ChatSessionManager;

/**
 * Description:会话分组；未读数为其下未免打扰节点的未读数之和
 */
public class ImConversationGroup extends ImConversationNode {
    private final List<ImConversationNode> children = new ArrayList<>();

    public ImConversationGroup(String key) {
        super(2, key);
    }

    public List<ImConversationNode> getChildren() {
        return children;
    }

    /**
     * 设置从数据库读出的子节点，由 attachChildren 挂回
     */
    public void setChildren(List<ImConversationNode> list) {
        children.clear();
        children.addAll(list);
    }

    /**
     * 系统会话排在最前("100" 第一)，其它新会话加在系统会话之后的第一位；已有的不重复加入
     */
    public void addChild(ImConversationNode node) {
        if (!children.contains(node)) {
            int index = 0;
            if (!ChatSessionManager.isSystemTarget(node.key)) {
                while (index < children.size() && ChatSessionManager.isSystemTarget(children.get(index).key)) {
                    index++;
                }
            } else if (!"100".equals(node.key) && !children.isEmpty() && "100".equals(children.get(0).key)) {
                index = 1;
            }
            children.add(index, node);
        }
        updateUnreadCount();
    }

    public ImConversationNode findChild(String key) {
        for (ImConversationNode node : children) {
            if (node.key.equals(key)) {
                return node;
            }
        }
        return null;
    }

    /**
     * 登记本分组，并把已读出的子节点依次挂回
     */
    public void attachChildren() {
        List<ImConversationNode> list = new ArrayList<>(children);
        children.clear();
        register();
        for (ImConversationNode node : list) {
            if (node instanceof ImConversationGroup) {
                ((ImConversationGroup) node).attachChildren();
            }
            node.attachToParent(key);
        }
    }

    void updateUnreadCount() {
        int count = 0;
        for (ImConversationNode node : children) {
            if (node.foldState == 0) {
                count += node.unreadCount;
            }
        }
        unreadCount = count;
        notifyParent();
    }

    @Override
    void register() {
        ChatSessionManager.getInstance().putGroupConversation(key, this);
    }

    @Override
    void unregister() {
        ChatSessionManager.getInstance().removeGroupConversation(key);
    }

    @Override
    public void trimMessages(int count) {
        for (ImConversationNode node : children) {
            node.trimMessages(count);
        }
    }

    /**
     * 最新一个子会话的预览，withName 时带上其名称
     */
    @Override
    public String getPreviewText(boolean withName) {
        ImConversationNode latest = null;
        for (ImConversationNode node : children) {
            if (latest == null || node.getLastMessageTime() > latest.getLastMessageTime()) {
                latest = node;
            }
        }
        if (latest == null) {
            return "";
        }
        String text = latest.getPreviewText(false);
        return withName && latest.senderName != null ? latest.senderName + ": " + text : text;
    }

    @Override
    public long getLastMessageTime() {
        long time = 0;
        for (ImConversationNode node : children) {
            time = Math.max(time, node.getLastMessageTime());
        }
        return time;
    }
}
