/*
 * Sets the tip label on one seat of the game player list. Each bind first hides the label and
 * makes it unclickable. It then shows the label only for a player whose uid is not negative and
 * whose status is 1: the pink prepared tip in stages -1 and 0, or the grey out tip in other stages
 * when outEnabled is set and the stage is not -2. The values from setState are read at bind time,
 * so seats show a new state only after they are bound again.
 */
package com.miroro.oasis.ui.uikit;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.miroro.oasis.R;
import com.miroro.oasis.bean.GameBeans.BaseGamePlayer;

public class GameOutTipBinder implements GamePlayerListView.GamePlayerSeatListener {

    private Context context;
    private int stage;
    private boolean outEnabled;

    public GameOutTipBinder(Context context) {
        this.context = context;
    }

    public void setState(int stage, boolean outEnabled) {
        this.stage = stage;
        this.outEnabled = outEnabled;
    }

    @Override
    public void onSeatPreBind(int seatIndex, BaseGamePlayer player, GamePlayerListView.SeatViewHolder viewHolder) {
        if (player == null) {
            return;
        }
    }

    @Override
    public void onSeatBound(int seatIndex, BaseGamePlayer player, GamePlayerListView.SeatViewHolder viewHolder) {
        if (player == null) {
            return;
        }
        // Reset comes first so that a tip from an earlier bind of this holder does not stay
        // visible when no branch below applies.
        viewHolder.tipView.setVisibility(View.INVISIBLE);
        viewHolder.tipView.setClickable(false);
        // A negative uid leaves the tip hidden and skips every stage check.
        if (player.getUser().getUid() < 0) {
            return;
        }

        if (stage == -1 || stage == 0) {
            if (player.getStatus() == 1) {
                viewHolder.tipView.setVisibility(View.VISIBLE);
                viewHolder.tipView.setTextColor(Color.parseColor("#FFF6416C"));
                viewHolder.tipView.setText(context.getString(R.string.game_player_list_tip_prepared));
            }
        } else {
            if (player.getStatus() == 1) {
                if (outEnabled && stage != -2) {
                    viewHolder.tipView.setVisibility(View.VISIBLE);
                    viewHolder.tipView.setTextColor(Color.parseColor("#a0a7b8"));
                    viewHolder.tipView.setText(context.getString(R.string.game_player_list_tip_out));
                }
            }
        }
    }

    /**
     * Does nothing; the tip was already made unclickable in onSeatBound.
     */
    @Override
    public void onSeatClicked(int seatIndex, BaseGamePlayer player, GamePlayerListView.SeatViewHolder viewHolder) {

    }
}
