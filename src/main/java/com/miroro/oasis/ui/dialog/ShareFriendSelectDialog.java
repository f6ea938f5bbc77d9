/*
 * Lists the user's mutual-subscription friends in a bottom sheet and returns the tapped one.
 * Loading is paged by a breakpoint cursor: the first page, with an empty cursor, replaces the list
 * or shows an empty tip, and later pages from load-more are appended. An empty page turns
 * load-more off. Tapping a row passes the User to OnSelectListener and closes the dialog. Requests
 * are tracked in a CompositeDisposable that onDestroyView disposes.
 */
package com.miroro.oasis.ui.dialog;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.miroro.oasis.R;
import com.miroro.oasis.bean.FriendListResponse;
import com.miroro.oasis.bean.User;
import com.miroro.oasis.myhttp.HttpCallback;
import com.miroro.oasis.myhttp.MyHttpManager;
import com.miroro.oasis.ui.base.BaseDialog;
import com.miroro.zues.SafeClickListener;
import com.miroro.zues.utils.JsonUtils;
import com.miroro.zues.utils.ToastUtils;
import com.miroro.zues.widget.adapterview.recyclerview.adapter.CommonRecyclerViewAdapter;
import com.miroro.zues.widget.adapterview.recyclerview.view.SwipRefreshRecyclerView;
import com.miroro.zues.widget.fresco.FrescoThumbnailView;

import io.reactivex.disposables.CompositeDisposable;

import org.json.JSONObject;

public class ShareFriendSelectDialog extends BaseDialog {
    private CompositeDisposable disposables;
    private SwipRefreshRecyclerView recyclerView;
    private CommonRecyclerViewAdapter<User> adapter;
    private TextView emptyTip;
    /**
     * Paging cursor taken from the last response; it is null before the first load, which marks
     * that load as the first page.
     */
    private String breakpoint;
    private OnSelectListener selectListener;

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_video_share_select;
    }

    @Override
    protected Local getLocal() {
        return Local.BOTTOM;
    }

    public void setSelectListener(OnSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    @Override
    public void initViews(View rootView) {
        // Created before the first load so the request is tracked and can be disposed together
        // with the view.
        disposables = new CompositeDisposable();

        rootView.findViewById(R.id.iv_video_share_select_close).setOnClickListener(this::onCloseClick);
        recyclerView = rootView.findViewById(R.id.rv_video_share_select_list);
        recyclerView.initLayoutManager();
        recyclerView.setRefreshEnabled(false);
        // Load-more requests the page after the stored breakpoint.
        recyclerView.setLoadMoreListener(() -> {
            reload();
        });
        adapter = new CommonRecyclerViewAdapter<User>(R.layout.item_video_share_select, null) {
            @Override
            public void bindItem(ViewHolder vh, User user, int position) {
                ((FrescoThumbnailView) vh.getView(R.id.fiv_video_share_select_avatar))
                        .loadImage(user.getAvatar(), user.getGender() == 1 ? R.drawable.default_avatar_female : R.drawable.default_avatar_male);
                vh.setText(R.id.tv_video_share_select_name, user.getNickname());
                vh.getView(R.id.ll_item).setOnClickListener(new SafeClickListener() {
                    @Override
                    public void onSafeClick(View v) {
                        // Without a listener a tap does nothing and the dialog stays open.
                        if (selectListener != null) {
                            selectListener.onSelect(user);
                            dismiss();
                        }
                    }
                });
            }

            @Override
            public void bindItem(ViewHolder viewHolder, User user) {

            }
        };
        recyclerView.setAdapter(adapter);

        emptyTip = rootView.findViewById(R.id.tv_video_share_no_data_tip);

        loadFriends(breakpoint);
    }

    private void onCloseClick(View view) {
        dismiss();
    }

    private void reload() {
        loadFriends(breakpoint);
    }

    @Override
    public void onDestroyView() {
        // Disposing cancels tracked requests so their callbacks do not reach views that are gone.
        if (disposables != null && !disposables.isDisposed()) {
            disposables.dispose();
            disposables = null;
        }
        super.onDestroyView();
    }

    private void loadFriends(String breakpoint) {
        // Asks for up to 1000 entries per page.
        MyHttpManager.getInstance().getMutualSubscribeList(disposables, breakpoint, 1000, new HttpCallback() {
            @Override
            public void onSuccess(String data, JSONObject response) {
                FriendListResponse resp = JsonUtils.fromJson(data, FriendListResponse.class);
                if (resp != null && resp.getData() != null) {
                    // The argument decides, not the field: a null or empty cursor means first
                    // page, which replaces the list or shows the tip when it has no items.
                    if (TextUtils.isEmpty(breakpoint)) {
                        if (resp.getData().getItems().size() == 0) {
                            emptyTip.setVisibility(View.VISIBLE);
                        } else {
                            emptyTip.setVisibility(View.GONE);
                            adapter.setData(resp.getData().getItems());
                        }
                    } else {
                        emptyTip.setVisibility(View.GONE);
                        adapter.addData(resp.getData().getItems());
                    }
                    // An empty page ends paging; for example, a first page with 0 items shows the
                    // tip and disables load-more.
                    if (resp.getData().getItems().size() == 0) {
                        recyclerView.setLoadMoreEnabled(false);
                    }
                    recyclerView.stopRefreshing();
                    recyclerView.onLoadMoreComplete();
                    // Stored last so the next load-more continues after this page.
                    ShareFriendSelectDialog.this.breakpoint = resp.getData().getBreakpoint();
                } else {
                    // A body that cannot be parsed goes through onError with code 0, which shows
                    // the parse error text.
                    onError(0, ShareFriendSelectDialog.this.getString(R.string.parse_data_error));
                }
            }

            @Override
            public void onError(int error, String message) {
                ToastUtils.show(getContext(), message);
                recyclerView.onLoadMoreComplete();
            }

            @Override
            public void onFinish() {
            }
        });
    }

    public interface OnSelectListener {
        void onSelect(User user);
    }
}
