package com.miroro.oasis.ui.activity.personalcenter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.miroro.oasis.R;
import com.miroro.oasis.bean.VoiceChangeBean;
import com.miroro.oasis.event.Spacer;
import com.miroro.oasis.ui.base.BaseActivity;
import com.miroro.oasis.utils.AppPrefs;
import com.miroro.oasis.widget.SwitchTextButton;
import com.miroro.zues.bus.EventBus;
import com.miroro.zues.widget.adapterview.recyclerview.adapter.CommonRecyclerViewAdapter;

import java.io.IOException;

import tv.miroro.basis.router.Router;
import tv.miroro.basis.router.facade.component.AudioPlayer;
import tv.miroro.basis.router.facade.component.OnlineGroupVoice;

/**
 * Turns voice changing on or off and picks the voice type, saving both to AppPrefs and posting a
 * Spacer event after each change. The list of voice types is shown only while the switch is on. A
 * checkmark marks the type equal to the saved one, and tapping an item's audition icon plays a
 * preview asset through the routed AudioPlayer. The playing row is tracked by adapter position: it
 * is set before playback starts and reset when playback completes, or when the asset fails to
 * open.
 */
public class VoiceChangeSettingActivity extends BaseActivity implements AudioPlayer.MediaPlayListener{

    private SwitchTextButton voiceChangeSwitch;
    private RecyclerView voiceChangeList;
    private CommonRecyclerViewAdapter<VoiceChangeBean> voiceChangeAdapter;

    private boolean voiceChangeEnabled = false;
    private OnlineGroupVoice.VoiceChangeType selectedVoiceType;
    private AudioPlayer mediaPlayer;
    /**
     * Adapter position of the row whose preview is playing, or -1 when none; bindItem compares
     * against it to choose the audition icon.
     */
    private int playingPosition = -1;

    public static void start(Context context) {
        Intent intent = new Intent(context, VoiceChangeSettingActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_voice_change_setting;
    }

    @Override
    protected void initViews() {
        voiceChangeEnabled = AppPrefs.getInstance().isVoiceChangeOpen();
        // Turns the stored int into an enum value, so bindItem can compare item types with equals.
        selectedVoiceType = OnlineGroupVoice.VoiceChangeType.fromValue(AppPrefs.getInstance().getVoiceChangeType());
        voiceChangeSwitch = findViewById(R.id.sb_voice_change);
        voiceChangeSwitch.setChecked(voiceChangeEnabled);
        voiceChangeSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onSwitchChanged(buttonView, isChecked));
        voiceChangeList = findViewById(R.id.rv_voice_change);
        voiceChangeList.setLayoutManager(new LinearLayoutManager(this));
        voiceChangeAdapter = new CommonRecyclerViewAdapter<VoiceChangeBean>(VoiceChangeBean.getDefaultVoiceChangeList(),
                R.layout.item_voice_change, (v, position) -> onVoiceItemClick(v, position)) {
            @Override
            public void bindItem(ViewHolder holder, VoiceChangeBean itemData) {
                holder.setText(R.id.tv_voice_change_name, itemData.getName());
                // The checkmark appears only on items whose type equals the selected type, so
                // normally at most one row is checked.
                holder.setVisible(itemData.getType().equals(selectedVoiceType),
                        R.id.iv_voice_change_checked);
                if (holder.getAdapterPosition() == playingPosition) {
                    holder.setImageResource(R.id.iv_voice_change_audition, R.drawable.ic_voice_change_audition_playing);
                } else {
                    holder.setImageResource(R.id.iv_voice_change_audition, R.drawable.ic_voice_change_audition);
                }
                // Hides the divider on the last row: with 5 items, only position 4 has no bottom
                // line.
                holder.setVisible(holder.getAdapterPosition() != voiceChangeAdapter.getItemCount() - 1,
                        R.id.v_bottom_line);
                holder.getView(R.id.iv_voice_change_audition).setOnClickListener(v1 -> {
                    // The player is obtained in initData; when the router returns none, tapping
                    // the audition icon does nothing.
                    if (mediaPlayer != null) {
                        try {
                            // The row is marked as playing and redrawn before play is called, so
                            // the playing icon shows while the asset loads.
                            playingPosition = holder.getAdapterPosition();
                            notifyDataSetChanged();
                            // Opens the preview from the app's assets by the item's url; a missing
                            // asset throws IOException.
                            mediaPlayer.play(getAssets().openFd(itemData.getUrl()));
                        } catch (IOException e) {
                            e.printStackTrace();
                            playingPosition = -1;
                            notifyDataSetChanged();
                        }
                    }
                });
            }
        };
        voiceChangeList.setAdapter(voiceChangeAdapter);
        // INVISIBLE rather than GONE keeps the list's space in the layout while voice changing is
        // off.
        voiceChangeList.setVisibility(voiceChangeEnabled ? View.VISIBLE : View.INVISIBLE);
    }

    private void onSwitchChanged(SwitchTextButton buttonView, boolean isOpen) {
        this.voiceChangeEnabled = isOpen;
        AppPrefs.getInstance().setVoiceChangeOpen(isOpen);
        if (null != voiceChangeList) {
            voiceChangeList.setVisibility(voiceChangeEnabled ? View.VISIBLE : View.INVISIBLE);
        }
        // Posted after the preference is saved, so listeners that read AppPrefs see the new value.
        EventBus.post(new Spacer());
    }

    private void onVoiceItemClick(View v, int position) {
        VoiceChangeBean voiceChangeBean = voiceChangeAdapter.getItem(position);
        selectedVoiceType = voiceChangeBean.getType();
        // Redraws every row so the checkmark moves from the old type to the new one.
        voiceChangeAdapter.notifyDataSetChanged();
        AppPrefs.getInstance().setVoiceChangeType(voiceChangeBean.getType().getValue());
        EventBus.post(new Spacer());
    }

    @Override
    public void initData() {
        // Registers this activity for playback callbacks; onPlayComplete then clears the playing
        // marker.
        mediaPlayer = Router.getInstance().getComponent(AudioPlayer.class);
        if (null != mediaPlayer) {
            mediaPlayer.registerMediaPlayListener(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // When finishing, the listener is unregistered here already. A plain pause keeps preview
        // callbacks arriving, and onDestroy unregisters it in any case.
        if (isFinishing()) {
            if (null != mediaPlayer) {
                mediaPlayer.unregisterMediaPlayListener(this);
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (null != mediaPlayer) {
            mediaPlayer.unregisterMediaPlayListener(this);
        }
        super.onDestroy();
    }

    @Override
    public void onPlayComplete() {
        // Resets the marker and redraws, which puts the idle audition icon back on the row.
        playingPosition = -1;
        voiceChangeAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPlayStart(long duration) {

    }

    @Override
    public void onPlayStop() {

    }
}
