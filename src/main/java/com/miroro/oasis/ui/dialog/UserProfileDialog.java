/*
 * Shows a user's profile card in a dialog, filled first from a UserSimpleProfile passed in the
 * arguments under "simpleProfile" and then from a profile request sent 300 ms after the views are
 * set up. initViews copies the argument fields, binds the views and shows or hides the chat, home
 * page, report and gift buttons according to the two flags. loadProfile fills signature, level,
 * charm, gift counts, up to four tags and the gender badge from the response, and fills avatar and
 * nickname only when the arguments lacked them. Chat, gift and report taps go to the
 * ProfileActionListener, and the request subscription lives in disposables until onDestroyView.
 */
package com.miroro.oasis.ui.dialog;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miroro.oasis.R;
import com.miroro.oasis.bean.UserProfileCardResponse;
import com.miroro.oasis.myhttp.HttpCallback;
import com.miroro.oasis.myhttp.MyHttpManager;
import com.miroro.oasis.ui.activity.profile.PersonalHomepageActivity;
import com.miroro.oasis.ui.base.BaseDialog;
import com.miroro.zues.SafeClickListener;
import com.miroro.zues.utils.JsonUtils;
import com.miroro.zues.utils.StringUtils;
import com.miroro.zues.utils.ToastUtils;
import com.miroro.zues.widget.fresco.FrescoThumbnailView;

import io.reactivex.disposables.CompositeDisposable;

import org.json.JSONObject;

public class UserProfileDialog extends BaseDialog {
    private long userId;
    /**
     * Not set from the arguments, so it is 0 until a profile response arrives.
     */
    private int gender;
    private String avatarUrl;
    private String nickname;
    /**
     * Both flags stay false if the arguments are missing, which hides every action button;
     * UserSimpleProfile itself defaults them to true.
     */
    private boolean canSendGift;
    private boolean showActions;
    private FrescoThumbnailView ivAvatar;
    private TextView tvNickname;
    private TextView tvUserId;
    private TextView tvSignature;
    private TextView tvGiftLevel;
    private TextView tvGiftMeili;
    private TextView tvGiftSendDou;
    private TextView tvGiftSendBi;
    private TextView tvGenderAndAge;
    private LinearLayout tagsContainer;

    /**
     * Passed to each getProfileCard call and disposed in onDestroyView.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    private ProfileActionListener listener;

    public void setListener(ProfileActionListener listener) {
        this.listener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_user_profile;
    }

    @Override
    public void initViews(View rootView) {

        if (getArguments() != null) {
            UserSimpleProfile simpleProfile = getArguments().getParcelable("simpleProfile");
            // With arguments but no profile, initViews stops here: no views are looked up, no
            // clicks are set and no load is scheduled.
            if (simpleProfile == null)
                return;
            userId = simpleProfile.getUserId();
            avatarUrl = simpleProfile.getAvatar();
            nickname = simpleProfile.getNickname();
            canSendGift = simpleProfile.isCanSendGift();
            showActions = simpleProfile.isShowActions();
        }

        rootView.findViewById(R.id.iv_user_profile_close).setOnClickListener(this::onCloseClick);

        ivAvatar = (FrescoThumbnailView) rootView.findViewById(R.id.fiv_user_profile_avatar);
        if (!TextUtils.isEmpty(avatarUrl)) {
            // gender is normally still 0 at this point, which picks default_avatar_male as the
            // placeholder.
            ivAvatar.loadImage(avatarUrl, gender == 1 ? R.drawable.default_avatar_female : R.drawable.default_avatar_male);
        }
        tvNickname = (TextView) rootView.findViewById(R.id.tv_user_profile_nickname);
        if (!TextUtils.isEmpty(nickname)) {
            tvNickname.setText(nickname);
        }
        tvUserId = (TextView) rootView.findViewById(R.id.tv_user_profile_id);
        // Shows "ID: 0" when no arguments were given.
        tvUserId.setText("ID: " + userId);

        tagsContainer = (LinearLayout) rootView.findViewById(R.id.ll_user_profile_tags);
        tvSignature = (TextView) rootView.findViewById(R.id.tv_user_profile_signature);

        tvGiftLevel = (TextView) rootView.findViewById(R.id.tv_user_profile_gift_level);
        tvGiftMeili = (TextView) rootView.findViewById(R.id.tv_user_profile_gift_meili);
        tvGiftSendDou = (TextView) rootView.findViewById(R.id.tv_user_profile_gift_send_dou);
        tvGiftSendBi = (TextView) rootView.findViewById(R.id.tv_user_profile_gift_send_bi);

        tvGenderAndAge = (TextView) rootView.findViewById(R.id.tv_user_profile_gender_and_age);

        Button btnChat = (Button) rootView.findViewById(R.id.btn_user_profile_chat);
        Button btnHomePage = (Button) rootView.findViewById(R.id.btn_user_profile_to_home_page);
        Button btnReport = (Button) rootView.findViewById(R.id.btn_user_profile_to_report);

        if (showActions) {
            btnChat.setVisibility(View.VISIBLE);
            btnChat.setOnClickListener(this::onChatClick);

            btnHomePage.setVisibility(View.VISIBLE);
            btnHomePage.setOnClickListener(this::onHomeClick);

            btnReport.setVisibility(View.VISIBLE);
            btnReport.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    if (listener != null)
                        listener.onReport(userId);
                }
            });
        } else {
            btnChat.setVisibility(View.GONE);
            // Unlike the other two, INVISIBLE keeps the home button's space in the layout.
            btnHomePage.setVisibility(View.INVISIBLE);
            btnReport.setVisibility(View.GONE);
        }

        Button btnSendGift = (Button) rootView.findViewById(R.id.btn_user_profile_send_gift);
        if (canSendGift) {
            btnSendGift.setVisibility(View.VISIBLE);
            btnSendGift.setOnClickListener(this::onSendGiftClick);
        } else {
            btnSendGift.setVisibility(View.GONE);
        }

        // Loads the full card 300 ms later, using the userId read above.
        rootView.postDelayed(this::reloadProfile, 300);
    }

    private void onCloseClick(View view) {
        dismiss();
    }

    private void onChatClick(View view) {
        if (listener != null) {
            listener.onChat(userId);
        }
        dismiss();
    }

    private void onHomeClick(View view) {
        // Opens the home page directly instead of going through the listener.
        PersonalHomepageActivity.start(getContext(), userId);
        dismiss();
    }

    private void onSendGiftClick(View view) {
        if (listener != null) {
            listener.onSendGift(userId);
        }
        dismiss();
    }

    private void reloadProfile() {
        loadProfile(userId);
    }

    /**
     * Writes into the views found in initViews, so it must run after initViews; each call adds its
     * tags to those already in tagsContainer.
     */
    public void loadProfile(long userId) {
        MyHttpManager.getInstance().getProfileCard(disposables, userId, new HttpCallback() {
            @Override
            public void onError(int errorCode, String message) {
                ToastUtils.show(getContext(), message);
            }

            @Override
            public void onSuccess(String jsonObjectStr, JSONObject jsonObject) {
                UserProfileCardResponse response = JsonUtils.fromJson(jsonObjectStr, UserProfileCardResponse.class);
                if (response == null || response.getData() == null) {
                    // A null parse result or missing data goes through onError with code 0, which
                    // shows this message as a toast.
                    onError(0, "解析数据失败");
                    return;
                }
                // gender drives the avatar placeholder below and the badge: 1 is female, 0 is
                // male, and any other value hides the badge.
                gender = response.getData().getUser().getGender();

                // Server avatar and nickname are used only when the arguments gave none.
                if (TextUtils.isEmpty(avatarUrl))
                    ivAvatar.loadImage(response.getData().getUser().getAvatar(), gender == 1 ? R.drawable.default_avatar_female : R.drawable.default_avatar_male);
                if (TextUtils.isEmpty(nickname))
                    tvNickname.setText(response.getData().getUser().getNickname());
                tvSignature.setText(response.getData().getUser().getSignature());

                tvGiftLevel.setText(String.valueOf(response.getData().getUser().getLevel()));
                tvGiftMeili.setText(StringUtils.formatCount(String.valueOf(response.getData().getCharm()), 1));
                tvGiftSendDou.setText(StringUtils.formatCount(String.valueOf(response.getData().getGiftPoint()), 1));
                tvGiftSendBi.setText(StringUtils.formatCount(String.valueOf(response.getData().getGiftCoin()), 1));
                if (response.getData().getTagList() != null) {
                    // show at most four tags
                    for (String tag : response.getData().getTagList()) {
                        TextView textView = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.item_user_profile_tag, tagsContainer, false);
                        textView.setText(tag);
                        tagsContainer.addView(textView);
                        if (tagsContainer.getChildCount() == 4) {
                            break;
                        }
                    }
                }

                if (gender == 1) {
                    tvGenderAndAge.setBackgroundResource(R.drawable.ic_user_female);
                } else if (gender == 0) {
                    tvGenderAndAge.setBackgroundResource(R.drawable.ic_user_male);
                } else {
                    tvGenderAndAge.setVisibility(View.INVISIBLE);
                }
            }

            // Nothing to do when the request ends.
            @Override
            public void onFinish() {

            }
        });
    }

    @Override
    public void onDestroyView() {
        // Disposed before super so the request subscription is dropped as the view is torn down; a
        // disposed CompositeDisposable also disposes anything added to it later.
        disposables.dispose();
        super.onDestroyView();
    }

    /**
     * Lets the host act on chat, gift and report taps; each call gets the shown user's id.
     */
    public interface ProfileActionListener {
        void onChat(long userId);

        void onSendGift(long userId);

        void onReport(long userId);
    }

    /**
     * Argument payload read by initViews; both flags default to true when built with the
     * no-argument constructor.
     */
    public static class UserSimpleProfile implements Parcelable {
        private long userId;
        private String avatar;
        private String nickname;

        private boolean canSendGift = true;
        private boolean showActions = true;

        public UserSimpleProfile() {
        }

        /**
         * showActions comes before canSendGift in the parameters, the reverse of the field order.
         */
        public UserSimpleProfile(long userId, String avatar, String nickname, boolean showActions, boolean canSendGift) {
            this.userId = userId;
            this.avatar = avatar;
            this.nickname = nickname;
            this.canSendGift = canSendGift;
            this.showActions = showActions;
        }

        /**
         * Reads in the exact order writeToParcel writes: a long, two strings, then one byte per
         * flag; changing one side alone mixes up the values.
         */
        protected UserSimpleProfile(Parcel in) {
            userId = in.readLong();
            avatar = in.readString();
            nickname = in.readString();
            // Any nonzero byte reads as true; writeToParcel writes 1 or 0.
            canSendGift = in.readByte() != 0;
            showActions = in.readByte() != 0;
        }

        public long getUserId() {
            return userId;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getNickname() {
            return nickname;
        }

        public boolean isCanSendGift() {
            return canSendGift;
        }

        public boolean isShowActions() {
            return showActions;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(userId);
            dest.writeString(avatar);
            dest.writeString(nickname);
            dest.writeByte((byte) (canSendGift ? 1 : 0));
            dest.writeByte((byte) (showActions ? 1 : 0));
        }

        /**
         * Used by the framework to rebuild the profile from the arguments Bundle.
         */
        public static final Creator<UserSimpleProfile> CREATOR = new Creator<UserSimpleProfile>() {
            @Override
            public UserSimpleProfile createFromParcel(Parcel in) {
                return new UserSimpleProfile(in);
            }

            @Override
            public UserSimpleProfile[] newArray(int size) {
                return new UserSimpleProfile[size];
            }
        };
    }
}
