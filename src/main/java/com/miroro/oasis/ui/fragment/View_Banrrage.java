/*
 * Shows a live room's chat messages in a RecyclerView and keeps them in step with a DanmuPoller
 * built from the room id passed to newInstance. Polled batches go through addMessages into
 * historyList, which is capped at 500 entries. The part that passes the type filter in
 * filterMessages goes into displayList, which the adapter renders with a tips entry at index 0
 * when roomTips is set. A StringList bus event replaces the filter, and refreshList then rebuilds
 * displayList from history. autoScroll and paused decide whether changes reach the adapter and
 * whether the list follows the newest row, while host-facing events go out through
 * BanrrageCallback.
 */
package com.miroro.oasis.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;

import com.miroro.oasis.R;
import com.miroro.oasis.event.Envelope;
import com.miroro.oasis.event.StringList;
import com.miroro.oasis.message.flag.Placeholder;
import com.miroro.oasis.bean.ActionInfo;
import com.miroro.oasis.bean.DanmuBeans.DanmuBackstageBean;
import com.miroro.oasis.bean.DanmuBeans.DanmuMessageBean;
import com.miroro.oasis.bean.User;
import com.miroro.oasis.constants.ChatInfo;
import com.miroro.oasis.ui.adapter.DanmuListAdapter;
import com.miroro.oasis.utils.DanmuMessageMapper;
import com.miroro.oasis.toolkit.imagecache.NinePatchCache;
import com.miroro.oasis.widget.danmu.DanmuPoller;
import com.miroro.zues.bus.EventBus;
import com.miroro.zues.utils.DensityUtils;
import com.miroro.zues.utils.AppUtils;
import com.miroro.zues.utils.LogUtils;
import com.miroro.zues.widget.adapterview.recyclerview.helper.LayoutPositionHelper;
import com.miroro.zues.widget.adapterview.recyclerview.layoutmanager.KasLinearLayoutManager;
import com.miroro.zues.widget.fresco.FrescoThumbnailView;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import tv.miroro.basis.rxjava.annotation.Subscribe;

public class View_Banrrage extends Fragment implements View.OnClickListener {
    private Context context = null;
    private View rootView = null;
    private DanmuListAdapter adapter = null;
    private Button scrollBottomButton;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Rows handed to the adapter; every change is followed by setCount with the new size before a
     * notify call.
     */
    private ArrayList<ChatInfo> displayList = null;
    private ArrayList<ChatInfo> pendingList = null;
    /**
     * Every accepted message, unfiltered and oldest first; addMessages keeps the newest 500, and
     * refreshList rebuilds displayList from it.
     */
    private ArrayList<ChatInfo> historyList = null;
    /**
     * Reused buffer that filterMessages returns; it is cleared on each call, so callers copy out
     * of it before they filter again.
     */
    private ArrayList<ChatInfo> filteredList = null;
    /**
     * Message types to hide, taken from the last StringList event; null or empty means no
     * filtering.
     */
    private ArrayList<String> filterTypes = null;
    /**
     * True while the list should follow new rows; a drag clears it, and reaching the bottom or a
     * forced scroll sets it again.
     */
    private boolean autoScroll = true;
    /**
     * Set between onPause and onResume; refreshDisplay and notifyAdapter then return before they
     * touch the adapter or scroll.
     */
    private boolean paused = false;
    private long roomId;
    private String roomTips;

    protected DanmuPoller danmuManager;

    private final CompositeDisposable disposables = new CompositeDisposable();

    private HashMap<String, Drawable> drawableCache;

    private FrescoThumbnailView backgroundImage;

    private BanrrageCallback callback;

    /**
     * Host hooks; each call site checks callback for null first, so a host may leave it unset.
     */
    public interface BanrrageCallback {
        void onChatClick(ChatInfo info);

        void onChatLongClick(ChatInfo info);

        void onAction(ActionInfo liveInfo);

        void onAnimation(long uid, long targetUid, String icon);

        void onNotice();

        void onSpectators(int count, List<User> userList);
    }

    public void setCallback(BanrrageCallback callback) {
        this.callback = callback;
    }

    /**
     * onCreateView reads both keys back, so the fragment must be built here; without arguments
     * getArguments returns null and onCreateView throws.
     */
    public static View_Banrrage newInstance(long roomId, String roomTips) {
        View_Banrrage fragment = new View_Banrrage();
        Bundle bundle = new Bundle();
        bundle.putLong("roomId", roomId);
        bundle.putString("room_tips", roomTips);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        // Paired with EventBus.unregister in release(), which onDestroy calls.
        EventBus.register(this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.view_banrrage_page, container, false);
        Bundle bundle = getArguments();
        roomId = bundle.getLong("roomId");
        roomTips = bundle.getString("room_tips");
        // The lists must exist before addTipsMessage inserts into displayList and before
        // initDanmuManager starts fetching.
        displayList = new ArrayList<>();
        historyList = new ArrayList<>();
        pendingList = new ArrayList<>();
        addTipsMessage();
        initDanmuManager((int) roomId);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        scrollBottomButton = view.findViewById(R.id.btn_scrollbottom);
        scrollBottomButton.setOnClickListener(this);
        recyclerView = view.findViewById(R.id.list_banrrage);
        layoutManager = new KasLinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        // Zero durations and no change animations stop the frequent inserts, trims and jumps to
        // the bottom from animating.
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
            itemAnimator.setAddDuration(0);
            itemAnimator.setChangeDuration(0);
            itemAnimator.setMoveDuration(0);
            itemAnimator.setRemoveDuration(0);
        }
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The bottom check runs once scrolling settles; starting a drag turns auto-follow
                // off, so new messages no longer pull the list down.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    updateScrollButton();
                } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    autoScroll = false;
                }
            }
        });
        adapter = new DanmuListAdapter(context, displayList);
        adapter.setOnItemListener(new DanmuListAdapter.OnItemListener() {
            @Override
            public void onChatClick(ChatInfo chatInfo) {
                if (callback != null) {
                    callback.onChatClick(chatInfo);
                }
            }

            @Override
            public void onChatLongClick(ChatInfo chatInfo) {
                if (callback != null) {
                    callback.onChatLongClick(chatInfo);
                }
            }
        });
        recyclerView.setAdapter(adapter);
        // displayList may already hold the tips entry and early messages, so the count is synced
        // when the adapter is attached.
        adapter.setCount(displayList.size());
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns at once for a url that isNullOrNullString rejects, or after release() has cleared
     * context. The stub is inflated on the first call and reused afterwards. The height is the
     * screen height minus a video area of width × h_thumb_height_def / h_thumb_width_def, minus
     * the tab height. Multiplying before dividing keeps integer precision: a 1080×1920 screen with
     * a 9 to 16 ratio and a 120 px tab gives 1920 − 607 − 120 = 1193.
     */
    public void showBackgroundImage(String backgroundImageUrl) {
        if (AppUtils.isNullOrNullString(backgroundImageUrl) || context == null) {
            return;
        }
        if (backgroundImage == null) {
            ViewStub viewStub = rootView.findViewById(R.id.iv_banrrage_bg);
            backgroundImage = (FrescoThumbnailView) viewStub.inflate();
        }
        int screenHeight, backgroundHeight;
        Point point = DensityUtils.getScreenSize(context);
        screenHeight = point.y;
        backgroundHeight = screenHeight - point.x * context.getResources().getInteger(R.integer.h_thumb_height_def) / context.getResources().getInteger(R.integer.h_thumb_width_def) - context.getResources().getDimensionPixelSize(R.dimen.videoplayer_tab_height);
        backgroundImage.setVisibility(View.VISIBLE);
        backgroundImage.loadImage(backgroundImageUrl, 0, point.x, backgroundHeight);
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        // Only the count and rows are resynced: refreshDisplay would smooth-scroll to -1 on an
        // empty list, which RecyclerView rejects.
        if (adapter != null) {
            adapter.setCount(displayList.size());
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onDestroyView() {
        // Stops polling when the view goes; a Placeholder event calls start() on the poller again.
        danmuManager.pause();
        NinePatchCache.release();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        this.disposables.dispose();
        super.onDestroy();

        // release() runs after super.onDestroy and clears context, so isFinished() turns true and
        // later bus events are dropped.
        release();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_scrollbottom) {
            if (recyclerView != null) {
                // Rebuilds from history with a forced jump to the last row, which also hides this
                // button and turns auto-follow back on.
                refreshList(true);
            }
        }
    }

    @Subscribe
    public void onGameUpdateDanmu(Placeholder event) {
        danmuManager.start();
    }

    @Subscribe
    public void onUpdateBanrrageTurnEvent(StringList stringList) {
        if (isFinished()) {
            return;
        }
        if (context != null && !((Activity) context).isFinishing()) {
            if (stringList == null) {
                return;
            }
            // names is kept by reference, so release() later clears that same list; an empty list
            // turns filtering off.
            filterTypes = stringList.names;
            refreshList(true);
        }
    }

    @Subscribe
    public void onMessageEvent(Envelope event) {
        if (isFinished()) {
            return;
        }
        switch (event.code) {
            // payload carries the background image url
            case 49: {
                // A background url that arrives while paused is dropped, not kept for onResume.
                if (paused) {
                    return;
                }
                if (event.payload != null) {
                    String backgroundImageUrl = event.payload.toString();
                    showBackgroundImage(backgroundImageUrl);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * True once release() has nulled context or the activity is finishing; the bus handlers return
     * early on it.
     */
    protected boolean isFinished() {
        return context == null || ((Activity) context).isFinishing();
    }

    private void updateScrollButton() {
        int firstVisiblePosition = LayoutPositionHelper.findFirstVisibleItemPosition(layoutManager);
        int visibleItemCount = layoutManager.getChildCount();
        int totalItemCount = layoutManager.getItemCount();
        // The list counts as at the bottom when the first visible position plus the child count
        // reaches the item count. First 90, 10 children and 100 items give 100, so auto-follow is
        // restored and the button hidden. With first 91 the sum of 101 exceeds the total, and the
        // list is also rebuilt from history and jumped to the end.
        if (firstVisiblePosition + visibleItemCount >= totalItemCount) {
            autoScroll = true;
            if (scrollBottomButton != null) {
                scrollBottomButton.setVisibility(View.GONE);
            }
            if (firstVisiblePosition + visibleItemCount > totalItemCount) {
                refreshList(true);
            }
        }
    }

    /**
     * Inserts at index 0. When roomTips is empty nothing is inserted, and index 0 is then an
     * ordinary message that the size trims also keep.
     */
    public void addTipsMessage() {
        if (TextUtils.isEmpty(roomTips)) {
            return;
        }
        ChatInfo mi = new ChatInfo();
        // Type "-1" marks the tips row; it is never in historyList, so filterMessages never sees
        // it.
        mi.mType = "-1";
        mi.mContent = roomTips;
        displayList.add(0, mi);
    }

    private void refreshList(boolean forceScroll) {
        if (displayList == null) {
            displayList = new ArrayList<ChatInfo>();
        }
        // keep only the tips entry at index 0, if there is one
        int index = TextUtils.isEmpty(roomTips) ? 0 : 1;
        while (index < displayList.size()) {
            displayList.remove(index);
        }
        // With an empty history only the tips entry (if any) stays, and the list is redrawn
        // without a forced scroll.
        ArrayList<ChatInfo> filterList = filterMessages(historyList);
        if (filterList == null) {
            refreshDisplay(false);
            return;
        }
        displayList.addAll(filterList);
        int size = displayList.size();
        // Trims from index 1 while index stays below size - 100, and entry 0 is kept. Up to 202
        // entries this leaves 101; for example, 150 ends as entry 0 plus the newest 100. Beyond
        // that, the size guard stops the loop once index passes the shrinking list, so 500 entries
        // end at 250.
        if (size > 100) {
            index = 1;
            int rest = size - 100;
            while (index < rest) {
                if (index < displayList.size()) {
                    displayList.remove(1);
                } else {
                    break;
                }
                index++;
            }
        }
        refreshDisplay(forceScroll);
    }

    // Drops messages whose type is in filterTypes; type "2" stays unless it is flagged and "2" is filtered
    private ArrayList<ChatInfo> filterMessages(ArrayList<ChatInfo> srcList) {
        if (filteredList == null) {
            filteredList = new ArrayList<>();
        }
        filteredList.clear();
        // Null only for a null or empty source; if every message is filtered out, the result is
        // the empty buffer instead.
        if (srcList == null || srcList.size() <= 0) {
            return null;
        }
        if (filterTypes == null || filterTypes.size() == 0) {
            // With no filter the source list itself comes back, not a copy.
            return srcList;
        }
        for (ChatInfo mi : srcList) {
            if ("2".equals(mi.mType) && (!mi.mFilter || !filterTypes.contains("2"))) {
                filteredList.add(mi);
            } else {
                if (!filterTypes.contains(mi.mType)) {
                    filteredList.add(mi);
                }
            }
        }
        return filteredList;
    }

    private void initDanmuManager(int roomId) {
        // A new poller with this listener is created on every onCreateView, and fetching starts at
        // the end of this method.
        danmuManager = new DanmuPoller(roomId);
        danmuManager.setListener(new DanmuPoller.DanmuListener() {
            @Override
            public void onMessages(List<DanmuMessageBean> messages) {
                ArrayList<ChatInfo> chatList = new ArrayList<>();
                for (DanmuMessageBean msg : messages) {
                    // Only types 1, 3, 4 and 6 become chat rows; String.valueOf compares the type
                    // by its text form.
                    if ("1".equals(String.valueOf(msg.getType())) || "4".equals(String.valueOf(msg.getType())) || "6".equals(String.valueOf(msg.getType())) || "3".equals(String.valueOf(msg.getType()))) {
                        chatList.add(DanmuMessageMapper.toChatInfo(msg));
                    }
                    // Type 3 messages with animation data also go to onAnimation, but only once
                    // the poller reports a non-empty breakpoint.
                    if (!TextUtils.isEmpty(danmuManager.getBreakpoint())) {
                        if ("3".equals(String.valueOf(msg.getType()))) {
                            if (msg.getMeta().getAnimation() != null) {
                                if (callback != null) {
                                    callback.onAnimation(msg.getUser().getUid(), msg.getMeta().getAnimation().getTargetUid(), msg.getMeta().getAnimation().getIcon());
                                }
                            }

                        }
                    }
                }
                // forceScroll is true, so each non-empty batch jumps to the last row and turns
                // auto-follow back on, even after a drag; an empty batch returns inside
                // addMessages.
                addMessages(chatList, true, true);
            }

            @Override
            public void onBackstage(List<DanmuBackstageBean> messages) {
                // Backstage messages are only logged by id.
                for (DanmuBackstageBean msg : messages) {
                    LogUtils.debug("View_Banrrage", "id=" + msg.getId());
                }
            }

            @Override
            public void onNotice() {
                if (callback != null) {
                    callback.onNotice();
                }
            }

            @Override
            public void onAction(ActionInfo liveInfo) {
                if (callback != null) {
                    callback.onAction(liveInfo);
                }
            }

            @Override
            public void onSpectators(int spectators, List<User> top3) {
                if (callback != null) {
                    callback.onSpectators(spectators, top3);
                }
            }
        });
        danmuManager.fetchDanmu();
    }

    /**
     * With addHistory, appends the batch to history and its filtered part to displayList, then
     * notifies the adapter of the exact ranges inserted and removed. Without it, the batch
     * replaces history and the whole list is redrawn. Null or empty input does nothing.
     */
    public void addMessages(ArrayList<ChatInfo> chatList, boolean addHistory, boolean forceScroll) {
        if (chatList == null || chatList.size() <= 0) {
            return;
        }
        if (addHistory) {
            if (displayList == null) {
                displayList = new ArrayList<>(chatList);
                addTipsMessage();
                refreshDisplay(forceScroll);
            } else {
                if (historyList == null) {
                    historyList = new ArrayList<>();
                }
                historyList.addAll(chatList);
                int totalCount = historyList.size();
                // Drops the oldest entries beyond 500: 498 stored plus a batch of 5 gives 503, so
                // the first 3 are removed.
                if (totalCount > 500) {
                    historyList.subList(0, totalCount - 500).clear();
                }
                ArrayList<ChatInfo> filterList = filterMessages(chatList);
                int oldSize = displayList.size();
                if (filterList != null) {
                    displayList.addAll(filterList);
                }
                int newCount = displayList.size();
                // Shown while the user has scrolled away, even when the filter removed the whole
                // batch.
                if (!autoScroll && scrollBottomButton != null) {
                    scrollBottomButton.setVisibility(View.VISIBLE);
                }
                if (!AppUtils.isCollectionEmpty(filterList)) {
                    // Inserted rows start at the old size; they are reported before the trim, so
                    // the positions match the list as it stood then.
                    notifyAdapter(forceScroll, 1, oldSize, filterList.size());
                }
                // The list grows past 200 rows and is then trimmed from index 1 as in refreshList.
                // At 201 rows, 100 are removed and 101 kept; at 205 rows the size guard stops
                // after 102 removals and 103 are kept. The removed count feeds the range notice.
                if (newCount > 200) {
                    int count = 0;
                    int index = 1;
                    int rest = newCount - 100;
                    while (index < rest) {
                        if (index < displayList.size()) {
                            displayList.remove(1);
                            count++;
                        } else {
                            break;
                        }
                        index++;
                    }
                    notifyAdapter(forceScroll, 2, 1, count);
                }
            }
        } else {
            // A null displayList gets the batch copied in unfiltered, and historyList is left as
            // it was.
            if (displayList == null) {
                displayList = new ArrayList<ChatInfo>(chatList);
                addTipsMessage();
            } else {
                if (historyList == null) {
                    historyList = new ArrayList<ChatInfo>();
                }
                historyList.clear();
                historyList.addAll(chatList);
                displayList.clear();
                addTipsMessage();
                ArrayList<ChatInfo> filterList = filterMessages(chatList);
                if (filterList != null) {
                    displayList.addAll(filterList);
                }
            }
            refreshDisplay(forceScroll);
        }
    }

    // action: 1 = items inserted, 2 = items removed, otherwise full refresh
    private void notifyAdapter(boolean forceScroll, int action, int positionStart, int itemCount) {
        // While paused the list still changes, but the adapter is not told. onResume resyncs the
        // count and redraws the list.
        if (paused) {
            return;
        }
        if (adapter != null) {
            adapter.setCount(displayList.size());
            if (action == 1) {
                adapter.notifyItemRangeInserted(positionStart, itemCount);
            } else if (action == 2) {
                adapter.notifyItemRangeRemoved(positionStart, itemCount);
                // Rows after the removed range shift up, so up to 100 of them from positionStart
                // are rebound with the "notifydata" payload.
                adapter.notifyItemRangeChanged(positionStart, 100, "notifydata");
            } else {
                adapter.notifyDataSetChanged();
            }
        }
        if (forceScroll || autoScroll) {
            autoScroll = true;
            if (scrollBottomButton != null) {
                scrollBottomButton.setVisibility(View.GONE);
            }
            // A forced scroll jumps straight to the last row, while an auto-following list glides
            // there; with neither, the view stays where the user left it.
            if (forceScroll) {
                recyclerView.scrollToPosition(displayList.size() - 1);
            } else {
                recyclerView.smoothScrollToPosition(displayList.size() - 1);
            }
        }
    }

    /**
     * Full redraw, used when the list is rebuilt rather than appended; the pause and scroll rules
     * match notifyAdapter.
     */
    private void refreshDisplay(boolean forceScroll) {
        if (paused) {
            return;
        }
        if (adapter != null) {
            adapter.setCount(displayList.size());
            adapter.notifyDataSetChanged();
        }
        if (forceScroll || autoScroll) {
            autoScroll = true;
            if (scrollBottomButton != null) {
                scrollBottomButton.setVisibility(View.GONE);
            }
            if (forceScroll) {
                recyclerView.scrollToPosition(displayList.size() - 1);
            } else {
                recyclerView.smoothScrollToPosition(displayList.size() - 1);
            }
        }
    }

    /**
     * Drops every list, view and reference and unregisters from the bus; isFinished later checks
     * the nulled context.
     */
    private void release() {
        EventBus.unregister(this);
        if (adapter != null) {
            adapter.setCount(0);
            adapter = null;
        }
        if (displayList != null) {
            displayList.clear();
            displayList = null;
        }
        if (historyList != null) {
            historyList.clear();
            historyList = null;
        }
        if (drawableCache != null) {
            drawableCache.clear();
            drawableCache = null;
        }
        context = null;
        rootView = null;
        recyclerView = null;
        scrollBottomButton = null;
        if (filteredList != null) {
            filteredList.clear();
            filteredList = null;
        }
        if (pendingList != null) {
            pendingList.clear();
            pendingList = null;
        }
        adapter = null;
        if (filterTypes != null) {
            filterTypes.clear();
            filterTypes = null;
        }
        layoutManager = null;
        roomId = 0;
    }
}
