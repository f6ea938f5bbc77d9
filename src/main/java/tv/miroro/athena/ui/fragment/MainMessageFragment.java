/*
 * Hosts the messaging screen: four tabs over a pager whose pages are IMEntranceFragment and the
 * friends, subscribe and fans lists. Tab clicks move the pager. The page change listener then
 * refreshes the selected page, reports its name through ChatManager's callback, and calls
 * updateTabIndicator. updateTabIndicator recolors the tabs and slides the indicator under the
 * selected one. The pager adapter caches the four page fragments in fields, and the listener uses
 * those fields to refresh the subscribe and fans pages.
 */
package tv.miroro.athena.ui.fragment;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miroro.zues.widget.viewpager.KasViewPager;

import tv.miroro.athena.ChatManager;
import tv.miroro.athena.R;
import tv.miroro.athena.im2.ImApi;
import tv.miroro.athena.ui.base.IMBaseFragment;

public class MainMessageFragment extends IMBaseFragment implements View.OnClickListener {

    ImageView indicator;
    TextView chatTab;
    TextView friendsTab;
    TextView subscribesTab;
    TextView fansTab;
    RelativeLayout tabs;
    KasViewPager viewPager;

    /**
     * indicatorX is the indicator's current visual left edge on screen. indicatorBaseX is its left
     * edge before any animation and is measured only once. Both are in screen coordinates, and
     * every animation offset is taken relative to the base.
     */
    private int indicatorX;
    private int indicatorBaseX;

    private IMEntranceFragment entranceFragment;
    private FriendsListFragment friendsFragment;
    private SubscribeListFragment subscribeFragment;
    private FansListFragment fansFragment;

    /**
     * Maps pager positions to page kinds. Position and kind are equal here, so the array's length
     * also fixes the page count at four.
     */
    private static final int[] PAGE_TYPES = new int[]{0, 1, 2, 3};


    private String firstParam;
    private String secondParam;

    public static MainMessageFragment newInstance(String param1, String param2) {
        MainMessageFragment fragment = new MainMessageFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    public void showChatPage() {
        // The null check is needed because this can be called before createContentView has
        // assigned the pager.
        if (viewPager != null) {
            viewPager.setCurrentItem(PAGE_TYPES[0]);
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View parent = inflater.inflate(R.layout.fragment_main_message, container, false);
        indicator = (ImageView) parent.findViewById(R.id.iv_chat_indicator);
        chatTab = (TextView) parent.findViewById(R.id.tv_chat);
        parent.findViewById(R.id.tv_chat).setOnClickListener(this);
        friendsTab = (TextView) parent.findViewById(R.id.tv_friends);
        parent.findViewById(R.id.tv_friends).setOnClickListener(this);
        subscribesTab = (TextView) parent.findViewById(R.id.tv_subscribes);
        subscribesTab.setOnClickListener(this);
        fansTab = (TextView) parent.findViewById(R.id.tv_fans);
        fansTab.setOnClickListener(this);

        tabs = (RelativeLayout) parent.findViewById(R.id.tabs);
        viewPager = (KasViewPager) parent.findViewById(R.id.vp_main_message);
        parent.findViewById(R.id.iv_add).setOnClickListener(this);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Position 1 refreshes the friends list through ImApi, position 2 calls refresh on
                // the subscribe page, and position 3 calls loadMore on the fans page. The page
                // fields stay null until the adapter creates them, hence the checks.
                viewPager.setCurrentItem(position);
                if (position == 1) {
                    //刷新好友列表
                    ImApi.getContactList(null);
                } else if (position == 2) {
                    //刷新已关注列表
                    if (subscribeFragment != null) {
                        subscribeFragment.refresh();
                    }
                } else if (position == 3) {
                    //刷新粉丝列表
                    if (fansFragment != null) {
                        fansFragment.loadMore();
                    }
                }
                updateTabIndicator();

                // Each position reports a fixed page name through the ChatManager callback.
                if (position == 0) {
                    ChatManager.getCallback().feedback("MESSAGE_CONVERSATION");
                } else if (position == 1) {
                    ChatManager.getCallback().feedback("MESSAGE_CONTACT_LIST");
                } else if (position == 2) {
                    ChatManager.getCallback().feedback("MESSAGE_SUBSCRIBE_LIST");
                } else if (position == 3) {
                    ChatManager.getCallback().feedback("MESSAGE_FANS_LIST");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Page 0 is shown first, and a ViewPager does not call onPageSelected for its initial
        // page, so page 0's report is sent here.
        ChatManager.getCallback().feedback("MESSAGE_CONVERSATION");
        // A limit equal to the page count keeps all four pages loaded once they have been created.
        viewPager.setOffscreenPageLimit(PAGE_TYPES.length);
        // The pages are managed through getFragmentManager, the manager this fragment itself
        // belongs to, not a child manager.
        MessagePagerAdapter pagerAdapter = new MessagePagerAdapter(getFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        return parent;
    }

    @Override
    protected void setupViews() {
        // Arguments are optional. Without them, both params stay null.
        if (getArguments() != null) {
            firstParam = getArguments().getString("param1");
            secondParam = getArguments().getString("param2");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_chat) {
            viewPager.setCurrentItem(PAGE_TYPES[0]);
        } else if (id == R.id.tv_friends) {
            viewPager.setCurrentItem(PAGE_TYPES[1]);
        } else if (id == R.id.tv_subscribes) {
            viewPager.setCurrentItem(PAGE_TYPES[2]);
        } else if (id == R.id.tv_fans) {
            viewPager.setCurrentItem(PAGE_TYPES[3]);
        } else if (id == R.id.iv_add) {
            ChatManager.getCallback().startFindFriendActivity(getContext());
        }
    }

    private void updateTabIndicator() {
        Rect indicatorRect = new Rect();
        indicator.getGlobalVisibleRect(indicatorRect);
        // Zero marks the base as not yet measured, so the first call records the indicator's
        // on-screen left edge. A base that really is 0 would be re-read on every call.
        if (0 == indicatorBaseX) {
            indicatorBaseX = indicatorRect.left;
            indicatorX = indicatorBaseX;
        }
        Rect targetRect = new Rect();
        // The selected tab gets the selected color and the other three get the unselected color.
        // The selected tab's on-screen rect becomes the animation target.
        if (viewPager.getCurrentItem() == PAGE_TYPES[0]) {
            chatTab.getGlobalVisibleRect(targetRect);
            chatTab.setTextColor(getContext().getResources().getColor(R.color.selected_text));
            friendsTab.setTextColor(getContext().getResources().getColor(R.color.unselected_text));
            subscribesTab.setTextColor(getContext().getResources().getColor(R.color.unselected_text));
            fansTab.setTextColor(getContext().getResources().getColor(R.color.unselected_text));
        } else if (viewPager.getCurrentItem() == PAGE_TYPES[1]) {
            friendsTab.getGlobalVisibleRect(targetRect);
            chatTab.setTextColor(getContext().getResources().getColor(R.color.unselected_text));
            friendsTab.setTextColor(getContext().getResources().getColor(R.color.selected_text));
            subscribesTab.setTextColor(getContext().getResources().getColor(R.color.unselected_text));
            fansTab.setTextColor(getContext().getResources().getColor(R.color.unselected_text));
        } else if (viewPager.getCurrentItem() == PAGE_TYPES[2]) {
            subscribesTab.getGlobalVisibleRect(targetRect);
            chatTab.setTextColor(getContext().getResources().getColor(R.color.unselected_text));
            friendsTab.setTextColor(getContext().getResources().getColor(R.color.unselected_text));
            subscribesTab.setTextColor(getContext().getResources().getColor(R.color.selected_text));
            fansTab.setTextColor(getContext().getResources().getColor(R.color.unselected_text));
        } else if (viewPager.getCurrentItem() == PAGE_TYPES[3]) {
            fansTab.getGlobalVisibleRect(targetRect);
            chatTab.setTextColor(getContext().getResources().getColor(R.color.unselected_text));
            friendsTab.setTextColor(getContext().getResources().getColor(R.color.unselected_text));
            subscribesTab.setTextColor(getContext().getResources().getColor(R.color.unselected_text));
            fansTab.setTextColor(getContext().getResources().getColor(R.color.selected_text));
        }
        // Offsets are relative to the base because TranslateAnimation moves the view away from its
        // laid-out position. Example: with a base of 40, an indicator width of 60, and a target
        // tab with left 300 and width 200, toX = 300 + (200 - 60) / 2 - 40 = 330. The animation
        // starts from the previous position.
        int fromX = indicatorX - indicatorBaseX;
        int toX = targetRect.left + (targetRect.width() - indicatorRect.width()) / 2 - indicatorBaseX;
        TranslateAnimation animation = new TranslateAnimation(fromX, toX, 0, 0);
        // fillAfter keeps the indicator drawn at the end position, because the animation does not
        // change its layout.
        animation.setFillAfter(true);
        animation.setDuration(200);
        indicator.startAnimation(animation);

        // remember where the indicator now sits so the next animation starts there
        indicatorX = targetRect.left + (targetRect.width() - indicatorRect.width()) / 2;
    }

    /**
     * Each page fragment is created once and cached in the outer fields. When a page is requested
     * again and its cached instance is still added, that instance is removed in a committed
     * transaction before being returned. The adapter can then add the same instance again.
     */
    private class MessagePagerAdapter extends FragmentStatePagerAdapter {

        private FragmentManager fragmentManager;

        MessagePagerAdapter(FragmentManager fm) {
            super(fm);
            fragmentManager = fm;
        }

        @Override
        public Fragment getItem(int position) {
            // Positions outside the page range yield null, as does any kind without a case.
            if (position < 0 || position >= PAGE_TYPES.length) {
                return null;
            }
            switch (PAGE_TYPES[position]) {
                case 0:
                    if (entranceFragment == null) {
                        entranceFragment = new IMEntranceFragment();
                    } else {
                        if (entranceFragment.isAdded()) {
                            fragmentManager.beginTransaction().remove(entranceFragment).commit();
                        }
                    }
                    return entranceFragment;
                case 1:
                    if (friendsFragment == null) {
                        friendsFragment = FriendsListFragment.newInstance(null, null);
                    } else {
                        if (friendsFragment.isAdded()) {
                            fragmentManager.beginTransaction().remove(friendsFragment).commit();
                        }
                    }
                    return friendsFragment;
                case 2:
                    if (subscribeFragment == null) {
                        subscribeFragment = new SubscribeListFragment();
                    } else {
                        if (subscribeFragment.isAdded()) {
                            fragmentManager.beginTransaction().remove(subscribeFragment).commit();
                        }
                    }
                    return subscribeFragment;
                case 3:
                    if (fansFragment == null) {
                        fansFragment = new FansListFragment();
                    } else {
                        if (fansFragment.isAdded()) {
                            fragmentManager.beginTransaction().remove(fansFragment).commit();
                        }
                    }
                    return fansFragment;
            }
            return null;
        }

        @Override
        public int getCount() {
            return PAGE_TYPES.length;
        }
    }
}
