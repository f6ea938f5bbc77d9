/*
 * Shows a bottom-anchored song picker. initData asks the presenter for the song list,
 * showMusicList fills both the full and the filtered lists, and typing in the search box narrows
 * the filtered list shown by the adapter. Tapping a song asks the presenter to load its details by
 * id. showMusicDetail then opens DynamicMusicLeadSingActivity with that song and the topic
 * received in the intent, and closes the picker.
 */
package com.miroro.oasis.ui.activity.dynamic;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.miroro.oasis.R;
import com.miroro.oasis.bean.DynamicBeans.Music;
import com.miroro.oasis.bean.DynamicBeans.Topic;
import com.miroro.oasis.mvp.BaseMvpActivity;
import com.miroro.oasis.mvp.MvpPresenter;
import com.miroro.oasis.mvp.contract.MusicContract;
import com.miroro.oasis.mvp.presenter.MusicListPresenter;
import com.miroro.zues.SafeClickListener;
import com.miroro.zues.utils.DensityUtils;
import com.miroro.zues.widget.adapterview.recyclerview.adapter.CommonRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class DynamicMusicSelectActivity extends BaseMvpActivity implements MusicContract.View2 {
    /**
     * allMusic holds every loaded song; filteredMusic is what the adapter displays, and it is only
     * changed in place (clear and add) and followed by notifyDataSetChanged.
     */
    private List<Music> allMusic = new ArrayList<>();
    private List<Music> filteredMusic = new ArrayList<>();

    private EditText searchEdit;
    private RecyclerView musicList;
    private CommonRecyclerViewAdapter<Music> adapter;

    @Nullable
    public MvpPresenter providePresenter() {
        return createPresenter();
    }

    public static void start(Context context, Topic topic) {
        Intent intent = new Intent(context, DynamicMusicSelectActivity.class);
        intent.putExtra("data_topic", topic);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_dynamic_music_select;
    }

    @Override
    protected void initViews() {
        findViewById(R.id.iv_music_select_close).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                finish();
            }
        });
        searchEdit = (EditText) findViewById(R.id.et_dynamic_music_select_search);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filtering is a case-sensitive substring match on name or singer; an empty key
                // matches every song, so clearing the box restores the full list. Null entries are
                // skipped.
                String key = s.toString();
                filteredMusic.clear();
                for (Music music :
                        allMusic) {
                    if (music != null && (music.getName().contains(key) || music.getSinger().contains(key))) {
                        filteredMusic.add(music);
                    }
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        musicList = (RecyclerView) findViewById(R.id.rv_dynamic_music_select_list);
        musicList.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is built over filteredMusic, so search results and reloads reach the list by
        // mutating that same list object.
        adapter = new CommonRecyclerViewAdapter<Music>(filteredMusic, R.layout.item_dynamic_music_select, this::onItemClick) {
            @Override
            public void bindItem(ViewHolder holder, Music music) {
                holder.setText(R.id.tv_music_title, music.getName());
                holder.setText(R.id.tv_music_singer, music.getSinger());
            }
        };
        musicList.setAdapter(adapter);
    }

    /**
     * A position without an item is ignored; otherwise only the id is sent, and the detail result
     * arrives through showMusicDetail.
     */
    private void onItemClick(View view, int position) {
        Music music = adapter.getItem(position);
        if (music == null) return;
        ((MusicContract.Presenter) presenter).loadMusic(music.getId());
    }

    @Override
    public void initData() {
        ((MusicContract.Presenter) presenter).loadMusicList();
    }

    @Override
    protected void onStart() {
        super.onStart();

        Window window = getWindow();
        if (window != null) {
            //底部弹出，半透明遮罩
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.dimAmount = 0.5f;
            wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
            wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            wlp.gravity = Gravity.BOTTOM;
            window.setAttributes(wlp);
            window.clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
    }

    @Override
    public void finish() {
        super.finish();
        DensityUtils.setActivityAnimation(this, false);
    }

    @Nullable
    public MusicContract.Presenter createPresenter() {
        return new MusicListPresenter();
    }

    @Override
    public void showMusicList(List<Music> musicList) {
        // Both lists are replaced, so any search text already typed is not reapplied; the full
        // list shows until the text changes again.
        allMusic.clear();
        allMusic.addAll(musicList);
        filteredMusic.clear();
        filteredMusic.addAll(musicList);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showMusicDetail(Music music) {
        // The topic received at start is passed back so the recording screen keeps the same topic.
        DynamicMusicLeadSingActivity.start(this, music, (Topic) getIntent().getSerializableExtra("data_topic"));
        finish();
    }
}
