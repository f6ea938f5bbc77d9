/*
 * Sends the player's actions in one game room to the server and routes each answer to the view.
 * The actions that change the room (switching seat, standing up, getting ready) share
 * GameInfoHandler, which parses the returned room state and pushes it to the view. Every request
 * uses roomId, so setRoomId has to be called first; until then roomId is 0. Most handlers are
 * ApiResponseHandlers bound to this presenter, so their answers stop once the view detaches.
 * sendChat works differently.
 */
package com.miroro.oasis.mvp.presenter;

import com.miroro.oasis.bean.GameBeans.WhoIsUndercoverGameInfo;
import com.miroro.oasis.bean.GameSpectatorListResponse;
import com.miroro.oasis.common.event.message.flag.RequestSuccessEvent;
import com.miroro.oasis.mvp.ApiResponseHandler;
import com.miroro.oasis.mvp.contract.GameLobbyContract;
import com.miroro.oasis.myhttp.MyHttpManager;
import com.miroro.zues.bus.EventBus;
import com.miroro.zues.utils.JsonUtils;
import com.miroro.zues.utils.ToastUtils;

import org.json.JSONObject;

import tv.miroro.basis.http.callback.JsonCallback;

/**
 * Presenter of the who-is-undercover room: the same requests as the other game rooms, for the
 * room that setRoomId records.
 */
public class WhoIsUndercoverPresenter extends GameLobbyContract.Presenter {
    private long roomId;

    @Override
    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }

    @Override
    public void switchSeat(int seat) {
        // The seat number is sent as the request's position. The new room state comes back through
        // GameInfoHandler.
        MyHttpManager.getInstance().explainFindSpy(roomId, seat, new GameInfoHandler());
    }

    @Override
    public void loadSpectators(String breakpoint, int size) {
        MyHttpManager.getInstance().getSpectatorList(roomId, breakpoint, size, new ApiResponseHandler(this) {
            @Override
            public void onSuccess(String response, JSONObject data) {
                GameSpectatorListResponse members = JsonUtils.fromJson(response, GameSpectatorListResponse.class);
                if (members != null && members.getData() != null) {
                    // The view gets the page's items, the total count and the breakpoint for the
                    // next page. A body that does not parse is ignored.
                    view.onAudienceLoaded(members.getData().getItems(), members.getData().getCount(), members.getData().getBreakpoint());
                }
            }

            @Override
            public void onError(int code, String message) {
                ToastUtils.show(view.getContext(), message);
            }
        });
    }

    @Override
    public void endTurn() {
        // Both outcomes are ignored: success ends in an empty onResponse, and an error passes
        // through onFailure to an empty onFailed.
        MyHttpManager.getInstance().explainTalkback(roomId, new ApiResponseHandler(this) {
        });
    }

    @Override
    public void endTurnOnTimeUp() {
        // Running out of time ends the turn with the same request as ending it by hand.
        endTurn();
    }

    @Override
    public void cancelReady() {
        setReady(false);
    }

    @Override
    public void readyUp() {
        setReady(true);
    }

    private void setReady(final boolean ready) {
        MyHttpManager.getInstance().setReady(roomId, ready, new GameInfoHandler() {
            @Override
            public void onSuccess(String response, JSONObject data) {
                // The room state is shown first, then the view gets the new ready flag. The flag
                // is updated even when the state does not parse.
                super.onSuccess(response, data);
                view.onPrepareStateChanged(ready);
            }

            @Override
            public void onError(int code, String message) {
                // A failed ready change goes to onBuyCsDouTips with the server's message, not to a
                // toast.
                view.onBuyCsDouTips(message);
            }
        });
    }

    @Override
    public void checkFreeMic() {
        MyHttpManager.getInstance().getBoot(new ApiResponseHandler(this) {
            @Override
            public void onSuccess(String response, JSONObject data) {
                // Reads data.user.state from the boot answer. {"data":{"user":{"state":-2}}} gives
                // false. Any other state, a missing state (read as 0), or a missing data or user
                // gives true.
                JSONObject user = data.optJSONObject("data") == null ? null : data.optJSONObject("data").optJSONObject("user");
                view.onFreeMicResult(user == null || user.optInt("state") != -2);
            }

            @Override
            public void onError(int code, String message) {
                ToastUtils.show(view.getContext(), message);
            }
        });
    }

    @Override
    public void standUp() {
        MyHttpManager.getInstance().standUp(roomId, new GameInfoHandler());
    }

    @Override
    public void vote(final int seat, long voteId, long optionId) {
        // voteId and optionId are sent as voteTalkback's uid and targetUid. seat is not sent; it
        // is returned to the view on success. Errors are ignored.
        MyHttpManager.getInstance().voteTalkback(roomId, voteId, optionId, new ApiResponseHandler(this) {
            @Override
            public void onSuccess(String response, JSONObject data) {
                view.onVoted(seat);
            }
        });
    }

    @Override
    public void thumbsUp(long userId) {
        MyHttpManager.getInstance().thumbsUp(roomId, userId, new ApiResponseHandler(this) {
        });
    }

    @Override
    public void sendChat(String content) {
        // Passes a JsonCallback straight through, bypassing ApiResponseHandler's isActive check,
        // so the view may already be null when the answer arrives. That is why failure checks
        // view, and why success only posts RequestSuccessEvent.
        MyHttpManager.getInstance().sendRoomChat((int) roomId, content, new JsonCallback() {
            @Override
            public void onSuccess(String response, JSONObject data) {
                EventBus.post(new RequestSuccessEvent());
            }

            @Override
            public void onFailure(int code, String message, String serverCode) {
                if (view != null) {
                    ToastUtils.show(view.getContext(), message);
                }
            }
        });
    }

    @Override
    public void playAgain(long gameStatusId) {
        MyHttpManager.getInstance().playAgain(roomId, gameStatusId, new ApiResponseHandler(this) {
            @Override
            public void onSuccess(String response, JSONObject data) {
                // A successful replay leaves the player ready, using the same view call as a
                // successful readyUp.
                view.onPrepareStateChanged(true);
            }

            @Override
            public void onError(int code, String message) {
                ToastUtils.show(view.getContext(), message);
            }
        });
    }

    @Override
    public void quitRoom() {
        MyHttpManager.getInstance().quitRoom(roomId, new ApiResponseHandler(this) {
            @Override
            public void onError(int code, String message) {
                ToastUtils.show(view.getContext(), message);
            }
        });
    }

    /**
     * Shows the room state that an answer carries under "data".
     */
    private class GameInfoHandler extends ApiResponseHandler {
        GameInfoHandler() {
            // Binds to the enclosing presenter, so isActive follows that presenter's view.
            super(WhoIsUndercoverPresenter.this);
        }

        @Override
        public void onSuccess(String response, JSONObject data) {
            // optString turns the data object into JSON text, which is then parsed. A missing or
            // unparsable data field leaves the view unchanged.
            WhoIsUndercoverGameInfo gameInfo = JsonUtils.fromJson(data.optString("data"), WhoIsUndercoverGameInfo.class);
            if (gameInfo != null) {
                view.updateGameInfo(gameInfo);
            }
        }

        @Override
        public void onError(int code, String message) {
            ToastUtils.show(view.getContext(), message);
        }
    }
}
