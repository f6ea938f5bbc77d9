/*
 * Logs in a new user, feeds messages through Incoming, then hosts IMConversationListFragment for
 * the "all" group in a Robolectric activity and reads the laid-out rows. Peer 43 got the later
 * messages, so its session sits above 42's.
 */
package tv.miroro.athena.ui.fragment;

import android.app.Application;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.soloader.SoLoader;
import com.miroro.zues.utils.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import tv.miroro.athena.ChatSessionManager;
import tv.miroro.athena.Incoming;
import tv.miroro.athena.R;
import tv.miroro.athena.model.user.IMUserInfo;

import static org.junit.Assert.assertEquals;

/**
 * The conversation list shows the sessions of the "all" group, newest chat below the system one,
 * with the peer's name, last text and unread dot.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IMConversationListFragmentTest {

    @Before
    public void setUp() {
        AppUtils.bindApplication(RuntimeEnvironment.getApplication());
        // Fresco may already be set up by an earlier test in the same JVM. SoLoader's test mode
        // keeps it from loading native libraries.
        if (!Fresco.hasBeenInitialized()) {
            SoLoader.setInTestMode();
            Fresco.initialize(RuntimeEnvironment.getApplication());
        }
        IMUserInfo info = new IMUserInfo();
        // A uid unique to this run, so the list starts without sessions stored for earlier users.
        info.uid = "c" + System.nanoTime();
        Incoming.login(info);
    }

    @After
    public void tearDown() {
        // Drops the singleton so the next test gets a new manager for its own user.
        ChatSessionManager.release();
    }

    private static String text(RecyclerView list, int position, int id) {
        // findViewHolderForAdapterPosition gives null unless the row has been laid out, so callers
        // measure and lay out the list first.
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void showsSessionsOfTheGroup() {
        Incoming.receive("42", "你好");
        Incoming.receive("43", "在吗");
        Incoming.receive("43", "晚上见");

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        IMConversationListFragment fragment = new IMConversationListFragment();
        Bundle args = new Bundle();
        args.putString("conversationGroup", "all");
        fragment.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
        // Runs work the fragment posted to the main thread, so the adapter holds the sessions
        // before layout.
        ShadowLooper.idleMainLooper();

        RecyclerView list = (RecyclerView) fragment.getView().findViewById(R.id.recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        // Two chat sessions plus the system one at position 0. 43's row shows the later of its two
        // texts and, since Incoming marks messages new, the notify dot.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("用户43", text(list, 1, R.id.tv_top));
        assertEquals("晚上见", text(list, 1, R.id.tv_bottom));
        assertEquals("用户42", text(list, 2, R.id.tv_top));
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_notify).getVisibility());
    }
}
