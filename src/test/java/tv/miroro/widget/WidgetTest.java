package tv.miroro.widget;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.widget.ninepatch.BitmapType;

import static org.junit.Assert.assertEquals;

/**
 * ToggleButton tells its listener of every change; BitmapType reads a raw 9-patch border.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WidgetTest {

    @Test
    public void toggleButtonReportsClicksAndSetStates() {
        ToggleButton button = new ToggleButton(RuntimeEnvironment.getApplication());
        List<Boolean> seen = new ArrayList<>();
        button.setOnToggleChanged((on, b) -> seen.add(on));
        button.performClick();
        button.performClick();
        button.toggleOn();
        assertEquals(List.of(true, false, true), seen);
    }

    @Test
    public void rawNinePatchBorderGivesPadding() {
        // 10x8 image: content 8x6; bottom marks content x 2..5, right marks content y 1..3.
        Bitmap raw = Bitmap.createBitmap(10, 8, Bitmap.Config.ARGB_8888);
        raw.setPixel(4, 0, Color.BLACK);
        raw.setPixel(0, 3, Color.BLACK);
        for (int x = 3; x <= 6; x++) {
            raw.setPixel(x, 7, Color.BLACK);
        }
        for (int y = 2; y <= 4; y++) {
            raw.setPixel(9, y, Color.BLACK);
        }
        NinePatchDrawable d = BitmapType.getNinePatchDrawable(RuntimeEnvironment.getApplication().getResources(), raw, null);
        Rect padding = new Rect();
        d.getPadding(padding);
        assertEquals(new Rect(2, 1, 2, 2), padding);
        assertEquals(8, d.getIntrinsicWidth() * 160 / RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().densityDpi);
    }
}
