/*
 * Drives one game room screen by turning each user action into a single request through the
 * MyHttpManager singleton and reporting the result back to the inherited view from that request's
 * callback. The only state the methods share is roomId, so setRoomId has to run before the other
 * calls or they send 0. Most success callbacks read the "data" field into a ComeOnEristicGameInfo
 * and pass it to onGameInfoChanged, while error callbacks show the server message as a toast or do
 * nothing. sendChat is the exception: it uses a plain JsonCallback, posts a RequestSuccessEvent on
 * the bus, and checks view for null before showing a toast.
 */
package com.miroro.oasis.mvp.presenter;

import android.support.annotation.Nullable;

import com.miroro.oasis.bean.GameBeans.ComeOnEristicGameInfo;
import com.miroro.oasis.bean.GameSpectatorListResponse;
import com.miroro.oasis.common.event.message.flag.RequestSuccessEvent;
import com.miroro.oasis.mvp.ApiResponseHandler;
import com.miroro.oasis.mvp.contract.GameContract;
import com.miroro.oasis.myhttp.MyHttpManager;
import com.miroro.zues.bus.EventBus;
import com.miroro.zues.utils.JsonUtils;
import com.miroro.zues.utils.ToastUtils;

import org.json.JSONObject;

import tv.miroro.basis.http.callback.JsonCallback;

/**
 * The view used in every callback is not declared here, so it comes through
 * GameContract.Presenter, and each ApiResponseHandler is built with this presenter.
 */
public class ComeOnEristicGamePresenter extends GameContract.Presenter {

    /**
     * Shared by every request below. It stays 0 until setRoomId sets it, so a call made before
     * then sends 0.
     */
    private long roomId;

    /**
     * Stores the id and sends nothing, so calling it again only changes which room later requests
     * use.
     */
    @Override
    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }

    @Override
    public void switchSeat(int position) {
        // Sends the stored roomId together with the requested seat position, and the returned room
        // state replaces what the view shows.
        MyHttpManager.getInstance().explainFindSpy(roomId, position, new ApiResponseHandler(this) {
            @Override
            public void onSuccess(String response, JSONObject data) {
                ComeOnEristicGameInfo gameInfo = JsonUtils.fromJson(data.optString("data"), ComeOnEristicGameInfo.class);
                // When the "data" text does not parse, the view is left unchanged and nothing is
                // reported.
                if (gameInfo != null) {
                    view.onGameInfoChanged(gameInfo);
                }
            }

            @Override
            public void onError(int code, String message) {
                ToastUtils.show(view.getContext(), message);
            }
        });
    }

    @Override
    public void standUp() {
        // Asks the server to take the current user off their seat in the stored room.
        MyHttpManager.getInstance().standUp(roomId, new ApiResponseHandler(this) {
            @Override
            public void onSuccess(String response, JSONObject data) {
                ComeOnEristicGameInfo gameInfo = JsonUtils.fromJson(data.optString("data"), ComeOnEristicGameInfo.class);
                if (gameInfo != null) {
                    view.onGameInfoChanged(gameInfo);
                }
                // This toast sits outside the null check, so it appears even when the returned
                // game info could not be parsed.
                ToastUtils.show(view.getContext(), "站起成功");
            }

            @Override
            public void onError(int code, String message) {
                ToastUtils.show(view.getContext(), message);
            }
        });
    }

    @Override
    public void loadSpectators(String breakpoint, int size) {
        MyHttpManager.getInstance().getSpectatorList(roomId, breakpoint, size, new ApiResponseHandler(this) {
            @Override
            public void onSuccess(String response, JSONObject data) {
                // Unlike the game-info callbacks, this parses the whole response text, because
                // GameSpectatorListResponse wraps its own data object.
                GameSpectatorListResponse members = JsonUtils.fromJson(response, GameSpectatorListResponse.class);
                // The view gets the items, the count and the breakpoint from the response, which
                // is the same kind of value this method takes as input. A null result or a missing
                // data object is passed to onFailure with code 0 instead.
                if (members != null && members.getData() != null) {
                    view.showAudience(members.getData().getItems(), members.getData().getCount(), members.getData().getBreakpoint());
                } else onFailure(0, "解析数据失败");
            }

            @Override
            public void onError(int code, String message) {
                ToastUtils.show(view.getContext(), message);
            }
        });
    }

    @Override
    public void readyUp() {
        // Passes true here and false in cancelReady. The same flag is handed to showReadyState on
        // success.
        MyHttpManager.getInstance().setReady(roomId, true, new ApiResponseHandler(this) {
            @Override
            public void onSuccess(String response, JSONObject data) {
                ComeOnEristicGameInfo gameInfo = JsonUtils.fromJson(data.optString("data"), ComeOnEristicGameInfo.class);
                if (gameInfo != null) {
                    view.onGameInfoChanged(gameInfo);
                }
                // The ready flag is set whether or not the game info parsed, so the ready state
                // can change while the room info stays stale.
                view.showReadyState(true);
            }

            @Override
            public void onError(int code, String message) {
                // Only code 1009 reaches showBalanceNotEnough; every other code becomes a toast.
                if (code == 1009) {
                    view.showBalanceNotEnough(message);
                } else ToastUtils.show(view.getContext(), message);
            }
        });
    }

    @Override
    public void cancelReady() {
        // Mirrors readyUp with false, but every error, code 1009 included, only becomes a toast.
        MyHttpManager.getInstance().setReady(roomId, false, new ApiResponseHandler(this) {
            @Override
            public void onSuccess(String response, JSONObject data) {
                ComeOnEristicGameInfo gameInfo = JsonUtils.fromJson(data.optString("data"), ComeOnEristicGameInfo.class);
                if (gameInfo != null) {
                    view.onGameInfoChanged(gameInfo);
                }
                // Runs even when the game info was null, just like the true case in readyUp.
                view.showReadyState(false);
            }

            @Override
            public void onError(int code, String message) {
                ToastUtils.show(view.getContext(), message);
            }
        });
    }

    @Override
    public void thumbsUp(long userId) {
        // Both callbacks are empty, so the view gets no feedback from this request, whether it
        // succeeds or fails.
        MyHttpManager.getInstance().thumbsUp(roomId, userId, new ApiResponseHandler(this) {
            @Override
            public void onSuccess(String response, JSONObject data) {

            }

            @Override
            public void onError(int code, String message) {

            }
        });
    }

    @Override
    public void endTurn() {
        // The server reply is ignored in both directions, so any change the view shows has to come
        // from somewhere other than these callbacks.
        MyHttpManager.getInstance().explainTalkback(roomId, new ApiResponseHandler(this) {
            @Override
            public void onSuccess(String response, JSONObject data) {

            }

            @Override
            public void onError(int code, String message) {

            }
        });
    }

    @Override
    public void vote(int position, long voteId, long optionId) {
        // Only voteId and optionId go to the server, while position stays local and tells the view
        // which entry to mark once the vote succeeds.
        MyHttpManager.getInstance().voteTalkback(roomId, voteId, optionId, new ApiResponseHandler(this) {
            @Override
            public void onSuccess(String response, JSONObject data) {
                // Errors are dropped, so a failed vote leaves the entry unmarked and shows no
                // message.
                view.onVoted(position);
            }

            @Override
            public void onError(int code, String message) {

            }
        });
    }

    @Override
    public void playAgain(long gameStatusId) {
        // On success this only switches the view to ready and does not parse or show any returned
        // room state.
        MyHttpManager.getInstance().playAgain(this.roomId, gameStatusId, new ApiResponseHandler(this) {
            @Override
            public void onSuccess(String response, JSONObject data) {
                view.showReadyState(true);
            }

            @Override
            public void onError(int code, String message) {
                ToastUtils.show(view.getContext(), message);
            }
        });
    }

    @Override
    public void sendChat(String content) {
        // roomId is narrowed to int here, so an id above Integer.MAX_VALUE wraps, for example
        // 2147483648 becomes -2147483648 before it is sent.
        MyHttpManager.getInstance().sendRoomChat((int) roomId, content, new JsonCallback() {
            @Override
            public void onSuccess(String response, JSONObject data) {
                EventBus.post(new RequestSuccessEvent());
            }

            @Override
            public void onFailure(int code, @Nullable String message, @Nullable String codeMsg) {
                // This is the only callback in the class that checks view for null before using
                // it.
                if (view != null) {
                    ToastUtils.show(view.getContext(), message);
                }
            }

            @Override
            public void onStart() {

            }
        });
    }

    @Override
    public void checkFreeMic() {
        // Unlike the other requests, getBoot takes no roomId, so this check does not depend on
        // setRoomId.
        MyHttpManager.getInstance().getBoot(new ApiResponseHandler(this) {
            @Override
            public void onSuccess(String response, JSONObject data) {
                // optInt yields 0 when "state" is missing, so only an explicit -2 leads to
                // showFreeMicResult(false).
                int state = data.optJSONObject("data").optJSONObject("user").optInt("state");
                // If "data" or "user" is missing, optJSONObject returns null and the chained call
                // above throws before this test is reached.
                if (state == -2) {
                    view.showFreeMicResult(false);
                } else view.showFreeMicResult(true);
            }

            @Override
            public void onError(int code, String message) {

            }
        });
    }

    @Override
    public void quitRoom() {
        // A successful quit produces no view update from here, and only a failure shows the server
        // message.
        MyHttpManager.getInstance().quitRoom(roomId, new ApiResponseHandler(this) {
            @Override
            public void onSuccess(String response, JSONObject data) {

            }

            @Override
            public void onError(int code, String message) {
                ToastUtils.show(view.getContext(), message);
            }
        });
    }
}
