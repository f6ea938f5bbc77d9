/*
 * Shows a two-column grid of tags loaded page by page through the presenter, and lets the user
 * pick between three and six of them before submitting. initData asks for the first page of 20
 * with an empty breakpoint. showTagList then either replaces or appends the items and stores the
 * returned breakpoint, so each load-more request continues from the last page. Selection is stored
 * on the Tag objects themselves, so counting and collecting selected tags both walk the adapter's
 * full data. When the presenter reports that the tags were saved, this screen closes and opens
 * SoulTortureChallengeActivity.
 */
package com.miroro.oasis.ui.activity;

import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.View;

import com.miroro.oasis.R;
import com.miroro.oasis.bean.GetSoulTortureChallengeTagListResponse;
import com.miroro.oasis.mvp.BaseMvpActivity;
import com.miroro.oasis.mvp.MvpPresenter;
import com.miroro.oasis.mvp.contract.SoulTortureTagContract;
import com.miroro.oasis.mvp.presenter.SoulTortureTagPresenter;
import com.miroro.zues.SafeClickListener;
import com.miroro.zues.utils.ToastUtils;
import com.miroro.zues.widget.adapterview.recyclerview.adapter.CommonRecyclerViewAdapter;
import com.miroro.zues.widget.adapterview.recyclerview.view.SwipRefreshRecyclerView;
import com.miroro.zues.widget.adapterview.loadmore.DefaultLoadMoreView;

import java.util.ArrayList;
import java.util.List;

/**
 * Tag selection screen for the soul torture challenge.
 */

public class SoulTortureChallengeMainActivity extends BaseMvpActivity implements SoulTortureTagContract.View2 {

    private SwipRefreshRecyclerView tagRecyclerView;
    private CommonRecyclerViewAdapter<GetSoulTortureChallengeTagListResponse.Tag> tagAdapter;

    // paging cursor from the server; empty means the first page
    private String breakpoint = "";

    @Nullable
    @Override
    public MvpPresenter createPresenter() {
        return createContractPresenter();
    }

    @Nullable
    public SoulTortureTagContract.Presenter createContractPresenter() {
        return new SoulTortureTagPresenter();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_topic_classification_select;
    }

    @Override
    protected void initViews() {
        findViewById(R.id.iv_topic_select_close).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                finish();
            }
        });
        findViewById(R.id.iv_topic_select_confirm).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                // Submitting needs at least 3 selected tags. With 2 selected, a toast formatted
                // with 3 is shown and nothing is sent to the presenter.
                if(countSelectedTags() < 3) {
                    ToastUtils.show(SoulTortureChallengeMainActivity.this, String.format(getString(R.string.topic_select_min_count_tips),3));
                    return;
                }
                ((SoulTortureTagContract.Presenter) presenter).setTagList(getSelectedTags());
            }
        });
        tagRecyclerView  = findViewById(R.id.rv_topic_select_list);
        tagRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        // Pull-to-refresh is turned off, so the only paging is the load-more footer, which calls
        // loadTags with the current breakpoint.
        tagRecyclerView.setRefreshEnabled(false);
        tagRecyclerView.setLoadMoreView(new DefaultLoadMoreView(this));
        tagRecyclerView.setLoadMoreListener(() -> {
            loadTags();
        });

        // The selected state is pushed onto both the container and the title view so that both
        // redraw from Tag.isSelect. Taps on items go to onTagClick.
        tagAdapter = new CommonRecyclerViewAdapter<GetSoulTortureChallengeTagListResponse.Tag>(R.layout.item_topic_classification_select, this::onTagClick) {
            @Override
            public void bindItem(ViewHolder holder, GetSoulTortureChallengeTagListResponse.Tag item) {
                holder.getView(R.id.view_topic_classification_container).setSelected(item.isSelect());
                holder.setText(R.id.tv_topic_classification_title, item.getName());
                holder.getView(R.id.tv_topic_classification_title).setSelected(item.isSelect());

            }
        };
        tagRecyclerView.setAdapter(tagAdapter);
    }

    private void loadTags() {
        ((SoulTortureTagContract.Presenter) presenter).loadTagList(20, breakpoint);
    }

    /**
     * Deselecting is always allowed. Selecting is allowed only while fewer than 6 tags are
     * selected, so with 6 already chosen a seventh tap shows the max-count toast and changes
     * nothing. notifyDataSetChanged rebinds every item so the new state appears.
     */
    private void onTagClick(View itemView, int position) {
        GetSoulTortureChallengeTagListResponse.Tag item = tagAdapter.getItem(position);
        if(item.isSelect()) {
            item.setSelect(false);
            tagAdapter.notifyDataSetChanged();
        } else {
            if(countSelectedTags() < 6) {
                item.setSelect(true);
                tagAdapter.notifyDataSetChanged();
            } else {
                ToastUtils.show(this, String.format(getString(R.string.topic_select_max_count_tips),6));
            }
        }
    }

    @Override
    public void initData() {
        ((SoulTortureTagContract.Presenter) presenter).loadTagList(20, breakpoint);
    }

    /**
     * Counts across every loaded page, not just the rows on screen, because the loop walks the
     * adapter's whole data list.
     */
    private int countSelectedTags() {
        int count = 0;
        List<GetSoulTortureChallengeTagListResponse.Tag> items = tagAdapter.getData();
        for(GetSoulTortureChallengeTagListResponse.Tag item : items) {
            if(item.isSelect()) {
                count ++;
            }
        }
        return count;
    }

    private List<GetSoulTortureChallengeTagListResponse.Tag> getSelectedTags() {
        List<GetSoulTortureChallengeTagListResponse.Tag> result = new ArrayList<>();
        List<GetSoulTortureChallengeTagListResponse.Tag> items = tagAdapter.getData();
        for(GetSoulTortureChallengeTagListResponse.Tag item : items) {
            if(item.isSelect()) {
                result.add(item);
            }
        }
        return result;
    }

    @Override
    public void showTagList(GetSoulTortureChallengeTagListResponse.Data tags) {
        // An empty breakpoint means this response is the first page, so it replaces the list; any
        // later page is appended.
        if(TextUtils.isEmpty(breakpoint)) {
            tagAdapter.setData(tags.getItems());
        } else {
            tagAdapter.addData(tags.getItems());
        }
        tagRecyclerView.onLoadMoreComplete();
        // A page shorter than the requested 20 is treated as the last one. For example, 13 items
        // turns load-more off. A full page of 20 leaves it on, so one more request may come back
        // empty.
        if(tags.getItems().size() < 20) {
            tagRecyclerView.setLoadMoreEnabled(false);
        }
        // The breakpoint is stored only after the items are placed. Setting it earlier would make
        // the first page be appended instead of replacing the list.
        breakpoint = tags.getBreakpoint();
    }

    @Override
    public void onTagsSetSuccess() {
        ToastUtils.showRes(getContext(), R.string.soul_challenge_tags_set_success);
        // This screen finishes and then starts the challenge screen, so back navigation does not
        // return here.
        finish();
        SoulTortureChallengeActivity.start(this);
    }
}
