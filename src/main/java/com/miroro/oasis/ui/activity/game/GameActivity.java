/*
 * Joins a game room over HTTP, then opens a screen that hosts one game fragment chosen by the game
 * id the server returns. joinRoomWithCallback shows a progress dialog for FragmentActivity
 * contexts and parses the room JSON. On success it puts the game id, room id and raw room JSON
 * into the intent. initViews reads those extras back, picks the fragment and passes the room id
 * and JSON on as fragment arguments. Touches and back presses go to the fragment first.
 * ConfigManager's inited flag is set on entry and cleared only when the activity pauses while
 * finishing.
 */
package com.miroro.oasis.ui.activity.game;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.miroro.oasis.ConfigManager;
import com.miroro.oasis.R;
import com.miroro.oasis.bean.GameBeans.BaseGameInfo;
import com.miroro.oasis.myhttp.HttpCallback;
import com.miroro.oasis.myhttp.MyHttpManager;
import com.miroro.oasis.ui.base.BaseActivity;
import com.miroro.oasis.ui.dialog.GlobalProgressDialog;
import com.miroro.oasis.ui.fragment.game.BaseGameFragment;
import com.miroro.oasis.ui.fragment.game.ComeOnEristicFragment;
import com.miroro.oasis.ui.fragment.game.DescribeAndGuessFragment;
import com.miroro.oasis.ui.fragment.game.MusicExpertFragment;
import com.miroro.oasis.ui.fragment.game.WhoIsUndercoverFragment;
import com.miroro.zues.utils.JsonUtils;
import com.miroro.zues.utils.ToastUtils;
import com.jalrirel.vplayer.UnityBridge;

import org.json.JSONObject;

public class GameActivity extends BaseActivity {
    private BaseGameFragment currentFragment;

    public static void joinRoom(final Context context, final long roomId) {

        // With a null callback, only the toast in onError reports a failure.
        joinRoomWithCallback(context, roomId, null);
    }

    public static void joinRoomWithCallback(final Context context, final long roomId, final JoinCallback joinCallback) {
        // The dialog is shown and dismissed only for FragmentActivity contexts, so a plain or
        // application context never touches it.
        if (context instanceof FragmentActivity) {
            GlobalProgressDialog.showFrom((Activity) context);
        }
        MyHttpManager.getInstance().joinRoom(roomId, new HttpCallback() {
            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(String response, JSONObject baseResult) {
                if (context instanceof FragmentActivity) {
                    GlobalProgressDialog.dismissProgress();
                }
                String data = baseResult.optString("data");
                // A missing or empty "data" field is sent through onError, so the caller gets the
                // same dismiss, onFailure and toast as for a network error.
                if (TextUtils.isEmpty(data)) {
                    onError(0, "获取加入房间信息失败");
                    return;
                }
                BaseGameInfo baseGameInfo = JsonUtils.fromJson(data, BaseGameInfo.class);
                if (baseGameInfo == null) {
                    onError(0, "解析房间数据失败");
                    return;
                }
                // The keys put here must match the ones initViews reads back.
                Intent intent = new Intent(context, GameActivity.class);
                intent.putExtra("gameId", baseGameInfo.getRoom().getGame().getId());
                intent.putExtra("roomId", roomId);
                // The fragment gets the unparsed JSON string and does its own parsing.
                intent.putExtra("join_room_game_info_json", data);
                context.startActivity(intent);
                // Runs right after startActivity is requested, not once the new screen has
                // actually opened.
                if (joinCallback != null) {
                    joinCallback.onSuccess();
                }
            }

            @Override
            public void onError(int returnCode, String responseDesc) {
                if (context instanceof FragmentActivity) {
                    GlobalProgressDialog.dismissProgress();
                }
                if (joinCallback != null) {
                    joinCallback.onFailure();
                }
                ToastUtils.show(context, responseDesc);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_game;
    }

    @Override
    protected String[] getPermissionsToRequest() {
        return new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA};
    }

    @Override
    protected void initViews() {
        ConfigManager.getInstance().setInited(true);
        requestPermissionsThen(null);
        long roomId = getIntent().getLongExtra("roomId", 0);
        // A missing gameId defaults to 1, which selects MusicExpertFragment below.
        long gameId = getIntent().getIntExtra("gameId", 1);
        String joinRoomInfoJson = getIntent().getStringExtra("join_room_game_info_json");
        currentFragment = null;
        // Ids 1 to 4 each map to one game; any other id, for example 5, leaves currentFragment
        // null and closes the screen with a toast.
        if (gameId == 2L) {
            currentFragment = new WhoIsUndercoverFragment();
        } else if (gameId == 1L) {
            currentFragment = new MusicExpertFragment();
        } else if (gameId == 3L) {
            currentFragment = new DescribeAndGuessFragment();
        } else if (gameId == 4L) {
            currentFragment = new ComeOnEristicFragment();
        }
        if (currentFragment == null) {
            ToastUtils.show(this, getString(R.string.game_enter_fail));
            finish();
            return;
        }
        Bundle b = new Bundle();
        b.putLong("roomId", roomId);
        b.putString("join_room_game_info_json", joinRoomInfoJson);
        currentFragment.setArguments(b);
        // commitAllowingStateLoss lets the add go through even if the state has already been
        // saved.
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, currentFragment).commitAllowingStateLoss();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The flag is cleared only when the activity is really closing, not when it is just
        // covered by another screen.
        if (isFinishing()) {
            ConfigManager.getInstance().setInited(false);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // If a fragment exists and its handleTouch returns true, the event is consumed; otherwise,
        // or with no fragment, normal dispatch runs.
        return currentFragment != null && currentFragment.handleTouch(ev) || super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        if (currentFragment != null) {
            // super.onBackPressed is skipped, so the screen stays open unless the fragment's quit
            // handling closes it.
            currentFragment.onQuitClick();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void initData() {

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus){
        super.onWindowFocusChanged(hasFocus);
        // Forwards focus changes to the player held by UnityBridge.
        UnityBridge.Ins().GetUnityPlayer().windowFocusChanged(hasFocus);
    }

    /**
     * onSuccess fires after the game screen is launched; onFailure fires on any error, including
     * empty or unparseable room data.
     */
    public interface JoinCallback {
        void onSuccess();

        void onFailure();
    }
}
