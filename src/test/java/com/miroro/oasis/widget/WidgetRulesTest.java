/*
 * Checks three widget rules with views built from the Robolectric application. SideSlideBar is
 * measured, then given raw touch events through onTouchEvent, and its listener's calls are
 * recorded. VerticalRoomGiftView gets a gift list and then an empty one, with its tab listener
 * recorded, and VerticalRoomRecycleView's selectedGift and selectedPosition fields are read after
 * each gift list.
 */
package com.miroro.oasis.widget;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.miroro.oasis.bean.GiftBeans.GeneralGift;
import com.miroro.oasis.widget.gifts.BaseGiftView;
import com.miroro.oasis.widget.gifts.VerticalRoomGiftView;
import com.miroro.oasis.widget.gifts.VerticalRoomRecycleView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The letter bar maps a touch to its cell; the gift panel pages gifts by group and tells the
 * panel when a tab's list comes back empty.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WidgetRulesTest {

    @Test
    public void sideSlideBarReportsTheTouchedLetterOncePerCellClampedToTheList() {
        SideSlideBar bar = new SideSlideBar(RuntimeEnvironment.getApplication());
        bar.setItems(Arrays.asList("A", "B", "C", "D"));
        // 4 cells of 50 px in a 200 x 200 bar.
        bar.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        List<String> seen = new ArrayList<>();
        bar.setOnLetterChangedListener(new SideSlideBar.OnLetterChangedListener() {
            @Override
            public void onLetterChanged(int index, String letter, int y) {
                seen.add(index + letter + "@" + y);
            }

            @Override
            public void onTouchReleased() {
                seen.add("up");
            }
        });
        // Down at y 60 falls in cell 60 / 50 = 1, which is B, reported at its centre 1 × 50 + 25 =
        // 75; the move to 90 stays in cell 1 and adds nothing.
        touch(bar, MotionEvent.ACTION_DOWN, 60);
        touch(bar, MotionEvent.ACTION_MOVE, 90);
        // y 500 would be cell 10, so it is clamped to the last cell, 3, reported at 175.
        touch(bar, MotionEvent.ACTION_MOVE, 500);
        // Release reports up and gives no letter.
        touch(bar, MotionEvent.ACTION_UP, 500);
        assertEquals(Arrays.asList("1B@75", "3D@175", "up"), seen);
    }

    @Test
    public void giftPanelPagesGiftsByGroupAndReportsAnEmptyTab() {
        VerticalRoomGiftView panel = new VerticalRoomGiftView(RuntimeEnvironment.getApplication(), 4);
        panel.setTag("礼物");
        List<String> seen = new ArrayList<>();
        panel.setPanelListener(new BaseGiftView.GiftPanelListener() {
            @Override
            public void onItemClick(View view, Object obj, int number, String str) {
            }

            @Override
            public void onTabLoaded(int number) {
                seen.add("loaded " + number);
            }

            @Override
            public void onTabEmpty(int number) {
                seen.add("empty " + number);
            }
        });
        // Groups 0, 1, 0 give two pages, one per distinct group, and onTabLoaded is called with 2.
        panel.setGifts(new ArrayList<>(Arrays.asList(gift(1, 0), gift(2, 1), gift(3, 0))), "礼物", 2);
        assertEquals(2, panel.recycleViews.size());
        // An empty list for the same tab calls onTabEmpty with 2 instead.
        panel.setGifts(new ArrayList<>(), "礼物", 2);
        assertEquals(Arrays.asList("loaded 2", "empty 2"), seen);
    }

    @Test
    public void giftPageGivenNoGiftsClearsItsSelection() {
        VerticalRoomRecycleView page = new VerticalRoomRecycleView(RuntimeEnvironment.getApplication(), 0, null, "礼物", 5);
        page.setGifts(new ArrayList<>(Arrays.asList(gift(1, 0), gift(2, 0))));
        // The first gift given, id 1, is selected when the list arrives.
        assertEquals(1, page.selectedGift.id);
        page.setGifts(new ArrayList<>());
        assertNull(page.selectedGift);
        // -1 marks that nothing is selected.
        assertEquals(-1, page.selectedPosition);
    }

    private static GeneralGift gift(int id, int group) {
        GeneralGift gift = new GeneralGift();
        gift.id = id;
        gift.name = "礼物" + id;
        gift.mGroup = group;
        return gift;
    }

    private static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        // x is fixed at 10, inside the 200 px width, and the meta state is 0.
        MotionEvent ev = MotionEvent.obtain(now, now, action, 10, y, 0);
        view.onTouchEvent(ev);
        // recycle returns the event to MotionEvent's pool once the view is done with it.
        ev.recycle();
    }
}
