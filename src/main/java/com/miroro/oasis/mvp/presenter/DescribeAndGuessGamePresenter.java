/*
 * Drives the describe-and-guess room screen, where each user action becomes one MyHttpManager
 * request tied to the stored roomId. Room-changing calls parse the "data" field of the response
 * into a DescribeAndGuessGameInfo and hand it to showGameInfo. The newer guessing calls report a
 * parse failure through onFailure with code 0. The thumbs-up requests read an integer count,
 * changeQuestions and loadSpectators parse the whole response, and sendChat uses a plain
 * JsonCallback that posts a RequestSuccessEvent. Many error callbacks are empty, so those failures
 * leave the screen unchanged.
 */
package com.miroro.oasis.mvp.presenter;

import android.support.annotation.Nullable;

import com.miroro.oasis.bean.GameBeans.DescribeAndGuessGameInfo;
import com.miroro.oasis.bean.GameBeans.GameDescribeAndGuessChangeQuestionsResponse;
import com.miroro.oasis.bean.GameSpectatorListResponse;
import com.miroro.oasis.common.event.message.flag.RequestSuccessEvent;
import com.miroro.oasis.mvp.ApiResponseHandler;
import com.miroro.oasis.mvp.contract.DescribeAndGuessContract;
import com.miroro.oasis.myhttp.MyHttpManager;
import com.miroro.zues.bus.EventBus;
import com.miroro.zues.utils.JsonUtils;
import com.miroro.zues.utils.ToastUtils;

import org.json.JSONObject;

import tv.miroro.basis.http.callback.JsonCallback;

/**
 * Presenter for the describe-and-guess screen. All requests use the stored roomId and report back
 * to the view from the callbacks.
 */
public class DescribeAndGuessGamePresenter extends DescribeAndGuessContract.Presenter {

    /**
     * Stays 0 until setRoomId sets it, and every request below sends it.
     */
    private long roomId;

    /**
     * Stores the id without sending a request, so it has to run before the other methods to avoid
     * sending 0.
     */
    @Override
    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }

    @Override
    public void switchSeat(int position) {
        // Sends the stored roomId and the chosen seat position, then shows the returned room state
        // when it parses.
        MyHttpManager.getInstance().explainFindSpy(roomId, position, new ApiResponseHandler(this) {
            @Override
            public void onSuccess(String response, JSONObject data) {
                DescribeAndGuessGameInfo gameInfo = JsonUtils.fromJson(data.optString("data"), DescribeAndGuessGameInfo.class);
                // A parse failure here is silent, so the view keeps its previous game info.
                if (gameInfo != null) {
                    view.showGameInfo(gameInfo);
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
        // On success the room state is refreshed if it parses, and the fixed toast text is shown
        // either way.
        MyHttpManager.getInstance().standUp(roomId, new ApiResponseHandler(this) {
            @Override
            public void onSuccess(String response, JSONObject data) {
                DescribeAndGuessGameInfo gameInfo = JsonUtils.fromJson(data.optString("data"), DescribeAndGuessGameInfo.class);
                if (gameInfo != null) {
                    view.showGameInfo(gameInfo);
                }
                // The toast is outside the null check, so it appears even when the room info
                // failed to parse.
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
                // Parses the whole response rather than the "data" field, because
                // GameSpectatorListResponse holds its own data object with items, count and
                // breakpoint.
                GameSpectatorListResponse members = JsonUtils.fromJson(response, GameSpectatorListResponse.class);
                // A null response object or a missing data object goes to onFailure with code 0,
                // so the view is not given an empty list.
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
        // Passes true, while cancelReady passes false. The same flag goes to showReady on success.
        MyHttpManager.getInstance().setReady(roomId, true, new ApiResponseHandler(this) {
            @Override
            public void onSuccess(String response, JSONObject data) {
                DescribeAndGuessGameInfo gameInfo = JsonUtils.fromJson(data.optString("data"), DescribeAndGuessGameInfo.class);
                if (gameInfo != null) {
                    view.showGameInfo(gameInfo);
                }
                // showReady(true) runs whether or not the room info parsed.
                view.showReady(true);
            }

            @Override
            public void onError(int code, String message) {
                // Code 1009 goes to showBalanceNotEnough; every other code becomes a toast.
                if (code == 1009) view.showBalanceNotEnough(message);
                else ToastUtils.show(view.getContext(), message);
            }
        });
    }

    @Override
    public void cancelReady() {
        // Sends false for the same ready request, and unlike readyUp it has no special case for
        // code 1009.
        MyHttpManager.getInstance().setReady(roomId, false, new ApiResponseHandler(this) {
            @Override
            public void onSuccess(String response, JSONObject data) {
                DescribeAndGuessGameInfo gameInfo = JsonUtils.fromJson(data.optString("data"), DescribeAndGuessGameInfo.class);
                if (gameInfo != null) {
                    view.showGameInfo(gameInfo);
                }
                // As in readyUp, the flag is pushed to the view even when the game info was null.
                view.showReady(false);
            }

            @Override
            public void onError(int code, String message) {
                ToastUtils.show(view.getContext(), message);
            }
        });
    }

    @Override
    public void thumbsUp(long userId) {
        // Both callbacks are empty, so this request never updates the view or shows an error.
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
    public void thumbsUpGuessWord(long userId) {
        // Sends the target userId with roomId and, on success, shows the count returned in the
        // response.
        MyHttpManager.getInstance().thumbsUpGuessWord(roomId, userId, new ApiResponseHandler(this) {
            @Override
            public void onSuccess(String response, JSONObject data) {
                // optInt gives 0 when "data" is missing or not a number, so the view can receive
                // count 0.
                int count = data.optInt("data");
                view.showThumbsUpCount(count);
            }

            @Override
            public void onError(int code, String message) {

            }
        });
    }

    @Override
    public void playAgain(long gameStatusId) {
        // Success only switches the view to ready, and no room info is read from the reply.
        MyHttpManager.getInstance().playAgain(this.roomId, gameStatusId, new ApiResponseHandler(this) {
            @Override
            public void onSuccess(String response, JSONObject data) {
                view.showReady(true);
            }

            @Override
            public void onError(int code, String message) {
                ToastUtils.show(view.getContext(), message);
            }
        });
    }

    @Override
    public void endTurn() {
        MyHttpManager.getInstance().explainTalkback(roomId, new ApiResponseHandler(this) {
            @Override
            public void onSuccess(String response, JSONObject data) {
                // Unlike switchSeat and the ready calls, a parse failure here is passed to
                // onFailure with code 0 instead of being dropped silently.
                DescribeAndGuessGameInfo room = JsonUtils.fromJson(data.optString("data"), DescribeAndGuessGameInfo.class);
                if (room == null) onFailure(0, "解析房间数据失败");
                else view.showGameInfo(room);
            }

            // Server errors are dropped here, so a failed turn end leaves the screen as it was.
            @Override
            public void onError(int code, String message) {

            }
        });
    }

    @Override
    public void robMic(long robMicId) {
        // Sends robMicId with the stored roomId, and the reply's room state replaces the view's on
        // success.
        MyHttpManager.getInstance().robMicGuessWord(roomId, robMicId, new ApiResponseHandler(this) {
            @Override
            public void onSuccess(String response, JSONObject data) {
                // Handled the same way as endTurn: the room info is shown on success, and a
                // parse failure goes to onFailure with code 0.
                DescribeAndGuessGameInfo room = JsonUtils.fromJson(data.optString("data"), DescribeAndGuessGameInfo.class);
                if (room == null) onFailure(0, "解析房间数据失败");
                else view.showGameInfo(room);
            }

            @Override
            public void onError(int code, String message) {

            }
        });
    }

    @Override
    public void selectQuestion(long quizId) {
        // Sends the chosen quizId and then refreshes the room from the reply, using the same
        // parse-or-onFailure pattern as endTurn.
        MyHttpManager.getInstance().examineGuessWord(roomId, quizId, new ApiResponseHandler(this) {
            @Override
            public void onSuccess(String response, JSONObject data) {
                DescribeAndGuessGameInfo room = JsonUtils.fromJson(data.optString("data"), DescribeAndGuessGameInfo.class);
                if (room == null) onFailure(0, "解析房间数据失败");
                else view.showGameInfo(room);
            }

            @Override
            public void onError(int code, String message) {

            }
        });
    }

    @Override
    public void changeQuestions() {
        MyHttpManager.getInstance().exchangeGuessWord(roomId, new ApiResponseHandler(this) {
            @Override
            public void onSuccess(String response, JSONObject data) {
                // Like loadSpectators, this parses the full response, and only a non-null data
                // object is passed to showQuestions.
                GameDescribeAndGuessChangeQuestionsResponse questions = JsonUtils.fromJson(response, GameDescribeAndGuessChangeQuestionsResponse.class);
                if (questions != null && questions.getData() != null) {
                    // A null wrapper or data object goes to onFailure with code 0, reusing the
                    // room-data failure text.
                    view.showQuestions(questions.getData());
                } else onFailure(0, "解析房间数据失败");
            }

            @Override
            public void onError(int code, String message) {

            }
        });
    }

    @Override
    public void confirmTimeOut() {
        // Acknowledges the timeout for the stored room through knowGuessWord and shows the room
        // state that comes back.
        MyHttpManager.getInstance().knowGuessWord(roomId, new ApiResponseHandler(this) {
            @Override
            public void onSuccess(String response, JSONObject data) {
                DescribeAndGuessGameInfo room = JsonUtils.fromJson(data.optString("data"), DescribeAndGuessGameInfo.class);
                if (room == null) onFailure(0, "解析房间数据失败");
                else view.showGameInfo(room);
            }

            @Override
            public void onError(int code, String message) {

            }
        });
    }

    @Override
    public void submitAnswer(String answer) {
        // Both callbacks are empty, so submitting an answer gives no direct feedback, either on
        // success or on failure.
        MyHttpManager.getInstance().answerGuessWord(roomId, answer, new ApiResponseHandler(this) {
            @Override
            public void onSuccess(String response, JSONObject data) {

            }

            @Override
            public void onError(int code, String message) {

            }
        });
    }

    @Override
    public void loadThumbsUpCount(long userId) {
        // This call differs from thumbsUpGuessWord only in the request used, and the count is read from
        // the response the same way.
        MyHttpManager.getInstance().getThumbsUpGuessWord(roomId, userId, new ApiResponseHandler(this) {
            @Override
            public void onSuccess(String response, JSONObject data) {
                // This uses the same fallback as thumbsUpGuessWord, so a missing or non-numeric "data" is
                // shown as count 0.
                int count = data.optInt("data");
                view.showThumbsUpCount(count);
            }

            @Override
            public void onError(int code, String message) {

            }
        });
    }

    @Override
    public void sendChat(String content) {
        // The (int) cast narrows roomId, so a value such as 2147483648 is sent as -2147483648.
        MyHttpManager.getInstance().sendRoomChat((int) roomId, content, new JsonCallback() {
            @Override
            public void onSuccess(String response, JSONObject data) {
                EventBus.post(new RequestSuccessEvent());
            }

            @Override
            public void onFailure(int code, @Nullable String message, @Nullable String codeMsg) {
                // The null check on view is only made in this callback, and no ApiResponseHandler
                // callback in the class repeats it.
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
        // getBoot takes no room id, so this result does not depend on setRoomId.
        MyHttpManager.getInstance().getBoot(new ApiResponseHandler(this) {
            @Override
            public void onSuccess(String response, JSONObject data) {
                // optInt returns 0 for a missing "state", so only an explicit -2 leads to
                // showFreeMicResult(false).
                int state = data.optJSONObject("data").optJSONObject("user").optInt("state");
                // A missing "data" or "user" object makes optJSONObject return null, so the
                // chained call above throws before this comparison.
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
        // Only a failure produces visible output, as a toast, and a successful quit triggers
        // nothing from here.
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
