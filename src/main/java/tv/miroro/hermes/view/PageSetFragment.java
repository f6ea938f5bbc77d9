/*
 * Hosts one emoji set's pager and tab strip. The set index from arguments selects emojis from the
 * EmojiParser singleton, and EmojViewPager pages them using this fragment's child fragment
 * manager.
 */
package tv.miroro.hermes.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miroro.zues.utils.AppUtils;
import com.miroro.zues.widget.psts.PagerSlidingTabStrip;

import java.util.ArrayList;

import tv.miroro.hermes.EmojiClickListener;
import tv.miroro.hermes.EmojiParser;
import tv.miroro.hermes.R;
import tv.miroro.hermes.model.EmojiOptions;
import tv.miroro.hermes.model.Emojicon;

/**
 * @des 整个viewPager的容器Fragment，进行viewPager数据显示
 */

public class PageSetFragment extends Fragment {

    private ArrayList<Emojicon> emojis;
    private int pageIndex = 0;
    private EmojiClickListener listener;
    private EmojiOptions options;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.hermes_emoji_viewpager_container, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle arguments = getArguments();
        if (arguments != null) {
            // getInt returns 0 when the key is absent, so the first set is used.
            pageIndex = arguments.getInt("bundle_key");//页码索引，tab标签
            options = arguments.getParcelable("displayOptions");
        }
        emojis = (ArrayList<Emojicon>) EmojiParser.getInstance().getEmojis(pageIndex);
        if (AppUtils.isCollectionEmpty(emojis)) {
            // An empty set leaves the pager without an adapter and the tabs unbound.
            return;
        }
        // The listener is handed over only here, so setListener must be called before the view is
        // created.
        EmojViewPager emojViewPager = (EmojViewPager) view.findViewById(R.id.emoji_viewPager);
        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);

        //add Emoji
        emojViewPager.setEmojiData(getChildFragmentManager(), emojis, listener, options);

        // Bound after setEmojiData, so the strip finds the adapter already in place.
        tabs.setViewPager(emojViewPager);
        emojViewPager.setCurrentItem(0);
    }

    public void setListener(EmojiClickListener listener) {
        this.listener = listener;
    }
}
