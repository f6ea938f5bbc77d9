package tv.miroro.athena.model.im;

import tv.miroro.athena.ChatSessionManager;
import tv.miroro.athena.model.database.IMDatabaseManager;

/**
 * Description:会话树的节点；kind 1 为单聊会话，2 为会话分组。
 * 节点挂在 parentId 所指的分组下，foldState 1 表示免打扰(不计入上级未读数)。
 */
public abstract class ImConversationNode {
    public final int kind;
    public final String key;
    public String parentId;
    public String senderName;
    public String iconUrl;
    public String summary;
    public int unreadCount;
    public int foldState;
    /**
     * 拉取昵称的次数
     */
    public int nameRequestCount;
    private ImConversationGroup parent;

    ImConversationNode(int kind, String key) {
        this.kind = kind;
        this.key = key;
    }

    /**
     * 挂到 parentKey 分组下(位置见 ImConversationGroup.addChild)，并登记到会话管理器
     */
    public void attachToParent(String parentKey) {
        parent = ChatSessionManager.getInstance().getGroupConversation(parentKey);
        parentId = parentKey;
        register();
        parent.addChild(this);
    }

    abstract void register();

    abstract void unregister();

    /**
     * 从所在分组移除
     */
    public void detachFromParent() {
        if (parent != null) {
            parent.getChildren().remove(this);
            parent.updateUnreadCount();
            parent = null;
            parentId = null;
        }
    }

    /**
     * 从会话列表删除，并删除存储的会话记录
     */
    public void dispose() {
        final String parentKey = parentId;
        detachFromParent();
        unregister();
        if (ChatSessionManager.getUserInfo() != null) {
            final String uid = ChatSessionManager.getUserInfo().uid;
            IMDatabaseManager.runAsync(() -> {
                IMDatabaseManager.getInstance().deleteConversation(uid, parentKey, key);
                return true;
            });
        }
    }

    public void setFoldState(int foldState) {
        this.foldState = foldState;
        notifyParent();
    }

    void notifyParent() {
        if (parent != null) {
            parent.updateUnreadCount();
        }
    }

    public abstract void trimMessages(int count);

    public abstract String getPreviewText(boolean withName);

    public abstract long getLastMessageTime();
}
