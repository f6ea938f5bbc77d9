/*
 * Lets the user pick one recipient from a list and sends them the share content passed in the
 * arguments. The list comes from the locally held contacts when type is 1, or is built from the
 * local conversation list when type is 0. In contact mode with no local contacts, it first fetches
 * them over the network and then reloads them locally. onError acts as the switch between the list
 * and the empty view for the loading, content, no-network and empty states. A tap on a row goes
 * through shareToUser to one of two send paths. On success, each path shows a toast, finishes the
 * host activity and, when hidden is set, opens a single chat with the recipient.
 */
package tv.miroro.athena.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.miroro.zues.utils.AppUtils;
import com.miroro.zues.utils.DensityUtils;
import com.miroro.zues.utils.ToastUtils;
import com.miroro.zues.widget.span.SpanBuilder;
import com.miroro.zues.widget.adapterview.abslistview.CommonAdapter;
import com.miroro.zues.widget.fresco.FrescoThumbnailView;
import com.miroro.zues.widget.fresco.ImageSizes;
import com.jalvebex.miroro.widget.EmptyLoadingView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import tv.miroro.athena.ChatManager;
import tv.miroro.athena.ChatSessionManager;
import tv.miroro.athena.Placeholders;
import tv.miroro.athena.R;
import tv.miroro.athena.im2.ImApi;
import tv.miroro.athena.common.ActivityNavigator;
import tv.miroro.athena.common.IMUtils;
import tv.miroro.athena.model.IMShareContent;
import tv.miroro.athena.model.im.ImMessageConversation;
import tv.miroro.athena.model.im.KasImContact;
import tv.miroro.athena.model.im.KasImUser;
import tv.miroro.athena.model.messagebody.ShareMessageBody;
import tv.miroro.athena.ui.base.IMBaseFragment;
import tv.miroro.basis.router.facade.callback.ApiActionCallback;
import tv.miroro.basis.router.facade.callback.ApiCallback;
import tv.miroro.widget.res.GenderDrawables;

public class IMShareFragment extends IMBaseFragment {

    /**
     * type selects the data source: 1 uses the contact list and 0 converts conversations. Any
     * other value leaves the list empty. Every value except 0 also shows the gender icon.
     */
    private int type;
    private IMShareContent shareContent;

    private ListView listView;
    private EmptyLoadingView emptyView;

    /**
     * This backing list is shared with the adapter and is cleared and refilled in place. Row
     * positions from the list view therefore index straight into it.
     */
    private List<KasImUser> users = new ArrayList<>();
    private CommonAdapter<KasImUser> adapter;

    /**
     * The arguments are stored in a Bundle under the keys that onCreate reads back.
     */
    public static IMShareFragment newInstance(int type, IMShareContent shareContent) {
        IMShareFragment fragment = new IMShareFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putSerializable("imShareContent", shareContent);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        type = bundle.getInt("type");
        // The entry is read with the untyped get and then cast. A missing entry yields null, which
        // makes shareToUser ignore every tap.
        shareContent = (IMShareContent) bundle.get("imShareContent");
    }

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View parent = inflater.inflate(R.layout.im_fragment_share, container, false);
        listView = (ListView) parent.findViewById(R.id.lv_contact_list);
        emptyView = (EmptyLoadingView) parent.findViewById(R.id.empty_view);

        // convert only binds KasImContact items and does nothing for other KasImUser types. Both
        // load paths insert only KasImContact, so every row gets bound.
        adapter = new CommonAdapter<KasImUser>(context, users, R.layout.im_item_share_item) {
            @Override
            public void convert(ViewHolder holder, KasImUser data) {
                if (data instanceof KasImContact) {
                    KasImContact item = (KasImContact) data;
                    int icon = GenderDrawables.getGenderSmallIcon(item.gender);
                    TextView tvName = (TextView) holder.getView(R.id.tv_name);
                    SpanBuilder sb = new SpanBuilder();
                    sb.append(item.nickname);
                    // The gender icon is appended after the nickname in every mode except
                    // conversations (type 0). Contacts built from conversations get no gender set
                    // here.
                    if (type != 0) {
                        sb.append(" ").appendIcon(context, icon, R.dimen.im_gender_icon_size, R.dimen.im_gender_icon_size);
                    }
                    tvName.setText(sb);

                    FrescoThumbnailView img = (FrescoThumbnailView) holder.getView(R.id.iv_image);
                    img.setCircle(false);
                    // Relation 1 keeps a square avatar and, only in contact mode, prefixes the
                    // online label. Relation 2 uses a circular avatar, and any other value keeps
                    // the square one. Example: type 1, relation 1 and an empty remark give the
                    // online label, a space, then the default signature text.
                    boolean isShowContactSigature = false;
                    TextView autograph = (TextView) holder.getView(R.id.tv_bottom);
                    SpanBuilder sign = new SpanBuilder();

                    if (item.relation == 1) {
                        img.setCircle(false);
                        if (type == 1) {
                            isShowContactSigature = true;
                        }
                    } else if (item.relation == 2) {
                        img.setCircle(true);
                    }

                    if (isShowContactSigature) {
                        sign.append(String.format(Locale.CHINA, "%s%s", context.getString(R.string.im_contact_list_online), " "));
                    }
                    // When AppUtils.isNullOrNullString flags the remark, the default signature
                    // string is shown instead.
                    sign.append(AppUtils.isNullOrNullString(item.remark) ? context.getString(R.string.im_profile_default_autograph) : item.remark);
                    autograph.setText(sign);
                    img.loadImage(item.avatarUrl, Placeholders.getPlaceholder(item.gender), ImageSizes.DEFAULT, ImageSizes.DEFAULT);
                    // The group-only badges are hidden, because every row here is a single user.
                    holder.getView(R.id.iv_group_icon).setVisibility(View.GONE);
                    holder.getView(R.id.iv_group_my_role).setVisibility(View.GONE);
                    // The detail button opens the user's space rather than sharing. Sharing
                    // happens only through the list's item click listener.
                    holder.getView(R.id.iv_detail).setOnClickListener(v -> {
                        openDetail(item, v);
                    });
                }
            }

            private void openDetail(KasImContact item, View view) {
                // Tags the navigation with a _fromView value of 24 as JSON extra data.
                JSONObject feedData = IMUtils.toJsonObject("_fromView", "24");
                ActivityNavigator.openUserSpace(context, item.userId, feedData);
            }
        };

        listView.setAdapter(adapter);

        // Positions map directly to users because the adapter is built over the same list.
        listView.setOnItemClickListener((listParent, view, position, id) -> {
            onItemClick(listParent, view, position, id);
        });
        // Retry from the empty view always goes through fetchContacts, which only makes a request
        // in contact mode.
        emptyView.setRefreshListener(v -> {
            onEmptyViewClick(v);
        });

        return parent;
    }

    private void onItemClick(AdapterView parent, View view, int position, long id) {
        KasImUser user = users.get(position);
        shareToUser(user);
    }

    private void onEmptyViewClick(View v) {
        fetchContacts();
    }


    @Override
    protected void setupViews() {
        // Setup is skipped when the host activity is already finishing.
        if (isActivityFinishing()) {
            return;
        }
        boolean isLocalEmpty = false;
        // Only contact mode can fall back to the network. Conversation mode always uses local
        // data, even when that data is empty.
        if (type == 1) {
            List<KasImContact> relationContacts = ChatSessionManager.getInstance().getContactList();
            if (AppUtils.isCollectionEmpty(relationContacts)) {
                isLocalEmpty = true;
            }
        }


        if (isLocalEmpty) {
            fetchContacts();
        } else {
            loadLocalContacts();
        }
    }

    @Override
    public void onError(int error) {
        switch (error) {
            case 1:
                listView.setVisibility(View.GONE);
                emptyView.setStatus(1);
                break;
            case 2:
                listView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
                break;
            case 3:
            case 4:
            case 5:
            case 6:
                listView.setVisibility(View.GONE);
                emptyView.setStatus(error);
                break;
            default:
                break;
        }
    }

    private void loadLocalContacts() {
        // The list is cleared first, so repeated loads, such as the one after a successful fetch,
        // never duplicate rows.
        users.clear();
        if (type == 1) {
            List<KasImContact> list = ChatSessionManager.getInstance().getContactList();
            if (list != null) {
                users.addAll(list);
            }
        } else if (type == 0) {
            // Each conversation becomes a new KasImContact keyed by the conversation key. Its
            // relation is looked up from the session manager, and the message preview becomes its
            // second line. The list is iterated directly, so getConversationList must return a
            // non-null list.
            List<ImMessageConversation> list = ChatSessionManager.getInstance().getConversationList();
            for (ImMessageConversation conversation : list) {
                KasImContact contact = new KasImContact(conversation.key);
                contact.relation = ChatSessionManager.getInstance().getContactStatus(conversation.key);
                contact.nickname = conversation.senderName;
                contact.avatarUrl = conversation.iconUrl;
                contact.remark = conversation.getPreviewText(false);
                users.add(contact);
            }
        }

        // An empty result switches to the empty view with status 6. Otherwise, the list is shown
        // and the adapter is notified.
        if (users.isEmpty()) {
            this.onError(6);
        } else {
            this.onError(2);
            adapter.notifyDataSetChanged();
        }
    }

    private void fetchContacts() {
        // Without a network, no request is made and status 3 is shown.
        if (!DensityUtils.isNetworkAvailable()) {
            this.onError(3);
            return;
        }

        // Only contact mode has a remote source. For other types, this method returns without
        // changing the view once the network check passes.
        if (type == 1) {
            ImApi.getContactList(new ApiCallback<List<KasImContact>>() {
                @Override
                public void onStart() {
                    if (isActivityFinishing()) {
                        return;
                    }
                    IMShareFragment.this.onError(1);
                }

                @Override
                public void onSuccess(List<KasImContact> kasImContacts) {
                    if (isActivityFinishing()) {
                        return;
                    }
                    IMShareFragment.this.onError(2);
                    loadLocalContacts();
                }

                @Override
                public void onFailure(int code, String message, Throwable t) {
                    if (isActivityFinishing()) {
                        return;
                    }

                    // Failures are passed to the base class handler with their code and message.
                    IMShareFragment.this.handleError(true, code, message);
                }
            });
        }
    }

    private void shareToUser(KasImUser user) {
        // With no share content there is nothing to send, so the tap is ignored.
        if (shareContent == null) {
            return;
        }

        // This cast holds because both load paths add only KasImContact instances.
        KasImContact contact = (KasImContact) user;

        // Enabled, non-blank text takes precedence over a message body. If neither applies, the
        // tap does nothing.
        if (shareContent.enabled && !AppUtils.isNullOrNullString(shareContent.text)) {
            sendShareText(contact, shareContent.text, shareContent.hidden);
        } else if (shareContent.messageBody != null) {
            sendShareText(contact, shareContent.messageBody, shareContent.hidden);
        }
    }

    private void sendShareText(KasImContact contact, String text, boolean hidden) {
        // Feedback code 3 is reported to ChatManager before each send, on both send paths.
        ChatManager.getInstance().notifyTDFeedback(3);
        // The text and the contact's userId are handed to ChatManager.compressImageFile. Its
        // callback drives the loading indicator and the result handling.
        ChatManager.getInstance().compressImageFile(contact.userId, text, new ApiActionCallback() {
            @Override
            public void onStart() {
                // Every callback first checks whether the activity is finishing, so no view or
                // toast work happens while the screen is closing.
                if (isActivityFinishing()) {
                    return;
                }
                IMShareFragment.this.showLoading(true);
            }

            @Override
            public void onSuccess() {
                if (isActivityFinishing()) {
                    return;
                }
                IMShareFragment.this.showLoading(false);
                // On success, the context is cast to Activity and finished, so this fragment must
                // be hosted directly by an Activity. The single chat is opened afterwards, and
                // only when hidden is true.
                ToastUtils.showRes(context, R.string.im_share_success);
                ((Activity) context).finish();
                if (hidden) {
                    ActivityNavigator.openSingleChat(context, contact.userId, contact.nickname, contact.avatarUrl);
                }
            }

            @Override
            public void onFailure(int code, String reason, Throwable t) {
                if (isActivityFinishing()) {
                    return;
                }
                IMShareFragment.this.showLoading(false);
                // A reason flagged by isNullOrNullString is replaced with the generic
                // share-failure string before the toast is shown.
                if (AppUtils.isNullOrNullString(reason)) {
                    reason = context.getString(R.string.im_share_failture);
                }
                ToastUtils.show(context, reason);
            }
        });
    }


    /**
     * Shares shareContent.messageBody.navItem with the contact through ImApi.shareUserToChat.
     * Loading, success and failure handling match the text path.
     */
    private void sendShareText(KasImContact contact, ShareMessageBody content, boolean hidden) {
        ChatManager.getInstance().notifyTDFeedback(3);
        ImApi.shareUserToChat(contact.userId, shareContent.messageBody.navItem, new ApiActionCallback() {
            @Override
            public void onStart() {
                if (isActivityFinishing()) {
                    return;
                }
                IMShareFragment.this.showLoading(true);
            }

            @Override
            public void onSuccess() {
                if (isActivityFinishing()) {
                    return;
                }
                IMShareFragment.this.showLoading(false);
                ToastUtils.showRes(context, R.string.im_share_success);
                ((Activity) context).finish();
                if (hidden) {
                    ActivityNavigator.openSingleChat(context, contact.userId, contact.nickname, contact.avatarUrl);
                }
            }

            @Override
            public void onFailure(int code, String reason, Throwable t) {
                if (isActivityFinishing()) {
                    return;
                }
                IMShareFragment.this.showLoading(false);
                if (AppUtils.isNullOrNullString(reason)) {
                    reason = context.getString(R.string.im_share_failture);
                }
                ToastUtils.show(context, reason);
            }
        });
    }
}
