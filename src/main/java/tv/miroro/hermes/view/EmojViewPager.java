/*
 * Splits one emoji set into fixed-size pages, each an EmojiFragment with its own grid, and serves
 * them through a state pager adapter. setEmojiData needs a fragment manager. It chooses small or
 * large layout from the first emoji's kind, slices the list, pads the last small page so a
 * backspace lands in its final cell, and keeps every page alive. While attached, the pager listens
 * on the event bus for EmojiSwitchEvent, which a long-press preview posts, and toggles touch
 * handling from it.
 */
package tv.miroro.hermes.view;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.AttributeSet;

import com.miroro.zues.bus.EventBus;
import com.miroro.zues.utils.AppUtils;
import com.miroro.zues.widget.psts.PagerSlidingTabStrip;
import com.miroro.zues.widget.psts.TabIcon;
import com.miroro.zues.widget.viewpager.KasViewPager;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.basis.rxjava.annotation.Subscribe;
import tv.miroro.hermes.EmojiClickListener;
import tv.miroro.hermes.R;
import tv.miroro.hermes.event.EmojiSwitchEvent;
import tv.miroro.hermes.model.EmojiOptions;
import tv.miroro.hermes.model.Emojicon;

/**
 * @des Emoji table
 */
public class EmojViewPager extends KasViewPager {
    public EmojViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmojViewPager(Context context) {
        super(context);
    }

    /**
     * Serves the prebuilt fragments in order. As tab provider it gives the same normal and
     * selected icons for every index, and no title, width or custom icon.
     */
    private static class EmojiPagerAdapter extends FragmentStatePagerAdapter implements PagerSlidingTabStrip.TabProvider {

        private List<EmojiFragment> fragments;

        EmojiPagerAdapter(FragmentManager fm, List<EmojiFragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments != null ? fragments.size() : 0;
        }

        @Override
        public int getIconResNormal(int index) {
            return R.drawable.hermes_emoji_pager_indicator_n;
        }

        @Override
        public int getIconResSelected(int index) {
            return R.drawable.hermes_emoji_pager_indicator_p;
        }

        @Override
        public String getTabTitle(int index) {
            return null;
        }

        @Override
        public int getTabWidth(int index) {
            return 0;
        }

        @Override
        public TabIcon getTabIcon(int index) {
            return null;
        }
    }

    /**
     * @param emojicons 主要由外部传入emoji表情数据，进一步解析处理，
     *                  最终利用fragmentStatePagerAdapter插入到viewPager中显
     */
    public void setEmojiData(FragmentManager fm, ArrayList<Emojicon> emojicons, EmojiClickListener listener, EmojiOptions options) {
        // When the manager is missing or the list is empty, nothing is set, so the pager keeps any
        // adapter it already had.
        if (fm == null || AppUtils.isCollectionEmpty(emojicons)) {
            return;
        }
        int count = emojicons.size();
        //表情UI状态处理：大表情还是小表情
        Emojicon firstEmoji = emojicons.get(0);
        boolean isLarge = false;
        // Kind "1" or "2" on the first emoji switches the whole set to large mode. The check must
        // match EmojiFragment, which picks 5 or 6 grid columns the same way.
        if (!AppUtils.isNullOrNullString(firstEmoji.kind) && (firstEmoji.kind.equals("1") || firstEmoji.kind.equals("2"))) {
            isLarge = true;
        }

        //表情显示页码和页数处理
        int columns = 6;
        int pageSize = 17;
        if (isLarge) {
            columns = 5;
            pageSize = 10;
        }
        // Ceiling division: 40 small emojis at 17 per page give 2 full pages plus 6 left over, so
        // 3 pages.
        int pageCount = count / pageSize;
        int remainder = count % pageSize;
        if (remainder != 0) {
            pageCount++;
        }

        //根据表情个数进行分页缓存，利用viewpager与adapter(StatusPager)来显示Emoji
        List<EmojiFragment> emojiFragments = new ArrayList<>();
        int startIndex = 0;
        int endIndex = 0;
        for (int i = 0; i < pageCount; i++) {
            startIndex = i * pageSize;
            ArrayList<Emojicon> pageEmojis = new ArrayList<>();
            // Only the last page takes the tail, and only in small mode does it get padding and a
            // backspace. Earlier pages hold exactly pageSize emojis.
            if (i == pageCount - 1) {
                remainder = count - startIndex;
                for (int j = 0; j < remainder; j++) {
                    pageEmojis.add(emojicons.get(startIndex + j));
                }
                if (!isLarge) {
                    // Fills the row up to its last column. With 6 left: 6 - 0 - 1 = 5 spaces, and
                    // the backspace makes 12 cells, two full rows. With 17 left (34 emojis): 0
                    // spaces, and the backspace makes 18.
                    int needPadding = columns - (remainder % columns) - 1;
                    for (int j = 0; j < needPadding; j++) {
                        Emojicon padding = new Emojicon();
                        // Spaces carry gifRes 0, so they never preview, and iconRes 0, so the grid
                        // draws them blank. EmojiFragment drops their clicks by this tag.
                        padding.tag = "space";
                        padding.gifRes = 0;
                        padding.iconRes = 0;
                        pageEmojis.add(padding);
                    }

                    Emojicon backspace = new Emojicon();
                    backspace.tag = "backspace";
                    backspace.gifRes = 0;
                    backspace.iconRes = R.drawable.hermes_emoji_icon_back;
                    pageEmojis.add(backspace);
                }
            } else {
                endIndex = startIndex + pageSize;
                for (int j = startIndex; j < endIndex; j++) {
                    pageEmojis.add(emojicons.get(j));
                }
            }

            EmojiFragment fragment = EmojiFragment.newInstance(pageEmojis, options);
            fragment.setListener(listener);
            emojiFragments.add(fragment);
        }
        EmojiPagerAdapter pagerAdapter = new EmojiPagerAdapter(fm, emojiFragments);
        setAdapter(pagerAdapter);

        int pages = pagerAdapter.getCount();
        // A limit equal to the page count keeps every page fragment alive instead of rebuilding
        // pages on swipe.
        setOffscreenPageLimit(pages);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        //这个方法是自动调用
        super.onDetachedFromWindow();
        EventBus.unregister(this);
    }

    @Subscribe
    public void onMessageEvent(EmojiSwitchEvent event) {
        // Passes the negation: the long-press event carries false, so setTouchDisabled gets true;
        // the release event carries true, which gives false.
        setTouchDisabled(!event.disabled);
    }
}
