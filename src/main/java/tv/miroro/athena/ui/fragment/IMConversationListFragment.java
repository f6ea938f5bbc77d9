/*
 * Shows a swipeable list of chat conversations for one conversation group, plus a banner that
 * tracks the IM connection state. A presenter built from the "conversationGroup" argument owns the
 * conversation list, and the adapter and the click handlers all read that same list. The fragment
 * registers on the EventBus when its view is created and unregisters in onDestroyView. Between
 * those two calls, bus events reload the list, update the banner, or start an incoming video call.
 * Taps, swipe-menu actions and header buttons mostly post IMEvent objects on the bus rather than
 * navigating directly, apart from the dialogs and the close button.
 */
package tv.miroro.athena.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miroro.zues.bus.EventBus;
import com.miroro.zues.toolkit.richtext.RichText;
import com.miroro.zues.toolkit.richtext.RichTextCache;
import com.miroro.zues.utils.ActivityStack;
import com.miroro.zues.utils.AppUtils;
import com.miroro.zues.utils.DensityUtils;
import com.miroro.zues.utils.KeyguardUtils;
import com.miroro.zues.utils.ToastUtils;
import com.miroro.zues.widget.fresco.FrescoThumbnailView;
import com.miroro.zues.widget.fresco.ImageSizes;
import com.miroro.zues.widget.span.SpanBuilder;
import com.miroro.zues.widget.sweetalert.SweetAlertDialog;
import com.facebook.drawee.span.SimpleDraweeSpanTextView;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.yanzhenjie.recyclerview.swipe.SwipeItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.athena.ChatManager;
import tv.miroro.athena.ChatSessionManager;
import tv.miroro.athena.R;
import tv.miroro.athena.common.ActivityNavigator;
import tv.miroro.athena.common.IMUtils;
import tv.miroro.athena.im2.ImApi;
import tv.miroro.athena.model.event.BaseEvent;
import tv.miroro.athena.model.event.IMEvent;
import tv.miroro.athena.model.event.KeyedEvent;
import tv.miroro.athena.model.im.ImConversationGroup;
import tv.miroro.athena.model.im.ImConversationNode;
import tv.miroro.athena.model.im.ImMessageConversation;
import tv.miroro.athena.ui.activity.VideoCallActivity;
import tv.miroro.athena.ui.base.IMBaseFragment;
import tv.miroro.athena.ui.dialog.IMConversationSettingDialog;
import tv.miroro.athena.ui.dialog.IMWarningDialog;
import tv.miroro.athena.ui.dialog.OptionTipsDialog;
import tv.miroro.athena.widget.RedDot;
import tv.miroro.basis.rxjava.annotation.Subscribe;
import tv.miroro.hermes.EmojiParser;

public class IMConversationListFragment extends IMBaseFragment implements View.OnClickListener {

    /**
     * Pixel widths of the swipe menu buttons. They are static, so they are computed once from dp
     * (62 and 92) by the first instance and reused by every later instance.
     */
    private static int deleteMenuWidth;
    private static int unfollowMenuWidth;
    private ConversationAdapter adapter;
    private String conversationGroup;
    private ImageView backButton;
    private TextView titleText;
    private ImageView settingsButton;
    private ImageView closeButton;
    private SwipeMenuRecyclerView recyclerView;
    private LinearLayout netStatusLayout;
    private ImageView netErrorIcon;
    private ImageView netConnectingIcon;
    private RotateAnimation connectingAnimation;
    private TextView netDescText;
    private int whiteColor;
    /**
     * Holds the conversations shown in the list. It is bound to this fragment between
     * createContentView and onDestroyView through setValue/clearValue.
     */
    private IMConversationListPresenter presenter;
    /**
     * 1 hides the title bar; 2 uses the half-screen background. The value is also copied into
     * IMEvent.eventType when a message conversation is tapped.
     */
    private int windowType;

    /**
     * Factory that packs the group key and window type into the arguments. onCreate reads them
     * back under the same keys, so the fragment expects to be created through this method.
     */
    public static IMConversationListFragment newInstance(String conversationGroup, int window_type) {
        IMConversationListFragment fragment = new IMConversationListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("conversationGroup", conversationGroup);
        bundle.putInt("window_type", window_type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // If the keys are missing, the fragment falls back to the "all" group and window type 1.
        conversationGroup = args.getString("conversationGroup", "all");
        windowType = args.getInt("window_type", 1);

        presenter = new IMConversationListPresenter(conversationGroup);

        // A width of zero means "not yet computed". Because the fields are static, the dp
        // conversion runs only on the first onCreate in the process.
        if (deleteMenuWidth == 0) {
            deleteMenuWidth = DensityUtils.dp2px(context, 62);
        }

        if (unfollowMenuWidth == 0) {
            unfollowMenuWidth = DensityUtils.dp2px(context, 92);
        }
        whiteColor = ContextCompat.getColor(context, R.color.im_white);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container,
        @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.im_fragment_conversation, container, false);

        // Window type 2 swaps in the half-screen background. Any other value keeps the layout's
        // own background.
        if(windowType==2){
            rootView.setBackground(getResources().getDrawable(R.drawable.im_half_screen_background));
        }

        backButton = (ImageView) rootView.findViewById(R.id.iv_back);
        titleText = (TextView) rootView.findViewById(R.id.tv_tittle_name);
        settingsButton = (ImageView) rootView.findViewById(R.id.iv_settings_entrance);
        closeButton = (ImageView) rootView.findViewById(R.id.iv_close);
        closeButton.setOnClickListener(this);
        RelativeLayout titleLayout=(RelativeLayout) rootView.findViewById(R.id.rl_title);
        // In window type 1 the whole title bar is hidden, so the back, settings and close buttons
        // are not reachable in that mode.
        if(windowType==1){
            titleLayout.setVisibility(View.GONE);
        }
        recyclerView = (SwipeMenuRecyclerView) rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The adapter keeps the list object it is given, which is the same list the click handlers
        // below read through presenter.conversations. The list must be reloaded on the presenter
        // before notifyDataSetChanged is called.
        adapter = new ConversationAdapter(presenter.conversations);
        recyclerView.setSwipeMenuCreator(swipeMenuCreator);
        recyclerView.setSwipeMenuItemClickListener(swipeItemClickListener);
        recyclerView.setSwipeItemClickListener(new SwipeItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The bounds check guards against a tap that arrives while the list is being
                // reloaded and the position no longer exists.
                if (position >= 0 && position < presenter.conversations.size()) {
                    // Taps are ignored while the chat connection is down, so nothing opens until
                    // the banner reports connected.
                    if (ChatManager.getInstance().isConnected()) {
                        ImConversationNode conversationNode = presenter.conversations.get(position);
                        // A message conversation posts state 1 / sequence 2, carrying the current
                        // group as ownerId and the node's key, sender name and icon URL. Whatever
                        // listens on the bus uses these fields to open that chat.
                        if (conversationNode instanceof ImMessageConversation) {
                            IMEvent imEvent = new IMEvent();
                            imEvent.state = 1;
                            imEvent.eventType = windowType;
                            imEvent.sequence = 2;
                            imEvent.ownerId = conversationGroup;
                            imEvent.nickname = conversationNode.key;
                            imEvent.extraText = conversationNode.senderName;
                            imEvent.avatarUrl = conversationNode.iconUrl;
                            EventBus.post(imEvent);
                        } else if (conversationNode instanceof ImConversationGroup) {
                            IMEvent imEvent = new IMEvent();
                            imEvent.state = 1;
                            imEvent.sequence = 1;
                            imEvent.ownerId = conversationNode.key;
                            EventBus.post(imEvent);
                        }
                    }
                }
            }
        });
        // The swipe list takes its listeners only before the adapter.
        recyclerView.setAdapter(adapter);
        settingsButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        netStatusLayout = (LinearLayout) rootView.findViewById(R.id.ll_im_net);
        netErrorIcon = (ImageView) rootView.findViewById(R.id.iv_net_error);
        netConnectingIcon = (ImageView) rootView.findViewById(R.id.iv_net_connectting);
        netDescText = (TextView) rootView.findViewById(R.id.tv_net_desc);

        // The presenter is bound only after every view it could touch has been looked up.
        presenter.setValue(this);

        // Registration happens here and unregistration happens in onDestroyView, so handlers only
        // run while the views exist.
        EventBus.register(this);
        return rootView;
    }

    @Override
    protected void setupViews() {
        // Only the "all" and "stranger" groups change the header. Any other group keeps the layout
        // defaults for the back button, title and settings icon.
        if ("all".equals(conversationGroup)) {
            backButton.setVisibility(View.GONE);
            titleText.setText(R.string.im_conversation_all_title);
            settingsButton.setImageResource(R.drawable.im_settings_entrance);
        } else if ("stranger".equals(conversationGroup)) {
            backButton.setVisibility(View.VISIBLE);
            titleText.setText(R.string.im_conversation_stranger_title);
            settingsButton.setImageResource(R.drawable.im_more_operation);
        }
        // Sets up the banner from the connection status held at this moment, so it is correct
        // before any bus event arrives.
        handleImError(ChatManager.getConnectStatus());
    }

    @Override
    public void onDestroyView() {
        // Unregisters before clearing the presenter so that no late event can reach a presenter
        // that is no longer bound.
        EventBus.unregister(this);
        presenter.clearValue();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Asks for a reconnect on every resume. The result then arrives as status events handled
        // by handleImError.
        ImApi.reconnect();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_settings_entrance) {
            // In the "all" group, the settings button posts sequence 3 on the bus. In any other
            // group, it opens the settings dialog for this group, titled with the stranger string.
            if ("all".equals(conversationGroup)) {
                IMEvent imEvent = new IMEvent();
                imEvent.sequence = 3;
                EventBus.post(imEvent);
            } else {
                IMConversationSettingDialog.newInstance("all", conversationGroup, context.getString(R.string.im_conversation_stranger_title))
                    .show(getChildFragmentManager(), "conversationSettingsDialog");
            }
        } else if (id == R.id.iv_back) {
            // The back button posts state 2 and leaves it to the bus listener to go back.
            IMEvent imEvent = new IMEvent();
            imEvent.state = 2;
            EventBus.post(imEvent);
        }else if(id == R.id.iv_close){
            // The close button finishes the whole host activity, not just this fragment.
            getActivity().finish();
        }
    }

    @Subscribe
    public void onMessageEvent(BaseEvent baseEvent) {
        if (isActivityFinishing()) {
            return;
        }
        // Kind 3 first pushes the unread totals to the callback, then falls through to the reload
        // branch below.
        if (baseEvent.kind == 3) {
            ChatManager.getCallback().refreshIMUnreadCount(ChatSessionManager.getInstance().getAllStatus());
        }
        // Kinds 1, 6 and 3 all rebuild the presenter's list and redraw every row.
        if (baseEvent.kind == 1 || baseEvent.kind == 6
            || baseEvent.kind == 3) {
            presenter.reloadConversations();
            adapter.notifyDataSetChanged();
        } else if (baseEvent.kind == 203) {
            handleImError(ChatManager.getConnectStatus());
        } else if (baseEvent.kind == 20) {
            // An incoming call (kind 20) is dropped while the user is in a party room or while the
            // session manager reports it is ready. Otherwise the screen is woken if locked and the
            // call screen is started.
            if (ChatManager.getCallback().isInPartyRoom() || ChatSessionManager.getInstance().isReady()) {
                return;
            }
            if (KeyguardUtils.isKeyguardLocked()) {
                KeyguardUtils.wakeUpScreen();
            }
            // The payload is cast to IMEvent, so a kind-20 event must carry one.
            IMEvent event = (IMEvent) baseEvent.payload;
            VideoCallActivity.start(getContext(), event, false);
        }
    }

    @Subscribe
    public void onImErrorEvent(KeyedEvent event) {
        if (isActivityFinishing()) {
            return;
        }
        handleImError(event);
    }

    /**
     * Confirming calls deleteConversation on the presenter. Cancelling only dismisses the dialog.
     */
    private void showUnsubscribeDialog(final ImConversationNode node) {
        SweetAlertDialog unsubscribeDialog = new SweetAlertDialog(context).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismiss();
            }
        }).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {

                sweetAlertDialog.dismiss();
                presenter.deleteConversation(node);
            }
        }).setTitleText(context.getString(R.string.im_unsubscribe_hint_title)).setCancelText(context.getString(R.string.im_cancel))
            .setConfirmText(context.getString(R.string.im_confirm)).setContentText(context.getString(R.string.im_unsubscribe_content));

        // Both buttons dismiss the dialog, so this listener closes the open swipe menu whichever
        // one was pressed.
        unsubscribeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                recyclerView.smoothCloseMenu();
            }
        });
        unsubscribeDialog.show();
    }

    /**
     * Redraws every row from the shared list without reloading it first.
     */
    public void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Same shape as the unsubscribe dialog, but confirming calls removeFromList and the confirm
     * button reads as the blacklist label.
     */
    private void showBlacklistDialog(final ImConversationNode node) {
        SweetAlertDialog blacklistDialog = new SweetAlertDialog(context).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismiss();
            }
        }).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {

                sweetAlertDialog.dismiss();
                presenter.removeFromList(node);
            }
        }).setTitleText(context.getString(R.string.im_unsubscribe_hint_title)).setCancelText(context.getString(R.string.im_cancel))
            .setConfirmText(context.getString(R.string.im_swipe_menu_blacklist))
            .setContentText(context.getString(R.string.im_addtoblacklist_content));

        blacklistDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                recyclerView.smoothCloseMenu();
            }
        });
        blacklistDialog.show();
    }

    /**
     * Shows a toast whose text formats the given nickname into the blacklist-success string.
     */
    public void onAddToBlacklistSuccess(String nickname) {
        ToastUtils.show(context, context.getString(R.string.im_add_to_blacklist_success, nickname));
    }

    /**
     * Each branch builds the right-hand menu for one value of the int argument. The click listener
     * below compares the adapter's view type with the same values and reads the tapped item's
     * index, so the order in which items are added here fixes what index 0 and index 1 mean. Any
     * other value leaves the menu empty, so that row cannot be swiped.
     */
    private SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu leftMenu,
            SwipeMenu rightMenu, int position) {

            // Value 2 gets a single red delete button.
            if (position == 2) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(context).setBackground(R.drawable.im_swipe_menu_bg_red)
                    .setText(context.getString(R.string.im_swipe_menu_delete)).setTextSize(16).setTextColor(whiteColor)
                    .setWidth(deleteMenuWidth).setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

                rightMenu.addMenuItem(deleteItem);
            } else if (position == 3) {
                SwipeMenuItem unfollowItem = new SwipeMenuItem(context).setBackground(R.drawable.im_swipe_menu_bg_gray)
                    .setText(context.getString(R.string.im_swipe_menu_unfollow)).setTextSize(16).setTextColor(whiteColor)
                    .setWidth(unfollowMenuWidth).setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

                rightMenu.addMenuItem(unfollowItem);

                SwipeMenuItem deleteItem = new SwipeMenuItem(context).setBackground(R.drawable.im_swipe_menu_bg_red)
                    .setText(context.getString(R.string.im_swipe_menu_delete)).setTextSize(16).setTextColor(whiteColor)
                    .setWidth(deleteMenuWidth).setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

                rightMenu.addMenuItem(deleteItem);
            } else if (position == 4) {
                SwipeMenuItem blackItem = new SwipeMenuItem(context).setBackground(R.drawable.im_swipe_menu_bg_gray)
                    .setText(context.getString(R.string.im_swipe_menu_blacklist)).setTextSize(16).setTextColor(whiteColor)
                    .setWidth(deleteMenuWidth).setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

                rightMenu.addMenuItem(blackItem);

                SwipeMenuItem deleteItem = new SwipeMenuItem(context).setBackground(R.drawable.im_swipe_menu_bg_red)
                    .setText(context.getString(R.string.im_swipe_menu_delete)).setTextSize(16).setTextColor(whiteColor)
                    .setWidth(deleteMenuWidth).setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

                rightMenu.addMenuItem(deleteItem);
            }
        }
    };

    /**
     * Maps a tapped swipe button back to its conversation and action. Delete disposes the node
     * directly, while unfollow and blacklist ask for confirmation first.
     */
    private SwipeMenuItemClickListener swipeItemClickListener = new SwipeMenuItemClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge) {
            int adapterPosition = menuBridge.getAdapterPosition();
            List<ImConversationNode> conversations = presenter.conversations;
            if (adapterPosition >= 0 && adapterPosition < conversations.size()) {
                ImConversationNode node = conversations.get(adapterPosition);
                // Reads the same view type that selected the menu layout, so the item index is
                // interpreted against the matching layout.
                int conversationSequence = adapter.getItemViewType(adapterPosition);
                // Closes the menu before acting. The dialogs also close it again when dismissed.
                recyclerView.smoothCloseMenu();
                // Value 2 has only one button, so any tap disposes the node without checking the
                // index.
                if (conversationSequence == 2) {
                    node.dispose();
                } else if (conversationSequence == 3) {
                    // Index 0 opens the unfollow confirmation and index 1 disposes the node.
                    int menuPosition = menuBridge.getPosition();
                    if (menuPosition == 0) {
                        showUnsubscribeDialog(node);
                    } else if (menuPosition == 1) {
                        node.dispose();
                    }
                } else if (conversationSequence == 4) {
                    // Index 0 opens the blacklist confirmation and index 1 disposes the node.
                    int menuPosition = menuBridge.getPosition();
                    if (menuPosition == 0) {
                        showBlacklistDialog(node);
                    } else if (menuPosition == 1) {
                        node.dispose();
                    }
                }
            }
        }
    };

    /**
     * Turns a connection status into a banner state. Device network loss takes priority over the
     * event. For example, a null event or code 1 with the network up goes to state 1, while code 4
     * goes to state 4 with the event's text.
     */
    private void handleImError(KeyedEvent keyedEvent) {
        // When the device has no network, the banner shows the network-failure state whatever the
        // event says.
        if (!DensityUtils.isNetworkAvailable()) {
            updateNetStatus(3, null);
            return;
        }
        if (null != keyedEvent && keyedEvent.code != 1) {
            // Code 5 is handled as a forced logout and never reaches the banner. It posts kind 3
            // so the list and unread counts refresh, and it only logs out and shows the dialog if
            // the user is still logged in, so a repeated code-5 event shows the dialog just once.
            if (keyedEvent.code == 5) {
                EventBus.post(new BaseEvent(3, null));
                if (ChatManager.getCallback().isLogined()) {
                    ChatManager.getCallback().beLogout();
                    showLogoutDialog(keyedEvent.text);
                }
            } else {
                updateNetStatus(keyedEvent.code, keyedEvent.text);
            }
        } else {
            updateNetStatus(1, null);
        }
    }

    /**
     * Applies one banner state to the views. State 2 shows a spinner; state 1 reloads the list and
     * hides the banner; states 3 and 4 show the error icon with a fixed or supplied text; state 6
     * shows its text only when it has one; any other value hides the banner. Every branch that
     * hides the spinner also clears its animation so it stops rotating.
     */
    private void updateNetStatus(int state, String desc) {
        switch (state) {
            case 2:
                netStatusLayout.setVisibility(View.VISIBLE);
                netErrorIcon.setVisibility(View.GONE);
                netConnectingIcon.setVisibility(View.VISIBLE);

                // The rotation is built once and reused: a full turn about the icon's centre every
                // 500 ms, repeating forever at constant speed.
                if (connectingAnimation == null) {
                    connectingAnimation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                        RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                    connectingAnimation.setRepeatCount(RotateAnimation.INFINITE);
                    connectingAnimation.setInterpolator(new LinearInterpolator());
                    connectingAnimation.setDuration(500);
                }
                netDescText.setText(R.string.im_net_error_connecting);
                netConnectingIcon.startAnimation(connectingAnimation);
                break;
            // A connected state reloads the list as well, so rows missed while disconnected appear
            // once the connection returns.
            case 1:
                presenter.reloadConversations();
                adapter.notifyDataSetChanged();
                netStatusLayout.setVisibility(View.GONE);
                if (netConnectingIcon.getAnimation() != null) {
                    netConnectingIcon.clearAnimation();
                }
                break;
            case 3:
                netStatusLayout.setVisibility(View.VISIBLE);
                netErrorIcon.setVisibility(View.VISIBLE);
                netConnectingIcon.setVisibility(View.GONE);

                if (netConnectingIcon.getAnimation() != null) {
                    netConnectingIcon.clearAnimation();
                }
                netDescText.setText(R.string.im_net_error_net_failture);
                break;
            case 4:
                netStatusLayout.setVisibility(View.VISIBLE);
                netErrorIcon.setVisibility(View.VISIBLE);
                netConnectingIcon.setVisibility(View.GONE);

                if (netConnectingIcon.getAnimation() != null) {
                    netConnectingIcon.clearAnimation();
                }
                // An empty or null-like text falls back to the generic IM-failure string. For
                // example, state 4 with text null shows that default.
                String showDesc = desc;
                if (AppUtils.isNullOrNullString(desc)) {
                    showDesc = context.getString(R.string.im_net_error_im_failture);
                }
                netDescText.setText(showDesc);
                break;
            // State 6 acts as "connected" when there is no text and as an error banner when there
            // is text.
            case 6:
                if (AppUtils.isNullOrNullString(desc)) {
                    netStatusLayout.setVisibility(View.GONE);
                    if (netConnectingIcon.getAnimation() != null) {
                        netConnectingIcon.clearAnimation();
                    }
                } else {
                    netStatusLayout.setVisibility(View.VISIBLE);
                    netErrorIcon.setVisibility(View.VISIBLE);
                    netConnectingIcon.setVisibility(View.GONE);

                    if (netConnectingIcon.getAnimation() != null) {
                        netConnectingIcon.clearAnimation();
                    }
                    netDescText.setText(desc);
                }
                break;
            // Unknown codes, such as 0 or 5 passed here directly, simply hide the banner.
            default:
                netStatusLayout.setVisibility(View.GONE);

                if (netConnectingIcon.getAnimation() != null) {
                    netConnectingIcon.clearAnimation();
                }
                break;
        }
    }

    /**
     * Uses the fixed logout string when the given text is empty, then clears the stored connect
     * status before showing the dialog.
     */
    private void showLogoutDialog(String desc) {
        String showDesc = desc;
        if (AppUtils.isNullOrNullString(desc)) {
            showDesc = context.getString(R.string.im_net_error_logout);
        }

        // Clearing the status means a later setupViews reads null and shows the connected state
        // instead of repeating the logout.
        ChatManager.getInstance().setConnectStatus(null);
        final IMWarningDialog dialog = IMWarningDialog.newInstance(showDesc);
        // Confirming shuts down IM through the callback, dismisses the dialog and opens the login
        // screen, in that order.
        dialog.setConfirmListener(new IMWarningDialog.ConfirmListener() {
            @Override
            public void onConfirm(View view) {
                ChatManager.getCallback().finishIM(context);
                dialog.dismiss();
                ActivityNavigator.openLogin(getContext());
            }
        });
        // The dialog is shown on the top activity's fragment manager when that activity is a
        // FragmentActivity. Otherwise it falls back to this fragment's child manager.
        Activity activity = ActivityStack.getTopActivity();
        if (activity instanceof FragmentActivity) {
            dialog.show(((FragmentActivity) activity).getSupportFragmentManager(), "imerror");
        } else {
            dialog.show(getChildFragmentManager(), "imerror");
        }
    }

    /**
     * Item decoration that adds bottomOffset pixels below every item.
     */
    public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int bottomOffset;

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
            RecyclerView.State state) {
            outRect.bottom = this.bottomOffset;
        }
    }

    /**
     * the adapter of conversations.
     */
    private class ConversationAdapter extends RecyclerView.Adapter {
        /**
         * The presenter's list, shared by reference. Rows are read from it at bind time, so its
         * contents at each notify decide what is drawn.
         */
        private final List<ImConversationNode> conversations;

        ConversationAdapter(List<ImConversationNode> presenter) {
            this.conversations = presenter;
        }

        /**
         * System targets get view type 1 and all other conversations get 2. This value also
         * selects the swipe menu layout and is read back in the swipe click listener.
         */
        @Override
        public int getItemViewType(int position) {
            if (ChatSessionManager.isSystemTarget(conversations.get(position).key)) {
                return 1;
            } else {
                return 2;
            }
        }

        /**
         * create view holder to bind with a view.
         */
        public ConversationViewHolder createConversationViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.im_item_conversation, parent, false);
            return new ConversationViewHolder(view);
        }

        /**
         * bind conversation data to a view
         */
        public void bindConversation(ConversationViewHolder holder, int position) {
            // Every row uses the same holder class whatever its view type, so binding is the same
            // for every row.
            final ImConversationNode node = conversations.get(position);
            holder.bind(node);
            // Long-press removal is attached only to non-system conversations.
            if (!ChatSessionManager.isSystemTarget(node.key)) {
                holder.conversationLayout.setOnLongClickListener(view -> showRemoveConversationDialog(node, view));
            }
        }

        /**
         * Confirming clears a message conversation's messages (passing true) before disposing the
         * node. Any other node is only disposed.
         */
        private boolean showRemoveConversationDialog(final ImConversationNode conversation, View view) {
            OptionTipsDialog.show(getFragmentManager(), getString(R.string.im_remove_conversation_content),
                getString(R.string.im_avatar_manage_remove), getString(R.string.im_cancel),
                new OptionTipsDialog.OptionTipsListener() {
                    @Override
                    public void onYes() {
                        if (conversation instanceof ImMessageConversation) {
                            ((ImMessageConversation) conversation).clearMessages(true);
                        }
                        conversation.dispose();
                    }

                    @Override
                    public void onNo() {
                    }
                });
            // Returning true consumes the long press, so no click is delivered after the dialog
            // opens.
            return true;
        }

        @Override
        public int getItemCount() {
            // A null list is treated as empty rather than failing.
            return conversations == null ? 0 : conversations.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindConversation((ConversationViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createConversationViewHolder(parent, viewType);
        }
    }

    /**
     * UI view holder of a conversation.
     */
    private static class ConversationViewHolder extends RecyclerView.ViewHolder {
        /**
         * the layout which contains avatar and texts of a conversation.
         */
        private LinearLayout conversationLayout;

        private FrescoThumbnailView avatarView;
        /**
         * the top text showing the conversation's display name.
         */
        private TextView topText;
        /**
         * the text showing the last message.
         */
        private SimpleDraweeSpanTextView bottomText;
        /**
         * show the time of the last message.
         */
        private TextView timeText;

        private RedDot redDot;
        private ImageView disturbIcon;

        private int redDotSize;

        /**
         * initialize UI views.
         */
        ConversationViewHolder(View itemView) {
            super(itemView);

            conversationLayout = (LinearLayout) itemView.findViewById(R.id.ll_conversation);
            avatarView = (FrescoThumbnailView) itemView.findViewById(R.id.iv_image);

            topText = (TextView) itemView.findViewById(R.id.tv_top);
            bottomText = (SimpleDraweeSpanTextView) itemView.findViewById(R.id.tv_bottom);
            timeText = (TextView) itemView.findViewById(R.id.tv_time);
            redDot = (RedDot) itemView.findViewById(R.id.tv_notify);

            disturbIcon = (ImageView) itemView.findViewById(R.id.iv_disturb_open);
            Context context = itemView.getContext();
            // The dot's diameter for setCount is fixed at 5 dp. Its style sets white, 10 and a 16
            // dp value once per holder.
            redDotSize = DensityUtils.dp2px(context, 5);
            redDot.setStyle(ContextCompat.getColor(context, R.color.im_white), 10, DensityUtils.dp2px(context, 16));
        }

        /**
         * Fills a recycled row from one node: avatar, name, last-message preview, time, mute icon
         * and unread dot.
         */
        void bind(ImConversationNode node) {
            boolean avatarUnchanged = false;
            Object avatarTag = avatarView.getTag(R.id.zues_fresco_url_tag);
            Object grayTag = avatarView.getTag(R.id.zues_fresco_gray_tag);
            // Tags stored on the avatar at the last load record its URL and gray flag. The reload
            // is skipped only when the URL matches and the avatar was not gray. For example, a
            // holder last showing URL A in color and rebound to a node with URL A keeps its image.
            if (avatarTag instanceof String && grayTag instanceof Boolean) {
                avatarUnchanged = ((String) avatarTag).equals(node.iconUrl) && !(Boolean) grayTag;
            }
            // When reloading, the tags are written after the load so the next bind can compare
            // against this URL.
            if (!avatarUnchanged) {
                avatarView.setGray(false);
                avatarView.loadImage(node.iconUrl, IMUtils.getIconResId(node), ImageSizes.SMALL,
                    ImageSizes.SMALL);
                avatarView.setTag(R.id.zues_fresco_url_tag, node.iconUrl);
                avatarView.setTag(R.id.zues_fresco_gray_tag, false);
            }
            topText.setText(IMUtils.getDisplayName(node));
            String text = IMUtils.getLastMessageText(node);
            // Any preview containing that call marker is replaced as a whole by the fixed call
            // label before parsing.
            if(!AppUtils.isNullOrNullString(text) &&text.contains("[0_电话]")){
                text="[语音通话]";
            }
            ArrayList<RichText> richTexts = RichTextCache.parse(text);
            Context context = bottomText.getContext();
            int iconSize = DensityUtils.applyDimension(TypedValue.COMPLEX_UNIT_SP, 7, context);
            // The rich renderer is used only when the parse yields more than one segment or a
            // single non-plain one. Empty results and plain text go through the emoji parser. Both
            // use a 7 sp icon size.
            if (!AppUtils.isCollectionEmpty(richTexts) && !(richTexts.size() == 1 && richTexts.get(0).type == RichText.TYPE_PLAIN)) {
                SpanBuilder builder = new SpanBuilder();
                RichTextCache.render(context, builder, richTexts, iconSize, ContextCompat.getColor(context, R.color.im_kas_littlegray), bottomText);
                bottomText.setDraweeSpanStringBuilder(builder);
            } else {
                bottomText.setText(EmojiParser.getInstance().parse(context, text, iconSize, null));
            }
            timeText.setText(IMUtils.formatChatTime(node.getLastMessageTime()));
            int bgResId = R.drawable.im_red_dot_bg_red;
            // A fold state of 1 marks the conversation as muted. It shows the mute icon and turns
            // the unread dot gray instead of red.
            if (1 == node.foldState) {
                bgResId = R.drawable.im_red_dot_bg_gray;
                disturbIcon.setVisibility(View.VISIBLE);
            } else {
                disturbIcon.setVisibility(View.GONE);
            }
            // The dot shows the count only when it is positive. Zero or negative counts hide it.
            if (node.unreadCount > 0) {
                redDot.setCount(node.unreadCount, bgResId, redDotSize);
                redDot.setVisibility(View.VISIBLE);
            } else {
                redDot.setVisibility(View.GONE);
            }
        }
    }
}
