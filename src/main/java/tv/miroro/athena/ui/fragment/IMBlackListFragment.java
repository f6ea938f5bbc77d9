/*
 * Shows a paged list of blocked contacts (pageType 1) or ignored friends and lets the user take
 * entries off that list. The fragment reads pageType from its arguments and builds an
 * IMBlackListPresenter, whose contacts list the adapter renders directly. setupViews attaches the
 * fragment to the presenter and starts a load. refreshContactList, showLoadState, onRemoveSuccess
 * and showRemoveFailure update the screen after loads and removals. onError turns integer status
 * codes into list, empty-view and load-more changes.
 */
package tv.miroro.athena.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miroro.zues.bus.EventBus;
import com.miroro.zues.utils.AppUtils;
import com.miroro.zues.utils.DensityUtils;
import com.miroro.zues.utils.ToastUtils;
import com.miroro.zues.widget.adapterview.LoadMoreListener;
import com.miroro.zues.widget.adapterview.OnItemClickListener;
import com.miroro.zues.widget.adapterview.recyclerview.adapter.CommonRecyclerViewAdapter;
import com.miroro.zues.widget.adapterview.recyclerview.view.SwipRefreshRecyclerView;
import com.miroro.zues.widget.fresco.ImageSizes;
import com.jalvebex.miroro.widget.EmptyLoadingView;
import com.jalvebex.miroro.widget.PageStatusMapper;

import tv.miroro.athena.Placeholders;
import tv.miroro.athena.R;
import tv.miroro.athena.model.event.IMEvent;
import tv.miroro.athena.model.im.KasImContact;
import tv.miroro.athena.ui.base.IMBaseFragment;
import tv.miroro.widget.res.GenderDrawables;

/**
 * 类 名：黑名单列表
 */

public class IMBlackListFragment extends IMBaseFragment implements View.OnClickListener, View.OnTouchListener {

    private SwipRefreshRecyclerView contactList;
    private CommonRecyclerViewAdapter<KasImContact> contactAdapter;
    private TextView contactCountView;
    private EmptyLoadingView emptyView;
    private TextView titleView;
    private IMBlackListPresenter blackListManager;

    /**
     * Value 1 selects the blacklist texts. Titles and toasts treat any other value as the ignore
     * list, while the remove button text is set only for 1 and 2.
     */
    private int pageType;

    /**
     * The value is stored under the key "pageType", which onCreate reads back, so the fragment has
     * to be created through this factory to have arguments.
     */
    public static IMBlackListFragment newInstance(int pageType) {
        Bundle args = new Bundle();
        args.putInt("pageType", pageType);
        IMBlackListFragment fragment = new IMBlackListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        pageType = bundle.getInt("pageType");
        // Built in onCreate, before createContentView, because the adapter there is given this
        // presenter's contacts list.
        blackListManager = new IMBlackListPresenter(pageType);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container,
                                     @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.im_fragment_black_list, container, false);
        contactList = (SwipRefreshRecyclerView) contentView.findViewById(R.id.lv_contact_list);
        contactList.initLayoutManager();
        // Pull-to-refresh is off, so further entries arrive only through the load-more listener
        // below.
        contactList.setRefreshEnabled(false);
        emptyView = (EmptyLoadingView) contentView.findViewById(R.id.empty_view);
        View header = inflater.inflate(R.layout.im_view_blacklist_header, container, false);
        contactCountView = (TextView) header.findViewById(R.id.tv_contact_count);
        // The adapter renders the presenter's contacts list, and refreshContactList calls
        // notifyDataSetChanged after that list changes.
        contactAdapter = new CommonRecyclerViewAdapter<KasImContact>(blackListManager.contacts, R.layout.im_item_blacklist_list, new OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int pos) {
                // Positions count the header row added below, so the header count is subtracted.
                // For example, with one header a tap at position 3 removes contacts index 2.
                final int realPos = pos - contactList.getHeaderViewsCount();
                int viewId = itemView.getId();
                if (viewId == R.id.tv_remove_blacklist) {
                    blackListManager.toggleBlock(blackListManager.contacts.get(realPos));
                }
            }
        }) {
            @Override
            public void bindItem(ViewHolder holder, KasImContact item) {
                String groupNickName = item.signature;
                // When AppUtils.isNullOrNullString rejects the signature, the row shows the user
                // id formatted with im_profile_id instead.
                String signature = AppUtils.isNullOrNullString(groupNickName) ? IMBlackListFragment.this.context.getString(R.string.im_profile_id, item.userId) : groupNickName;
                holder.setImage(R.id.iv_image, item.avatarUrl, Placeholders.getPlaceholder(item.gender),
                        ImageSizes.AVATAR, ImageSizes.AVATAR)
                        .setText(R.id.tv_name, item.nickname)
                        .setText(R.id.tv_signature, signature)
                        .setImageResource(R.id.iv_gender, GenderDrawables.getGenderBigIcon(item.gender));
                if (pageType == 1) {
                    holder.setTextRes(R.id.tv_remove_blacklist, R.string.im_str_del_blacklist);
                } else if (pageType == 2) {
                    holder.setTextRes(R.id.tv_remove_blacklist, R.string.im_str_del_friends_ignore_list);
                }
                // Only the remove button is registered, so onItemClick fires for taps on that
                // view, matching the id check above.
                holder.bindClickListeners(new int[]{R.id.tv_remove_blacklist});
            }
        };
        contactList.setAdapter(contactAdapter);
        contactList.addHeaderView(header);
        // Load-more reuses the presenter's load(), the same call setupViews makes for the first
        // page.
        contactList.setLoadMoreListener(new LoadMoreListener() {
            @Override
            public void loadMore() {
                blackListManager.load();
            }
        });
        emptyView.setRefreshListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retrying from the empty view reruns setupViews, so the network check and the
                // title are applied again.
                setupViews();
            }
        });

        contentView.findViewById(R.id.back_icon).setOnClickListener(this);
        titleView = (TextView) contentView.findViewById(R.id.tittle_name);

        // Returning true from onTouch consumes every touch on the content view, so touches do not
        // reach views underneath this fragment.
        contentView.setOnTouchListener(this);
        return contentView;
    }

    @Override
    public void setupViews() {
        // Links the presenter to this fragment; onDestroyView undoes this with clearValue.
        blackListManager.setValue(this);
        if (pageType == 1) {
            titleView.setText(R.string.im_settings_blacklist);
        } else {
            titleView.setText(R.string.im_settings_friends_ignore);
        }
        // Without a network, status 3 is shown and no load is started.
        if (!DensityUtils.isNetworkAvailable()) {
            onError(3);
        } else {
            blackListManager.load();
        }
    }

    @Override
    public void onError(int errorcode) {
        // Codes 1 to 6 set the empty view's status. Code 2 keeps the list visible, while the
        // others hide it, and only code 1 explicitly makes the empty view visible. Code 7 shows a
        // no-more-data toast and disables load-more, code 8 re-enables load-more, and any other
        // code is ignored.
        switch (errorcode) {
            case 1:
                contactList.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setStatus(1);
                break;
            case 2:
                emptyView.setStatus(2);
                contactList.setVisibility(View.VISIBLE);
                break;
            case 3:
            case 4:
            case 5:
            case 6:
                contactList.setVisibility(View.GONE);
                emptyView.setStatus(errorcode);
                break;
            case 7:
                ToastUtils.showRes(context, R.string.im_str_nomoredata);
                contactList.setLoadMoreEnabled(false);
                break;
            case 8:
                contactList.setLoadMoreEnabled(true);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        // Cleared before super.onDestroyView so the presenter no longer holds this fragment once
        // its views are gone.
        blackListManager.clearValue();
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.back_icon) {
            IMEvent imEvent = new IMEvent();
            imEvent.state = 2;
            EventBus.post(imEvent);
        }
    }

    /**
     * 黑名单列表视图刷新
     */
    public void refreshContactList() {
        // An empty list shows status 6 and skips the count header and adapter refresh. A non-empty
        // list updates the count text with the list size.
        if (AppUtils.isCollectionEmpty(blackListManager.contacts)) {
            // 黑名单列表为空时显示空页面
            onError(6);
        } else {
            if (pageType == 1) {
                contactCountView.setText(context.getString(R.string.im_blacklist, blackListManager.contacts.size()));
            } else {
                contactCountView.setText(context.getString(R.string.im_friends_msg_ignore, blackListManager.contacts.size()));
            }
            contactAdapter.notifyDataSetChanged();
        }
    }

    public void showLoadState(int loadStatus) {
        // Load statuses pass through PageStatusMapper so they reach the same onError codes used
        // above.
        onError(PageStatusMapper.mapErrorCodeToStatus(loadStatus));
    }

    public void onRemoveSuccess() {
        if (pageType == 1) {
            ToastUtils.showRes(context, R.string.im_remove_from_blacklist_success);
        } else {
            ToastUtils.showRes(context, R.string.im_remove_from_friends_ignore_success);
        }
        // Re-renders after a removal; removing the last entry switches to the empty page through
        // status 6.
        refreshContactList();
    }

    public void showRemoveFailure(int errorcode, String error) {
        // The page-specific default message is used only when the supplied error text is rejected
        // by isNullOrNullString.
        if (AppUtils.isNullOrNullString(error)) {
            if (pageType == 1) {
                error = context.getString(R.string.im_remove_from_blacklist_failture);
            } else {
                error = context.getString(R.string.im_remove_from_friends_ignore_failture);
            }
        }
        ToastUtils.show(context, error);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
