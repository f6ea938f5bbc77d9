/*
 * Drives game matching for one game id by loading the current match status, starting matching and
 * cancelling it, each through one request whose reply is parsed with JsonUtils. The start and
 * cancel replies are read as GameMatchStatusResponse, and only codes 0 and 4 lead to a view call.
 * A reply that fails to parse goes to onFailure with code 0.
 */
package com.miroro.oasis.mvp.presenter;

import com.miroro.oasis.bean.GameMatchStatusResponse;
import com.miroro.oasis.bean.GameStartMatchResponse;
import com.miroro.oasis.mvp.ApiResponseHandler;
import com.miroro.oasis.mvp.contract.GameMatchContract;
import com.miroro.oasis.myhttp.MyHttpManager;
import com.miroro.zues.utils.JsonUtils;

import org.json.JSONObject;

/**
 * Every match call sends the id of the game the view shows.
 */
public class GameMatchPresenter extends GameMatchContract.Presenter {
    @Override
    public void loadMatchStatus(int gameId) {
        view.showLoading();
        MyHttpManager.getInstance().getGameMatchStatus(gameId, new ApiResponseHandler(this) {
            @Override
            public void onSuccess(String result, JSONObject data) {
                view.hideLoading();
                GameStartMatchResponse response = JsonUtils.fromJson(result, GameStartMatchResponse.class);
                if (response != null && response.getData() != null) {
                    view.showMatchProgress(response.getData().getInterval(), response.getData().getCountdown());
                } else {
                    onFailure(0, "Parse Data Error!");
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                view.hideLoading();
                // Errors here go to showMatchTip instead of a toast.
                view.showMatchTip(message);
            }
        });
    }

    @Override
    public void startMatch(int gameId) {
        view.showLoading();
        MyHttpManager.getInstance().startGameMatch(gameId, new ApiResponseHandler(this) {
            @Override
            public void onSuccess(String result, JSONObject data) {
                view.hideLoading();
                GameMatchStatusResponse response = JsonUtils.fromJson(result, GameMatchStatusResponse.class);
                // Code 0 hides the matching state and code 4 with data shows the found match. Any
                // other code leads to no view call after the indicator is hidden.
                if (response != null) {
                    if (response.getCode() == 0) {
                        view.hideMatching();
                    } else if (response.getCode() == 4) {
                        if (response.getData() != null) {
                            view.showMatchFound(response.getData());
                        } else {
                            // Code 4 without data is routed to onFailure with code 0, the same as
                            // a parse failure.
                            onFailure(0, "Get Match Info Error!");
                        }
                    }
                } else {
                    onFailure(0, "Parse Data Error!");
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                view.hideLoading();
                // A failed start goes to showMatchError, a different view call from the ones used
                // by loadMatchStatus and cancelMatch.
                view.showMatchError(message);
            }
        });
    }

    @Override
    public void cancelMatch(int gameId) {
        // No loading indicator here. Code 0 ends the matching, and code 4 on cancel shows the match
        // result instead.
        MyHttpManager.getInstance().cancelGameMatch(gameId, new ApiResponseHandler(this) {
            @Override
            public void onSuccess(String result, JSONObject data) {
                GameMatchStatusResponse response = JsonUtils.fromJson(result, GameMatchStatusResponse.class);
                if (response != null) {
                    // Code 0 calls showMatching, the reverse of startMatch, and codes other than 0
                    // and 4 lead to no view call.
                    if (response.getCode() == 0) {
                        view.showMatching();
                    } else if (response.getCode() == 4) {
                        if (response.getData() != null) {
                            view.showMatchResult(response.getData());
                        } else {
                            onFailure(0, "Get Match Info Error!");
                        }
                    }
                } else {
                    onFailure(0, "Parse Data Error!");
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                // Errors go to showMatchInfo, and no indicator has to be hidden because none was
                // shown.
                view.showMatchInfo(message);
            }
        });
    }
}
