/*
 * Shows gifts as a horizontally paged grid. The flat gift list is split by each gift's mGroup into
 * ordered groups, and each group becomes one VerticalRoomRecycleView page inside a ViewPager
 * driven by the inner GiftPagerAdapter. While no groups exist, setGifts goes through setGiftList
 * to build every page; later calls reuse the pages, append or tag surplus ones, and replace their
 * contents. Selection lives in each page. Page changes and item taps copy it into the inherited
 * panelView, gift and index fields and pass it to panelListener. Detaching drops the pages, and
 * attaching again resets the state so the next load starts over.
 */
package com.miroro.oasis.widget.gifts;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miroro.oasis.R;
import com.miroro.oasis.bean.GiftBeans.GeneralGift;
import com.miroro.oasis.bean.GiftBeans.GiftPanelStatus;
import com.miroro.zues.utils.AppUtils;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class VerticalRoomGiftView extends BaseGiftView {

    /**
     * Written only by setGiftList and passed to onTabLoaded.
     */
    private int panelIndex = -1;
    private GiftPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    /**
     * Holds one page per gift group, in group order. The adapter count, the page-selected handler
     * and the getters all index into it. It is null between onDetachedFromWindow and the next
     * onAttachedToWindow.
     */
    public List<VerticalRoomRecycleView> recycleViews;
    /**
     * Index into recycleViews of the page the pager shows. It is set by onPageSelected and reset
     * to 0 on init and on reattach.
     */
    private int currentPage = 0;
    private int spanCount = 5;
    private CompositeDisposable disposables = new CompositeDisposable();
    private Context context;
    /**
     * Flat copy of the last list given. Together with giftGroups it decides whether setGifts
     * updates pages in place or rebuilds them.
     */
    private List<GeneralGift> gifts;
    /**
     * Gifts keyed by mGroup in first-seen order, as built by groupGifts. The key order is the page
     * order.
     */
    private Map<Integer, List<GeneralGift>> giftGroups;

    public VerticalRoomGiftView(Context context, AttributeSet attrs, int defStyleAttr, int spanCount) {
        super(context, attrs, defStyleAttr);
        this.spanCount = spanCount;
        initView(context);
    }

    public VerticalRoomGiftView(Context context, int spanCount) {
        this(context, null, spanCount);
    }

    public VerticalRoomGiftView(Context context, AttributeSet attrs, int spanCount) {
        this(context, attrs, 0, spanCount);
    }

    private void initView(Context context) {
        this.context = context;
        selected = false;

        LayoutInflater inflater = LayoutInflater.from(context);
        // With attachToRoot true, inflate returns this view, so the lookup below searches the
        // inflated layout.
        View view = inflater.inflate(R.layout.gift_room_base_view, this, true);
        viewPager = view.findViewById(R.id.gift_kasvp);
        recycleViews = new ArrayList<>();
        pagerAdapter = new GiftPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        currentPage = 0;
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Copies the newly shown page's own selection into the shared fields and reports
                // it, so switching pages acts like picking that page's selected gift. The view's
                // tag must be set before pages change, because its toString is passed on.
                currentPage = position;
                VerticalRoomRecycleView recycleView = recycleViews.get(position);
                panelView = recycleView.selectedIconView;
                gift = recycleView.selectedGift;
                index = recycleView.selectedPosition;
                if (panelListener != null) {
                    panelListener.onItemClick(panelView, gift, index, getTag().toString());
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void setGifts(ArrayList<GeneralGift> giftList, String tag, int index) {
        if (giftList == null) {
            giftList = new ArrayList<>();
        }
        // Update path: pages already exist, so only the difference in group count is added or
        // removed. Every page then receives its group's gifts in order.
        if (gifts != null && giftGroups != null) {
            Map<Integer, List<GeneralGift>> newGifts = groupGifts(giftList);
            int newSize = newGifts.size();
            int oldSize = giftGroups.size();
            // Surplus pages are tagged and dropped from recycleViews here. getItemPosition reports
            // tagged pages as POSITION_NONE, and destroyItem then removes their views. Example: 4
            // old groups and 2 new ones tag the pages at index 3 and 2.
            if ((oldSize - newSize) > 0) {
                //移除多余的VerticalRoomRecycleView
                for (int i = 0; (i < (oldSize - newSize)); i++) {
                    VerticalRoomRecycleView roomRecycleView = recycleViews.remove(recycleViews.size() - 1);
                    roomRecycleView.setTag("1");
                }
            } else if ((oldSize - newSize) < 0){
                //增加VerticalRoomRecycleView
                for (int i = 0; i < (Math.abs(oldSize - newSize)); i++) {
                    // New pages take the next page indexes. With 2 old groups and 5 new ones,
                    // pages 2, 3 and 4 are appended.
                    VerticalRoomRecycleView recycleView = new VerticalRoomRecycleView(context, (oldSize + i), itemListener, tag, spanCount);
                    recycleViews.add(recycleView);
                }
            }
            // stamp advances once per group key, so the nth key of the LinkedHashMap lands on the
            // nth page.
            int stamp = 0;
            for (Integer group : newGifts.keySet()) {
                List<GeneralGift> tmpGifts = newGifts.get(group);
                if (tmpGifts != null) {
                    // replaceGifts keeps the page's old selection when a gift with the same id is
                    // still present.
                    recycleViews.get(stamp).replaceGifts(tmpGifts, true);
                }
                stamp++;
            }
            giftGroups = newGifts;
        } else {
            // Build path: setGiftList returns early on an empty list without creating gifts, which
            // is why the fallback below is needed before the clear.
            setGiftList(giftList, tag, index);
            if (gifts == null) {
                gifts = new ArrayList<>();
            }
        }
        // gifts always mirrors the flat input, even an empty one. An empty input is reported to
        // panelListener after the pager refresh.
        gifts.clear();
        gifts.addAll(giftList);
        // The notify must follow the page-list changes, so that getItemPosition sees the tagged
        // pages and the pager removes them.
        pagerAdapter.notifyDataSetChanged();
        if (AppUtils.isCollectionEmpty(gifts)) {
            if (panelListener != null) {
                panelListener.onTabEmpty(index);
            }
        }
    }

    @Override
    public void setGiftList(List<GeneralGift> list, String tag, int index) {
        // The index is recorded even for an empty list.
        this.panelIndex = index;
        if (AppUtils.isCollectionEmpty(list)) {
            return;
        }
        int stamp = 0;
        if (panelListener != null) {
            // onTabLoaded fires only for a non-empty list, before the pages are built.
            panelListener.onTabLoaded(panelIndex);
        }
        if (gifts == null) {
            gifts = new ArrayList<>();
        } else {
            gifts.clear();
        }
        gifts.addAll(list);
        // Starts the page list over. Each group gets a new page numbered by its position in key
        // order.
        recycleViews.clear();
        giftGroups = groupGifts(list);
        int groupSize = giftGroups.size();
        for (Integer group : giftGroups.keySet()) {
            List<GeneralGift> tmpGift = giftGroups.get(group);
            if (tmpGift != null) {
                VerticalRoomRecycleView recycleView = new VerticalRoomRecycleView(context, stamp, itemListener, tag, spanCount);
                recycleView.setGifts(tmpGift);
                recycleViews.add(recycleView);
            }
            stamp++;
        }
        pagerAdapter.notifyDataSetChanged();
        // A limit equal to the group count keeps every page instantiated while scrolling, so each
        // page's selected view stays attached.
        viewPager.setOffscreenPageLimit(groupSize);
        // Set to true only here, after a non-empty list has been turned into pages.
        selected = true;
    }

    @Override
    public View getPanelView() {
        // Each getter syncs first, so it reflects the page on screen even when no callback has
        // fired since the content last changed.
        syncCurrentView();
        return super.getPanelView();
    }

    @Override
    public GeneralGift getGift() {
        syncCurrentView();
        return super.getGift();
    }

    @Override
    public int getIndex() {
        syncCurrentView();
        return super.getIndex();
    }

    private void syncCurrentView() {
        // The bounds check makes calls before any load, or after a detach, return the inherited
        // values unchanged.
        if (recycleViews != null && currentPage >= 0 && currentPage < recycleViews.size()) {
            VerticalRoomRecycleView recycleView = recycleViews.get(currentPage);
            if (recycleView != null) {
                panelView = recycleView.selectedIconView;
                gift = recycleView.selectedGift;
                index = recycleView.selectedPosition;
            }
        }
    }

    @Override
    public boolean isSendable() {
        if (recycleViews != null && currentPage >= 0 && currentPage < recycleViews.size()) {
            VerticalRoomRecycleView recycleView = recycleViews.get(currentPage);
            if (recycleView != null) {
                // Returns scrollToSelected's result. It is true only when the current page has a
                // selection outside the visible rows, which is then scrolled into view. It is
                // false when there is no selection or the selection is already visible.
                return recycleView.scrollToSelected();
            }
        }
        return false;
    }

    /**
     * Buckets gifts by mGroup in a LinkedHashMap, so groups keep the order of their first gift.
     * For example, groups 3, 1, 3, 2 give keys 3, 1, 2, with both group-3 gifts in one list. Every
     * element must be non-null, because mGroup is read from it.
     */
    private Map<Integer, List<GeneralGift>> groupGifts(List<GeneralGift> gifts) {
        Map<Integer, List<GeneralGift>> result = new LinkedHashMap<>();
        List<GeneralGift> tmpGift;
        for (int i = 0, size = gifts.size(); i < size; i ++) {
            GeneralGift gift = gifts.get(i);
            tmpGift = result.get(gift.mGroup);
            if (tmpGift == null) {
                tmpGift = new ArrayList<>();
                result.put(gift.mGroup, tmpGift);
            }
            tmpGift.add(gift);
        }
        return result;
    }

    /**
     * One listener is shared by every page, and the page argument pos is not read. The gift is
     * replaced only when the payload is a GeneralGift, so a null result keeps the previous gift.
     */
    private VerticalRoomRecycleView.GiftSelectListener itemListener = new VerticalRoomRecycleView.GiftSelectListener() {
        @Override
        public void onGiftSelected(View selected, Object o, int index, int pos) {
            panelView = selected;
            if (o instanceof GeneralGift) {
                gift = (GeneralGift) o;
            }
            VerticalRoomGiftView.this.index = index;
            if (panelListener != null) {
                panelListener.onItemClick(panelView, gift, VerticalRoomGiftView.this.index, getTag().toString());
            }
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A disposed CompositeDisposable stays disposed, and this field is never recreated.
        disposables.dispose();
        viewPager = null;
        panelView = null;
        index = -1;
        gift = null;
        if (recycleViews != null) {
            recycleViews.clear();
            // A null recycleViews is the signal that onAttachedToWindow checks. Meanwhile getCount
            // reports 0.
            recycleViews = null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // After a detach the pages are gone, so the next setGifts rebuilds them from scratch.
        // Setting the adapter again drops the old pages the pager still holds.
        if (recycleViews == null) {
            recycleViews = new ArrayList<>();
            viewPager = findViewById(R.id.gift_kasvp);
            viewPager.setAdapter(pagerAdapter);
            currentPage = 0;
            // Clearing giftGroups makes the next setGifts take the full build path.
            giftGroups = null;
        }
    }

    @Override
    public void updateStatus(GiftPanelStatus status) {
    }

    /**
     * The page objects are the VerticalRoomRecycleView views themselves, so isViewFromObject
     * compares identity.
     */
    private class GiftPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return recycleViews == null ? 0 : recycleViews.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (recycleViews == null) return;
            container.removeView((View) object);
            // Tagged pages were already dropped from recycleViews by setGifts before the notify,
            // so getCount matches.
        }

        @Override
        public int getItemPosition(Object object) {
            // Only pages given a non-empty tag, which setGifts does when shrinking, are reported
            // as POSITION_NONE. Other pages keep the default answer, so they stay in place while
            // their content is replaced.
            if (object instanceof VerticalRoomRecycleView) {
                Object tag = ((VerticalRoomRecycleView) object).getTag();
                if (tag != null && !AppUtils.isNullOrNullString(tag.toString())) {
                    return POSITION_NONE;
                }
            }
            return super.getItemPosition(object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Returns null for positions outside the current page list.
            if (recycleViews == null || (position >= recycleViews.size())) return null;
            VerticalRoomRecycleView recycleView = recycleViews.get(position);
            // the child index is capped at 2
            container.addView(recycleView, position > 2 ? 2 : position);
            return recycleView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
