/*
 * Hosts a GameMatchFragment for the Game in the intent and passes that Game on as the fragment's
 * "game" argument. While the fragment's timer runs, back cancels the match instead of leaving the
 * screen.
 */
package com.miroro.oasis.ui.activity;

import android.os.Bundle;

import com.miroro.oasis.R;
import com.miroro.oasis.bean.Game;
import com.miroro.oasis.ui.base.BaseActivity;
import com.miroro.oasis.ui.fragment.GameMatchFragment;

public class GameMatchActivity extends BaseActivity{


    private Game game;
    private GameMatchFragment fragment;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_game_match;
    }

    @Override
    protected void initViews() {
        // A missing extra gives a null game, which is passed on unchanged.
        game = (Game) getIntent().getSerializableExtra("game");
        fragment = new GameMatchFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("game", game);
        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment)
                .commitAllowingStateLoss();
    }

    @Override
    public void initData() {

    }

    @Override
    public void onBackPressed() {
        // Back needs two presses during matching: the first cancels the match, and a later one
        // leaves once the timer has stopped.
        if (fragment.isTimerRunning()) {
            fragment.cancelMatch();
        } else {
            super.onBackPressed();
        }
    }
}
