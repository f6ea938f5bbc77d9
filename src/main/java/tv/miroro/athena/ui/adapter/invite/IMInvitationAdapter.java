/*
 * Lists invitation messages whose bodies are ShareMessageBody and picks a layout from the nav
 * item's style. getItemViewType maps the style to view type 1 or 2, and onCreateViewHolder
 * inflates the matching layout and holder. onBindViewHolder works out the type again to cast the
 * holder, then binds it with a flag telling whether it is the last row. The list and listener are
 * fixed in the constructor, and every holder shares the one listener.
 */
package tv.miroro.athena.ui.adapter.invite;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;


import java.util.List;

import tv.miroro.athena.R;
import tv.miroro.athena.model.im.KasImMessage;
import tv.miroro.athena.model.messagebody.ShareMessageBody;

public class IMInvitationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<KasImMessage> messages;
    private final OnItemClickListener<KasImMessage> listener;

    public IMInvitationAdapter(List<KasImMessage> messages, OnItemClickListener<KasImMessage> listener) {
        this.messages = messages;
        this.listener = listener;
    }

    /**
     * Style 3 gives view type 2, while style 1 and any other style give 1, so an unknown style
     * uses the mic layout.
     */
    @Override
    public int getItemViewType(int position) {
        KasImMessage message = messages.get(position);
        ShareMessageBody body = (ShareMessageBody) message.body;
        int style = body.navItem.getStyle();
        int type = 1;
        switch (style) {
            case 1: {
                type = 1;
            } break;
            case 3: {
                type = 2;
            } break;
        }
        return type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType returns only 1 or 2, and both have a case below.
        RecyclerView.ViewHolder holder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView;
        switch (viewType) {
            case 1: {
                itemView = inflater.inflate(R.layout.im_invitation_item_mic,
                        parent, false);
                holder = new MicInvitationViewHolder(itemView, listener);
            } break;
            case 2: {
                itemView = inflater.inflate(R.layout.im_invitation_item_miclive, parent, false);
                holder = new MicLiveInvitationViewHolder(itemView, listener);
            } break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // This is true only for the final position, for example position 4 of 5 items; the holders
        // use it to show their bottom line.
        boolean last = position == getItemCount() - 1;
        KasImMessage message = messages.get(position);
        // Working out the type again from the same position gives the type the holder was created
        // for, as long as the list has not changed, so the casts below match.
        switch (getItemViewType(position)) {
            case 1: {
                MicInvitationViewHolder vh = (MicInvitationViewHolder) holder;
                vh.bind(message, last);
            } break;
            case 2: {
                MicLiveInvitationViewHolder vh = (MicLiveInvitationViewHolder) holder;
                vh.bind(message, last);
            } break;
        }
    }

    @Override
    public int getItemCount() {
        return messages == null ? 0: messages.size();
    }
}
