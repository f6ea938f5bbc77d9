/*
 * Shows a share dialog with one or two tabs of IMShareFragment pages, all built for the
 * IMShareContent taken from the intent. initData sizes the window to its content and finds the tab
 * strip and pager. initEvents needs those views, so it relies on initData having run first. It
 * picks the page types from the conversation list and wires the adapter. With no conversations
 * only the type-1 page exists and the tab strip is hidden; otherwise a type-0 "recent" page comes
 * first.
 */
package tv.miroro.athena.ui.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.miroro.zues.utils.AppUtils;
import com.miroro.zues.widget.psts.PagerSlidingTabStrip;

import tv.miroro.athena.ChatSessionManager;
import tv.miroro.athena.R;
import tv.miroro.athena.model.IMShareContent;
import tv.miroro.athena.ui.base.IMBaseActivity;
import tv.miroro.athena.ui.fragment.IMShareFragment;

/**
 * im模块分享页面
 */

public class IMShareActivity extends IMBaseActivity {

    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    //0,1，可以动态展示
    private int[] pageTypes;
    /**
     * Read in initEvents before the adapter is created, so each page that getItem builds receives
     * the same content object.
     */
    private IMShareContent shareContent;

    @Override
    protected void pauseWidget() {

    }

    @Override
    protected void resumeWidget() {

    }

    @Override
    protected int getStatusBarHeight() {
        return 0;
    }


    @Override
    public void initData() {
        setContentView(R.layout.im_dialog_share_to_miroro);
        // A touch outside the wrap-content window finishes the activity, as a dialog would.
        setFinishOnTouchOutside(true);

        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);

        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.share_miroro_tabs);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
    }

    @Override
    public void initEvents() {

        // An empty conversation list gives pageTypes [1]; any conversations give [0, 1], so three
        // conversations still yield exactly two tabs.
        if (AppUtils.isCollectionEmpty(ChatSessionManager.getInstance().getConversationList())) {
            pageTypes = new int[1];
            pageTypes[0] = 1;
        } else {
            pageTypes = new int[2];
            pageTypes[0] = 0;
            pageTypes[1] = 1;
        }

        shareContent = (IMShareContent) getIntent().getSerializableExtra("imShareContent");

        ShareAdapter shareAdapter = new ShareAdapter(getSupportFragmentManager());
        // The offscreen limit equals the page count, so with at most two pages every fragment
        // stays alive while the user switches tabs.
        viewPager.setOffscreenPageLimit(pageTypes.length);
        viewPager.setAdapter(shareAdapter);
        viewPager.setCurrentItem(0);

        tabStrip.setViewPager(viewPager);
        tabStrip.setSelectedTab(0);
        if (pageTypes.length == 1) {
            tabStrip.setVisibility(View.GONE);
        } else {
            tabStrip.setVisibility(View.VISIBLE);
        }
    }

    private class ShareAdapter extends FragmentPagerAdapter {

        private ShareAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Reports zero pages until initEvents has filled pageTypes.
            return pageTypes != null ? pageTypes.length : 0;
        }

        @Override
        public Fragment getItem(int position) {
            if (pageTypes != null) {
                // The page type, not the position, selects the fragment. With no conversations,
                // position 0 is therefore the type-1 page.
                switch (pageTypes[position]) {
                    case 0:
                        return IMShareFragment.newInstance(0, shareContent);
                    case 1:
                        return IMShareFragment.newInstance(1, shareContent);
                }
            }
            return null;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (pageTypes != null) {
                switch (pageTypes[position]) {
                    case 0:
                        return getString(R.string.im_str_recent);
                    case 1:
                        return getString(R.string.im_str_subscribe_btn);
                }
            }
            return "";
        }
    }
}
