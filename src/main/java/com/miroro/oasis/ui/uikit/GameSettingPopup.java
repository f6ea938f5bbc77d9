/*
 * Builds a game room settings menu in a PopupWindow with an audio-effect switch and entries for
 * sharing, rules and voice change. The switch starts from the stored AppPrefs value and writes
 * each change straight back, so the popup keeps no copy of that setting. Share and rules use the
 * gameId and roomId fixed in the constructor. Share also needs context to be a FragmentActivity.
 * The showing flag is set on show and cleared by dismiss or by the window's own dismiss callback.
 */
package com.miroro.oasis.ui.uikit;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.miroro.oasis.R;
import com.miroro.oasis.myhttp.MyHttpManager;
import com.miroro.oasis.ui.activity.personalcenter.VoiceChangeSettingActivity;
import com.miroro.oasis.ui.dialog.ShareDialog;
import com.miroro.oasis.utils.ActivityNavigator;
import com.miroro.oasis.utils.AppPrefs;
import com.miroro.oasis.widget.SwitchTextButton;
import com.miroro.zues.SafeClickListener;
import com.miroro.zues.utils.DensityUtils;

public class GameSettingPopup {

    private Context context;
    private PopupWindow popupWindow;
    private boolean showing = false;

    private long roomId;
    private int gameId;

    private View rootView;
    private TextView shareButton;
    private TextView rulesButton;

    private SwitchTextButton audioEffectSwitch;

    public GameSettingPopup(Context context, int gameId, long roomId) {
        this.context = context;
        this.gameId = gameId;
        this.roomId = roomId;

        popupWindow = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setAnimationStyle(R.style.SettingDialogAnimationStyle);
        popupWindow.setOnDismissListener(() -> onDismiss());
        popupWindow.setContentView(createContentView());
    }

    private void onDismiss() {
        showing = false;
    }

    private View createContentView() {
        rootView = LayoutInflater.from(context).inflate(R.layout.view_window_game_setting, null);

        audioEffectSwitch = (SwitchTextButton) rootView.findViewById(R.id.sb_game_setting_audio_effect);
        // The stored value is applied before the listener is attached, so loading it does not
        // write it back to the preferences.
        audioEffectSwitch.setChecked(AppPrefs.getInstance().isGameAudioEffectOpen());
        audioEffectSwitch.setOnCheckedChangeListener((view, checked) -> {
            onAudioEffectChanged(view, checked);
        });

        shareButton = (TextView) rootView.findViewById(R.id.tv_game_setting_share);
        shareButton.setOnClickListener(view -> shareGame(view));

        rulesButton = (TextView) rootView.findViewById(R.id.tv_game_setting_rules);
        rulesButton.setOnClickListener(view -> openRules(view));

        rootView.findViewById(R.id.tv_game_voice_change).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                VoiceChangeSettingActivity.start(context);
            }
        });

        return rootView;
    }

    private static void onAudioEffectChanged(SwitchTextButton view, boolean checked) {
        AppPrefs.getInstance().setGameAudioEffectOpen(checked);
    }

    private void shareGame(View view) {
        // Casts context to FragmentActivity for its fragment manager; any other context type fails
        // with a ClassCastException when tapped.
        ShareDialog.showGameShare(((FragmentActivity) context).getSupportFragmentManager(), gameId, roomId);
    }

    private void openRules(View view) {
        // Appends ?gameId=<id> to the page URL from getH5Url(8); for example, gameId 5 adds
        // ?gameId=5. The party rules string becomes the page title.
        ActivityNavigator.openH5(context, MyHttpManager.getH5Url(8)
                + "?gameId=" + gameId, context.getResources().getString(R.string.party_rules));
    }


    public void showAsDropDown(View anchor, int xOffset, int yOffset) {
        showing = true;
        // Example: a 240px popup, a 48px anchor and xOffset 8 give left = -(240 - 48) - 8 = -200,
        // so the popup's right edge lands 8px left of the anchor's.
        int width = DensityUtils.measureWidth(rootView);
        // align the popup's right edge with the anchor's, then shift left by xOffset
        int left = -(width - anchor.getMeasuredWidth()) - xOffset;
        popupWindow.showAsDropDown(anchor, left, yOffset);
    }

    public void dismiss() {
        showing = false;
        // Clearing the flag here and again in onDismiss leaves the same result whichever path runs
        // first.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    public boolean isShowing() {
        return showing;
    }

}
