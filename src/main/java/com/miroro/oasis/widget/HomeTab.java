package com.miroro.oasis.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miroro.oasis.R;
import com.miroro.oasis.utils.AppPrefs;
import com.miroro.zues.bus.EventBus;

/**
 * The bottom bar of the main screen: home, messages, "+", timeline and own page, in that order.
 * A tap on a page tab moves the highlight there and reports the tab index to the page listener;
 * selectTab only moves the highlight.
 */
public class HomeTab extends LinearLayout {
    private static final int[] TAB_NAMES = {R.string.home_tab_home, R.string.home_tab_message,
            R.string.home_tab_add, R.string.home_tab_find, R.string.home_tab_mine};

    private final TextView[] tabs = new TextView[TAB_NAMES.length];
    private PageListener pageListener;

    public interface PageListener {
        void onPageSelected(int index);
    }

    public HomeTab(Context context) {
        this(context, null);
    }

    public HomeTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setBackgroundColor(Color.WHITE);
        for (int i = 0; i < TAB_NAMES.length; i++) {
            final int index = i;
            TextView tab = new TextView(context);
            tab.setText(TAB_NAMES[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(0, 24, 0, 24);
            tab.setOnClickListener(v -> {
                // "+" is an action, and adolescent mode opens only home and the own page, so only
                // the tabs that open keep the highlight.
                if (index != 2 && (index == 0 || index == 4 || !AppPrefs.getInstance().isAdolescentMode())) {
                    selectTab(index);
                }
                if (pageListener != null) {
                    pageListener.onPageSelected(index);
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            tabs[i] = tab;
        }
        selectTab(0);
        EventBus.register(this);
    }

    public void setPageListener(PageListener pageListener) {
        this.pageListener = pageListener;
    }

    public void selectTab(int position) {
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == position);
            tabs[i].setTextColor(i == position ? getResources().getColor(R.color.selected_red)
                    : getResources().getColor(R.color.default_text_color));
        }
    }

    public void unregisterBus() {
        EventBus.unregister(this);
    }
}
