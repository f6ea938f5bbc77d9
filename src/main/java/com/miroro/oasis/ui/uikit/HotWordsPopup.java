/*
 * Shows a fixed-height list of hot words in a PopupWindow above an anchor and reports the tapped
 * word to an optional listener. The list given to the constructor backs the adapter directly. A
 * tap looks up the word in that adapter by the clicked position. Unlike the other popups' flags,
 * isShowing asks the window itself, so it stays correct however the window closes.
 */
package com.miroro.oasis.ui.uikit;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.miroro.oasis.R;
import com.miroro.zues.utils.DensityUtils;
import com.miroro.zues.widget.adapterview.recyclerview.adapter.CommonRecyclerViewAdapter;

import java.util.List;

public class HotWordsPopup {

    private Context context;
    private PopupWindow popupWindow;

    private View rootView;
    private RecyclerView hotWordsList;
    private CommonRecyclerViewAdapter<String> adapter;

    private List<String> hotWords;
    private HotWordsListener listener;

    public HotWordsPopup(Context context, List<String> hotWords) {
        this.context = context;
        this.hotWords = hotWords;

        // The height is fixed at 247dp converted to pixels. showAsDropDown repeats the same value
        // to lift the popup above the anchor, so the two must change together.
        popupWindow = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, DensityUtils.dp2px(context, 247.0F));
        // Style 0 shows and hides the window without animation.
        popupWindow.setAnimationStyle(0);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setContentView(createContentView());
    }

    public void setListener(HotWordsListener listener) {
        this.listener = listener;
    }

    private View createContentView() {
        rootView = LayoutInflater.from(context).inflate(R.layout.view_window_hot_words, null);
        hotWordsList = (RecyclerView) rootView.findViewById(R.id.rv_hot_words_list);
        hotWordsList.setLayoutManager(new LinearLayoutManager(context));

        adapter = new CommonRecyclerViewAdapter<String>(hotWords
                , R.layout.item_hot_words, (view, position) -> onItemClick(view, position)) {
            @Override
            public void bindItem(ViewHolder holder, String s) {
                holder.setText(R.id.tv_hot_words, s);
            }
        };
        hotWordsList.setAdapter(adapter);

        return rootView;
    }

    private void onItemClick(View view, int position) {
        if (listener != null) {
            // The position comes from the adapter's click callback; with no listener the tap is
            // ignored.
            listener.onHotWordsItemClick(adapter.getItem(position));
        }
    }

    public void showAsDropDown(View anchor, int xOffset, int yOffset) {
        if (popupWindow != null) {
            // Example: at 3x density, 247dp is 741px. With a 120px anchor and yOffset 0, the y
            // offset is -741 - 120 = -861, which puts the popup's bottom edge on the anchor's top.
            int height = DensityUtils.dp2px(context, 247.0F);
            // place the popup above the anchor
            popupWindow.showAsDropDown(anchor, xOffset, -height - anchor.getMeasuredHeight() + yOffset);
        }
    }

    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    public boolean isShowing() {
        // False when the window is null; otherwise reports the window's real state.
        return popupWindow != null && popupWindow.isShowing();
    }


    public interface HotWordsListener {

        void onHotWordsItemClick(String word);

    }
}
