/*
 * Shows users from SubscribeListPresenter in a list with load-more, a total count and an empty
 * view, and lets each row switch its subscription on or off. The presenter is created and attached
 * in setupViews() and detached in onDestroyView(), and the fragment hands scrolls, clicks and
 * refresh requests to it. updateView() picks the empty view or the list from the presenter's count
 * and gives the adapter the presenter's users. showNoMore() turns load-more off and refresh()
 * turns it back on.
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
 * 订阅列表
 *
 */
public class SubscribeListFragment extends IMBaseFragment {

    private SwipRefreshRecyclerView recyclerView;
    private CommonRecyclerViewAdapter<ImUser> adapter;
    private TextView countView;
    private SubscribeListPresenter presenter;
    private LinearLayout emptyView;

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_subscribes_list, container, false);
        countView = (TextView) view.findViewById(R.id.tv_subscribe_numnber);
        emptyView = (LinearLayout) view.findViewById(R.id.ll_empty_view);
        recyclerView = (SwipRefreshRecyclerView) view.findViewById(R.id.rv_subscribe_list);
        recyclerView.initLayoutManager();
        // Pull-to-refresh is off, so refreshing happens only through refresh().
        recyclerView.setRefreshEnabled(false);
        recyclerView.setLoadMoreListener(this::onLoadMore);
        adapter = new CommonRecyclerViewAdapter<ImUser>(R.layout.item_friend, this::onItemClick) {
            @Override
            public void bindItem(ViewHolder holder, final ImUser user) {
                FrescoThumbnailView imageView = (FrescoThumbnailView) holder.getView(R.id.iv_avatar);
                imageView.loadImage(user.getAvatar(), R.drawable.default_avatar);
                holder.setText(R.id.tv_nick_name, user.getNickname());
                TextView subscribeView = (TextView) holder.getView(R.id.tv_subscribe);
                subscribeView.setText(user.isSubscribe() ? R.string.already_subscribe : R.string.to_subscribe);
                // Subscribed rows use the weakened text colour and unsubscribed rows the red one.
                subscribeView.setTextColor(user.isSubscribe() ? getResources().getColor(R.color.default_weaken_text_color) : getResources().getColor(R.color.flyto_red));
                // The listener reads the user's flag at click time, so after the row is toggled
                // and redrawn the next click sends the opposite request.
                subscribeView.setOnClickListener(v -> toggleSubscribe(user, v));
            }

            // Picks the request from the current flag: a subscribed user is unsubscribed, any
            // other is subscribed.
            private void toggleSubscribe(ImUser user, View v) {
                if (user.isSubscribe()) {
                    presenter.unsubscribe(user);
                } else {
                    presenter.subscribe(user);
                }
            }
        };
        recyclerView.setAdapter(adapter);
        return view;
    }

    private void onLoadMore() {
        // Guards against a load-more event that arrives before setupViews() has created the
        // presenter.
        if (presenter != null) {
            presenter.loadMore();
        }
    }

    private void onItemClick(View view, int position) {
        // Position indexes the presenter's list, and the uid is passed on as a string.
        ActivityNavigator.openUserSpace(getContext(), presenter.getUser(position).getUid() + "", null);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        LogUtils.debug(logTag, "onHiddenChanged=" + hidden);
    }

    @Override
    protected void setupViews() {
        presenter = new SubscribeListPresenter();
        presenter.setValue(this);
    }

    @Override
    public void onDestroyView() {
        // Detaches this fragment from the presenter before the view is torn down.
        presenter.clearValue();
        super.onDestroyView();
    }

    public void updateView() {
        // A count of zero or less shows only the empty view and leaves the adapter data and
        // indicators untouched.
        if (presenter.getCount() <= 0) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            adapter.setData(presenter.getUsers());
            recyclerView.stopRefreshing();
            // Ends both the refresh and the load-more indicators once new data is set.
            recyclerView.onLoadMoreComplete();
        }

        // The count label updates in both branches, e.g. showing 0 next to the empty view.
        countView.setText(presenter.getCount() + "");
    }

    public void refresh() {
        if (presenter != null) {
            // Load-more is re-enabled before fresh data is requested, undoing any earlier
            // showNoMore().
            recyclerView.setLoadMoreEnabled(true);
            presenter.refresh();
        }
    }

    public void showNoMore() {
        // Load-more stays disabled until refresh() turns it back on.
        recyclerView.setLoadMoreEnabled(false);
    }

    public void notifyItem(int position) {
        // Redraws only the row at position, without rebinding the whole list.
        adapter.notifyItemChanged(position);
    }

    public void showToast(int id) {
        ToastUtils.showRes(context, id);
    }

    public void showToastMessage(String msg) {
        ToastUtils.show(context, msg);
    }
}
