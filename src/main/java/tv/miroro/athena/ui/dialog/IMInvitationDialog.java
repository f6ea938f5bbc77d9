/*
 * Lists every pending share invitation held by ChatSessionManager and lets the user join or
 * decline each one, or ignore them all. refreshInvitations copies the current messages into a list
 * the adapter shares, updates the ignore-all label and dismisses when none are left. It runs on
 * first display and on event kind 8, while kind 9 closes the dialog. Accepting branches on the nav
 * item type, declining notifies the inviter for type 6, and ignore-all sends the keys of type 6
 * invitations through ImApi. onDestroyView unregisters from the event bus, resets the invitation
 * counter and lets ChatManager handle pending messages.
 */
package tv.miroro.athena.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miroro.imclient.nav.NavItem;
import com.miroro.zues.bus.EventBus;
import com.miroro.zues.utils.AppUtils;
import com.miroro.zues.utils.DensityUtils;
import com.miroro.zues.utils.ToastUtils;
import com.miroro.zues.widget.adapterview.recyclerview.layoutmanager.WrapContentGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.athena.ChatManager;
import tv.miroro.athena.ChatSessionManager;
import tv.miroro.athena.R;
import tv.miroro.athena.common.ActivityNavigator;
import tv.miroro.athena.model.event.BaseEvent;
import tv.miroro.athena.model.im.KasImContact;
import tv.miroro.athena.model.im.KasImMessage;
import tv.miroro.athena.model.messagebody.ShareMessageBody;
import tv.miroro.athena.im2.ImApi;
import tv.miroro.athena.ui.adapter.invite.IMInvitationAdapter;
import tv.miroro.athena.ui.base.IMBaseDialog;
import tv.miroro.basis.router.Router;
import tv.miroro.basis.router.facade.business.BusinessService;
import tv.miroro.basis.rxjava.annotation.Subscribe;
import tv.miroro.nike.CSFeedbackMgr;

/**
 * 邀请的弹窗
 */
public class IMInvitationDialog extends IMBaseDialog implements View.OnClickListener {
    private IMInvitationAdapter adapter;

    private TextView rejectView;
    /**
     * Final and created in the initializer, so the reference handed to the adapter stays the same;
     * refreshInvitations refills it in place.
     */
    private final List<KasImMessage> invitations;

    {
        invitations = new ArrayList<>();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.im_dialog_invitation, container, false);

        rejectView = (TextView) view.findViewById(R.id.tv_reject_invite);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        // Caps the list height at the screen height minus twice 90 dp. For example, a 1920 px tall
        // screen where 90 dp is 270 px allows 1380 px.
        int maxHeight = DensityUtils.getScreenSize(context).y - DensityUtils.dp2px(context, 90.0F) * 2;
        recyclerView.setLayoutManager(new WrapContentGridLayoutManager(context, 1, maxHeight));
        adapter = new IMInvitationAdapter(invitations, (itemView, message) -> onInviteAction(itemView, message));
        recyclerView.setAdapter(adapter);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        rejectView.setOnClickListener(this);
        EventBus.register(this);
        return view;
    }

    private void onInviteAction(View view, KasImMessage message) {
        int id = view.getId();
        // Only the join button accepts; a tap on any other view of the row counts as declining.
        if (id == R.id.tv_join) {
            acceptInvite(message);
        } else {
            notifyInviter(message);
        }
    }

    @Override
    public void initContentView(View view) {
        refreshInvitations();
    }

    @Override
    public void onDestroyView() {
        EventBus.unregister(this);
        // Resetting the counter and handling pending messages here runs however the dialog was
        // closed.
        ChatManager.getInstance().resetInvitationCount();
        ChatManager.getInstance().handlePendingMessage();
        super.onDestroyView();
    }

    @Subscribe
    public void onMessageEvent(BaseEvent event) {
        // Events are ignored while hidden; kind 8 reloads the list and kind 9 closes the dialog.
        if (isNotShowing()) {
            return;
        }
        if (event.kind == 8) {
            refreshInvitations();
        } else if (event.kind == 9) {
            dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_reject_invite) {
            CSFeedbackMgr.getInstance().markMicListGlobalDot("43");
            // Sends the ignored invitations through ImApi, then closes.
            reportIgnoredInvites();
            dismiss();
        }
    }

    /**
     * 获取当前所有邀请
     */
    private void refreshInvitations() {
        List<KasImMessage> messages = ChatSessionManager.getInstance().getShareMessages();
        invitations.clear();
        invitations.addAll(messages);
        // The adapter is null until createContentView has run.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        int size = messages.size();
        // An empty list closes the dialog. One invitation uses the singular label; more use a
        // label formatted with the count, so 3 invitations put 3 into the ignore-all text.
        if (size == 0) {
            dismiss();
        } else if (size == 1) {
            rejectView.setText(R.string.im_mic_invite_ignored_single);
        } else {
            rejectView.setText(context.getString(R.string.im_mic_invite_ignored_all, size));
        }
    }

    /**
     * 接受邀请
     */
    private void acceptInvite(KasImMessage message) {
        BusinessService shortcutService = Router.getInstance().getComponent(BusinessService.class);
        ShareMessageBody body = (ShareMessageBody) message.body;
        NavItem navItem = body.navItem;
        // Type 6 prepares the business service if one is registered and joins the room. Type 501
        // opens the page through startMicLive. Any other type only shows the upgrade message and
        // leaves the dialog open.
        switch (navItem.getType()) {
            case 6:
                if (shortcutService != null) {
                    shortcutService.prepare();
                }
                joinAndClose(navItem);
                break;
            case 501:
                openNavItem(navItem);
                break;
            default:
                ToastUtils.showRes(context, R.string.im_str_getnewversion);
        }
    }

    /**
     * 加入直播间
     */
    private void joinAndClose(NavItem navItem) {
        CSFeedbackMgr.getInstance().markMicListGlobalDot("44");
        ActivityNavigator.joinMicRoomFromInvitation(context, navItem);
        ChatManager.getInstance().resetInvitationCount();
        // All stored share messages and the counter are cleared, so the other listed invitations
        // are dropped too once one is joined.
        ChatSessionManager.getInstance().clearShareMessages();
        dismiss();
    }

    /**
     * 跳转到外部的某个页面
     */
    private void openNavItem(NavItem navItem) {
        ActivityNavigator.startMicLive(context, navItem, null);
        dismiss();
    }

    /**
     * 通知对方我们不去了
     */
    private void notifyInviter(KasImMessage message) {
        KasImContact contact = (KasImContact) message.sender;
        ShareMessageBody body = (ShareMessageBody) message.body;
        // Only type 6 invitations notify the sender; for other types declining does nothing, and
        // the row is not removed here.
        if (body.navItem.getType() == 6) {
            BusinessService shortcutService = Router.getInstance().getComponent(BusinessService.class);
            if (shortcutService != null) {
                shortcutService.sendInviteNotice(context, contact.userId);
            }
        }
    }

    /**
     * 拒绝全部邀请
     */
    private void reportIgnoredInvites() {
        if (AppUtils.isCollectionEmpty(invitations)) {
            return;
        }
        List<String> tokens = new ArrayList<>();
        for (KasImMessage invite : invitations) {
            ShareMessageBody body = (ShareMessageBody) invite.body;
            NavItem navItem = body.navItem;
            // Only type 6 items with a nav item add their meta target key; the API call is skipped
            // when none qualify.
            if (navItem != null && navItem.getType() == 6) {
                tokens.add(navItem.getMetaTargetKey());
            }
        }
        if (!AppUtils.isCollectionEmpty(tokens)) {
            ImApi.refuseAllInvites(tokens, null);
        }
    }
}
