/*
 * Bottom-anchored dialog with a four-column grid of games taken from the arguments under
 * arguments_game_list. Entries with id -1 are drawn as dimmed placeholders with the coming-soon
 * default icon and no score. All other entries show their logo and formatted score. A tap reaches
 * OnGameSelectListener only when a listener is present and the game id is positive, and the dialog
 * stays open after a selection.
 */
package com.miroro.oasis.ui.dialog;

import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.miroro.oasis.R;
import com.miroro.oasis.bean.Game;
import com.miroro.oasis.ui.base.BaseDialog;
import com.miroro.zues.utils.StringUtils;
import com.miroro.zues.widget.adapterview.recyclerview.adapter.CommonRecyclerViewAdapter;
import com.miroro.zues.widget.fresco.FrescoThumbnailView;

import java.util.ArrayList;
import java.util.List;

/**
 * @ Description：游戏选择框
 */

public class GameSelectDialog extends BaseDialog {

    private RecyclerView recyclerView;

    private List<Game> games = new ArrayList<>();
    private CommonRecyclerViewAdapter<Game> adapter;
    private OnGameSelectListener listener;

    @Override
    protected Local getLocal() {
        return Local.BOTTOM;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_game_select;
    }

    @Override
    protected float getDimAmount() {
        return 0f;
    }

    @Override
    public void initViews(View v) {
        if (getArguments() != null) {
            // Games are appended to the list the adapter is built on. Without arguments the grid
            // stays empty.
            games.addAll(getArguments().getParcelableArrayList("arguments_game_list"));
        }

        v.findViewById(R.id.iv_game_select_close).setOnClickListener(this::onCloseClick);
        recyclerView = v.findViewById(R.id.rv_game_select_list);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 4));
        adapter = new CommonRecyclerViewAdapter<Game>(games, R.layout.item_game_list, (view, position) -> onGameItemClick(view, position)) {
            @Override
            public void bindItem(ViewHolder holder, Game game) {
                if (game.getId() == -1) {
                    FrescoThumbnailView fiv = holder.getView(R.id.iv_game_icon);
                    fiv.loadImage(game.getLogo(), R.drawable.ic_game_coming_soon);
                    holder.setText(R.id.tv_game_name, game.getName());
                    // The ARGB colour here has alpha 0x88, while normal entries use the same RGB
                    // fully opaque, so the placeholder name looks faded.
                    holder.setTextColor(R.id.tv_game_name, Color.parseColor("#881D212B"));
                    holder.setVisible(false, R.id.tv_game_hot);
                } else {
                    FrescoThumbnailView fiv = holder.getView(R.id.iv_game_icon);
                    fiv.loadImage(game.getLogo(), R.drawable.default_img);
                    holder.setText(R.id.tv_game_name, game.getName());
                    holder.setTextColor(R.id.tv_game_name, Color.parseColor("#FF1D212B"));
                    holder.setVisible(true, R.id.tv_game_hot);
                    // The hot label is shown only for real games and carries the score formatted
                    // by StringUtils.formatCount with a second argument of 1.
                    holder.setText(R.id.tv_game_hot, StringUtils.formatCount(String.valueOf(game.getScore()), 1));
                }
            }
        };
        recyclerView.setAdapter(adapter);

    }

    private void onCloseClick(View view) {
        dismiss();
    }

    private void onGameItemClick(View v, int position) {
        // Ids of 0 or below are ignored, including the -1 placeholders. The dialog is not
        // dismissed here.
        if (listener != null && adapter.getItem(position).getId() > 0) {
            listener.onGameSelected(adapter.getItem(position));
        }
    }

    public interface OnGameSelectListener {
        void onGameSelected(Game game);
    }
}
