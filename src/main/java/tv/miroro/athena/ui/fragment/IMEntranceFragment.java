/*
 * Hosts the instant-chat pages: a conversation list that is always present, plus a stack of child
 * pages opened on demand and keyed by a page type from 1 to 5. IMEvent messages from the EventBus
 * (and the initial one from the arguments) go through handleEvent, which either removes a page
 * (state 2) or hands the event to showPage to open, reveal or clear pages. Back keys and touches
 * go to the top page of the stack first; otherwise a single tap inside the spacer view is reported
 * through Callback. BaseEvent messages can close the chat, open a friend chat, or shrink and grow
 * the spacer while a keyboard shows.
 */
package tv.miroro.athena.ui.fragment;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.miroro.zues.bus.EventBus;
import com.miroro.zues.utils.DensityUtils;
import com.miroro.zues.utils.systemBar.StatusBarUtil;
import com.miroro.zues.widget.kpswitch.util.KeyboardUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import tv.miroro.athena.ChatManager;
import tv.miroro.athena.R;
import tv.miroro.athena.model.event.BaseEvent;
import tv.miroro.athena.model.event.IMEvent;
import tv.miroro.athena.ui.activity.FriendChatActivity;
import tv.miroro.athena.ui.base.IMBaseFragment;
import tv.miroro.basis.rxjava.annotation.Subscribe;
import tv.miroro.widget.res.PageTransitions;

/**
 * 即时聊天入口页面
 */
public class IMEntranceFragment extends IMBaseFragment implements View.OnTouchListener {

    /**
     * Starting event from the arguments, or a default one; its eventType decides which later
     * IMEvents are accepted and which pages are built.
     */
    private IMEvent imEvent;
    private IMConversationListFragment conversationListFragment;
    private Callback callback;
    private View spaceView;
    protected GestureDetector gestureDetector;
    /**
     * Open pages in the order they were pushed; the last entry is the top page that gets back keys
     * and touches first.
     */
    private final List<FragmentEntry> fragmentStack = new ArrayList<>();
    /**
     * Last keyboard state seen from a kind 18 event, so that repeated events with the same state
     * do not change the spacer height twice.
     */
    private boolean keyboardShown;
    /**
     * Reused for each tap hit-test so no new Rect is allocated per touch.
     */
    private final Rect visibleRect = new Rect();

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.im_fragment_entrance, container, false);

        spaceView = v.findViewById(R.id.vspace);

        Bundle args = getArguments();
        // When the "isUseStatusBar" flag is set and the status bar is visible with a non-zero
        // height, the container's bottom padding grows by that height.
        boolean isUseSlideTheme = args != null && args.getBoolean("isUseStatusBar", false);
        if (isUseSlideTheme) {
            int height = StatusBarUtil.getBarHeight(context);
            if (height > 0 && StatusBarUtil.isBarVisible((Activity) context)) {
                View contentView = v.findViewById(R.id.fragment_container);
                contentView.setPadding(contentView.getPaddingLeft(), contentView.getPaddingTop(), contentView.getPaddingRight(), contentView.getPaddingBottom() + height);
            }
        }

        // The root consumes every touch (onTouch returns true), so touches do not reach views
        // beneath this fragment.
        v.setOnTouchListener(this);
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // A tap only counts when it falls inside the spacer's visible rectangle and a
                // callback has been set.
                if (isInsideVisibleArea(e) && callback != null) {
                    callback.onSpaceClick();
                }
                // Returning false leaves the gesture unconsumed.
                return false;
            }

        });

        return v;
    }

    @Override
    protected void setupViews() {
        Bundle args = getArguments();
        int spaceHeight = 0, background = 0;
        if (args != null) {
            imEvent = args.getParcelable("imevent");
            spaceHeight = args.getInt("spaceHeight", 0);
            background = args.getInt("background", 0);
        }
        // Missing arguments give height 0 and background 0, which hides the spacer.
        updateSpace(spaceHeight, background);

        // 添加一个会话列表界面
        String ownerId = "all";
        // With no starting event the list is built with eventType 1.
        conversationListFragment = IMConversationListFragment.newInstance(ownerId, imEvent != null ? imEvent.eventType : 1);
        getChildFragmentManager().beginTransaction().add(R.id.fragment_container, conversationListFragment).show(conversationListFragment).commitAllowingStateLoss();

        // A null starting event becomes a default one with sequence 0, which showPage handles by
        // clearing the stack and showing the conversation list.
        if (imEvent == null) {
            imEvent = new IMEvent();
            // 访问会话列表
            imEvent.sequence = 0;
        }
        handleEvent(imEvent);

        // Registration happens after imEvent has been set, because onIMEvent reads
        // imEvent.eventType.
        EventBus.register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onIMEvent(IMEvent event) {
        if (isActivityFinishing()) {
            return;
        }

        // Only events for the same eventType as the starting event, or with eventType 0, are
        // handled.
        if (event.eventType == imEvent.eventType || event.eventType == 0) {
            handleEvent(event);
        }
    }

    @Subscribe
    public void onMessageEvent(BaseEvent event) {
        if (isActivityFinishing()) {
            return;
        }

        // Kind 7 closes the chat through the global ChatManager callback.
        if (event.kind == 7) {
            ChatManager.getCallback().finishIM(context);
        }

        // Kind 16 carries a nickname as its payload and opens a friend chat for owner "all".
        if (event.kind == 16) {
            IMEvent imEvent = new IMEvent();
            imEvent.ownerId = "all";
            imEvent.nickname = (String) event.payload;
            FriendChatActivity.start(getContext(), imEvent);
        }


        // Spacer resizing only happens when eventType is 2; kinds 17 and 18 both carry a Boolean
        // payload, true for shown and false for hidden.
        if (imEvent.eventType == 2) {
            if (event.kind == 17) {
                // Kind 17 shrinks or grows by the measured keyboard height and does not check
                // keyboardShown, so two "shown" events in a row shrink the spacer twice.
                if ((Boolean) event.payload) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) spaceView.getLayoutParams();
                    params.height -= KeyboardUtil.getKeyboardHeight(getContext());
                    params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                    spaceView.setLayoutParams(params);
                } else {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) spaceView.getLayoutParams();
                    params.height += KeyboardUtil.getKeyboardHeight(getContext());
                    params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                    spaceView.setLayoutParams(params);
                }
            } else if (event.kind == 18) {
                boolean s = (Boolean) event.payload;
                // A repeated state is ignored, so each shrink is matched by exactly one grow.
                if (s == keyboardShown) {
                    return;
                }
                keyboardShown = s;
                if (s) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) spaceView.getLayoutParams();
                    // For example, if the spacer is 900 px and dp2px(260) gives 520, showing the
                    // keyboard leaves 380 px and hiding it restores 900.
                    params.height -= DensityUtils.dp2px(260.0F);
                    params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                    spaceView.setLayoutParams(params);
                } else {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) spaceView.getLayoutParams();
                    params.height += DensityUtils.dp2px(260.0F);
                    params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                    spaceView.setLayoutParams(params);
                }
            }
        }
    }

    @Override
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        // Back goes to the top page first; if that page does not consume it, the page is popped.
        // Back is always consumed while the stack is non-empty, and returns false when it is
        // empty.
        if (keyCode == KeyEvent.KEYCODE_BACK && fragmentStack.size() > 0) {
            FragmentEntry entry = fragmentStack.get(fragmentStack.size() - 1);
            if (entry.fragment.handleKeyEvent(keyCode, event)) {
                return true;
            }
            fragmentStack.remove(fragmentStack.size() - 1);
            entry.fragment.removeSelf();
            return true;
        }
        return false;
    }

    private boolean isInsideVisibleArea(MotionEvent event) {
        if (spaceView == null) {
            return false;
        }
        // Fills the reused rect with the spacer's visible area in global coordinates and tests the
        // tap's getX/getY against it.
        spaceView.getGlobalVisibleRect(visibleRect);
        int x = (int) event.getX();
        int y = (int) event.getY();
        return visibleRect.contains(x, y);
    }

    @Override
    public boolean handleTouchEvent(MotionEvent event) {
        try {
            // The top page gets the touch first; if it returns true, the gesture detector is not
            // fed.
            if (fragmentStack.size() > 0 && fragmentStack.get(fragmentStack.size() - 1).fragment.handleTouchEvent(event)) {
                return true;
            }
            if (gestureDetector != null) {
                gestureDetector.onTouchEvent(event);
            }
        } catch (Exception e) {
            // Any exception from a page or the detector is printed and the touch is reported as
            // not handled.
            e.printStackTrace();
        }
        return false;
    }

    private void updateSpace(int spaceHeight, int background) {
        if (spaceView == null) {
            return;
        }
        // A height of 0 hides the spacer entirely; otherwise it spans the full width at the given
        // pixel height.
        if (spaceHeight == 0) {
            spaceView.setVisibility(View.GONE);
        } else {
            spaceView.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) spaceView.getLayoutParams();
            params.height = spaceHeight;
            params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            spaceView.setLayoutParams(params);
            // The background is a resource id and is applied only when it is positive.
            if (background > 0) {
                spaceView.setBackgroundResource(background);
            }
        }
    }

    private void handleEvent(IMEvent event) {
        // For removal, sequence -1 pops the top page; any other sequence removes the first page of
        // that type.
        if (event.state == 2) {
            if (event.sequence == -1) {
                popFragment();
            } else {
                removeFragment(event.sequence);
            }
        } else {
            showPage(event);
        }
    }

    private void showPage(IMEvent event) {
        int sequence = event.sequence;
        // Sequence -1 has no page to open.
        if (event.sequence == -1) {
            return;
        }

        // Sequence 0 removes every stacked page and shows the list, all in one animated
        // transaction.
        if (sequence == 0) {
            // 回到会话列表界面则关闭所有界面
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            PageTransitions.slideFragment(transaction, true);

            // 移出其他界面
            if (fragmentStack.size() > 0) {
                Iterator<FragmentEntry> iterator = fragmentStack.iterator();
                while (iterator.hasNext()) {
                    FragmentEntry e = iterator.next();
                    iterator.remove();
                    transaction.remove(e.fragment);
                }
            }
            transaction.show(conversationListFragment).commitAllowingStateLoss();
            return;
        }

        // Searches the stack for an existing page of the requested type; pos stays -1 if there is
        // none.
        int pos = -1;
        for (int i = 0; i < fragmentStack.size(); i++) {
            FragmentEntry entry = fragmentStack.get(i);
            if (entry.type == sequence) {
                pos = i;
                break;
            }
        }

        if (pos == -1) {
            // 创建fragment
            IMBaseFragment fragment = null;
            switch (sequence) {
                case 1:
                    fragment = IMConversationListFragment.newInstance(event.ownerId, this.imEvent.eventType);
                    break;
                case 2:
                    // A message page is embedded only for eventType 2; for any other eventType a
                    // FriendChatActivity is started instead, the fragment stays null, and nothing
                    // is pushed.
                    if (this.imEvent.eventType == 2) {
                        fragment = IMMessageListFragment.newInstance(event.ownerId, imEvent.eventType, event.nickname);
                    } else {
                        FriendChatActivity.start(getContext(), event);
                    }
                    break;
                case 3:
                    fragment = new IMSettingsFragment();
                    break;
                case 4:
                    fragment = IMBlackListFragment.newInstance(1);
                    break;
                case 5:
                    fragment = IMBlackListFragment.newInstance(2);
                    break;
                default:
                    // Unknown types open nothing.
                    return;
            }
            if (fragment == null) {
                return;
            }

            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            PageTransitions.slideFragment(transaction, true);
            transaction.add(R.id.fragment_container, fragment).show(fragment).commitAllowingStateLoss();
            // The entry is pushed after the commit, keyed by the requested sequence.
            fragmentStack.add(new FragmentEntry(sequence, fragment));
        } else {
            // pos位置的fragment
            FragmentEntry fe = fragmentStack.get(pos);
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            PageTransitions.slideFragment(ft, true);

            // An existing page is shown again but keeps its place in the stack; it is not moved to
            // the top.
            ft.show(fe.fragment).commitAllowingStateLoss();
        }
    }

    private void popFragment() {
        // Pops the top page if there is one; an empty stack is a no-op.
        int count = fragmentStack.size();
        if (count > 0) {
            FragmentEntry entry = fragmentStack.remove(count - 1);
            entry.fragment.removeSelf();
        }
    }

    private void removeFragment(int type) {
        // Only the first matching entry is removed; the break ends the loop right after the list
        // shrinks.
        for (int i = 0; i != fragmentStack.size(); i++) {
            FragmentEntry entry = fragmentStack.get(i);
            if (type == entry.type) {
                fragmentStack.remove(i);
                entry.fragment.removeSelf();
                break;
            }
        }
    }

    /**
     * Links a stack page to the page type it was opened for, so it can be found and removed by
     * type.
     */
    private static class FragmentEntry {
        int type;
        IMBaseFragment fragment;

        FragmentEntry(int t, IMBaseFragment f) {
            type = t;
            fragment = f;
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Receives taps on the spacer area.
     */
    public interface Callback {
        void onSpaceClick();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
