/*
 * Runs the waiting screen for a game match: it asks the presenter for the game's match status, and
 * when the presenter reports progress it starts a one-second timer that shows elapsed time,
 * retries the match every period ticks and marks a timeout after duration ticks. Presenter
 * callbacks then check the timedOut flag to choose between closing the screen and keeping the
 * result. EventBus registration follows visibility, added in initData and when shown, removed when
 * hidden and in onDestroyView.
 */
package com.miroro.oasis.ui.fragment;

import android.widget.TextView;

import com.miroro.oasis.R;
import com.miroro.oasis.bean.Game;
import com.miroro.oasis.bean.GameMatchStatusResponse;
import com.miroro.oasis.mvp.BaseMvpFragment;
import com.miroro.oasis.mvp.contract.GameMatchContract;
import com.miroro.oasis.mvp.presenter.GameMatchPresenter;
import com.miroro.zues.bus.EventBus;
import com.miroro.zues.utils.StringUtils;
import com.miroro.zues.utils.ToastUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

/**
 * 游戏匹配等待
 */
public class GameMatchFragment extends BaseMvpFragment implements GameMatchContract.View2 {

    private TextView timerText;

    /**
     * Read from the "game" argument in initViews; initData and every presenter call use its id, so
     * the argument must be set.
     */
    private Game game;
    private Disposable timerSubscription;
    /**
     * Set by the timer once the tick count reaches duration and reset only by startTimer; it
     * decides the branches of showMatching, showMatchFound and hideMatching.
     */
    private boolean timedOut;
    private GameMatchStatusResponse.Data matchResult;
    /**
     * Tracks the hidden state from onHiddenChanged; it is only written in this class.
     */
    private boolean isVisible = false;

    public com.miroro.oasis.mvp.MvpPresenter getPresenter() {
        return createPresenter();
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_game_match;
    }

    @Override
    protected void initViews() {
        if (getArguments() != null) {
            game = (Game) getArguments().get("game");
        }
        isVisible = true;
        timerText = (TextView) findView(R.id.tv_game_match_timer);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            isVisible = true;
            EventBus.register(this);
            ((GameMatchContract.Presenter) presenter).onViewShown();
        } else {
            isVisible = false;
            ((GameMatchContract.Presenter) presenter).onViewHidden();
            EventBus.unregister(this);
        }
    }

    @Override
    protected void initData() {
        // Registers before the first presenter request so events sent in reply are not missed.
        EventBus.register(this);
        ((GameMatchContract.Presenter) presenter).loadMatchStatus(game.getId());
    }

    @Override
    public void onDestroyView() {
        // The timer is disposed before the view goes away because its ticks write to timerText.
        stopTimer();
        EventBus.unregister(this);
        super.onDestroyView();
    }

    public GameMatchContract.Presenter createPresenter() {
        return new GameMatchPresenter();
    }

    /**
     * Ticks start one second after subscribing, numbered from 0; with period 3 and duration 30,
     * startMatch runs at ticks 0, 3, 6 and so on, and timedOut is set at tick 30, about 31 seconds
     * in. Period must be positive, since 0 makes the modulo throw ArithmeticException.
     */
    private void startTimer(int period, int duration) {
        timedOut = false;
        // Any earlier timer is disposed so a repeated progress report never leaves two timers
        // running.
        stopTimer();
        timerSubscription = Observable.interval(1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(countDown -> {
                    // Shows tick plus one second, so tick 0 displays one second elapsed.
                    timerText.setText(StringUtils.formatDuration((countDown + 1) * 1000, false));
                    // every period ticks the presenter is called again; past duration the match counts as timed out
                    if (countDown % period == 0) {
                        ((GameMatchContract.Presenter) presenter).startMatch(game.getId());
                    }
                    if (countDown >= duration) {
                        timedOut = true;
                    }
                });
    }

    private void stopTimer() {
        // The reference is cleared only after a successful dispose; isTimerRunning checks
        // isDisposed, so a stale reference does not count as running.
        if (timerSubscription != null && !timerSubscription.isDisposed()) {
            timerSubscription.dispose();
            timerSubscription = null;
        }
    }

    public void cancelMatch() {
        ((GameMatchContract.Presenter) presenter).cancelMatch(game.getId());
    }

    public boolean isTimerRunning() {
        return timerSubscription != null && !timerSubscription.isDisposed();
    }

    @Override
    public void showMatchProgress(int period, int duration) {
        startTimer(period, duration);
    }

    @Override
    public void showMatching() {
        stopTimer();
        // After a timeout the timer text gets a timeout note and the screen stays open; otherwise
        // the host is asked to go back.
        if (timedOut) {
            timerText.append("匹配超时");
        } else if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void showMatchError(String msg) {
        ToastUtils.show(context, msg);
    }

    @Override
    public void showMatchFound(GameMatchStatusResponse.Data data) {
        // A match that arrives after the timeout is kept via showMatchResult; one that arrives in
        // time stops the timer and leaves the screen.
        if (timedOut) {
            showMatchResult(data);
        } else {
            stopTimer();
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        }
    }

    @Override
    public void hideMatching() {
        // Cancels the server-side match only when the wait has timed out.
        if (timedOut) {
            cancelMatch();
        }
    }

    @Override
    public void showMatchInfo(String msg) {
        ToastUtils.show(context, msg);
    }

    @Override
    public void showMatchTip(String msg) {
        ToastUtils.show(context, msg);
    }

    @Override
    public void showMatchResult(GameMatchStatusResponse.Data data) {
        this.matchResult = data;
        this.stopTimer();
    }
}
