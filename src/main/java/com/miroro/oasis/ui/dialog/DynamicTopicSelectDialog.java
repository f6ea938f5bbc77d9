/*
 * Bottom-anchored dialog that lists topics in a vertical RecyclerView and hands the tapped topic
 * to an OnTopicSelectListener before closing. Callers add topics with addTopics and set the
 * listener before the view is built. initViews then builds the adapter over the same topics list.
 * Tapping the close icon or any row dismisses the dialog.
 */
package com.miroro.oasis.ui.dialog;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.miroro.oasis.R;
import com.miroro.oasis.bean.DynamicBeans.Topic;
import com.miroro.oasis.ui.base.BaseDialog;
import com.miroro.zues.SafeClickListener;
import com.miroro.zues.utils.StringUtils;
import com.miroro.zues.widget.adapterview.recyclerview.adapter.CommonRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态话题选择框
 */

public class DynamicTopicSelectDialog extends BaseDialog {

    private RecyclerView recyclerView;
    private CommonRecyclerViewAdapter<Topic> adapter;

    private List<Topic> topics = new ArrayList<>();
    private OnTopicSelectListener listener;

    /**
     * Appends to the backing list rather than replacing it, so repeated calls accumulate topics.
     * Nothing here notifies the adapter, so topics should be added before initViews builds it.
     */
    public void addTopics(List<Topic> topics) {
        this.topics.addAll(topics);
    }

    public void setListener(OnTopicSelectListener listener) {
        this.listener = listener;
    }

    @Override
    protected Local getLocal() {
        return Local.BOTTOM;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_dynamic_topic_select;
    }

    @Override
    public void initViews(View v) {
        v.findViewById(R.id.iv_close).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                dismiss();
            }
        });

        recyclerView = v.findViewById(R.id.rv_topic_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new CommonRecyclerViewAdapter<Topic>(topics, R.layout.item_select_topic,
                (view, position) -> onTopicItemClick(view, position)) {
            @Override
            public void bindItem(ViewHolder holder, Topic topic) {
                holder.setText(R.id.tv_topic_title, topic.getTitle());
                // The join count is turned into a string, formatted by StringUtils.formatCount,
                // and then given the 人参加 suffix.
                holder.setText(R.id.tv_topic_join_num, StringUtils.formatCount(String.valueOf(topic.getCount())) + "人参加");
            }
        };

        recyclerView.setAdapter(adapter);
    }

    /**
     * The listener is optional. The dialog dismisses after any row tap, whether or not a listener
     * is set.
     */
    private void onTopicItemClick(View v, int position) {
        if (listener != null) {
            listener.onTopicSelect(adapter.getItem(position));
        }
        dismiss();
    }

    public interface OnTopicSelectListener {
        void onTopicSelect(Topic topic);
    }
}
