/*
 * Holds one invitation message and a click listener; on a click it passes the clicked view and the
 * message to the listener, but only when both are set.
 */
package tv.miroro.athena.ui.adapter.invite;

import android.support.v7.widget.RecyclerView;
import android.view.View;


import tv.miroro.athena.model.im.KasImMessage;

public class GameInvitationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private KasImMessage message;
    private OnItemClickListener<KasImMessage> listener;

    protected GameInvitationViewHolder() {
        super(null);
    }

    @Override
    public void onClick(View v) {
        if (listener != null && message != null) {
            listener.onItemClick(v, message);
        }
    }

}
