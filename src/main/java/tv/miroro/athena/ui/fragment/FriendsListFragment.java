/*
 * Shows the current user's friends from the chat session manager in a swipe-menu list, with the
 * total count and an empty view when there are none. The list is filled in setupViews and reloaded
 * whenever an event of kind 14 arrives on the event bus. The fragment registers for events in
 * onCreate and unregisters in onDestroy. Tapping a row opens that user's space; every row also has
 * a right swipe menu item whose click only shows a toast.
 */
package tv.miroro.athena.ui.fragment;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miroro.zues.bus.EventBus;
import com.miroro.zues.utils.DensityUtils;
import com.miroro.zues.utils.ToastUtils;
import com.miroro.zues.widget.fresco.FrescoThumbnailView;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.athena.ChatSessionManager;
import tv.miroro.athena.R;
import tv.miroro.athena.common.ActivityNavigator;
import tv.miroro.athena.model.event.BaseEvent;
import tv.miroro.athena.model.im.KasImContact;
import tv.miroro.athena.ui.base.IMBaseFragment;
import tv.miroro.basis.rxjava.annotation.Subscribe;

/**
 * 我的好友
 */
public class FriendsListFragment extends IMBaseFragment {

    /**
     * Static, so the pixel sizes are computed once from the first context and shared by all
     * instances; 0 means not computed yet.
     */
    private static int menuItemWidth;
    private static int menuItemHeight;
    private TextView numberText;
    private LinearLayout emptyView;
    private SwipeMenuRecyclerView friendListView;
    private FriendListAdapter friendAdapter;

    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private int whiteColor;
    private String paramOne;
    private String paramTwo;

    /**
     * The fragment's list drives getItemCount while the adapter binds from its own reference, so
     * both must be replaced together, as onMessageEvent and setupViews do.
     */
    private List<KasImContact> contacts = new ArrayList<>();

    public FriendsListFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment FriendsListFragment.
     */
    public static FriendsListFragment newInstance(String param1, String param2) {
        FriendsListFragment fragment = new FriendsListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lasts from onCreate to onDestroy, longer than the view, so events can
        // arrive while the view does not exist.
        EventBus.register(this);
        if (getArguments() != null) {
            paramOne = getArguments().getString(ARG_PARAM1);
            paramTwo = getArguments().getString(ARG_PARAM2);
        }
        if (menuItemWidth == 0) {
            // 62dp is converted to pixels for the width of the swipe menu item.
            menuItemWidth = DensityUtils.dp2px(context, 62.0F);
        }
        if (menuItemHeight == 0) {
            menuItemHeight = DensityUtils.dp2px(context, 92.0F);
        }
        whiteColor = ContextCompat.getColor(context, R.color.im_white);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.unregister(this);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_friends_list, container, false);
        this.friendListView = (SwipeMenuRecyclerView) view.findViewById(R.id.rv_friend_list);
        this.numberText = (TextView) view.findViewById(R.id.tv_friend_numnber);
        this.emptyView = (LinearLayout) view.findViewById(R.id.ll_empty_view);
        return view;
    }

    @Subscribe
    public void onMessageEvent(BaseEvent event) {
        // Only kind 14 is handled; every other kind is ignored.
        switch (event.kind) {
            case 14:
                // Skips the reload if setupViews has not built the adapter yet or the view is
                // gone.
                if (friendAdapter == null || getView() == null) {
                    break;
                }
                // The fragment field is replaced before setContacts so getItemCount and binding
                // read the same list.
                contacts = ChatSessionManager.getInstance().getContactList();
                if (contacts.size() > 0) {
                    friendListView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                    friendListView.setVisibility(View.GONE);
                }
                friendAdapter.setContacts(contacts);
                numberText.setText(contacts.size() + "");
                break;
        }
    }


    @Override
    protected void setupViews() {
        contacts = ChatSessionManager.getInstance().getContactList();
        if (contacts.size() > 0) {
            friendListView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            friendListView.setVisibility(View.GONE);
        }
        this.numberText.setText(contacts.size() + "");
        friendAdapter = new FriendListAdapter(this.contacts);
        friendListView.setSwipeMenuCreator(menuCreator);
        friendListView.setSwipeMenuItemClickListener(menuItemClickListener);
        friendListView.setSwipeItemClickListener(itemClickListener);
        // The swipe list takes its listeners only before the adapter.
        friendListView.setAdapter(friendAdapter);
        // The layout manager is set after the adapter.
        friendListView.setLayoutManager(new LinearLayoutManager(getContext()));
    }


    private SwipeMenuItemClickListener menuItemClickListener = new SwipeMenuItemClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge) {
            // The menu click only shows the adapter position in a toast.
            int pos = menuBridge.getAdapterPosition();
            ToastUtils.show(getContext(), "dosomething...pos=" + pos);
        }
    };

    private SwipeItemClickListener itemClickListener = (itemView, position) -> onItemClick(itemView, position);

    private void onItemClick(View itemView, int position) {
        // Guards against positions outside the current list, for example after a reload shrank it.
        if (position < 0 || position >= contacts.size()) {
            return;
        }
        KasImContact contact = this.contacts.get(position);
        ActivityNavigator.openUserSpace(getContext(), contact.userId, null);
    }

    /**
     * 菜单创建器。在Item要创建菜单的时候调用。
     */
    private SwipeMenuCreator menuCreator = (leftMenu, rightMenu, viewType) -> createMenu(leftMenu, rightMenu, viewType);

    private void createMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {
        // getItemViewType always returns 2, so every row gets this one right menu item, full
        // height and menuItemWidth wide.
        switch (viewType) {
            case 2: {
                SwipeMenuItem closeItem = new SwipeMenuItem(context)
                        .setBackground(R.drawable.im_chatfrom_voice_playing03)
                        .setTextSize(16)
                        .setTextColor(whiteColor)
                        .setWidth(menuItemWidth)
                        .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                rightMenu.addMenuItem(closeItem);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Adds spacing pixels below every item.
     */
    public class SpacesItemDecoration extends RecyclerView.ItemDecoration {


        private int spacing;


        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                   RecyclerView.State state) {
            outRect.bottom = spacing;
        }
    }

    private class FriendListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<KasImContact> contacts;


        public FriendListAdapter(List<KasImContact> contacts) {
            this.contacts = contacts;
        }


        public void setContacts(List<KasImContact> contacts) {
            this.contacts = contacts;
            this.notifyDataSetChanged();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_friend, parent, false);
            return new FriendItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // Returns without binding when the adapter's list is null or shorter than the
            // position, since the item count comes from the fragment's list.
            if (this.contacts == null || this.contacts.size() <= position) {
                return;
            }
            FriendItemViewHolder viewHolder = (FriendItemViewHolder) holder;
            // Gender "1" uses the female placeholder avatar; any other value uses the male one.
            viewHolder.avatarView.loadImage(this.contacts.get(position).avatarUrl, contacts.get(position).gender.equals("1") ? R.drawable.default_avatar_female : R.drawable.default_avatar_male);
            viewHolder.nickNameView.setText(this.contacts.get(position).nickname);
            // INVISIBLE hides the subscribe label but keeps its space, so rows share the fans list
            // layout.
            viewHolder.subscribeView.setVisibility(View.INVISIBLE);
        }

        @Override
        public int getItemCount() {
            return FriendsListFragment.this.contacts.size();
        }

        @Override
        public int getItemViewType(int position) {
            // A constant type that matches the case in createMenu.
            return 2;
        }


        public class FriendItemViewHolder extends RecyclerView.ViewHolder {

            private FrescoThumbnailView avatarView;
            private TextView nickNameView;
            private TextView subscribeView;

            public FriendItemViewHolder(View view) {
                super(view);
                avatarView = (FrescoThumbnailView) view.findViewById(R.id.iv_avatar);
                nickNameView = (TextView) view.findViewById(R.id.tv_nick_name);
                subscribeView = (TextView) view.findViewById(R.id.tv_subscribe);
            }
        }
    }
}
