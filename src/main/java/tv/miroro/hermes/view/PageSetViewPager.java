/*
 * Pager over emoji sets. It toggles touch from EmojiSwitchEvent the way EmojViewPager does, and
 * holds drag gestures against its parent while on its first or last page.
 */
package tv.miroro.hermes.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.miroro.zues.bus.EventBus;
import com.miroro.zues.widget.viewpager.KasViewPager;

import tv.miroro.basis.rxjava.annotation.Subscribe;
import tv.miroro.hermes.event.EmojiSwitchEvent;

public class PageSetViewPager extends KasViewPager {

    public PageSetViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PageSetViewPager(Context context) {
        super(context);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.unregister(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE: {
                int currentItem = getCurrentItem();
                // On the first or last page, each move asks ancestors not to intercept, so the
                // drag stays with this pager. A single-page adapter matches both conditions.
                if (getAdapter() != null && (currentItem == getAdapter().getCount() - 1 || currentItem == 0)) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Subscribe
    public void onMessageEvent(EmojiSwitchEvent event) {
        // The long press posts false, so setTouchDisabled receives true; the release reverses it.
        setTouchDisabled(!event.disabled);
    }
}
