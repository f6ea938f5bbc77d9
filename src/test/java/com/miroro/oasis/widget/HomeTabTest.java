package com.miroro.oasis.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The main screen's tab bar reports the tapped tab's index, and selectTab moves the highlight.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HomeTabTest {

    @Test
    public void tapReportsIndexAndSelectMovesHighlight() {
        HomeTab tabs = new HomeTab(RuntimeEnvironment.getApplication());
        List<Integer> taps = new ArrayList<>();
        tabs.setPageListener(taps::add);
        tabs.getChildAt(3).performClick();
        tabs.getChildAt(1).performClick();
        assertEquals(2, taps.size());
        assertEquals(3, (int) taps.get(0));
        assertEquals(1, (int) taps.get(1));

        tabs.selectTab(4);
        assertTrue(tabs.getChildAt(4).isSelected());
        assertFalse(tabs.getChildAt(0).isSelected());
        tabs.unregisterBus();
    }
}
