/*
 * Keeps the conversation nodes for one user and passes two server actions on a node to
 * IMConversationListFragment. The nodes are read from the ChatSessionManager singleton when the
 * presenter is built and again on reloadConversations(). Unsubscribing moves the node under the
 * stranger group and posts a change event; blacklisting only reports the result. Fragment calls
 * are skipped while no fragment is attached.
 */
package tv.miroro.athena.ui.fragment;

import com.miroro.zues.bus.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import tv.miroro.athena.ChatSessionManager;
import tv.miroro.athena.common.IMUtils;
import tv.miroro.athena.im2.ImApi;
import tv.miroro.athena.model.event.SubscriberChangeEvent;
import tv.miroro.athena.model.im.ImConversationNode;
import tv.miroro.athena.ui.base.ValueHolder;
import tv.miroro.basis.router.facade.callback.ApiActionCallback;
import tv.miroro.basis.router.facade.callback.ApiCallback;

public class IMConversationListPresenter extends ValueHolder<IMConversationListFragment> {
    /**
     * Final, so the reference never changes; reloadConversations refills it in place.
     */
    public final List<ImConversationNode> conversations = new ArrayList<>();
    private String userId;

    public IMConversationListPresenter(String userId) {
        this.userId = userId;
        conversations.addAll(ChatSessionManager.getInstance().getConversationMessages(this.userId));
    }

    /**
     * 重置数据
     */
    public void reloadConversations() {
        // Cleared first so a reload replaces the snapshot instead of adding duplicates.
        conversations.clear();
        conversations.addAll(ChatSessionManager.getInstance().getConversationMessages(userId));
    }

    public void deleteConversation(final ImConversationNode node) {
        // Extra JSON with the single key _fromView, sent along with the unsubscribe request.
        String extra = IMUtils.toJsonString("_fromView", "35");
        ImApi.unsubscribeUser(new ApiCallback<JSONObject>() {
            @Override
            public void onStart() {
                if (!hasValue()) {
                    return;
                }
                value.showLoading(true);
            }

            @Override
            public void onSuccess(JSONObject data) {
                // Disposes the node, fetches the stranger group from the session manager, then
                // attaches the node under the stranger key, in that order.
                node.dispose();
                ChatSessionManager.getInstance().getGroupConversation("stranger");
                node.attachToParent("stranger");
                if(hasValue()){
                    value.showLoading(false);
                    value.refreshAdapter();
                }
                // Posted even when no fragment is attached, so other listeners learn that node.key
                // is no longer subscribed.
                EventBus.post(new SubscriberChangeEvent(node.key,false));
            }

            @Override
            public void onFailure(int errCode, String errMsg, Throwable tr) {
                if (!hasValue()) {
                    return;
                }
                value.showLoading(false);
                value.handleError(false, errCode, errMsg);
            }
        }, node.key, extra);
    }

    public void removeFromList(final ImConversationNode node) {
        // Passes true to add node.key to the blacklist; the conversations list itself is not
        // changed here.
        ImApi.updateBlacklist(true, node.key, new ApiActionCallback() {
            @Override
            public void onSuccess() {
                if (!hasValue()) {
                    return;
                }
                value.showLoading(false);
                value.onAddToBlacklistSuccess(node.senderName);
            }

            @Override
            public void onStart() {
                if (!hasValue()) {
                    return;
                }
                value.showLoading(true);
            }

            @Override
            public void onFailure(int errCode, String errMsg, Throwable tr) {
                if (!hasValue()) {
                    return;
                }
                value.showLoading(false);
                value.handleError(false, errCode, errMsg);
            }
        });
    }
}
