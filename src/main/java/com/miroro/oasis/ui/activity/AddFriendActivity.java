/*
 * Searches users by text and lists them, letting the user open a chat or a profile page from each
 * row. The search key sends the query through UserListPresenter, which initData creates and which
 * answers through onMessage under the tag "searchUser". The answer replaces the adapter's list,
 * and an empty result also shows a toast. The adapter is built from the users field while it is
 * still unset, so it shows no rows until the first answer arrives.
 */
package com.miroro.oasis.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.miroro.oasis.R;
import com.miroro.oasis.bean.User;
import com.miroro.oasis.session.LoginManager;
import com.miroro.oasis.ui.activity.profile.PersonalHomepageActivity;
import com.miroro.oasis.ui.base.BaseActivity;
import com.miroro.oasis.ui.presenter.UserListPresenter;
import com.miroro.zues.toolkit.analytics.Analytics;
import com.miroro.zues.utils.AppUtils;
import com.miroro.zues.utils.DensityUtils;
import com.miroro.zues.utils.ToastUtils;
import com.miroro.zues.widget.fresco.FrescoThumbnailView;

import java.util.List;

import tv.miroro.athena.model.event.IMEvent;
import tv.miroro.athena.ui.activity.FriendChatActivity;

public class AddFriendActivity extends BaseActivity {
    @BindView(R.id.et_search)
    EditText etSearch;
    @BindView(R.id.cv_find_user)
    RecyclerView cvFindUser;
    @BindView(R.id.iv_back)
    ImageView ivBack;

    private UserListPresenter searchManager;
    private UserListAdapter userAdapter;
    /**
     * Latest search result, null until the first answer; the adapter holds the same list reference
     * after each update.
     */
    private List<User> users;


    public static void start(Context context) {
        Intent extras = new Intent(context, AddFriendActivity.class);
        context.startActivity(extras);
    }

    @Override
    public void onMessage(String tag, Object data) {
        // Answers that arrive while the screen is closing are dropped, so the adapter is not
        // touched.
        if (isFinishing()) {
            return;
        }
        if ("searchUser".equals(tag)) {
            // The payload for this tag is cast to List<User>; a null list empties the adapter and
            // skips the toast, because only a non-null empty list counts as no match.
            users = (List<User>) data;
            userAdapter.updateUsers(users);
            if (users != null && users.size() == 0) {
                ToastUtils.showRes(this, R.string.no_find_user_toast);
            }
        }
    }

    @Override
    protected void initViews() {
        ButterKnife.bind(this);
        ivBack.setOnClickListener(this::onBackClicked);
        cvFindUser.setLayoutManager(new LinearLayoutManager(this));
        userAdapter = new UserListAdapter(users);
        cvFindUser.setAdapter(userAdapter);
        cvFindUser.addItemDecoration(new SpacesItemDecoration(DensityUtils.dp2px(10f)));

        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action sends a query, with 500 as the presenter's third
                // argument. Returning false lets the editor also run its default handling, while
                // any other action is consumed.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    //查询情况
                    searchManager.loadUserList("searchUser", etSearch.getText().toString(), 500, null);

                    return false;
                } else {
                    return true;
                }
            }
        });

        Analytics.getInstance().getTracker().onEvent("ADD_FRIEND");
    }

    private void onBackClicked(View v) {
        finish();
    }

    @Override
    public void initData() {
        searchManager = new UserListPresenter(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_friend;
    }

    public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        public SpacesItemDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            // Space is added above every row, the first included; the other edges get no offset.
            outRect.top = spacing;
        }
    }

    /**
     * Shows one row per user with avatar, nickname and a chat button; a tap on the row opens that
     * user's profile.
     */
    private class UserListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<User> users;

        public UserListAdapter(List<User> users) {
            this.users = users;
        }

        public void updateUsers(List<User> users) {
            this.users = users;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user, parent, false);
            UserItemViewHolder holder = new UserItemViewHolder(itemView);

            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // If the list is missing or shorter than the position, nothing is bound and a recycled
            // row keeps its old content.
            if (users != null && users.size() > position) {
                UserItemViewHolder userItemViewHolder = (UserItemViewHolder) holder;
                // Gender 0 gets the male placeholder avatar; any other value gets the female one.
                userItemViewHolder.avatar.loadImage(users.get(position).getAvatar(),
                        users.get(position).getGender() == 0
                                ? R.drawable.default_avatar_male : R.drawable.default_avatar_female);
                userItemViewHolder.nickName.setText(users.get(position).getNickname());
                // Listeners capture this position and are set again on every bind, so a recycled
                // row never keeps another row's position.
                userItemViewHolder.chatButton.setOnClickListener(view -> onChatClicked(position, view));
                userItemViewHolder.container.setOnClickListener(view -> onProfileClicked(position, view));
            }
        }

        private void onChatClicked(int position, View view) {
            // The row's uid is compared with the logged-in user's id, which is parsed from a
            // string; a match shows a toast instead of opening a chat with oneself.
            if (users.get(position).getUid() == AppUtils.parseLong(LoginManager.getInstance().getUserInfo().mUserID)) {
                ToastUtils.showRes(context, R.string.cannot_chat_self);
            } else {
                // Builds the chat target. The other user's uid goes into nickname as a string,
                // their nickname into extraText and their avatar into avatarUrl. state, sequence
                // and ownerId are fixed values.
                IMEvent event = new IMEvent();
                event.state = 1;
                event.sequence = 2;
                event.ownerId = "all";
                event.nickname = String.valueOf(users.get(position).getUid());
                event.extraText = users.get(position).getNickname();
                event.avatarUrl = users.get(position).getAvatar();
                FriendChatActivity.start(context, event);
            }
        }

        private void onProfileClicked(int position, View view) {
            PersonalHomepageActivity.start(context, users.get(position).getUid());
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows.
            if (users != null) {
                return users.size();
            } else {
                return 0;
            }
        }

        /**
         * Looks up the four child views once per inflated row, so binding does not search the view
         * tree again.
         */
        public class UserItemViewHolder extends RecyclerView.ViewHolder {
            private FrescoThumbnailView avatar;
            private TextView nickName;
            private TextView chatButton;
            private ConstraintLayout container;

            public UserItemViewHolder(View itemView) {
                super(itemView);
                avatar = (FrescoThumbnailView) itemView.findViewById(R.id.iv_avatar);
                nickName = (TextView) itemView.findViewById(R.id.tv_nick_name);
                chatButton = (TextView) itemView.findViewById(R.id.btn_chat);
                container = (ConstraintLayout) itemView.findViewById(R.id.cl_container);
            }
        }
    }
}
