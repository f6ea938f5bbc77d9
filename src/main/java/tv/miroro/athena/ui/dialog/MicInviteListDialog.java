/*
 * Lists the pending mic invitations held by the MicInviteManager singleton and lets the user join
 * one, open the sender's space, or reject them all. The adapter is built on the list returned by
 * getInvitations. While the dialog is showing, every BaseEvent triggers refreshInvites, which
 * redraws the list, updates the reject label with the count and closes the dialog once no
 * invitations remain. onCreate and onDestroy raise and lower the manager's pending count by one,
 * and createContentView registers with the EventBus while onDestroyView unregisters. The Back key
 * is intercepted, so leaving with unhandled invitations needs confirmation.
 */
package tv.miroro.athena.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miroro.imclient.nav.NavItem;
import com.miroro.zues.bus.EventBus;
import com.miroro.zues.utils.AppUtils;
import com.miroro.zues.utils.DensityUtils;
import tv.miroro.athena.ui.adapter.invite.OnItemClickListener;
import com.miroro.zues.widget.adapterview.recyclerview.layoutmanager.WrapContentGridLayoutManager;
import com.miroro.zues.widget.fresco.ImageSizes;
import com.miroro.zues.widget.fresco.FrescoThumbnailView;
import com.miroro.zues.widget.sweetalert.SweetAlertDialog;

import java.util.List;

import tv.miroro.athena.R;
import tv.miroro.athena.Placeholders;
import tv.miroro.athena.im.invite.MicInviteManager;
import tv.miroro.athena.model.event.BaseEvent;
import tv.miroro.athena.model.im.KasImContact;
import tv.miroro.athena.model.im.KasImMessage;
import tv.miroro.athena.model.messagebody.ShareMessageBody;
import tv.miroro.athena.ui.base.IMBaseDialog;
import tv.miroro.athena.widget.micinvite.MicTagLayout;
import tv.miroro.basis.rxjava.annotation.Subscribe;
import tv.miroro.widget.res.GenderDrawables;

public class MicInviteListDialog extends IMBaseDialog implements View.OnClickListener, OnItemClickListener {


    private InviteAdapter adapter;
    private TextView rejectText;

    /**
     * Holders pass the KasImMessage they were bound to, so the cast restores that type before the
     * click is routed by view id.
     */
    @Override
    public void onItemClick(View v, Object o) {
        handleInviteClick(v, (KasImMessage) o);
    }

    /**
     * Has one view type and reads the message list at bind time, so changes to that list appear
     * after notifyDataSetChanged.
     */
    private static class InviteAdapter extends RecyclerView.Adapter {

        private List<KasImMessage> messages;
        private OnItemClickListener<KasImMessage> listener;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((InviteViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public InviteAdapter(List<KasImMessage> messages, OnItemClickListener<KasImMessage> listener) {
            this.messages = messages;
            this.listener = listener;
        }


        public InviteViewHolder createHolder(ViewGroup viewGroup, int itemType) {
            View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.im_item_mic_invite_list, viewGroup, false);
            InviteViewHolder holder = new InviteViewHolder(itemView, listener);
            return holder;
        }

        public void bindHolder(InviteViewHolder holder, int position) {
            // The divider flag is false only for the last row; with 3 messages, rows 0 and 1 show
            // a bottom line and row 2 does not.
            holder.bind(messages.get(position), position != messages.size() - 1);
        }

        @Override
        public int getItemCount() {
            return messages.size();
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the -1 in onDestroy, so each instance adds one to the manager's pending
        // count for its lifetime.
        MicInviteManager.getInstance().addPendingCount(1);
    }

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.im_mic_invite_list_dialog, container, false);

        RecyclerView recyclerView = (RecyclerView) root.findViewById(R.id.recycler_view);

        // The maximum height of this one-column grid is the screen height less 90dp at the top and
        // bottom; a 1920px screen at density 3 gives 1920 - 270 * 2 = 1380px.
        int maxH = DensityUtils.getScreenSize(context).y - DensityUtils.dp2px(context, 90) * 2;
        WrapContentGridLayoutManager layoutManager = new WrapContentGridLayoutManager(context, 1, maxH);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new InviteAdapter(MicInviteManager.getInstance().getInvitations(), this);
        recyclerView.setAdapter(adapter);

        rejectText = (TextView) root.findViewById(R.id.tv_reject_invite);
        rejectText.setOnClickListener(this);


        Dialog dialog = getDialog();
        if (null != dialog) {
            dialog.setCanceledOnTouchOutside(false);
            // Outside touches are ignored and Back goes to handleBackPress. Only the key-down
            // event is handled, so one press acts once, and the key-up returns false.
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                        return handleBackPress();
                    }
                    return false;
                }
            });
        }

        // Registered here and released in onDestroyView, so each created view holds exactly one
        // registration.
        EventBus.register(this);

        return root;
    }

    private static class InviteViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private FrescoThumbnailView avatar;
        private ImageView genderIcon;
        private TextView joinButton;
        private View topLayout;
        private TextView nicknameText;
        private TextView hintText;
        private MicTagLayout tagLayout;
        private TextView signatureText;
        private View bottomLine;
        Context context;
        KasImMessage message;
        OnItemClickListener<KasImMessage> listener;

        public InviteViewHolder(View itemView, OnItemClickListener<KasImMessage> listener) {
            super(itemView);
            context = itemView.getContext();

            avatar = itemView.findViewById(R.id.iv_image);
            genderIcon = itemView.findViewById(R.id.iv_gender);
            joinButton = itemView.findViewById(R.id.tv_join);
            topLayout = itemView.findViewById(R.id.ll_top);
            nicknameText = itemView.findViewById(R.id.tv_nickname);
            hintText = itemView.findViewById(R.id.tv_hint);
            tagLayout = itemView.findViewById(R.id.mic_tag);
            signatureText = itemView.findViewById(R.id.tv_bottom);
            bottomLine = itemView.findViewById(R.id.bottom_line);

            joinButton.setOnClickListener(this);
            itemView.setOnClickListener(this);
            this.listener = listener;
        }

        /**
         * Static, so the width measured for the first row is shared by every holder and every
         * later dialog in the process, and it stays 0 until a posted measurement has run.
         */
        private static int cachedNameWidth;

        void bind(KasImMessage msg, boolean divider) {
            this.message = msg;

            // Expects the sender to be a KasImContact and the body a ShareMessageBody whose
            // NavItem carries the mic tags and signature.
            KasImContact contact = (KasImContact) msg.sender;
            NavItem navItem = ((ShareMessageBody) msg.body).navItem;
            avatar.loadImage(contact.avatarUrl, Placeholders.getPlaceholder(contact.gender),
                    ImageSizes.DEFAULT, ImageSizes.DEFAULT);
            genderIcon.setImageResource(GenderDrawables.getGenderBigIcon(contact.gender));

            // On the first bind the row may not be measured yet, so the width is computed in a
            // posted Runnable. It is the top row's width minus the hint's drawn width minus 2dp,
            // e.g. 600 - 200 - 6 = 394px at density 3. Rows bound before any Runnable has run each
            // post their own. The nickname is then cut at that width with an ellipsis at the end.
            if (cachedNameWidth == 0) {
                // measure the width left for the nickname once, then reuse it
                topLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        cachedNameWidth = topLayout.getMeasuredWidth()
                                - (int) hintText.getPaint().
                                measureText(context.getString(R.string.im_mic_invite_hint))
                                - DensityUtils.dp2px(context, 2);
                        CharSequence text = TextUtils.ellipsize(contact.nickname, nicknameText.getPaint(), cachedNameWidth, TextUtils.TruncateAt.END);
                        nicknameText.setText(text);
                    }
                });
            } else {
                CharSequence text = TextUtils.ellipsize(contact.nickname, nicknameText.getPaint(), cachedNameWidth, TextUtils.TruncateAt.END);
                nicknameText.setText(text);
            }

            // The avatar's top margin follows the tag row: 30dp when there are no tags and the row
            // is hidden, 19dp when tags are shown.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) avatar.getLayoutParams();
            if (AppUtils.isCollectionEmpty(navItem.getMicTagList())) {
                tagLayout.setVisibility(View.GONE);
                params.topMargin = DensityUtils.dp2px(context, 30);
                avatar.setLayoutParams(params);
            } else {
                tagLayout.setVisibility(View.VISIBLE);
                tagLayout.setMicTags(navItem.getMicTagList());
                params.topMargin = DensityUtils.dp2px(context, 19);
                avatar.setLayoutParams(params);
            }

            if (AppUtils.isNullOrNullString(navItem.getMicSignature())) {
                signatureText.setVisibility(View.GONE);
            } else {
                signatureText.setVisibility(View.VISIBLE);
                signatureText.setText(navItem.getMicSignature());
            }

            // Uses the flag computed in bindHolder, so only the last row drops its bottom line.
            bottomLine.setVisibility(divider ? View.VISIBLE : View.GONE);
        }


        @Override
        public void onClick(View v) {
            // Both the join button and the whole row land here, and handleInviteClick tells them
            // apart by the clicked view's id.
            if (listener != null && message != null) {
                listener.onItemClick(v, message);
            }
        }
    }


    @Override
    public void initContentView(View view) {
        // Refreshes at once, so a dialog opened with no invitations dismisses itself as soon as
        // this runs.
        refreshInvites();
    }

    @Override
    public void onStart() {
        super.onStart();
        int vPadding = DensityUtils.dp2px(context, 20);
        // Caps the window at 300dp wide and passes 20dp as the vertical padding.
        setMaxWidth(DensityUtils.dp2px(context, 300), vPadding);
    }

    @Override
    public void onDestroyView() {
        EventBus.unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Undoes the +1 from onCreate, so the count stays balanced even when the dialog closed
        // through dismiss.
        MicInviteManager.getInstance().addPendingCount(-1);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if (vid == R.id.tv_reject_invite) {
            // ignore all
            MicInviteManager.getInstance().clearInvitations();
            dismiss();
        }
    }

    public void handleInviteClick(View view, KasImMessage msg) {
        int id = view.getId();
        // The join button accepts the invitation, and a click anywhere else on the row opens the
        // sender's user space.
        if (id == R.id.tv_join) {
            MicInviteManager.getInstance().acceptInvitation(msg);
        } else {
            MicInviteManager.getInstance().openUserSpace(msg);
        }
    }

    @Subscribe
    public void onMessageEvent(BaseEvent event) {
        // Events that arrive while the dialog is not showing are dropped. Otherwise any BaseEvent,
        // whatever its type, causes a full refresh.
        if (isNotShowing()) {
            return;
        }
        refreshInvites();
    }

    public boolean handleBackPress() {
        // If invitations remain, a prompt appears. Confirming clears them through
        // clearInvitationsOnExit and finishes the host activity. Cancelling only closes the prompt
        // and keeps this dialog. With none left it just dismisses, and it always returns true so
        // the key event is consumed.
        if (MicInviteManager.getInstance().getInvitations().size() > 0) {
            SweetAlertDialog dialog = new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE);
            dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    sweetAlertDialog.dismiss();
                    MicInviteManager.getInstance().clearInvitationsOnExit();
                    getActivity().finish();
                }
            }).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    sweetAlertDialog.dismiss();
                }
            }).setTitleText(context.getString(R.string.im_mic_invite_unhandled_title))
                    .setCancelBackground(ContextCompat.getDrawable(context, R.drawable.im_bg_mic_invite_unhandled_cancel))
                    .setConfirmText(context.getString(R.string.im_mic_invite_unhandled_sure))
                    .setConfirmBackground(ContextCompat.getDrawable(context, R.drawable.im_bg_mic_invite_unhandled_sure))
                    .setCancelText(context.getString(R.string.im_mic_invite_unhandled_cancel))
                    .setContentText(context.getString(R.string.im_mic_invite_unhandled_content))
                    .show();
        } else {
            dismiss();
        }
        return true;
    }

    private void refreshInvites() {
        // The list is redrawn before the count decides what happens. A count of 0 closes the
        // dialog, 1 uses the single-invite label, and e.g. 4 is formatted into the reject-all
        // label.
        adapter.notifyDataSetChanged();
        int count = MicInviteManager.getInstance().getInvitations().size();
        if (count == 0) {
            dismiss();
        } else {
            if (count == 1) {
                rejectText.setText(R.string.im_mic_invite_ignored_single);
            } else {
                rejectText.setText(context.getString(R.string.im_mic_invite_ignored_all, count));
            }
        }
    }
}
