/*
 * Shows a room's gift panel: it loads the room's gift list, lays the gifts out as pages in a
 * pager, lets the user pick recipients among the room's players, and sends the chosen gift over
 * HTTP. setGameInfo must run first, because it supplies the room id for loading and sending and
 * fills the player row. show then calls notifyShown, which loads gifts once, fills tabGifts on the
 * main thread and calls rebuildTabPages. Selection state is shared by the page listeners, the
 * pager callbacks and sendGift, and each tab's selection is stored by tab name. Both the load and
 * send responses write the coin and point balances to AppPrefs and to the two balance labels.
 */
package com.miroro.oasis.widget.gifts;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miroro.oasis.R;
import com.miroro.oasis.bean.GameBeans.BaseGameInfo;
import com.miroro.oasis.bean.GameBeans.BaseGamePlayer;
import com.miroro.oasis.bean.GameBeans.CommonGameInfo;
import com.miroro.oasis.bean.GiftBeans.GeneralGift;
import com.miroro.oasis.bean.GiftBeans.GeneralTabGift;
import com.miroro.oasis.bean.GiftBeans.GiftListResponse;
import com.miroro.oasis.bean.GiftBeans.GiftPanelStatus;
import com.miroro.oasis.bean.GiftBeans.SendGiftResponse;
import com.miroro.oasis.bean.OptionTipsInfo;
import com.miroro.oasis.myhttp.HttpCallback;
import com.miroro.oasis.myhttp.MyHttpManager;
import com.miroro.oasis.session.LoginManager;
import com.miroro.oasis.ui.dialog.OptionTipsDialog;
import com.miroro.oasis.utils.ActivityNavigator;
import com.miroro.oasis.utils.AppPrefs;
import com.miroro.oasis.utils.KasUtil;
import com.miroro.oasis.widget.menu.KasBaseMenuView;
import com.miroro.zues.toolkit.analytics.Analytics;
import com.miroro.zues.utils.AppUtils;
import com.miroro.zues.utils.DensityUtils;
import com.miroro.zues.utils.JsonUtils;
import com.miroro.zues.utils.StringUtils;
import com.miroro.zues.utils.ToastUtils;
import com.miroro.zues.widget.fresco.FrescoThumbnailView;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import tv.miroro.basis.rxjava.RxExecutor;
import tv.miroro.basis.rxjava.thread.EventThread;

/**
 * A menu view that also serves as the click handler for its own controls and as the pager's
 * page-change listener, so that switching pages updates the selected tab and gift.
 */
public class RoomSendGiftView extends KasBaseMenuView implements View.OnClickListener,
    PagerView.PageChangeListener {

    /**
     * The inner panel; its click listener does nothing, so taps on it are consumed here.
     */
    public View panelContent;

    private TextView coinText;
    private TextView pointText;
    private Button sendButton;

    private BaseGameInfo gameInfo;
    private PagerView pagerView;
    private LinearLayout playerContainer;
    private GiftSelectListener selectListener;
    private int selectedTabIndex;
    private String selectedTabName;
    /**
     * -1 means no gift is selected. sendGift refuses to send while it is negative.
     */
    private int selectedGiftPos = -1;
    private View selectedGiftView;
    private GeneralGift selectedGift = null;
    private OnGiftSentListener giftSentListener;
    /**
     * Together with fiveColumns, this sets the pager height and the column count for newly created
     * pages. Both are changed only through applyLayoutMode.
     */
    private boolean tallLayout = true;
    private boolean fiveColumns = true;

    /**
     * Filled by the gift-list response and copied into tabGifts on the main thread.
     */
    private List<GeneralTabGift> pendingTabGifts = new ArrayList<>();
    private List<GeneralTabGift> tabGifts;
    /**
     * Keyed by tab name, so a page rebuilt for a tab with the same name gets its earlier selection
     * back.
     */
    private HashMap<String, GiftPanelStatus> tabStatusMap = new HashMap<>();
    private CompositeDisposable disposables = new CompositeDisposable();

    /**
     * 本次送礼的总金额（竹豆）
     */
    private int giftValue = 0;

    public ArrayList<BaseGiftView> giftViews;

    public void setGiftSelectListener(GiftSelectListener listener) {
        this.selectListener = listener;
    }

    public RoomSendGiftView(Context context) {
        this(context, null);
    }

    public RoomSendGiftView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoomSendGiftView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView(context);
    }

    /**
     * Inflates the layout only if no content view exists yet. The animating flag makes the view
     * lookups and listener binding happen only while it is false, and it is set true here.
     */
    private void initView(Context context) {
        this.context = context;
        if (contentView == null) {
            contentView = LayoutInflater.from(getContext()).inflate(R.layout.room_send_gift_view,
                this, true);
        }
        if (!animating) {
            animating = true;
            panelContent = contentView.findViewById(R.id.content);

            panelContent.setOnClickListener(RoomSendGiftView::consumeClick);
            contentView.findViewById(R.id.iv_gift_view_close).setOnClickListener(this);
            playerContainer = contentView.findViewById(R.id.ll_send_user_contain);
            pagerView = contentView.findViewById(R.id.rl_gift_contain);
            pagerView.setPageListener(this);
            coinText = contentView.findViewById(R.id.tv_gift_cs_bi);
            coinText.setOnClickListener(this);
            pointText = contentView.findViewById(R.id.tv_gift_cs_dou);
            pointText.setOnClickListener(this);
            sendButton = contentView.findViewById(R.id.btn_present);
            sendButton.setOnClickListener(this);

            new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }
    }

    /**
     * Does nothing until tabGifts holds tabs. After that it sets the pager height to 180dp for the
     * tall layout or 95dp otherwise, then rebuilds the pages. Pages that already exist are reused
     * as they are, so a new column count only reaches pages created after this call.
     */
    public void applyLayoutMode(boolean fiveColumns, boolean tallLayout) {
        if (AppUtils.isCollectionEmpty(tabGifts)) {
            return;
        }
        this.tallLayout = tallLayout;
        this.fiveColumns = fiveColumns;
        RelativeLayout.LayoutParams pagerLp = (RelativeLayout.LayoutParams) pagerView
            .getLayoutParams();
        if (this.tallLayout) {
            pagerLp.height = DensityUtils.dp2px(context, 180);
        } else {
            pagerLp.height = DensityUtils.dp2px(context, 95);
        }
        pagerView.setLayoutParams(pagerLp);
        rebuildTabPages();
    }

    /**
     * Makes the pages match tabGifts one to one. It trims extra pages from the end, reuses pages
     * at existing indices, creates any that are missing, loads each page's gifts, restores any
     * saved selection, and finally selects the remembered tab by name, falling back to index 0.
     */
    private void rebuildTabPages() {
        if (AppUtils.isCollectionEmpty(tabGifts)) {
            return;
        }
        if (giftViews == null) {
            giftViews = new ArrayList<BaseGiftView>();
        }

        BaseGiftView giftView;

        int size = giftViews.size();
        // Example: 4 pages and 2 tabs give diff 2, so pages 3 and then 2 are removed from the
        // pager and then from the list. A zero or negative diff leaves both loops idle.
        int diff = size - tabGifts.size();
        /** 删除标签*/
        for (int i = 0; i < diff; i++) {
            pagerView.removeView(giftViews.get(size - 1 - i));
        }
        /** remove 数据 */
        for (int i = 0; i < diff; i++) {
            giftViews.remove(size - 1 - i);
        }

        for (int j = 0; j < tabGifts.size(); j++) {
            int index = j;

            if (index < giftViews.size()) {
                // 存在的标签页,继续使用
                giftView = giftViews.get(index);
            } else {
                // 少于tabGifts.size()的情况下，new
                if (tallLayout) {
                    //高，一定是五个一行
                    giftView = new VerticalRoomGiftView(context,
                        5);
                } else {
                    // Only the short layout can use 8 columns. The tall layout always uses 5.
                    if (fiveColumns) {
                        //矮,五个一行
                        giftView = new VerticalRoomGiftView(context,
                            5);
                    } else {
                        //矮,八个一行
                        giftView = new VerticalRoomGiftView(context,
                            8);
                    }
                }
                giftViews.add(giftView);
                pagerView.addView(giftView);
            }
            final GeneralTabGift gift = tabGifts.get(j);
            // The listener is replaced on every rebuild, so reused pages report to this pass's
            // callbacks.
            giftView.setPanelListener(new BaseGiftView.GiftPanelListener() {
                @Override
                public void onTabLoaded(int pos) {

                }

                // An emptied tab is dropped from tabGifts and the pages are rebuilt, which removes
                // the last page.
                @Override
                public void onTabEmpty(int index) {
                    if (tabGifts == null || index >= tabGifts.size()) {
                        return;
                    }

                    tabGifts.remove(index);
                    rebuildTabPages();

                }

                @Override
                public void onItemClick(View view, Object data, int viewPos, String mGiftTabName) {

                    selectedGiftView = view;
                    selectedGiftPos = viewPos;
                    selectedGift = (GeneralGift) data;

                    // Selection is kept per tab name, so a rebuild through rebuildTabPages can
                    // restore it with updateStatus.
                    GiftPanelStatus status = tabStatusMap.get(mGiftTabName);
                    if (status == null) {
                        status = new GiftPanelStatus();

                    }
                    status.mGeneralGiftSelectPos = selectedGiftPos;
                    status.mGeneralGiftView = selectedGiftView;
                    status.mSelectGiftObj = selectedGift;
                    status.mGiftTabName = mGiftTabName;

                    tabStatusMap.put(mGiftTabName, status);

                }

            });
            // Which of the two loaders runs depends on the page's selected flag. The room id is
            // passed as text, or as an empty string when there is no room yet.
            if (giftView.selected) {
                giftView.setGifts((ArrayList) gift.mGeneralGifts,
                    gameInfo == null || gameInfo.getRoom() == null ? ""
                        : String.valueOf(gameInfo.getRoom().getRoomId()), j);
            } else {
                // 重新设置礼物列表
                giftView.setGiftList(gift.mGeneralGifts,
                    gameInfo == null || gameInfo.getRoom() == null ? ""
                        : String.valueOf(gameInfo.getRoom().getRoomId()), j);
            }

            // Only the first stored status whose tab name matches is applied.
            Iterator iterator = tabStatusMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, GiftPanelStatus> entry = (Map.Entry<String, GiftPanelStatus>) iterator
                    .next();
                GiftPanelStatus value = entry.getValue();
                if (gift.mName.equals(value.mGiftTabName)) {
                    giftView.updateStatus(value);
                    break;
                }
            }
            // The tag holds the tab name that selectTabByName compares against.
            giftView.setTag(gift.mName);
        }

        int index = 0;
        for (int i = 0; i < tabGifts.size(); i++) {
            GeneralTabGift tab = tabGifts.get(i);

            // Example: with tabs A, B, C and selectedTabName "B", index becomes 1. An unknown or
            // empty name keeps index 0.
            if (!AppUtils.isNullOrNullString(selectedTabName) && selectedTabName.equals(tab.mName)) {
                index = i;
                break;
            }

        }
        selectTabByIndex(index);
        if (pagerView != null) {
            // Jumps to the page without animation, unlike selectTabByName.
            pagerView.setCurrentItem(index, false);
        }

    }

    /**
     * Copies the page's current gift selection into the shared fields. If i is outside giftViews,
     * nothing changes.
     */
    private void selectTabByIndex(int i) {
        for (int j = 0; j < giftViews.size(); j++) {
            BaseGiftView giftView = giftViews.get(j);
            if (i == j) {
                selectedTabIndex = j;
                if (!AppUtils.isCollectionEmpty(tabGifts) && j < tabGifts.size()) {
                    selectedTabName = tabGifts.get(j).mName;
                }
                selectedGiftView = giftView.getPanelView();
                selectedGiftPos = giftView.getIndex();
                selectedGift = giftView.getGift();
            }
        }
    }

    /**
     * Looks for the page whose tag equals the name. If no page matches, the selection stays the
     * same and the pager animates back to the current index.
     */
    private void selectTabByName(String giftName) {
        if (AppUtils.isNullOrNullString(giftName)) {
            return;
        }
        for (int j = 0; j < giftViews.size(); j++) {
            BaseGiftView giftView = giftViews.get(j);
            if (giftName.equals(giftView.getTag().toString())) {
                selectedTabIndex = j;
                if (!AppUtils.isCollectionEmpty(tabGifts) && j < tabGifts.size()) {
                    selectedTabName = tabGifts.get(j).mName;
                }
                selectedGiftView = giftView.getPanelView();
                selectedGiftPos = giftView.getIndex();
                selectedGift = giftView.getGift();
            }
        }

        if (pagerView != null) {
            pagerView.setCurrentItem(selectedTabIndex, true);
        }

    }

    @Override
    public void onPageChanged(int pos) {
        selectTabByIndex(pos);

    }

    /**
     * Shows the stored balances right away. The list is fetched only while no tabs are loaded and
     * a room is known, and the fetch is delayed by 150 ms.
     */
    public void notifyShown() {
        // 从store中读取数据
        updateCurrency(AppPrefs.getInstance().getCsBi(), AppPrefs.getInstance().getCsDou());

        if (tabGifts == null || tabGifts.size() == 0) {
            if (gameInfo == null || gameInfo.getRoom() == null) {
                return;
            }
            postDelayed(this::fetchGiftList, 150);

        }
    }

    /**
     * Requires gameInfo and its room to be present. notifyShown checks this before scheduling the
     * call.
     */
    private void fetchGiftList() {
        MyHttpManager.getInstance().getGiftList(gameInfo.getRoom().getRoomId(), new HttpCallback() {
            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(String result, JSONObject jsonObject) {
                final GiftListResponse resp = JsonUtils.fromJson(result, GiftListResponse.class);
                if (resp == null || resp.getData() == null) {
                    // Parse failures go to this callback's onError, which ignores them, so the
                    // panel stays empty.
                    onError(0, "解析数据失败");
                    return;
                }

                String coin = String.valueOf(resp.getData().getCoin());
                String point = String.valueOf(resp.getData().getPoint());
                AppPrefs.getInstance().setCsBi(coin, null);
                AppPrefs.getInstance().setCsDou(point, null);

                updateCurrency(coin, point);
                // Every returned gift goes into a single new tab, so the pager ends up with one
                // page.
                GeneralTabGift tabGift = new GeneralTabGift();
                tabGift.mGeneralGifts.addAll(resp.getData().getGifts());
                List<GeneralTabGift> tabGifts = new ArrayList<>();
                tabGifts.add(tabGift);
                if (gameInfo != null) {
                    pendingTabGifts.clear();
                    pendingTabGifts.addAll(tabGifts);
                    // Posting through the disposables container ties the update to the view's
                    // life. Once onDetachedFromWindow disposes it, a late response no longer
                    // touches the pages.
                    RxExecutor.post(disposables, EventThread.MAIN_THREAD, new Runnable() {
                        @Override
                        public void run() {

                            if (context == null) {
                                return;
                            }
                            synchronized (RoomSendGiftView.class) {
                                if (RoomSendGiftView.this.tabGifts == null) {
                                    RoomSendGiftView.this.tabGifts = new ArrayList<>();
                                }
                                RoomSendGiftView.this.tabGifts.clear();
                                RoomSendGiftView.this.tabGifts.addAll(pendingTabGifts);
                            }
                            rebuildTabPages();

                        }
                    });

                }
            }

            @Override
            public void onError(int code, String errorMsg) {

            }
        });

    }

    /**
     * Does nothing once the labels have been cleared on detach. Counts are shown through
     * formatCount with its argument 1.
     */
    private void updateCurrency(String coin, String point) {
        if (coinText == null || pointText == null) {
            return;
        }
        coinText.setText(StringUtils.formatCount(coin, 1));
        pointText.setText(StringUtils.formatCount(point, 1));
    }

    @Override
    public void show() {
        super.show();
        notifyShown();
    }

    @Override
    public void hide() {
        super.hide();
    }

    // Swallows clicks on the panel content so they don't reach the menu background.
    private static void consumeClick(View v) {
    }

    /**
     * Does nothing when gameInfo is null. Otherwise it keeps a separate CommonGameInfo built by
     * serializing and parsing the given object, then fills the recipient row. The uid names a
     * player to pre-select.
     */
    public void setGameInfo(BaseGameInfo gameInfo, long uid) {
        if (gameInfo == null) {
            return;
        }

        String json = JsonUtils.toJson(gameInfo);
        this.gameInfo = JsonUtils.fromJson(json, CommonGameInfo.class);
        populatePlayers(this.gameInfo.getPlayers(), uid);

    }

    /**
     * Child 0 of playerContainer is always the "all" toggle, and children 1 onward are players
     * tagged with their BaseGamePlayer. sendGift depends on this layout. With no players, or only
     * the logged-in user, the row stays empty and sending shows the no-recipient toast.
     */
    private void populatePlayers(List<BaseGamePlayer> players, long uid) {
        playerContainer.removeAllViews();

        if (players == null || players.size() == 0) {

            return;
        } else if (players.size() == 1
            && String.valueOf(players.get(0).getUser().getUid()).equals(LoginManager.getInstance()
            .getUserInfo().mUserID)) {
            return;
        }

        View.OnClickListener allContactListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A selected "all" toggle clears every player, and an unselected one selects every
                // player; then the toggle flips itself.
                if (view.isSelected()) {
                    for (int i = 1; i < playerContainer.getChildCount(); i++) {
                        playerContainer.getChildAt(i).setSelected(false);
                    }
                } else {
                    for (int i = 1; i < playerContainer.getChildCount(); i++) {
                        playerContainer.getChildAt(i).setSelected(true);
                    }
                }
                view.setSelected(!view.isSelected());

            }
        };
        View.OnClickListener contactListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deselecting any single player also clears "all". Selecting players one at a time
                // never sets it.
                if (v.isSelected()) {
                    playerContainer.getChildAt(0).setSelected(false);
                }
                v.setSelected(!v.isSelected());

            }
        };
        View view = LayoutInflater.from(getContext())
            .inflate(R.layout.item_send_gift_player_all, playerContainer, false);
        view.setOnClickListener(allContactListener);
        playerContainer.addView(view);

        for (BaseGamePlayer player : players) {

            // Players with a uid of 0 or less, and the logged-in user, get no entry.
            if (player.getUser().getUid() > 0 && !String.valueOf(player.getUser().getUid())
                .equals(LoginManager.getInstance().getUserInfo().mUserID)) {
                view = LayoutInflater.from(getContext())
                    .inflate(R.layout.item_send_gift_player, playerContainer, false);
                view.setOnClickListener(contactListener);
                FrescoThumbnailView contactView = view.findViewById(
                    R.id.fiv_send_gift_player_avatar);
                contactView.loadImage(player.getUser().getAvatar(),
                    player.getUser().getGender() == 1 ?
                        R.drawable.default_avatar_female
                        : R.drawable.default_avatar_male);
                view.setTag(player);
                if (player.getUser().getUid() == uid) {
                    view.setSelected(true);
                }
                playerContainer.addView(view);
            }
        }

    }

    /**
     * Collects the uids of the selected player entries, then reads the current page's selection
     * again. It sends only when login succeeds and a gift, its position and its view are all
     * present. One recipient uses the single-target request and more use the multi-target one.
     */
    private void sendGift() {
        List<Long> uids = new ArrayList<>();

        if (playerContainer.getChildCount() > 1) {
            for (int j = 1; j < playerContainer.getChildCount(); j++) {
                if (playerContainer.getChildAt(j).isSelected()) {
                    BaseGamePlayer player = (BaseGamePlayer) playerContainer
                        .getChildAt(j).getTag();
                    uids.add(player.getUser().getUid());
                }
            }
        }

        if (uids.isEmpty()) {
            ToastUtils
                .show(getContext(), getResources().getString(R.string.send_gift_no_send_player_tips));
            return;
        }
        if (giftViews != null && selectedTabIndex < giftViews.size()) {
            BaseGiftView giftView = giftViews.get(selectedTabIndex);
            if (null != giftView) {
                // Its result is not used. The next lines read the page's current selection.
                giftView.isSendable();
                selectedGiftView = giftView.getPanelView();
                selectedGiftPos = giftView.getIndex();
                selectedGift = giftView.getGift();
            }
        }

        if (KasUtil.checkLogin(context, "")) {
            int pos = selectedGiftPos;
            GeneralGift giftObj = selectedGift;
            View view = selectedGiftView;
            if (pos < 0 || giftObj == null || view == null) {

                return;
            }
            if (selectListener != null) {
                // Receives the selected gift's view and icon before the request goes out.
                selectListener.onGiftSelected(view, giftObj.icon);
            }
            if (gameInfo != null) {
                if (uids.size() == 1) {
                    sendGiftToPlayer(uids.get(0), giftObj.id);
                } else {
                    sendGiftToPlayers(uids, giftObj.id);
                }
                // giftValue is set after the request is issued, and the success callback reports
                // it to analytics. Currency 1 counts price per recipient, currency 0 counts price
                // times 100 per recipient, and price -1 gives 0. Example: price 5, currency 0, 3
                // recipients gives 1500.
                giftValue = 0;
                if (giftObj.price != -1) {
                    if (giftObj.currency == 1) {
                        giftValue = giftObj.price * uids.size();
                    } else if (giftObj.currency == 0) {
                        giftValue = giftObj.price * 100 * uids.size();
                    }

                }

            }
        }

    }

    public void sendGiftToPlayer(long uid, int giftId) {
        MyHttpManager.getInstance()
            .rewardGift(gameInfo.getRoom().getRoomId(), giftId, uid, requestCallback);
    }

    public void sendGiftToPlayers(List<Long> uids, int giftId) {

        MyHttpManager.getInstance()
            .rewardGiftMulti(gameInfo.getRoom().getRoomId(), giftId, uids, requestCallback);
    }

    /**
     * Shared by the single and multi send calls. A success notifies the host, logs analytics and
     * refreshes the balances from the response.
     */
    private HttpCallback requestCallback = new HttpCallback() {
        @Override
        public void onFinish() {
        }

        @Override
        public void onSuccess(String result, JSONObject jsonObject) {
            // The cast requires the view's context to be an Activity.
            if (context == null || ((Activity) context).isFinishing()) {
                return;
            }

            // The host is told before the response is parsed, so it is notified even when parsing
            // fails.
            if (giftSentListener != null) {
                giftSentListener.onGiftSent();
            }

            SendGiftResponse resp = JsonUtils.fromJson(result, SendGiftResponse.class);
            if (resp == null || resp.getData() == null) {
                // Code 0 falls through to the toast branch in onError.
                onError(0, "解析数据失败");
                return;
            }

            if (gameInfo != null) {
                Analytics.getInstance().getTracker()
                    .onEvent("PARTY_SEND_GIFT", "FB_PARTY_ID",
                        String.valueOf(gameInfo.getRoom().getGame().getId()),
                        "FB_ROOM_ID",
                        String.valueOf(gameInfo.getRoom().getRoomId()),
                        "FB_GIFT_VALUE_DOU",
                        String.valueOf(giftValue)
                    );
            }

            String coin = String.valueOf(resp.getData().getCoin());
            String point = String.valueOf(resp.getData().getPoint());
            AppPrefs.getInstance().setCsBi(coin, null);
            AppPrefs.getInstance().setCsDou(point, null);

            updateCurrency(coin, point);

        }

        @Override
        public void onError(int code, String errorMsg) {
            // 200: not enough coins, 300: not enough points
            if (code == 200) {
                // Type 0 is the coin dialog and type 1 is the point dialog.
                showInsufficientDialog(0);
            } else if (code == 300) {
                showInsufficientDialog(1);
            } else {
                ToastUtils.show(getContext(), errorMsg);
            }
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The host activity is picked up as the sent-listener only if it implements the interface.
        if (getContext() instanceof OnGiftSentListener) {
            giftSentListener = (OnGiftSentListener) getContext();
        }

    }

    @Override
    protected void onDetachedFromWindow() {
        // Disposing first drops any pending main-thread list update. The view references are then
        // cleared and the selection is reset to tab 0 with no gift, so a later rebuild starts
        // fresh.
        giftSentListener = null;
        disposables.dispose();
        super.onDetachedFromWindow();
        coinText = null;
        pointText = null;
        sendButton = null;
        gameInfo = null;

        selectListener = null;
        panelContent = null;
        pagerView = null;
        if (giftViews != null) {
            giftViews.clear();
            giftViews = null;
        }
        selectedGift = null;
        selectedGiftPos = -1;
        selectedGiftView = null;
        selectedTabIndex = 0;
        selectedTabName = null;
        tabStatusMap.clear();
        if (pendingTabGifts != null) {
            pendingTabGifts.clear();
            pendingTabGifts = null;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_gift_view_close:
                hide();
                break;
            // The coin label and the point label each open the account web page, using different
            // page ids.
            case R.id.tv_gift_cs_bi:
                ActivityNavigator
                    .openH5(getContext(), MyHttpManager.getH5Url(5),
                        getResources().getString(R.string.my_account));
                break;
            case R.id.tv_gift_cs_dou:
                ActivityNavigator
                    .openH5(getContext(), MyHttpManager.getH5Url(4),
                        getResources().getString(R.string.my_account));
                break;
            case R.id.btn_present:
                sendGift();
                break;
            case R.id.gift_tab:
                // Tab labels send their text as the tab name to match against the page tags.
                if (v instanceof TextView) {
                    // The tab's text must equal the tab name that rebuildTabPages set as the page
                    // tag.
                    selectTabByName(((TextView) v).getText().toString());
                }
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    /**
     * Shown only when the context is a FragmentActivity, since the dialog needs its fragment
     * manager. Accepting it opens the same account page as the matching balance label.
     */
    private void showInsufficientDialog(final int type) {
        if (!(context instanceof FragmentActivity)) {
            return;
        }
        OptionTipsInfo optionTipsInfo = new OptionTipsInfo();
        optionTipsInfo.setContent(
            getResources().getString(type == 0 ? R.string.tip_cs_bi_not_enough
                : R.string.tip_cs_dou_not_enough));
        optionTipsInfo.setYesText(
            getResources().getString(type == 0 ? R.string.tip_to_get_cs_bi
                : R.string.tip_to_get_cs_dou));
        optionTipsInfo.setNoText(getResources().getString(R.string.dialog_tip_cancel));

        OptionTipsDialog dialog = new OptionTipsDialog();
        dialog.setListener(new OptionTipsDialog.TipsDialogListener() {
            @Override
            public void onNo() {

            }

            @Override
            public void onYes() {
                if (type == 0) {
                    ActivityNavigator
                        .openH5(getContext(), MyHttpManager.getH5Url(5),
                            getResources().getString(R.string.my_account));

                } else {
                    ActivityNavigator
                        .openH5(getContext(), MyHttpManager.getH5Url(4),
                            getResources().getString(R.string.my_account));
                }
            }
        });
        Bundle arg = new Bundle();
        arg.putSerializable("optiontipsinfo", optionTipsInfo);
        dialog.setArguments(arg);
        dialog.showDialog(((FragmentActivity) context).getSupportFragmentManager());
    }

    /**
     * Implemented by the host activity, which onAttachedToWindow picks up.
     */
    public interface OnGiftSentListener {

        /**
         * on gift sent.
         */
        void onGiftSent();
    }

    /**
     * Set through setGiftSelectListener and called by sendGift just before a gift is sent.
     */
    public interface GiftSelectListener {

        /**
         * on gift selected.
         *
         * @param view the view.
         * @param icon the icon.
         */
        void onGiftSelected(View view, String icon);
    }
}
