/*
 * Sets the tip label on a game seat from the stage, flags and three uids supplied through setters,
 * all read when a seat is bound. Players with status 1 get the prepared tip in stages -1 and 0, or
 * the out tip elsewhere when outEnabled is set and the stage is not -2. Other players can get a
 * turn tip. During a turn phase, the answerer is labeled in stage 6 and the speaker in any stage.
 * Outside a turn phase, the selector is labeled in stage 2. Each bind starts by hiding the label,
 * so a seat that matches nothing stays blank.
 */
package com.miroro.oasis.ui.uikit;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.miroro.oasis.R;
import com.miroro.oasis.bean.GameBeans.BaseGamePlayer;

public class GamePlayerTipBinder implements GamePlayerListView.GamePlayerSeatListener {

    private Context context;
    private int stage;
    private boolean outEnabled;
    private boolean inTurnPhase;

    /**
     * These uids are 0 until their setters run, and a uid of 0 passes the negative check below, so
     * a player with uid 0 matches any of them that is still unset.
     */
    private long speakerUid;
    private long answererUid;
    private long selectorUid;

    public GamePlayerTipBinder(Context context) {
        this.context = context;
    }

    public void setState(int stage, boolean outEnabled, boolean inTurnPhase) {
        this.stage = stage;
        this.outEnabled = outEnabled;
        this.inTurnPhase = inTurnPhase;
    }

    public void setSpeakerUid(long speakerUid) {
        this.speakerUid = speakerUid;
    }

    public void setAnswererUid(long answererUid) {
        this.answererUid = answererUid;
    }

    public void setSelectorUid(long selectorUid) {
        this.selectorUid = selectorUid;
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
        // Hidden and unclickable by default; only the branches below make the tip visible again.
        viewHolder.tipView.setVisibility(View.INVISIBLE);
        viewHolder.tipView.setClickable(false);
        if (player.getUser().getUid() < 0) {
            return;
        }

        // Stages -1 and 0 only ever show the prepared tip; turn tips are reached only in other
        // stages.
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
            } else {
                // The two checks run one after the other. If the stage-6 answerer is also the
                // speaker, the speaking text replaces the answering text.
                if (inTurnPhase) {
                    if (stage == 6 && player.getUser().getUid() == answererUid) {
                        viewHolder.tipView.setVisibility(View.VISIBLE);
                        viewHolder.tipView.setTextColor(Color.parseColor("#FFF6416C"));
                        viewHolder.tipView.setText(context.getString(R.string.game_player_list_tip_answering));
                    }
                    if (player.getUser().getUid() == speakerUid) {
                        viewHolder.tipView.setVisibility(View.VISIBLE);
                        viewHolder.tipView.setTextColor(Color.parseColor("#FFF6416C"));
                        viewHolder.tipView.setText(context.getString(R.string.game_player_list_tip_speaking));
                    }
                } else {
                    // Only stage 2 shows the selecting-question tip, and only on the selector's
                    // seat.
                    if (stage == 2 && player.getUser().getUid() == selectorUid) {
                        viewHolder.tipView.setVisibility(View.VISIBLE);
                        viewHolder.tipView.setTextColor(Color.parseColor("#FFF6416C"));
                        viewHolder.tipView.setText(context.getString(R.string.game_player_list_tip_selecting_question));
                    }
                }
            }
        }
    }

    /**
     * Seat taps are not handled; the tip stays unclickable.
     */
    @Override
    public void onSeatClicked(int seatIndex, BaseGamePlayer player, GamePlayerListView.SeatViewHolder viewHolder) {

    }
}
