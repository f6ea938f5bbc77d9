/*
 * Sets each seat's tip text after binding, based on the current game phase, the showStatusTips
 * flag, the speaking uid and the player's status. The setters only store values, so the tips
 * change on the next bind.
 */
package com.miroro.oasis.ui.uikit;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.miroro.oasis.R;
import com.miroro.oasis.bean.GameBeans.BaseGamePlayer;

public class GamePlayerSeatTipListener implements GamePlayerListView.GamePlayerSeatListener {

    /**
     * Compared against 0, -1, -2 and 3 in onSeatBound. It is 0 until setGameState is called.
     */
    private int gamePhase;
    private boolean showStatusTips;
    private long speakingUid;
    private Context context;

    public GamePlayerSeatTipListener(Context context) {
        this.context = context;
    }

    public void setGameState(int gameState, boolean showStatusTips) {
        this.gamePhase = gameState;
        this.showStatusTips = showStatusTips;
    }

    public void setSpeakingUid(long uid) {
        this.speakingUid = uid;
    }

    @Override
    public void onSeatClicked(int index, BaseGamePlayer player, GamePlayerListView.SeatViewHolder holder) {
    }

    @Override
    public void onSeatPreBind(int index, BaseGamePlayer player, GamePlayerListView.SeatViewHolder holder) {
        if (player == null) {
            return;
        }
    }

    @Override
    public void onSeatBound(int i, BaseGamePlayer player, GamePlayerListView.SeatViewHolder holder) {
        if (player == null) {
            return;
        }
        // Hidden on every bind, so a reused cell never keeps a previous player's tip. A negative
        // uid, meaning an empty seat, stops here with no tip.
        holder.tipView.setVisibility(View.INVISIBLE);
        holder.tipView.setClickable(false);

        if (player.getUser().getUid() < 0) {
            return;
        }

        // In phases 0 and -1 status 1 shows the "prepared" tip, in the other phases the "out" tip
        if (gamePhase != 0 && gamePhase != -1) {
            if (player.getStatus() == 1) {
                // Phase -2 shows no "out" tip even when showStatusTips is true.
                if (showStatusTips && gamePhase != -2) {
                    holder.tipView.setVisibility(View.VISIBLE);
                    holder.tipView.setTextColor(Color.parseColor("#a0a7b8"));
                    holder.tipView.setText(context.getString(R.string.game_player_list_tip_out));
                }
            } else if (gamePhase == 3 && speakingUid > 0 && speakingUid == player.getUser().getUid()) {
                holder.tipView.setVisibility(View.VISIBLE);
                holder.tipView.setTextColor(Color.parseColor("#FFF6416C"));
                holder.tipView.setText(context.getString(R.string.game_player_list_tip_speaking));
            }
        } else if (player.getStatus() == 1) {
            holder.tipView.setVisibility(View.VISIBLE);
            holder.tipView.setTextColor(Color.parseColor("#FFF6416C"));
            holder.tipView.setText(context.getString(R.string.game_player_list_tip_prepared));
        }
    }
}
