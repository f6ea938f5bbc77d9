/*
 * Puts an EmojViewPager in a Robolectric activity's content view and loads the 8 emojis of
 * EmojiParser's getEmojis(0). The listener records each tapped tag in a list. After idling the
 * main looper so the first page's fragment has a view, the test clicks three cells of that page's
 * GridView. It checks that an emoji tap and a backspace tap reach the listener in that order,
 * while a tap on a padding cell does not.
 */
package tv.miroro.hermes.view;

import android.app.Application;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;
import android.widget.GridView;

import com.miroro.zues.utils.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.hermes.EmojiParser;
import tv.miroro.hermes.R;
import tv.miroro.hermes.model.Emojicon;

import static org.junit.Assert.assertEquals;

/**
 * A tap on an emoji page hands the emoji (or the backspace key) to the listener; padding cells
 * are dropped.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EmojiFragmentTest {

    @Test
    public void tapDeliversEmojiAndBackspace() {
        AppUtils.bindApplication(RuntimeEnvironment.getApplication());
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        EmojViewPager pager = new EmojViewPager(activity);
        // The pager gets an id and a place in the activity's view hierarchy, since its fragment
        // pages are added to a container by id and need it attached to get views.
        pager.setId(View.generateViewId());
        activity.setContentView(pager);
        final List<String> taps = new ArrayList<>();
        pager.setEmojiData(activity.getSupportFragmentManager(),
                (ArrayList<Emojicon>) EmojiParser.getInstance().getEmojis(0), emojicon -> taps.add(emojicon.tag), null);
        // Runs the pending fragment work on the main looper, so the page's getView() below is not
        // null.
        ShadowLooper.idleMainLooper();

        View page = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(0).getView();
        GridView grid = (GridView) page.findViewById(R.id.emoji_gridView);
        // 8 emojis, 3 padding cells, then backspace in the last column
        assertEquals(12, grid.getAdapter().getCount());
        // Cells 0–7 are the emojis, so position 1 is "[大笑]". Position 9 is a padding cell and
        // gives no callback. Position 11 is the backspace cell, which arrives with tag
        // "backspace"; hence two taps.
        grid.performItemClick(null, 1, 1);
        grid.performItemClick(null, 9, 9);
        grid.performItemClick(null, 11, 11);
        assertEquals(2, taps.size());
        assertEquals("[大笑]", taps.get(0));
        assertEquals("backspace", taps.get(1));
    }
}
