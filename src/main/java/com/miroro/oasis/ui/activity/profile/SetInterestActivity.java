/*
 * Lets the user pick up to four interest tags from a server-provided list and submit the
 * selection. The starting selection comes from the "interest_tags" intent extra written by start.
 * The full list comes from getInterestTagList and is shown in a three-column grid. A tap toggles a
 * tag in selectedTags, but a fifth one is refused with a toast; each change refreshes the counter
 * and redraws the grid. The title bar's more action submits selectedTags, is disabled while
 * nothing is selected, and closes the screen on success.
 */
package com.miroro.oasis.ui.activity.profile;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.miroro.oasis.R;
import com.miroro.oasis.bean.ProfileBeans.GetInterestListResponse;
import com.miroro.oasis.myhttp.HttpCallback;
import com.miroro.oasis.myhttp.MyHttpManager;
import com.miroro.oasis.ui.base.BaseActivity;
import com.miroro.oasis.widget.XTitleBar;
import com.miroro.zues.utils.JsonUtils;
import com.miroro.zues.utils.ToastUtils;
import com.miroro.zues.widget.adapterview.OnItemClickListener;
import com.miroro.zues.widget.adapterview.recyclerview.adapter.CommonRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SetInterestActivity extends BaseActivity {
    private XTitleBar titleBar;
    private TextView tvInputLimit;
    private RecyclerView rvTags;
    private CommonRecyclerViewAdapter<String> tagAdapter;
    private final int maxSelectCount = 4;

    /**
     * Adds the same spacing on the left and right of every item, with nothing above or below.
     */
    public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                   RecyclerView.State state) {
            outRect.left = spacing;
            outRect.right = spacing;
        }
    }

    /**
     * Holds tags in the order they were picked; contains and remove compare them by string
     * equality.
     */
    private List<String> selectedTags = new ArrayList<>();
    private List<String> allTags = new ArrayList<>();

    @Override
    protected void initViews() {
        tvInputLimit = findViewById(R.id.tv_input_limit);
        titleBar = findViewById(R.id.title_bar);
        titleBar.setOnMoreClickListener(this::onConfirmClick);
        rvTags = findViewById(R.id.rv_tags);

        rvTags.setLayoutManager(new GridLayoutManager(context, 3));
        tagAdapter = new CommonRecyclerViewAdapter<String>(R.layout.item_interest_tag,
                new OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // position indexes allTags, the same list handed to the adapter, so the
                        // two stay aligned.
                        String tag = allTags.get(position);
                        if (selectedTags.contains(tag)) {
                            selectedTags.remove(tag);
                            updateTagCount();
                            tagAdapter.notifyDataSetChanged();
                        } else {
                            // Example: with 4 tags selected, tapping a fifth shows the toast and
                            // changes nothing, but tapping a selected one still removes it.
                            if (selectedTags.size() >= maxSelectCount) {
                                ToastUtils.showRes(context, R.string.toast_tags_select_exceed_limit);
                            } else {
                                selectedTags.add(tag);
                                updateTagCount();
                                tagAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }) {
            @Override
            public void bindItem(ViewHolder holder, String tag) {
                // Selection is read from selectedTags at bind time, so notifyDataSetChanged is
                // enough to repaint the highlight.
                if (selectedTags.contains(tag)) {
                    holder.setTextColor(R.id.tv_tag, getResources().getColor(R.color.default_red_text));
                    holder.setBackgroundResource(R.id.tv_tag, R.drawable.common_select_bg);
                } else {
                    holder.setTextColor(R.id.tv_tag, getResources().getColor(R.color.default_text_color));
                    holder.setBackgroundResource(R.id.tv_tag, R.drawable.common_cancel_button);
                }
                holder.setText(R.id.tv_tag, tag);
            }
        };
        rvTags.setAdapter(tagAdapter);
    }

    /**
     * Sends the current selection; on error the server message is shown and the screen stays open
     * for another try.
     */
    private void onConfirmClick(View view) {
        MyHttpManager.getInstance().selectInterestTags(
                selectedTags, new HttpCallback() {
                    @Override
                    public void onSuccess(String response, JSONObject obj) {
                        finish();
                    }

                    @Override
                    public void onError(int code, String msg) {
                        ToastUtils.show(context, msg);
                    }

                    @Override
                    public void onFinish() {

                    }
                });
    }

    @Override
    public void initData() {
        // The extra is null when absent, and the selection then starts empty; this local shadows
        // the field.
        ArrayList<String> selectedTags = getIntent().getStringArrayListExtra("interest_tags");
        if (selectedTags != null)
            this.selectedTags.addAll(selectedTags);
        // The counter is set before the list loads, so preselected tags are counted right away.
        updateTagCount();
        MyHttpManager.getInstance().getInterestTagList(new HttpCallback() {
            @Override
            public void onSuccess(String response, JSONObject obj) {
                GetInterestListResponse resp = JsonUtils.fromJsonSafe(response, GetInterestListResponse.class);
                // Tags are appended after any preselected ones have been counted. A preselected
                // tag missing from this list still counts toward the limit.
                allTags.addAll(resp.getData());
                tagAdapter.setData(allTags);
            }

            @Override
            public void onError(int code, String msg) {
                ToastUtils.show(context, msg);
            }

            @Override
            public void onFinish() {

            }
        });
    }

    public static void start(Context context, ArrayList<String> selectedTags) {
        Intent intent = new Intent(context, SetInterestActivity.class);
        intent.putStringArrayListExtra("interest_tags", selectedTags);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_set_interest;
    }

    /**
     * Example: 2 selected shows "2/4" in the weakened colour; 4 shows "4/4" in red; 0 disables the
     * confirm action.
     */
    private void updateTagCount() {
        tvInputLimit.setText(selectedTags.size() + "/" + maxSelectCount);
        if (selectedTags.size() >= maxSelectCount) {
            tvInputLimit.setTextColor(getResources().getColor(R.color.selected_red));
        } else {
            tvInputLimit.setTextColor(getResources().getColor(R.color.default_weaken_text_color));
        }
        if (selectedTags.size() == 0) {
            titleBar.setMoreEnabled(false);
        } else {
            titleBar.setMoreEnabled(true);
        }
    }
}
