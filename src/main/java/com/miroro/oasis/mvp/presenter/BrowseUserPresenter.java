/*
 * Keeps a paged list of user cards for a browse screen and prepares each card's avatar resources
 * so the view can show that user's role. setNavItems seeds the list from a nav-items JSON string,
 * and loadHomePage fetches further pages with the stored breakpoint and appends them; both keep
 * only cards of type 0 that carry an adorn. loadCardAvatars runs as the user moves between cards:
 * it shows a role that is already downloaded or starts its download, then preloads the
 * neighbouring cards. Downloaded role ids sit in a small least-recently-used list, and when it
 * grows past the limit the oldest role is destroyed in UnityBridge and its config directory
 * deleted.
 */
package com.miroro.oasis.mvp.presenter;

import android.support.annotation.Nullable;

import com.miroro.oasis.bean.HomePageCard;
import com.miroro.oasis.bean.HomePageResponse;
import com.miroro.oasis.mvp.ApiResponseHandler;
import com.miroro.oasis.mvp.contract.HomeCardContract;
import com.miroro.oasis.myhttp.MyHttpManager;
import com.miroro.oasis.toolkit.avatar2.AvatarResDownloadManager;
import com.miroro.zues.utils.AppUtils;
import com.miroro.zues.utils.IoUtils;
import com.miroro.zues.utils.JsonUtils;
import com.miroro.zues.utils.LogUtils;
import com.jalrirel.vplayer.UnityBridge;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import tv.miroro.basis.router.facade.callback.ApiActionCallback;

//
// 浏览用户卡片Presenter
//
public class BrowseUserPresenter extends HomeCardContract.Presenter {
    /**
     * index is the last card position passed to loadCardAvatars. breakpoint is the paging cursor for
     * the next home-page request.
     */
    static class CardState {
        /**
         * loadHomePage appends to this list and setNavItems clears and refills it, so a card index
         * stays valid only until the next setNavItems.
         */
        List<HomePageCard> cards;
        int index;
        String breakpoint;

        CardState() {
            cards = new ArrayList<>();
            index = 0;
            breakpoint = "";
        }
    }

    /**
     * This is static, so it is shared by every presenter instance and outlives them. First-page
     * cards therefore persist across instances.
     */
    private static CardState defaultState = new CardState();
    /**
     * Every card lookup in this class goes through this reference, so switching it in setNavItems
     * changes what all the other methods see.
     */
    private CardState state;
    private boolean firstPage = true;
    /**
     * Role ids whose adorn download is in flight; prepareAvatar adds them and its callback removes
     * them.
     */
    private List<String> pendingRoleIds;
    /**
     * Role ids whose resources are downloaded, oldest-used first: loadCardAvatars moves a shown
     * role to the tail and prepareAvatar evicts from the head. Additions and evictions lock on
     * this list.
     */
    private List<String> readyRoleIds;
    /**
     * Assigned only in the constructor, so this flag never skips the neighbour preload in
     * loadCardAvatars.
     */
    private boolean preloadEnabled;
    /**
     * Eviction runs only when readyRoleIds holds more than this many ids, that is 11 or more.
     */
    private final int cacheLimit = 10;

    public BrowseUserPresenter() {
        state = defaultState;
        pendingRoleIds = new ArrayList<>();
        readyRoleIds = new ArrayList<>();
        preloadEnabled = true;
    }

    @Override
    public void setNavItems(String jsonState, boolean isFirstPage) {
        firstPage = isFirstPage;
        if (firstPage) {
            // The shared state is reused, and its cards are replaced once new items are parsed.
            // Later pages get a fresh state.
            state = defaultState;
        } else {
            state = new CardState();
        }

        // When AppUtils rejects the string, the chosen state is left as is: an empty new state for
        // later pages, or the earlier shared cards for a first page.
        if (AppUtils.isNullOrNullString(jsonState)) {
            return;
        }

        HomePageResponse.NavItems navItems = JsonUtils.fromJsonSafe(jsonState, HomePageResponse.NavItems.class);
        if (navItems == null) {
            return;
        }
        // The cards are cleared only after a successful parse, so an unparseable string keeps the
        // old list.
        state.cards.clear();
        state.breakpoint = navItems.getBreakpoint();
        // Only type 0 cards with an adorn are kept, because prepareAvatar downloads each card's
        // adorn by its position in this list.
        for (HomePageCard card : navItems.getItems()) {
            if (card.getType() == 0 && card.getMeta().getAdorn() != null) {
                state.cards.add(card);
            }
        }
    }

    @Override
    public void loadHomePage() {
        // The request uses the current state's breakpoint, and the results are appended to the
        // current state.
        MyHttpManager.getInstance().getHomePage(state.breakpoint, new ApiResponseHandler(this) {
            @Override
            public void onSuccess(String toast, JSONObject data) {
                try {
                    // getJSONObject and getString throw when a field is missing. That is routed to
                    // onFailure(-1, null), so showCardError receives null.
                    JSONObject feedsObj = data.getJSONObject("data");
                    String navItemsJson = feedsObj.getString("navItems");
                    HomePageResponse.NavItems navItems = JsonUtils.fromJsonSafe(navItemsJson, HomePageResponse.NavItems.class);
                    if (navItems == null) {
                        onFailure(-1, null);
                        return;
                    }

                    // The cursor is replaced before the cards are appended, so the next
                    // loadHomePage sends the breakpoint from this response; unlike setNavItems,
                    // existing cards are kept.
                    state.breakpoint = navItems.getBreakpoint();
                    for (HomePageCard card : navItems.getItems()) {
                        if (card.getType() == 0 && card.getMeta().getAdorn() != null) {
                            state.cards.add(card);
                        }
                    }
                    view.showHomeCards();
                } catch (JSONException e) {
                    e.printStackTrace();
                    onFailure(-1, null);
                }
            }

            @Override
            public void onFailure(int code, String message) {
                view.showCardError(message);
            }
        });
    }

    @Override
    public void loadCardAvatars(int index) {
        // An out-of-range index returns before state.index is touched.
        if (index >= state.cards.size()) {
            return;
        }

        // 更新播放index
        state.index = index;

        // 检查并处理当前场景
        final String roleId = roleIdAt(index);
        // Gender 0 counts as the default gender.
        final boolean isDefaultGender = isDefaultGenderAt(index);
        // Example: with ready ids [A, B, C] and role B here, the view shows B and the list becomes
        // [A, C, B]. If B is pending, nothing is done, because the download's success callback
        // shows it.
        if (readyRoleIds.contains(roleId)) {
            view.showCardRole(index, roleId, isDefaultGender);

            // lru update that roleId
            readyRoleIds.remove(roleId);
            readyRoleIds.add(roleId);
        } else if (!pendingRoleIds.contains(roleId)) {
            // prepare avatar
            prepareAvatar(index);
        }

        // 预处理prev和next avatar，prev先处理
        if (!preloadEnabled) {
            return;
        }

        // Neighbours are preloaded previous-first. A role that is already ready or pending only
        // triggers showCardAt, which prevents duplicate downloads.
        int prevIndex = index - 1;
        if (prevIndex >= 0) {
            String prevRoleId = roleIdAt(prevIndex);
            if (readyRoleIds.contains(prevRoleId) || pendingRoleIds.contains(prevRoleId)) {
                view.showCardAt(prevIndex);
            } else {
                prepareAvatar(prevIndex);
            }
        }
        int nextIndex = index + 1;
        // The next card is preloaded only when it exists, so nothing past the last card is fetched
        // here.
        if (nextIndex < state.cards.size()) {
            String nextRoleId = roleIdAt(nextIndex);
            if (readyRoleIds.contains(nextRoleId) || pendingRoleIds.contains(nextRoleId)) {
                view.showCardAt(nextIndex);
            } else {
                prepareAvatar(nextIndex);
            }
        }
    }

    @Override
    public int getCurrentIndex() {
        return state.index;
    }

    @Override
    public List<HomePageCard> getHomeCards() {
        // Returns the live list, not a copy, so holders see later appends, and a first-page
        // setNavItems clears it in place.
        return state.cards;
    }

    @Override
    public HomePageCard getHomeCard(int index) {
        // 越界时返回null
        if (index >= state.cards.size()) {
            return null;
        }

        return state.cards.get(index);
    }

    @Override
    public void subscribeUser(final int index, final long userId) {
        // get throws for an index outside the list before any request is sent.
        final HomePageCard card = state.cards.get(index);
        MyHttpManager.getInstance().subscribeUser(userId, new ApiResponseHandler(this) {
            @Override
            public void onSuccess(String toast, JSONObject data) {
                view.showSubscribed(userId);
                // The card is looked up before the request, so later list changes do not affect it.
                card.getMeta().setSubscribe(true);
            }

            @Override
            public void onFailure(int code, String message) {
                view.showCardError(message);
            }
        });
    }

    @Override
    public void unsubscribeUser(final int index, long userId) {
        final HomePageCard card = state.cards.get(index);
        MyHttpManager.getInstance().unsubscribeUser(userId, new ApiResponseHandler(this) {
            @Override
            public void onSuccess(String toast, JSONObject data) {
                view.showUnsubscribed(userId);
                card.getMeta().setSubscribe(false);
            }

            @Override
            public void onFailure(int code, String message) {
                view.showCardError(message);
            }
        });
    }

    private void prepareAvatar(final int index) {
        LogUtils.debug("BrowseUserPresenterImpl", "preparedUserAvatarRes index=" + index);

        // At most one id is evicted per call. Example: with 11 ready ids the oldest is dropped,
        // leaving 10, and a successful download brings the list back to 11.
        synchronized (readyRoleIds) {
            // 如果已经保存的过多，需要先删除老的
            if (readyRoleIds.size() > cacheLimit) {
                final String oldRoleId = readyRoleIds.get(0);
                readyRoleIds.remove(0);
                LogUtils.debug("BrowseUserPresenterImpl", "preparedUserAvatarRes clear roleId=" + oldRoleId);
                // After eviction the role is in neither list, so a later visit to that card
                // downloads it again.
                UnityBridge.Ins().DestoryRole(oldRoleId);
                IoUtils.deleteDirectory(UnityBridge.Ins().GetConfigPath(oldRoleId));
            }
        }

        // 开始取资源
        final HomePageCard card = state.cards.get(index);
        // The role id is the user's uid as a decimal string, the same form roleIdAt builds.
        final String roleId = ""+card.getMeta().getUser().getUid();
        LogUtils.debug("BrowseUserPresenterImpl", "preparedUserAvatarRes roleId=" + roleId);
        final boolean isDefaultGender = card.getMeta().getUser().getGender() == 0 ? true : false;
        // The role is marked pending before the download starts, so loadCardAvatars will not request
        // it a second time. It is cleared on both success and failure.
        pendingRoleIds.add(roleId);
        AvatarResDownloadManager.getInstance().downloadAdorn(card.getMeta().getAdorn(),  new ApiActionCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess() {
                synchronized (readyRoleIds) {
                    readyRoleIds.add(roleId);
                }
                pendingRoleIds.remove(roleId);
                view.showCardRole(index, roleId, isDefaultGender);
            }

            @Override
            public void onFailure(int errorCode, @Nullable String errMsg, @Nullable Throwable error) {
                LogUtils.error("BrowseUserPresenterImpl", "downloadAdorn failed! error=" + errMsg);
                // The role is not added to readyRoleIds on failure, so the next loadCardAvatars
                // for it starts a new download.
                pendingRoleIds.remove(roleId);
            }
        });
    }

    private String roleIdAt(int index) {
        if (index >= state.cards.size()) {
            // Callers in this class check bounds before calling, so the null result is not reached
            // from loadCardAvatars.
            return null;
        }
        return "" + state.cards.get(index).getMeta().getUser().getUid();
    }

    private boolean isDefaultGenderAt(int index) {
        if (index >= state.cards.size()) {
            // Out of range falls back to true, the same as gender 0.
            return true;
        }

        return state.cards.get(index).getMeta().getUser().getGender() == 0 ? true : false;
    }
}
