/*
 * Binds a TextMessageRow directly to messages of a fixed list and checks when the row's time
 * header shows. It does this through a minimal BaseMessageRow.Adapter that only exposes that list.
 * The row is never placed in a RecyclerView, so the adapter's holder methods do nothing.
 */
package tv.miroro.athena.widget.message;

import android.app.Application;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.soloader.SoLoader;
import com.miroro.zues.utils.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import tv.miroro.athena.R;
import tv.miroro.athena.model.im.KasImContact;
import tv.miroro.athena.model.im.KasImMessage;
import tv.miroro.athena.model.messagebody.TextMessageBody;

import static org.junit.Assert.assertEquals;

/**
 * A message row shows the time header only when the previous message is five minutes or more
 * older, or when it is the first, and shows the text of its body.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MessageRowTest {
    private FragmentActivity activity;

    @Before
    public void setUp() {
        AppUtils.bindApplication(RuntimeEnvironment.getApplication());
        if (!Fresco.hasBeenInitialized()) {
            SoLoader.setInTestMode();
            Fresco.initialize(RuntimeEnvironment.getApplication());
        }
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    /**
     * Builds an incoming text message from "42" at the given time. Only createdAt and the body
     * differ between the messages of the test.
     */
    private static KasImMessage text(long time, String content) {
        KasImMessage message = new KasImMessage(1);
        message.peerId = "42";
        message.direction = 2;
        message.createdAt = time;
        message.sender = new KasImContact("42");
        message.receiver = new KasImContact("7");
        message.body = new TextMessageBody(content);
        return message;
    }

    @Test
    public void timeHeaderFollowsTheFiveMinuteRule() {
        // An arbitrary epoch time in milliseconds. b is 1 minute after a and c is 6 minutes after
        // a, so c is 5 minutes after b.
        long t0 = 1_700_000_000_000L;
        final List<KasImMessage> list = Arrays.asList(text(t0, "a"), text(t0 + 60_000, "b"), text(t0 + 6 * 60_000, "c"));
        // The row can reach the other messages only through these three methods, all backed by the
        // same list.
        BaseMessageRow.Adapter<RecyclerView.ViewHolder> adapter = new BaseMessageRow.Adapter<RecyclerView.ViewHolder>() {
            @Override
            protected int indexOf(KasImMessage msg) {
                return list.indexOf(msg);
            }

            @Override
            protected List<KasImMessage> getMessages() {
                return list;
            }

            @Override
            protected KasImMessage getMessage(int position) {
                return list.get(position);
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // Never called, since the row is created and bound by hand.
                return null;
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return list.size();
            }
        };
        TextMessageRow row = new TextMessageRow(activity, 2);
        View time = row.findViewById(R.id.tv_time);
        row.bind(list.get(1), 1, adapter);
        // b comes 60 000 ms after a, under five minutes, so its header stays hidden.
        assertEquals(View.GONE, time.getVisibility());
        assertEquals("b", ((android.widget.TextView) row.findViewById(R.id.msg_content)).getText().toString());
        row.bind(list.get(2), 2, adapter);
        // c is exactly 5 minutes after b, which is enough to show the header.
        assertEquals(View.VISIBLE, time.getVisibility());
        // the first message always shows it, also in a row that hid it for another
        row.bind(list.get(1), 1, adapter);
        // The same row first hides the header for b, then must show it again for a, which has no
        // previous message.
        row.bind(list.get(0), 0, adapter);
        assertEquals(View.VISIBLE, time.getVisibility());
    }
}
