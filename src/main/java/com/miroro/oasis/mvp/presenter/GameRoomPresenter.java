/*
 * Sends game-room actions to the HTTP manager and passes the parsed room state to the view: seat
 * changes, ready state, mic grabs, scores, chat, spectator paging and leaving. Several calls read
 * the response's "data" member into a MusicExpertGameInfo and call showGameInfo only when that
 * parse succeeds. Server failures mostly end as toasts, and readyUp adds a separate balance case.
 * sendChat alone uses a plain JsonCallback and reports success as an EventBus event instead of
 * through the view.
 */
package com.miroro.oasis.mvp.presenter;

import android.support.annotation.Nullable;

import com.miroro.oasis.bean.GameBeans.MusicExpertGameInfo;
import com.miroro.oasis.bean.GameSpectatorListResponse;
import com.miroro.oasis.message.flag.Placeholder;
import com.miroro.oasis.mvp.ApiResponseHandler;
import com.miroro.oasis.mvp.contract.GameRoomContract;
import com.miroro.oasis.myhttp.MyHttpManager;
import com.miroro.zues.bus.EventBus;
import com.miroro.zues.utils.JsonUtils;
import com.miroro.zues.utils.ToastUtils;

import org.json.JSONObject;

import tv.miroro.basis.http.callback.JsonCallback;

/**
 * Presenter for a game room. Every request uses the room id stored by setRoomId, so setRoomId must
 * run first; before that, roomId is 0.
 */
public class GameRoomPresenter extends GameRoomContract.Presenter {
    /**
     * Every request in this class except checkFreeMic sends this value; checkFreeMic asks for the
     * profile without a room id.
     */
    private long roomId;

    @Override
    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }


    @Override
    public void standUp() {
        MyHttpManager.getInstance().standUp(roomId, new ApiResponseHandler(this) {
            @Override
            public void onResponse(String result, JSONObject json) {
                // optString turns the nested "data" value back into text so JsonUtils can parse it
                // as MusicExpertGameInfo.
                MusicExpertGameInfo info = JsonUtils.fromJson(json.optString("data"), MusicExpertGameInfo.class);
                if (info != null) {
                    view.showGameInfo(info);
                }
                // The success toast is shown even when the game info fails to parse, so the user
                // sees confirmation while the view keeps its old state.
                ToastUtils.show(view.getContext(), "站起成功");
            }

            @Override
            public void onFailed(int code, String msg) {
                ToastUtils.show(view.getContext(), msg);
            }
        });
    }

    @Override
    public void switchSeat(int seat) {
        // seat is passed through unchanged. A null parse result leaves the view untouched and
        // reports nothing.
        MyHttpManager.getInstance().explainFindSpy(roomId, seat, new ApiResponseHandler(this) {
            @Override
            public void onResponse(String result, JSONObject json) {
                MusicExpertGameInfo info = JsonUtils.fromJson(json.optString("data"), MusicExpertGameInfo.class);
                if (info != null) {
                    view.showGameInfo(info);
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                ToastUtils.show(view.getContext(), msg);
            }
        });
    }

    @Override
    public void thumbsUp(long userId) {
        MyHttpManager.getInstance().thumbsUp(roomId,userId, new ApiResponseHandler(this) {
            @Override
            public void onResponse(String result, JSONObject json) {
            }

            @Override
            public void onFailed(int code, String msg) {
            }
        });
    }

    @Override
    public void sendSingScore(String score) {
        // The score is forwarded as the string it arrives in. A success changes nothing in the
        // view; only a failure is shown, as a toast.
        MyHttpManager.getInstance().singSegue(roomId,score, new ApiResponseHandler(this) {
            @Override
            public void onResponse(String result, JSONObject json) {

            }
            @Override
            public void onFailed(int code, String msg) {
                ToastUtils.show(view.getContext(), msg);
            }
        });
    }

    @Override
    public void playAgain(long gameStatusId) {
        MyHttpManager.getInstance().playAgain(roomId,gameStatusId, new ApiResponseHandler(this) {
            @Override
            public void onResponse(String result, JSONObject json) {
                // The response body is not read. A success only tells the view it is prepared,
                // with the same call readyUp makes.
                view.onPrepareResult(true);
            }

            @Override
            public void onFailed(int code, String msg) {
                ToastUtils.show(view.getContext(), msg);
            }
        });
    }

    @Override
    public void robMic(long robMicId) {
        MyHttpManager.getInstance().robMic(roomId, robMicId, new ApiResponseHandler(this) {

            @Override
            public void onResponse(String result, JSONObject json) {
                MusicExpertGameInfo info = JsonUtils.fromJson(json.optString("data"), MusicExpertGameInfo.class);
                if (info != null) {
                    view.showGameInfo(info);
                } else {
                    // Unlike standUp and switchSeat, a null game info here is reported through
                    // onError with code 0.
                    onError(0, "解析房间数据失败");
                }
            }

            @Override
            public void onFailed(int code, String msg) {

            }
        });
    }

    @Override
    public void loadSpectators(String breakpoint, int size) {
        // The whole body is parsed as GameSpectatorListResponse rather than only "data". The
        // items, the count and the next breakpoint go to the view, so a later call can pass that
        // breakpoint to fetch the following page.
        MyHttpManager.getInstance().getSpectatorList(roomId, breakpoint, size, new ApiResponseHandler(this) {
            @Override
            public void onResponse(String result, JSONObject json) {
                GameSpectatorListResponse response = JsonUtils.fromJson(result, GameSpectatorListResponse.class);
                if (response!=null&&response.getData()!=null){
                    view.onAudienceUpdated(response.getData().getItems(),response.getData().getCount(),response.getData().getBreakpoint());
                }else {
                    onError(0,"解析数据失败");
                }
            }

            @Override
            public void onFailed(int code, String msg) {
               ToastUtils.show(view.getContext(),msg);
            }
        });
    }

    @Override
    public void readyUp() {
        // readyUp sends setReady with true and cancelReady with false. After a success, the view's
        // ready state mirrors that flag even when the game info fails to parse.
        MyHttpManager.getInstance().setReady(roomId,true, new ApiResponseHandler(this) {
            @Override
            public void onResponse(String result, JSONObject json) {
                MusicExpertGameInfo info = JsonUtils.fromJson(json.optString("data"), MusicExpertGameInfo.class);
                if (info != null) {
                    view.showGameInfo(info);
                }
                // This runs after showGameInfo, so the view already holds the new room state when
                // its ready flag changes.
                view.onPrepareResult(true);
            }

            @Override
            public void onFailed(int code, String msg) {
                // Code 1009 goes to showBalanceNotEnough. Every other failure code is only a toast.
                if (code==1009){
                    view.showBalanceNotEnough(msg);
                }else {
                    ToastUtils.show(view.getContext(),msg);
                }
            }
        });
    }



    /**
     * Unlike the other calls, this one uses a plain JsonCallback, so no ApiResponseHandler logic
     * runs. A success posts a Placeholder event on EventBus and does not call the view.
     */
    @Override
    public void sendChat(String content) {
        // The cast to int wraps large ids, for example 2147483648 becomes -2147483648.
        MyHttpManager.getInstance().sendRoomChat((int) this.roomId, content, new JsonCallback() {
            @Override
            public void onSuccess(String result, JSONObject json) {
                EventBus.post(new Placeholder());
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onFailure(int code, @Nullable String msg, @Nullable String content) {
                // Only this callback checks view for null before its toast; when view is null the
                // failure is dropped.
                if (view != null) {
                    ToastUtils.show(view.getContext(),msg);
                }
            }
        });
    }

    @Override
    public void cancelReady() {
        // This is the same request as readyUp with false. A 1009 failure gets no balance handling
        // here and becomes a plain toast.
        MyHttpManager.getInstance().setReady(roomId,false, new ApiResponseHandler(this) {
            @Override
            public void onResponse(String result, JSONObject json) {
                MusicExpertGameInfo info = JsonUtils.fromJson(json.optString("data"), MusicExpertGameInfo.class);
                if (info != null) {
                    view.showGameInfo(info);
                }
                view.onPrepareResult(false);
            }

            @Override
            public void onFailed(int code, String msg) {
                ToastUtils.show(view.getContext(),msg);
            }
        });
    }
    @Override
    public void endSinging() {
        MyHttpManager.getInstance().explainSegue(roomId, new ApiResponseHandler(this) {
            @Override
            public void onResponse(String result, JSONObject json) {
            }

            @Override
            public void onFailed(int code, String msg) {
            }
        });
    }

    @Override
    public void checkFreeMic() {
        MyHttpManager.getInstance().getProfileInfo(new ApiResponseHandler(this) {
            @Override
            public void onResponse(String result, JSONObject json) {
                // optInt gives 0 when "state" is missing, so only an explicit -2 reports false;
                // for example, state 0 or 1 reports true. The chained optJSONObject calls expect
                // both the "data" and "user" objects to be present.
                int state = json.optJSONObject("data").optJSONObject("user").optInt("state");
                if (state == -2) {
                    view.onFreeMicResult(false);
                } else {
                    view.onFreeMicResult(true);
                }
            }

            @Override
            public void onFailed(int code, String msg) {

            }
        });
    }

    @Override
    public void quitRoom() {
        // A success leaves the view alone; only a failure is shown, as a toast.
        MyHttpManager.getInstance().quitRoom(roomId, new ApiResponseHandler(this) {
            @Override
            public void onResponse(String result, JSONObject json) {
            }

            @Override
            public void onFailed(int code, String msg) {
                ToastUtils.show(view.getContext(),msg);
            }
        });
    }
}
