/*
 * Shows the user's fans in a paged list with a subscribe toggle on each row. FansListPresenter
 * owns the data: it is attached in setupViews and detached in onDestroyView. While attached it
 * calls back into refreshView, refreshItem, loadMore, stopRefreshing and the toast methods.
 * Scrolling to the end calls loadPage, and each row's button asks the presenter to subscribe or
 * unsubscribe that user.
 */
package tv.miroro.athena.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miroro.imclient.user.ImUser;
import com.miroro.zues.utils.LogUtils;
import com.miroro.zues.utils.ToastUtils;
import com.miroro.zues.widget.adapterview.recyclerview.adapter.CommonRecyclerViewAdapter;
import com.miroro.zues.widget.adapterview.recyclerview.view.SwipRefreshRecyclerView;
import com.miroro.zues.widget.fresco.FrescoThumbnailView;

import tv.miroro.athena.R;
import tv.miroro.athena.common.ActivityNavigator;
import tv.miroro.athena.ui.base.IMBaseFragment;

/**
 * 我的粉丝
 */
public class FansListFragment extends IMBaseFragment {

    private TextView countText;
    private LinearLayout emptyView;
    private SwipRefreshRecyclerView recyclerView;
    private CommonRecyclerViewAdapter<ImUser> adapter;
    /**
     * Created only in setupViews, so callers that may run earlier check it for null.
     */
    private FansListPresenter presenter;

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_fans_list, container, false);
        countText = root.findViewById(R.id.tv_fans_numnber);
        emptyView = root.findViewById(R.id.ll_empty_view);
        recyclerView = root.findViewById(R.id.rv_fans_list);

        recyclerView.initLayoutManager();
        // Pull-to-refresh is off; new pages come only through load-more.
        recyclerView.setRefreshEnabled(false);
        recyclerView.setLoadMoreListener(() -> loadData());

        adapter = new CommonRecyclerViewAdapter<ImUser>(R.layout.item_friend, (view, pos) -> onItemClick(view, pos)) {
            @Override
            public void bindItem(ViewHolder viewHolder, ImUser user) {
                ((FrescoThumbnailView) viewHolder.getView(R.id.iv_avatar)).loadImage(user.getAvatar(), R.drawable.default_avatar);
                viewHolder.setText(R.id.tv_nick_name, user.getNickname());
                TextView subscribeView = (TextView) viewHolder.getView(R.id.tv_subscribe);
                // The current subscribe state picks both the label and the color: weakened text
                // when already subscribed, red otherwise.
                subscribeView.setText(user.isSubscribe() ? R.string.already_subscribe : R.string.to_subscribe);
                subscribeView.setTextColor(user.isSubscribe() ? getResources().getColor(R.color.default_weaken_text_color) : getResources().getColor(R.color.flyto_red));

                // The click reads the user's state at the moment of the click, so the toggle
                // direction follows whatever the presenter has since stored on that user.
                subscribeView.setOnClickListener(v -> onSubscribeClick(user, v));
            }

            private void onSubscribeClick(ImUser user, View v) {
                if (user.isSubscribe()) {
                    presenter.unsubscribe(user);
                } else {
                    presenter.subscribe(user);
                }
            }
        };
        recyclerView.setAdapter(adapter);
        return root;
    }

    private void loadData() {
        if (null != presenter) {
            presenter.loadPage();
        }
    }

    private void onItemClick(View view, int pos) {
        // The numeric uid is turned into a string by concatenation because openUserSpace takes a
        // string id.
        ActivityNavigator.openUserSpace(getContext(), presenter.getUser(pos).getUid() + "", null);
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        LogUtils.debug(logTag, "onHiddenChanged=" + hidden);
    }

    @Override
    protected void setupViews() {
        presenter = new FansListPresenter();
        presenter.setValue(this);
    }


    @Override
    public void onDestroyView() {
        // Detaching first keeps late presenter callbacks from touching views that are about to be
        // destroyed.
        presenter.clearValue();
        super.onDestroyView();
    }

    public void refreshView() {
        // With zero or fewer users only the empty view is shown; the adapter is not given data,
        // and the refresh and load-more indicators are not stopped in that branch. The count label
        // is updated in both cases.
        if (presenter.getCount() <= 0) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            adapter.setData(presenter.getUsers());
            recyclerView.stopRefreshing();
            recyclerView.onLoadMoreComplete();
        }
        countText.setText(presenter.getCount() + "");
    }

    /**
     * 加载更多
     */
    public void loadMore() {
        if (null != presenter) {
            // Re-enables load-more and resets the presenter's paging.
            recyclerView.setLoadMoreEnabled(true);
            presenter.reset();
        }
    }

    public void stopRefreshing() {
        // Turns load-more off.
        recyclerView.setLoadMoreEnabled(false);
    }

    public void refreshItem(int pos) {
        adapter.notifyItemChanged(pos);
    }

    public void showToast(int resId) {
        ToastUtils.showRes(context, resId);
    }

    public void showToastMessage(String message) {
        ToastUtils.show(context, message);
    }
}
