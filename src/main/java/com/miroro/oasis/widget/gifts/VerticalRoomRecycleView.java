/*
 * One page of the gift panel: a grid RecyclerView that shows gifts, keeps a single selection
 * through each gift's mSelectFlag, and shows a detail popup above an item on long press or while
 * the finger drags across items. Taps and long presses go to selectItem. It records the selected
 * view, gift and position, tells the GiftSelectListener, and redraws the old and new items with a
 * payload. Payload binds only toggle the selected look and report the selection again.
 * replaceGifts swaps the content and tries to keep the selection by gift id. Lifting or cancelling
 * the touch closes the popup.
 */
package com.miroro.oasis.widget.gifts;

import android.content.Context;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.miroro.oasis.R;
import com.miroro.oasis.bean.GiftBeans.GeneralGift;
import com.miroro.zues.utils.AppUtils;
import com.miroro.zues.utils.DensityUtils;
import com.miroro.zues.widget.FlowLayout;
import com.miroro.zues.widget.adapterview.OnItemClickListener;
import com.miroro.zues.widget.adapterview.OnItemLongClickListener;
import com.miroro.zues.widget.adapterview.recyclerview.adapter.CommonRecyclerViewAdapter;
import com.miroro.zues.widget.fresco.FrescoThumbnailView;
import com.miroro.zues.widget.fresco.ImageSizes;

import java.util.ArrayList;
import java.util.List;

public class VerticalRoomRecycleView extends RecyclerView {

    private Context context;
    private CommonRecyclerViewAdapter<GeneralGift> adapter;
    private GridLayoutManager layoutManager;

    /**
     * The adapter is built on this list object, so its content is always changed in place with
     * clear and addAll and never reassigned.
     */
    public List<GeneralGift> gifts;
    /**
     * The selected view, gift and position are read directly by the pager view. selectedPosition
     * -1 means nothing is selected.
     */
    public View selectedIconView;
    public GeneralGift selectedGift = null;
    public int selectedPosition = -1;
    private PopupWindow popupWindow;
    /**
     * Position whose popup is showing, or -1. handleTouchEvent ignores moves while it is -1, so
     * dragging selects items only after a long press has opened the popup.
     */
    private int touchedPosition = -1;
    /**
     * Page number passed as the last argument of onGiftSelected.
     */
    private int pageIndex;
    private GiftSelectListener selectListener;
    private int spanCount = 5;
    private FrescoThumbnailView popupIcon;
    private TextView popupExpiredTime;
    private TextView popupName;
    private TextView popupPrice;
    private FlowLayout popupTags;
    private TextView popupDesc;
    private View popupView;
    private boolean isTouchSelecting = false;
    private String sourceTag;

    public VerticalRoomRecycleView(Context context, AttributeSet attrs, int defStyleAttr, int panelIndex, GiftSelectListener listener, String tag, int spanCount) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        this.pageIndex = panelIndex;
        this.selectListener = listener;
        this.sourceTag = tag;
        this.spanCount = spanCount;
        initView(context);
    }

    public VerticalRoomRecycleView(Context context, int panelIndex, GiftSelectListener listener, String tag, int spanCount) {
        this(context, null, panelIndex, listener, tag, spanCount);
    }

    public VerticalRoomRecycleView(Context context, AttributeSet attrs, int panelIndex, GiftSelectListener listener, String tag, int spanCount) {
        this(context, attrs, 0, panelIndex, listener, tag, spanCount);
    }

    private void initView(Context context) {
        gifts = new ArrayList<>();
        layoutManager = new GridLayoutManager(context, spanCount);
        adapter = new CommonRecyclerViewAdapter<GeneralGift>(gifts, R.layout.room_gift_item, new OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                selectItem(itemView, position);
            }
        }, new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(View itemView, int position) {
                // The long press selects the item and opens the popup. The parent is then stopped
                // from intercepting, so the pager does not turn pages while the finger moves over
                // items.
                selectItem(itemView, position);
                VerticalRoomRecycleView.this.showPopup(itemView, position);
                VerticalRoomRecycleView.this.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        }) {
            @Override
            public void bindItem(ViewHolder holder, GeneralGift gift) {
                if (gift != null) {
                    holder.setImage(R.id.iv_gift_icon, gift.icon, R.drawable.default_gift, ImageSizes.DEFAULT, ImageSizes.DEFAULT);
                    if (AppUtils.isNullOrNullString(gift.mCornerImage)) {
                        // INVISIBLE rather than GONE keeps the label's space in the item layout.
                        holder.getView(R.id.iv_gift_label).setVisibility(INVISIBLE);
                    } else {
                        holder.setVisible(true, R.id.iv_gift_label);
                        holder.setImage(R.id.iv_gift_label, gift.mCornerImage, R.drawable.default_gift, ImageSizes.DEFAULT, ImageSizes.DEFAULT);
                    }
                    holder.setText(R.id.tv_gift_name, gift.name);
                    TextView price = (TextView) holder.getView(R.id.tv_gift_price);
                    price.setText(String.valueOf(gift.price));
                    // Currency 0 and 1 pick the price icon. Other values clear the drawable.
                    if (gift.currency == 0) {
                        price.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_gift_small_bi, 0);
                    } else if (gift.currency == 1) {
                        price.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_gift_small_dou, 0);
                    } else {
                        price.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    }
                    if (gift.mSelectFlag) {
                        holder.getView(R.id.rl_gift_item_root).setSelected(true);
                    } else {
                        holder.getView(R.id.rl_gift_item_root).setSelected(false);
                    }
                }
            }

            @Override
            public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position, @NonNull List payloads) {
                // Payload binds come from selectItem's notifyItemChanged calls. They only toggle
                // the selected look and skip rebinding images and text.
                if (!AppUtils.isCollectionEmpty(payloads)) {
                    if (gifts != null && position < gifts.size()) {
                        if (gifts.get(position).mSelectFlag) {
                            viewHolder.getView(R.id.rl_gift_item_root).setSelected(true);
                            selectedIconView = viewHolder.getView(R.id.iv_gift_icon);
                            selectedPosition = position;
                            if (selectListener != null) {
                                // Passes the stored selectedGift, not gifts.get(position), so the
                                // owner keeps the gift that selectItem or replaceGifts recorded.
                                selectListener.onGiftSelected(selectedIconView, selectedGift, position, pageIndex);
                            }
                        } else {
                            viewHolder.getView(R.id.rl_gift_item_root).setSelected(false);
                        }
                    }
                } else {
                    // Without a payload, the call falls back to the full bind below.
                    this.onBindViewHolder(viewHolder, position);
                }
            }

            @Override
            public void onBindViewHolder(ViewHolder viewHolder, int position) {
                super.onBindViewHolder(viewHolder, position);
                if (gifts != null && position < gifts.size()) {
                    View rootItemView = viewHolder.getView(R.id.rl_gift_item_root);
                    if (rootItemView != null) {
                        // The cast requires the item root's layout params to be GridLayoutManager
                        // params, meaning the root is the item view itself.
                        GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) rootItemView.getLayoutParams();
                        // Items in the row index (gifts.size() - 1) / spanCount get a 16dp bottom
                        // margin. Example: spanCount 5 and 7 gifts give 6 / 5 = 1, so positions 5
                        // and 6 get it.
                        if (position / spanCount == ((gifts.size() - 1) / spanCount)) {
                            //如果是最后一行的Item，增加bottom的间距
                            params.bottomMargin = DensityUtils.dp2px(context, 16);
                        } else {
                            params.bottomMargin = 0;
                        }
                    }
                    // A full bind of the flagged item reports it again, so selectedIconView points
                    // at the freshly bound icon. This replaces the rough child view set in
                    // replaceGifts.
                    if (gifts.get(position).mSelectFlag) {
                        selectedIconView = viewHolder.getView(R.id.iv_gift_icon);
                        selectedPosition = position;
                        if (selectListener != null) {
                            selectListener.onGiftSelected(selectedIconView, selectedGift, position, pageIndex);
                        }
                    }
                }
            }
        };
        this.setLayoutManager(layoutManager);
        this.setAdapter(adapter);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // When handleTouchEvent returns true, the event never reaches RecyclerView, so
        // drag-selecting does not scroll the grid.
        boolean touched = handleTouchEvent(event);
        return touched || super.dispatchTouchEvent(event);
    }

    /**
     * 检测touch，选择position
     */
    public boolean handleTouchEvent(MotionEvent event) {
        // Up and cancel still return false, so normal dispatch also receives them.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            touchedPosition = -1;
            dismissPopup();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (touchedPosition == -1) {
                return false;
            }
            // The event coordinates are local to this view, which is the space findChildViewUnder
            // expects.
            View view = this.findChildViewUnder((int) event.getX(), (int) event.getY());
            int position = view != null ? this.getChildAdapterPosition(view) : NO_POSITION;
            if (position == NO_POSITION) {
                return false;
            }
            // Moving within the same item consumes the event without rebuilding the popup.
            if (position == touchedPosition) {
                return true;
            }
            if (gifts == null || position < 0 || position > gifts.size()) {
                return false;
            } else if (view != null){
                touchedPosition = position;
                selectItem(view, position);
                this.showPopup(view, position);
                this.getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            }
        }

        return false;
    }

    /**
     * gifts.get(index) runs before the null check below, so callers must pass an index inside
     * gifts.
     */
    private void selectItem(View itemView, int index) {
        selectedIconView = itemView.findViewById(R.id.iv_gift_icon);
        selectedGift = gifts.get(index);
        selectedPosition = index;
        if (selectListener != null) {
            selectListener.onGiftSelected(selectedIconView, selectedGift, index, pageIndex);
        }
        if (gifts != null && adapter != null) {
            // The loop clears every other flag and remembers the last one cleared. For example,
            // selecting 4 while 2 is flagged refreshes 2 and 4. When no other gift was flagged,
            // previousIndex stays 0, so item 0 is refreshed.
            int previousIndex = 0;
            for (int i = 0; i < gifts.size(); i++) {
                if (i != index) {
                    if (gifts.get(i).mSelectFlag) {
                        gifts.get(i).mSelectFlag = false;
                        previousIndex = i;
                    }
                } else {
                    gifts.get(i).mSelectFlag = true;
                }
            }
            // Payload 1 sends both refreshes through the payload branch of onBindViewHolder.
            adapter.notifyItemChanged(previousIndex, 1);
            adapter.notifyItemChanged(index, 1);
        }
    }

    /**
     * Keeps the previous selection when a gift with the same id is present, re-pointing
     * selectedGift at the new object. Otherwise it selects the first gift, or nothing when the
     * resulting list is empty.
     */
    public void replaceGifts(List<GeneralGift> newGifts, boolean autoSelect) {
        // Clearing in place keeps the list object the adapter holds.
        gifts.clear();
        if (newGifts != null) {
            this.gifts.addAll(newGifts);
        }
        boolean found = false;
        if (selectedGift != null) {
            for (int i = 0, size = gifts.size(); i < size; i++) {
                // Matching is by id, because the new list can hold different objects for the same
                // gift.
                if (gifts.get(i) != null && gifts.get(i).id == selectedGift.id) {
                    gifts.get(i).mSelectFlag = true;
                    // gifts was filled from newGifts in the same order, so index i refers to the
                    // same object in both lists.
                    selectedGift = newGifts.get(i);
                    selectedPosition = i;
                    found = true;
                    break;
                }
            }
        }
        if (!found) {
            selectedIconView = null;
            selectedGift = null;
            selectedPosition = -1;
            if (!gifts.isEmpty()) {
                gifts.get(0).mSelectFlag = true;
                // getChildAt(0) is whichever child is attached first. The full bind triggered
                // below replaces it with item 0's icon.
                selectedIconView = getChildAt(0);
                selectedGift = newGifts.get(0);
                selectedPosition = 0;
            }
        }
        // A full notify makes the bind report the flagged item again to the listener.
        adapter.notifyDataSetChanged();
    }

    public void setGifts(List<GeneralGift> newGifts) {
        replaceGifts(newGifts, false);
    }

    private void initPopup() {
        // dismissPopup discards the window, so each new press inflates a new one.
        if (popupWindow != null) return;
        popupView = LayoutInflater.from(context).inflate(R.layout.room_gift_pop_view, null);
        popupIcon = (FrescoThumbnailView) popupView.findViewById(R.id.iv_gift_icon);
        popupExpiredTime = (TextView) popupView.findViewById(R.id.tv_expired_time);
        popupName = (TextView) popupView.findViewById(R.id.tv_gift_name);
        popupPrice = (TextView) popupView.findViewById(R.id.tv_gift_price);
        popupTags = (FlowLayout) popupView.findViewById(R.id.ll_gift_tags);
        popupDesc = (TextView) popupView.findViewById(R.id.tv_gift_desc);

        popupWindow = new PopupWindow(popupView, DensityUtils.dp2px(context, 250), ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_room_gift_pop));
        // The popup takes neither focus nor outside touches, so drag events keep reaching this
        // grid while it shows.
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(false);
        popupWindow.update();
    }

    private void showPopup(View itemView, int position) {
        if (itemView == null || position < 0 || gifts == null || position >= gifts.size()) return;
        GeneralGift gift = gifts.get(position);
        if (popupWindow == null) {
            initPopup();
        }
        // Recording the position lets later move events continue from this item.
        touchedPosition = position;
        popupIcon.loadImage(gift.icon, R.drawable.default_gift, ImageSizes.DEFAULT, ImageSizes.DEFAULT);
        //有效期
        if (AppUtils.isNullOrNullString(gift.mExpiredTimeDesc)) {
            popupExpiredTime.setVisibility(GONE);
        } else {
            popupExpiredTime.setText(gift.mExpiredTimeDesc);
            popupExpiredTime.setVisibility(VISIBLE);
        }
        popupName.setText(gift.name);
        if (gift.price <= 0) {
            popupPrice.setVisibility(GONE);
        } else {
            popupPrice.setText(gift.price + context.getString(R.string.video_send_gift_coin_unit));
            popupPrice.setVisibility(VISIBLE);
        }
        if (AppUtils.isCollectionEmpty(gift.mTagLists)) {
            popupTags.removeAllViews();
            popupTags.setVisibility(GONE);
        } else {
            popupTags.removeAllViews();
            for (int i = 0; i < gift.mTagLists.size(); i ++) {
                View tagItemView = LayoutInflater.from(context).inflate(R.layout.room_gift_pop_tag_item, popupTags, false);
                ((TextView) tagItemView.findViewById(R.id.tv_tag)).setText(gift.mTagLists.get(i));
                popupTags.addView(tagItemView);
            }
            popupTags.setVisibility(VISIBLE);
        }
        popupDesc.setText(gift.mDesc);
        int[] location = new int[2];
        itemView.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        Point p = DensityUtils.getScreenSize(context);
        // Measuring with UNSPECIFIED gives the content size before showing, and that size is used
        // for placement instead of the 250dp window width.
        popupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // Centres the popup on the item. An item at x 100 and 60 wide with a popup 200 wide gives
        // 100 + 30 − 100 = 30. The popup is then clamped to keep 5dp from the right edge, or moved
        // to 5dp when it would start left of 0.
        int positionX = x + (itemView.getWidth() / 2 - (popupView.getMeasuredWidth() / 2));
        if (positionX + popupView.getMeasuredWidth() + DensityUtils.dp2px(context, 5) > p.x) {
            positionX = p.x - popupView.getMeasuredWidth() - DensityUtils.dp2px(context, 5);
        } else if (positionX < 0) {
            positionX = DensityUtils.dp2px(context, 5);
        }
        // Places the popup 15dp above the item's top. This value is not clamped at the top of the
        // screen.
        int positionY = y - popupView.getMeasuredHeight() - DensityUtils.dp2px(context, 15);
        if (!popupWindow.isShowing()) {
            popupWindow.showAtLocation(itemView, Gravity.NO_GRAVITY, positionX, positionY);
        } else {
            // Passing -1 for width and height keeps the current size while moving the popup.
            popupWindow.update(positionX, positionY, -1, -1);
        }
    }

    private void dismissPopup() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    /**
     * Returns true only when it had to scroll. It returns false when nothing is selected or the
     * selection is already within the visible positions.
     */
    public boolean scrollToSelected() {
        if (selectedPosition == -1) {
            return false;
        }
        if (layoutManager != null && (selectedPosition < layoutManager.findFirstVisibleItemPosition() || selectedPosition > layoutManager.findLastVisibleItemPosition())) {
            this.scrollToPosition(selectedPosition);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Receives the icon view, the selected gift object, the position within the page and the page
     * index.
     */
    public interface GiftSelectListener {
        void onGiftSelected(View view, Object result, int position, int page);
    }
}
