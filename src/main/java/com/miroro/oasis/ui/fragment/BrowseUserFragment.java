/*
 * Shows a vertically paging list of user cards, where each swipe snaps to one card and a single
 * shared Unity player view is moved into the card that is on screen. Scroll callbacks choose the
 * snapped page and store it in currentPageView, and onPageSnapped then stops any voice, starts the
 * new card's audio and asks the presenter for that card's avatar. The presenter replies through
 * showCardRole, which builds the 3D role on the visible card or only preloads it for another
 * position, applying the user's pets in both cases. Subscribe taps, the load-more callback and
 * lifecycle events also go through the presenter, the Unity bridge and the routed AudioPlayer
 * component.
 */
package com.miroro.oasis.ui.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.miroro.oasis.R;
import com.miroro.oasis.bean.AvatarBeans.UserPet;
import com.miroro.oasis.bean.HomePageCard;
import com.miroro.oasis.mvp.BaseMvpFragment;
import com.miroro.oasis.mvp.contract.HomeCardContract;
import com.miroro.oasis.mvp.presenter.BrowseUserPresenter;
import com.miroro.oasis.session.LoginManager;
import com.miroro.oasis.ui.activity.profile.PersonalHomepageActivity;
import com.miroro.oasis.ui.activity.profile.VoiceRecordActivity;
import com.miroro.oasis.ui.adapter.UserAvatarAdapter;
import com.miroro.zues.utils.AppUtils;
import com.miroro.zues.utils.LogUtils;
import com.miroro.zues.utils.ToastUtils;
import com.miroro.zues.widget.adapterview.OnItemClickListener;
import com.miroro.zues.widget.adapterview.recyclerview.view.KasRecyclerView;
import com.miroro.zues.widget.fresco.FrescoThumbnailView;
import com.jalrirel.vplayer.UnityBridge;
import com.jalvebex.unity3d.unity.Model.Enum.BSGeneratorMode;
import com.unity3d.player.UnityPlayer;

import tv.miroro.athena.im.callback.ImCallbacks;
import tv.miroro.basis.router.Router;
import tv.miroro.basis.router.facade.component.AudioPlayer;

public class BrowseUserFragment extends BaseMvpFragment implements HomeCardContract.View2, AudioPlayer.MediaPlayListener {

    private KasRecyclerView userList;
    private UserAvatarAdapter avatarAdapter;

    private PagerSnapHelper snapHelper;
    private LinearLayoutManager layoutManager;
    /**
     * When false, set from the arguments in initData, load-more requests are ignored, the list is
     * locked so the user can't swipe, and showing a role displays a loading indicator until
     * generation finishes.
     */
    private boolean isBrowseable = true;
    /**
     * Makes only the first onScrolled callback treat the page already on screen as snapped, so the
     * first card is handled without any user scroll.
     */
    private boolean snapInitialized;
    /**
     * The item view the snap helper last settled on; null until the first snap, and every
     * page-dependent method either checks it or reads its view holder.
     */
    private View currentPageView;
    /**
     * Looked up from the Router in initViews and may be null, so each use is guarded; it is
     * cleared in onDestroy after the listener is unregistered.
     */
    private AudioPlayer voicePlayer;

    /**
     * Returns a new BrowseUserPresenter on each call instead of a cached one.
     */
    public com.miroro.oasis.mvp.MvpPresenter getPresenter() {
        return createPresenter();
    }

    @Override
    protected void initViews() {
        // Runs before the list is built, so the Unity view is first attached to the fragment-level
        // container and only later moved into a card by showUnityPlayer.
        initUnityPlayer();
        userList = (KasRecyclerView) findView(R.id.rv_user_avatar);

        layoutManager = new LinearLayoutManager(getContext());
        userList.setLayoutManager(layoutManager);
        // One listener serves every clickable view in a card, telling them apart by view id;
        // position comes from the adapter, so card is the data bound to the tapped row.
        avatarAdapter = new UserAvatarAdapter(context, new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                HomePageCard card = avatarAdapter.getItem(position);
                if (view.getId() == R.id.iv_close) {
                    getActivity().finish();
                } else if (view.getId() == R.id.ftv_avatar) {
                    PersonalHomepageActivity.start(context, card.getMeta().getUser().getUid());
                } else if (view.getId() == R.id.iv_chat) {
                    ImCallbacks.NOTIFY.notifyUserUpdate(card.getMeta().getUser().getUid());

                } else if (view.getId() == R.id.iv_subscribe) {
                    // Tapping unsubscribes a subscribed user and subscribes an unsubscribed one.
                    // showUnsubscribed and showSubscribed later swap the icon to match.
                    if (card.getMeta().isSubscribe()) {
                        ((HomeCardContract.Presenter) presenter).unsubscribeUser(position, card.getMeta().getUser().getUid());
                    } else {
                        ((HomeCardContract.Presenter) presenter).subscribeUser(position, card.getMeta().getUser().getUid());
                    }
                } else if (view.getId() == R.id.iv_cotake_photo) {
                    VoiceRecordActivity.startWithUser(context, 3, card.getMeta().getUser());
                } else if (view.getId() == R.id.iv_voice) {
                    // The voice button toggles: if something is playing it is stopped and the icon
                    // goes back to play, otherwise the user's own audio is tried first and the
                    // adorn recording second.
                    if (voicePlayer != null) {
                        if (voicePlayer.getIsPlaying()) {
                            voicePlayer.stop();
                            if (view instanceof ImageView) {
                                ((ImageView) view).setImageResource(R.drawable.ic_user_voice_play_n);
                            }
                            return;
                        }
                        String voiceUrl = card.getMeta().getUser().getAudio();
                        if (!AppUtils.isNullOrNullString(voiceUrl)) {
                            voicePlayer.play(voiceUrl);
                            LogUtils.debug(tag, "play voice url=" + voiceUrl);
                            if (view instanceof ImageView) {
                                ((ImageView) view).setImageResource(R.drawable.ic_user_voice_pause_n);
                            }
                            return;
                        }
                        // Fallback used only when the user has no audio; if both URLs are
                        // rejected, nothing plays and the icon is left unchanged.
                        String videoUrl = card.getMeta().getAdorn() == null ? null : card.getMeta().getAdorn().getRec().getUrl();
                        if (!AppUtils.isNullOrNullString(videoUrl)) {
                            voicePlayer.play(videoUrl);
                            LogUtils.debug(tag, "play video url=" + videoUrl);
                            if (view instanceof ImageView) {
                                ((ImageView) view).setImageResource(R.drawable.ic_user_voice_pause_n);
                            }
                        }
                    }
                }
            }
        }, () -> {
            // Adapter callback for reaching the end of the list, passed through onLoadMore so it
            // respects isBrowseable.
            onLoadMore();
        });
        userList.setAdapter(avatarAdapter);

        // PagerSnapHelper settles each fling on exactly one item, which is what lets findSnapView
        // name a single current page.
        snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(userList);
        userList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Set by any vertical movement and cleared once the list goes idle, so an idle state
            // reached without moving does not re-run the snap handling.
            boolean scrolled = false;

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LogUtils.debug(tag, "onScrollStateChanged newState=" + newState + ",scrolled=" + scrolled);
                if (newState == RecyclerView.SCROLL_STATE_IDLE && scrolled) {
                    scrolled = false;
                    View snapView = snapHelper.findSnapView(layoutManager);
                    // onPageSnapped runs only when the settled view differs from the stored one;
                    // returning to the same card after a partial drag does nothing.
                    boolean snapChanged = currentPageView == null || currentPageView != snapView;
                    if (snapChanged && snapView != null) {
                        currentPageView = snapView;
                        onPageSnapped(snapView);
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // the first scroll callback marks the initially shown page
                if (!snapInitialized) {
                    snapInitialized = true;
                    View snapView = snapHelper.findSnapView(layoutManager);
                    if (snapView != null) {
                        currentPageView = snapView;
                        onPageSnapped(snapView);
                    }
                }

                // Only dy counts because the list uses a vertical LinearLayoutManager.
                if (dy != 0) {
                    scrolled = true;
                }
            }
        });
        // Registering this fragment as listener lets onPlayComplete reset the voice icon when
        // playback ends by itself.
        voicePlayer = Router.getInstance().getComponent(AudioPlayer.class);
        if (voicePlayer != null) {
            voicePlayer.registerMediaPlayListener(this);
        }
    }

    /**
     * In locked, non-browseable mode no further pages are requested from the presenter.
     */
    private void onLoadMore() {
        if (isBrowseable) {
            ((HomeCardContract.Presenter) presenter).loadHomePage();
        }
    }

    /**
     * Passes window focus to the shared Unity player; Fragment has no such callback, so this only
     * runs when something calls it directly.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        UnityBridge.Ins().GetUnityPlayer().windowFocusChanged(hasFocus);
        LogUtils.debug(tag, "UnityPlayer windowFocusChanged" + hasFocus);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        UnityBridge.Ins().GetUnityPlayer().configurationChanged(newConfig);
        LogUtils.debug(tag, "UnityPlayer onConfigurationChanged" + newConfig);
    }

    @Override
    public void onStart() {
        super.onStart();
        UnityBridge.Ins().GetUnityPlayer().start();
        LogUtils.debug(tag, "UnityPlayer start");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Moves the Unity view back into the current card before the role is rebuilt, since
        // another screen may have taken the shared player while paused.
        showUnityPlayer(currentPageView);
        if (currentPageView != null && userList != null && avatarAdapter != null) {
            RecyclerView.ViewHolder holder = userList.getChildViewHolder(currentPageView);
            if (holder == null) {
                return;
            }
            // Reuses the completion handler to reset the current card's voice icon to play,
            // because onPause stopped playback.
            onPlayComplete();
            int position = holder.getAdapterPosition();
            LogUtils.debug(tag, "onResume on page pos=" + position);
            // A negative adapter position means the view is no longer bound to an item, so there
            // is no card to rebuild.
            if (position < 0) {
                return;
            }
            HomePageCard card = avatarAdapter.getItem(position);
            // The role id is the user's uid as a string (uid 42 gives "42"), the same form
            // isRoleIdShowing parses back, and gender 0 is passed as true for the flag argument.
            UnityBridge.Ins().GenerateRole("" + card.getMeta().getUser().getUid(),
                    BSGeneratorMode.XiangxinFacedrive,
                    card.getMeta().getUser().getGender() == 0,
                    (s) -> {
                        LogUtils.debug(tag, "onResume json=" + s);
                        if (card.getMeta().getAdorn() != null) {
                            for (UserPet pet : card.getMeta().getAdorn().getUserPetList()) {
                                if (pet.getPet() != null) {
                                    UnityBridge.Ins().ApplyPet("" + card.getMeta().getUser().getUid(),
                                            pet.getPet().getExtraConfig().getRelativePath(),
                                            pet.getPet().getId(),
                                            (js) -> {
                                                LogUtils.debug(tag, "json=" + js);
                                            });
                                }
                            }
                        }
                    });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses Unity and stops voice together, so audio never continues while the fragment is in
        // the background.
        UnityBridge.Ins().GetUnityPlayer().pause();
        LogUtils.debug(tag, "UnityPlayer pause");
        if (voicePlayer != null) {
            voicePlayer.stop();
        }
    }

    /**
     * Attaches the shared Unity player view to this fragment's top-level container, resumes it,
     * and hides the logged-in user's own role.
     */
    private void initUnityPlayer() {
        LogUtils.debug(tag, "initUnityPlayer ----->");
        RelativeLayout unityContainer = (RelativeLayout) findView(R.id.unity_container);
        UnityPlayer unityPlayer = UnityBridge.Ins().GetUnityPlayer();
        ViewParent parent = unityPlayer.getView().getParent();
        // If the view already sits in this container the method returns at once, skipping resume
        // and HideRole; otherwise every child of the old parent is removed, not just the Unity
        // view.
        if (parent != null) {
            if (parent == unityContainer) {
                return;
            }
            ((ViewGroup) parent).removeAllViews();
        }
        unityContainer.addView(unityPlayer.getView());

        unityPlayer.requestFocus();
        unityPlayer.resume();
        // Passes the current user's id so that role does not appear behind the browsed cards.
        UnityBridge.Ins().HideRole(LoginManager.getInstance().getUserInfo().mUserID, null);
        LogUtils.debug(tag, "initUnityPlayer <-----");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_browse_user;
    }

    @Override
    protected void initData() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            String navItems = arguments.getString("EXTRA_KEY_NAVITEMS_STRING");
            // Defaults to browseable when the flag is absent. With no arguments at all,
            // setNavItems is never called.
            isBrowseable = arguments.getBoolean("EXTRA_KEY_IS_BROWSEABLE", true);
            ((HomeCardContract.Presenter) presenter).setNavItems(navItems, isBrowseable);
        }
        // Cards come from the presenter's list, which may already hold items, so the adapter is
        // filled before any network reply.
        avatarAdapter.setData(((HomeCardContract.Presenter) presenter).getHomeCards());
        // Starts on the presenter's current index; the first onScrolled after this then marks that
        // card as snapped.
        userList.scrollToPosition(((HomeCardContract.Presenter) presenter).getCurrentIndex());
        // Locking is applied after the scroll so the list still reaches the starting card first.
        if (!isBrowseable) {
            userList.setLocked(true);
        }
    }

    public HomeCardContract.Presenter createPresenter() {
        return new BrowseUserPresenter();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Order matters: playback is stopped and released before the listener is removed and the
        // field cleared, so no later callback sees a half-destroyed player.
        if (voicePlayer != null) {
            voicePlayer.stop();
            voicePlayer.destroy();
            voicePlayer.unregisterMediaPlayListener(this);
            voicePlayer = null;
        }
    }

    @Override
    public void showCardError(String msg) {
        // A null or "null" message falls back to the generic parse-error string; subscribe results
        // also reuse this method to toast their success text.
        if (AppUtils.isNullOrNullString(msg)) {
            ToastUtils.showRes(context, R.string.parse_data_error);
        } else {
            ToastUtils.show(context, msg);
        }
    }

    @Override
    public void showHomeCards() {
        // Replaces the adapter data with the presenter's full list each time, including after
        // load-more.
        LogUtils.debug(tag, "userItemsUpdated all user size=" + ((HomeCardContract.Presenter) presenter).getHomeCards().size());
        if (avatarAdapter != null) {
            avatarAdapter.setData(((HomeCardContract.Presenter) presenter).getHomeCards());
        }
    }

    /**
     * Handles a newly settled page: stops old audio, resets and clicks the voice button so the new
     * card's sound starts, then asks the presenter for this card's avatar.
     */
    private void onPageSnapped(View currentPageView) {
        if (currentPageView == null) {
            return;
        }
        if (voicePlayer != null) {
            voicePlayer.stop();
        }
        ImageView btn = currentPageView.findViewById(R.id.iv_voice);
        btn.setImageResource(R.drawable.ic_user_voice_play_n);
        // performClick runs the adapter's iv_voice branch exactly as a tap would, just after
        // voicePlayer was stopped.
        btn.performClick();
        LogUtils.debug(tag, "onPageScrolled on page and prepared next user's 3d avatar res ====>");
        RecyclerView.ViewHolder holder = userList.getChildViewHolder(currentPageView);
        if (holder == null) {
            return;
        }
        int position = holder.getAdapterPosition();
        LogUtils.debug(tag, "onPageScrolled on page pos=" + position);
        ((HomeCardContract.Presenter) presenter).loadCardAvatars(position);
        // Smooth-scrolls to the same position so the card is fully aligned after the snap.
        userList.smoothScrollToPosition(position);
    }

    /**
     * Moves the one shared Unity view into the given card's rl_unity_container; the view can have
     * only one parent, so it is taken from its old container first.
     */
    private void showUnityPlayer(View currentPageView) {
        if (currentPageView == null) {
            return;
        }
        LogUtils.debug(tag, "showUnityPlayer ----->");
        RelativeLayout unityContainer = currentPageView.findViewById(R.id.rl_unity_container);
        UnityPlayer unityPlayer = UnityBridge.Ins().GetUnityPlayer();
        // Resume happens before the parent check, so the player is resumed even when it is already
        // in the right card.
        unityPlayer.resume();
        ViewParent parent = unityPlayer.getView().getParent();
        if (parent != null) {
            if (parent == unityContainer) {
                return;
            }
            ((ViewGroup) parent).removeAllViews();
            LogUtils.debug(tag, "showUnityPlayer remove from old");
        }
        unityContainer.addView(unityPlayer.getView());

        unityPlayer.requestFocus();
        LogUtils.debug(tag, "showUnityPlayer UnityPlayer requestFocus");
    }

    private void showUnityRoleId(int position, String roleId, boolean isNv) {
        LogUtils.debug(tag, "showUnityRoleId ----->index=" + position + ",roleId=" + roleId);
        // Role callbacks can arrive after the host is closing, so nothing is drawn then.
        if (isActivityFinishing()) {
            return;
        }
        showUnityPlayer(currentPageView);
        // Only the locked, single-user mode shows a loading indicator; generateRole hides it when
        // the role is ready.
        if (!isBrowseable) {
            showLoading();
        }
        // All roles are hidden first and the new one is generated only in HideAllRole's callback,
        // so two users never appear at once.
        UnityBridge.Ins().HideAllRole((hideAllRoles) -> {
            generateRole(roleId, isNv, position, hideAllRoles);
        });
        LogUtils.debug(tag, "showUnityRoleId <-----");
    }

    /**
     * Builds the role, then applies each of the card's pets that has pet data, and hides the still
     * snapshot only if the role's user still owns the current page.
     */
    private void generateRole(String roleId, boolean isNv, int position, String hideAllRoles) {
        UnityBridge.Ins().GenerateRole(roleId,
                BSGeneratorMode.XiangxinFacedrive,
                isNv,
                true,
                (generateRole) -> {
                    LogUtils.debug(tag, "GenerateRole json" + generateRole + ",roleId=" + roleId);
                    hideLoading();
                    // Reads the card at the position the request was made for, not the current
                    // page, so pets go to the right user even after a swipe.
                    HomePageCard card = avatarAdapter.getItem(position);
                    if (card.getMeta().getAdorn() != null) {
                        for (UserPet pet : card.getMeta().getAdorn().getUserPetList()) {
                            if (pet.getPet() != null) {
                                UnityBridge.Ins().ApplyPet(roleId,
                                        pet.getPet().getExtraConfig().getRelativePath(),
                                        pet.getPet().getId(),
                                        (json) -> {
                                            LogUtils.debug(tag, "json=" + json);
                                        });
                            }
                        }
                    }
                    // If the user has swiped on while generation ran, the snapshot stays visible
                    // on the new card instead of being hidden for a role that is not shown.
                    if (isRoleIdShowing(roleId)) {
                        hideSnapshot();
                    }
                });
    }

    /**
     * Loads the role for a card that is not on screen and applies its pets, but leaves the Unity
     * view and the snapshot untouched.
     */
    private void preloadUnityRoleId(int position, String roleId, boolean isNv) {
        LogUtils.debug(tag, "preloadUnityRoleId ----->index=" + position + ",roleId=" + roleId);
        if (isActivityFinishing()) {
            return;
        }
        UnityBridge.Ins().PreloadRole(roleId,
                BSGeneratorMode.XiangxinFacedrive,
                isNv,
                (result) -> {
                    LogUtils.debug(tag, "PreloadRole json" + result + ",roleId=" + roleId);
                    HomePageCard card = avatarAdapter.getItem(position);
                    if (card.getMeta().getAdorn() != null) {
                        for (UserPet pet : card.getMeta().getAdorn().getUserPetList()) {
                            if (pet.getPet() != null) {
                                UnityBridge.Ins().ApplyPet(roleId,
                                        pet.getPet().getExtraConfig().getRelativePath(),
                                        pet.getPet().getId(),
                                        (json) -> {
                                            LogUtils.debug(tag, "json=" + json);
                                        });
                            }
                        }
                    }
                });
        LogUtils.debug(tag, "preloadUnityRoleId <-----");
    }

    /**
     * Changes the icon only if the current card belongs to uid; a reply for a user the list has
     * scrolled past just shows the toast.
     */
    @Override
    public void showSubscribed(long uid) {
        if (currentPageView == null) {
            return;
        }
        RecyclerView.ViewHolder holder = userList.getChildViewHolder(currentPageView);
        int position = holder.getAdapterPosition();
        HomePageCard card = avatarAdapter.getItem(position);
        if (card.getMeta().getUser().getUid() == uid) {
            ImageView unsubscribeIv = currentPageView.findViewById(R.id.iv_subscribe);
            unsubscribeIv.setImageResource(R.drawable.ic_user_subscribe);
        }

        // The toast is shown whether or not the icon was updated.
        showCardError(getResources().getString(R.string.subscribe_success));
    }

    @Override
    public void showUnsubscribed(long uid) {
        if (currentPageView == null) {
            return;
        }
        RecyclerView.ViewHolder holder = userList.getChildViewHolder(currentPageView);
        int position = holder.getAdapterPosition();
        HomePageCard card = avatarAdapter.getItem(position);
        if (card.getMeta().getUser().getUid() == uid) {
            ImageView unsubscribeIv = currentPageView.findViewById(R.id.iv_subscribe);
            unsubscribeIv.setImageResource(R.drawable.ic_user_unsubscribe);
        }

        showCardError(getResources().getString(R.string.unsubscribe_success));
    }

    /**
     * Returns true only when the current page's adapter position is valid and its user's uid
     * equals the numeric value of roleId.
     */
    private boolean isRoleIdShowing(String roleId) {
        RecyclerView.ViewHolder holder = userList.getChildViewHolder(currentPageView);
        if (holder == null) {
            return false;
        }
        int position = holder.getAdapterPosition();
        LogUtils.debug(tag, "isRoleIdShowing -----> curview pos=" + position);
        if (position < 0) {
            return false;
        }
        return ((HomeCardContract.Presenter) presenter).getHomeCard(position).getMeta().getUser().getUid() == AppUtils.parseLong(roleId);
    }

    /**
     * Uses INVISIBLE rather than GONE, so the snapshot keeps its layout space while the 3D role
     * shows through.
     */
    private void hideSnapshot() {
        RecyclerView.ViewHolder holder = userList.getChildViewHolder(currentPageView);
        if (holder == null) {
            return;
        }
        int position = holder.getAdapterPosition();
        LogUtils.debug(tag, "hideSnapshot -----> position=" + position);
        FrescoThumbnailView imageView = currentPageView.findViewById(R.id.ftv_user_avatar_snapshot);
        imageView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showCardAt(int position) {
        LogUtils.debug(tag, "setAvatarSnapshot -----> index=" + position);
        // Rebinds only this row, so a new snapshot appears without resetting the other cards.
        avatarAdapter.notifyItemChanged(position);
    }

    /**
     * Chooses between showing and preloading by comparing the requested position with the current
     * page: for example, a request for position 5 while page 5 is shown builds the role, and one
     * for 6 preloads it.
     */
    @Override
    public void showCardRole(int position, String roleId, boolean isNv) {
        RecyclerView.ViewHolder holder = userList.getChildViewHolder(currentPageView);
        if (holder == null) {
            return;
        }
        int curPos = holder.getAdapterPosition();
        LogUtils.debug(tag, "cur page pos=" + curPos);
        if (curPos == position) {
            showUnityRoleId(position, roleId, isNv);
        } else {
            preloadUnityRoleId(position, roleId, isNv);
        }
    }

    /**
     * The nav items string is stored only when AppUtils.isNullOrNullString rejects it, while the
     * browseable flag is always stored, so initData always finds the flag.
     */
    public static BrowseUserFragment newInstance(String navItems, boolean isBrowseable) {
        BrowseUserFragment fragment = new BrowseUserFragment();
        Bundle args = new Bundle();
        if (!AppUtils.isNullOrNullString(navItems)) {
            args.putString("EXTRA_KEY_NAVITEMS_STRING", navItems);
        }
        args.putBoolean("EXTRA_KEY_IS_BROWSEABLE", isBrowseable);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onPlayStart(long uid) {
    }

    @Override
    public void onPlayStop() {
    }

    /**
     * Resets the current card's voice icon to play; onResume also calls this directly.
     */
    @Override
    public void onPlayComplete() {
        if (currentPageView == null) {
            return;
        }
        ImageView voiceIcon = currentPageView.findViewById(R.id.iv_voice);
        voiceIcon.setImageResource(R.drawable.ic_user_voice_play_n);
    }

}
