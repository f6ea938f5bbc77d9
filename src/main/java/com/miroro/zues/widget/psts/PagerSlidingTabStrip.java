/*
 * Builds one tab per page of the bound ViewPager in a horizontal row inside this scroll view and
 * keeps them in step with the pager. Page-change callbacks record the swipe position for the
 * indicator, restyle and centre the selected tab, then pass each event on to an optional delegate
 * listener; tab clicks go the other way through setSelectedTab to the pager. onDraw slides the
 * indicator between the current tab and the next by the swipe fraction. setViewPager must come
 * before notifyDataSetChanged, which reads the pager's adapter.
 */
package com.miroro.zues.widget.psts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The tabs of a ViewPager in a row: a tap on a tab opens its page, and a line under the tabs
 * follows the pages as they are swiped. Each tab shows the page title, or the icons and look its
 * adapter gives when the adapter is a {@link TabProvider}.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {
    private static final int SELECTED_COLOR = Color.parseColor("#FF1D212B");
    private static final int NORMAL_COLOR = Color.parseColor("#FF92A4C1");

    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint();
    private final int indicatorHeight;
    private final int tabPadding;
    private ViewPager pager;
    private ViewPager.OnPageChangeListener delegateListener;
    private Typeface typeface;
    private int typefaceStyle = Typeface.NORMAL;
    private int selectedTab;
    private int scrollPosition;
    private float scrollOffset;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fill viewport stretches the tab row to at least the strip's width so weighted tabs share
        // it; setWillNotDraw(false) makes sure onDraw, which draws the indicator, is called for
        // this view group.
        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        float density = getResources().getDisplayMetrics().density;
        indicatorHeight = (int) (2 * density);
        tabPadding = (int) (12 * density);
        indicatorPaint.setColor(Color.parseColor("#FFFF2C76"));
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Only position and offset are stored here; onDraw interpolates the indicator from
                // them on each frame of a swipe.
                scrollPosition = position;
                scrollOffset = positionOffset;
                invalidate();
                if (delegateListener != null) {
                    delegateListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Selection snaps the indicator to the new tab by zeroing the offset, until the
                // next onPageScrolled moves it.
                selectTab(position);
                if (delegateListener != null) {
                    delegateListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (delegateListener != null) {
                    delegateListener.onPageScrollStateChanged(state);
                }
            }
        });
        // Tabs are built at once from the adapter the pager already has.
        notifyDataSetChanged();
    }

    /** Gets the page events of the bound ViewPager too. */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.delegateListener = listener;
    }

    public void setTypeface(Typeface typeface, int style) {
        this.typeface = typeface;
        this.typefaceStyle = style;
        updateTabStyles();
    }

    /** Marks the tab as selected and opens its page. */
    public void setSelectedTab(int index) {
        selectTab(index);
        // ViewPager.setCurrentItem reports onPageSelected for a changed page, which calls
        // selectTab again; the check skips it when the page is already open.
        if (pager != null && pager.getCurrentItem() != index) {
            pager.setCurrentItem(index);
        }
    }

    /** Builds the tabs again from the pager's adapter. */
    public void notifyDataSetChanged() {
        // Tabs are rebuilt from scratch; with no adapter the row stays empty.
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        if (adapter == null) {
            return;
        }
        TabProvider provider = adapter instanceof TabProvider ? (TabProvider) adapter : null;
        for (int i = 0; i < adapter.getCount(); i++) {
            // A non-zero normal icon makes the tab an ImageView; its image is set only later, by
            // updateTabStyles through the selectTab call at the end.
            View tab = provider != null && provider.getIconResNormal(i) != 0 ? new ImageView(getContext()) : createTextTab(adapter, provider, i);
            final int index = i;
            tab.setOnClickListener(v -> setSelectedTab(index));
            int width = provider != null ? provider.getTabWidth(i) : 0;
            // A positive width from the provider is fixed in px; otherwise width 0 with weight 1
            // splits the row's free width evenly among such tabs.
            tabsContainer.addView(tab, width > 0 ? new LinearLayout.LayoutParams(width, LayoutParams.MATCH_PARENT)
                    : new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        selectTab(pager.getCurrentItem());
    }

    private TextView createTextTab(PagerAdapter adapter, TabProvider provider, int index) {
        TextView tab = new TextView(getContext());
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        String title = provider != null ? provider.getTabTitle(index) : null;
        // The provider's title wins when not null, otherwise the adapter's page title is used.
        tab.setText(title != null ? title : adapter.getPageTitle(index));
        TabIcon icon = provider != null ? provider.getTabIcon(index) : null;
        if (icon != null) {
            // A TabIcon puts its icon above the text with its own padding; without one the text
            // gets the default 12dp side padding.
            tab.setPadding(icon.paddingHorizontal, icon.paddingVertical, icon.paddingHorizontal, icon.paddingVertical);
            tab.setCompoundDrawablesWithIntrinsicBounds(0, icon.iconRes, 0, 0);
        } else {
            tab.setPadding(tabPadding, 0, tabPadding, 0);
        }
        return tab;
    }

    private void selectTab(int index) {
        selectedTab = index;
        scrollPosition = index;
        scrollOffset = 0;
        updateTabStyles();
        // The index may lie outside the tabs, for example before any are built; getChildAt then
        // returns null and the scroll is skipped.
        View tab = tabsContainer.getChildAt(index);
        if (tab != null) {
            // Scrolls so the tab sits in the middle: strip width 400, tab at left 600 and width
            // 100 gives 600 - 150 = 450, placing the tab at 150..250 on screen; the scroll view
            // clamps at its ends.
            smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        }
        invalidate();
    }

    private void updateTabStyles() {
        TabProvider provider = pager != null && pager.getAdapter() instanceof TabProvider ? (TabProvider) pager.getAdapter() : null;
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            View tab = tabsContainer.getChildAt(i);
            boolean selected = i == selectedTab;
            tab.setSelected(selected);
            if (tab instanceof ImageView && provider != null) {
                ((ImageView) tab).setImageResource(selected ? provider.getIconResSelected(i) : provider.getIconResNormal(i));
            } else if (tab instanceof TextView) {
                TextView text = (TextView) tab;
                TabIcon icon = provider != null ? provider.getTabIcon(i) : null;
                // A non-zero TabIcon text colour is used whether selected or not; otherwise the
                // selected and normal colours apply.
                text.setTextColor(icon != null && icon.textColor != 0 ? icon.textColor : selected ? SELECTED_COLOR : NORMAL_COLOR);
                // The selected tab is always bold; the others use the style given to setTypeface.
                text.setTypeface(typeface, selected ? Typeface.BOLD : typefaceStyle);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View current = tabsContainer.getChildAt(scrollPosition);
        if (current == null) {
            return;
        }
        float left = current.getLeft();
        float right = current.getRight();
        View next = tabsContainer.getChildAt(scrollPosition + 1);
        // While swiping from the current tab toward the next, each edge moves by the offset
        // fraction: tabs at 0..200 and 200..400 with offset 0.5 give 100..300.
        if (next != null && scrollOffset > 0) {
            left += (next.getLeft() - left) * scrollOffset;
            right += (next.getRight() - right) * scrollOffset;
        }
        // A quarter of the width is trimmed from each side, so the bar spans the middle half:
        // 100..300 draws 150..250, indicatorHeight tall at the bottom.
        float inset = (right - left) / 4;
        canvas.drawRect(left + inset, getHeight() - indicatorHeight, right - inset, getHeight(), indicatorPaint);
    }

    /**
     * A pager adapter that gives its tabs icons (normal, selected) or a look of their own instead
     * of the page titles.
     */
    public interface TabProvider {
        /**
         * Every method has a default, so an adapter overrides only what it uses; an icon of 0
         * means a text tab.
         */
        default int getIconResNormal(int index) {
            return 0;
        }

        default int getIconResSelected(int index) {
            return 0;
        }

        /** @return the tab's title, or null for the page title */
        default String getTabTitle(int index) {
            return null;
        }

        /** @return the tab's width in px, or 0 to share the width with the other tabs */
        default int getTabWidth(int index) {
            return 0;
        }

        default TabIcon getTabIcon(int index) {
            return null;
        }
    }
}
