/*
 * Each test creates its users and timeline data straight through the backend API, logging in last
 * as the user whose screen is opened, then waits for the screen's adapter to fill. The topic test
 * posts once with a topic and once without, opens the topic's screen, and checks that publish
 * passes the topic on. The message tests build likes and comments on the author's post and check
 * several things: the rows, pull to refresh and load more done with drag, and that recreating the
 * screen takes its listener off the shared AudioPlayer.
 */
package com.miroro.oasis.ui.activity.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.miroro.oasis.R;
import com.miroro.oasis.TestOasisAPP;
import com.miroro.oasis.bean.DynamicBeans.Topic;
import com.miroro.oasis.ui.Session;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import tv.miroro.basis.router.Router;
import tv.miroro.basis.router.facade.component.AudioPlayer;

/** Timeline screens: a topic's posts, and the likes and comments others left on my posts. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestOasisAPP.class)
public class FeedScreensTest {

    @Test
    public void topicListsItsPostsAndPublishesUnderIt() throws Exception {
        // A single user both posts and views.
        String token = Session.login("13900006701").getString("token");
        // %23 is the url-encoded "#", so this post carries the topic that is shown later as "#K歌".
        // The next post has no topic.
        Session.call(Session.api("api/timeline/add.htm"), "content=%23K歌%23今晚开唱", token);
        Session.call(Session.api("api/timeline/add.htm"), "content=没有话题", token);
        // The first listed topic is taken to be the one just posted.
        JSONObject topic = Session.call(Session.api("api/timeline/topics.htm"), null, token).getJSONArray("data").getJSONObject(0);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DynamicTopicDetailActivity.class)
                .putExtra("topic_id", topic.getLong("id"));
        DynamicTopicDetailActivity screen = Robolectric.buildActivity(DynamicTopicDetailActivity.class, intent).setup().get();
        RecyclerView posts = screen.findViewById(R.id.rv_topic_dynamic_list);
        Session.until(() -> posts.getAdapter().getItemCount() > 0);
        assertEquals("#K歌", ((TextView) screen.findViewById(R.id.tv_topic_title)).getText().toString());
        // Only the post with the topic is listed, so the count is 1.
        assertEquals(1, posts.getAdapter().getItemCount());
        screen.findViewById(R.id.iv_topic_dynamic_publish).performClick();
        // started waits for the publish screen, and its data_topic extra must carry the same topic
        // id.
        Topic sent = (Topic) Session.started(screen).getSerializableExtra("data_topic");
        assertEquals(topic.getLong("id"), sent.getId());
    }

    @Test
    public void messagesShowLikesAndCommentsOnMyPosts() throws Exception {
        // The reader logs in first and the author last, so the message screen shows the author's
        // messages.
        String reader = Session.login("13900006703").getString("token");
        JSONObject author = Session.login("13900006702");
        long id = Session.call(Session.api("api/timeline/add.htm"), "content=新歌", author.getString("token"))
                .getJSONObject("data").getLong("id");
        Session.call(Session.api("api/subscriber/subscribe.htm"), "uid=" + author.getJSONObject("user").getLong("uid"), reader);
        Session.call(Session.api("api/timeline/admire.htm"), "timelineId=" + id, reader);
        long mine = Session.call(Session.api("api/timeline/comment/add.htm"), "timelineId=" + id + "&content=谁来合唱",
                author.getString("token")).getJSONObject("data").getLong("id");
        // A reply to the author's own comment, mine.
        Session.call(Session.api("api/timeline/comment/add.htm"), "timelineId=" + id + "&content=我来&parentId=" + mine, reader);
        // An audio comment of 5 seconds, which a row shows as 5''.
        Session.call(Session.api("api/timeline/comment/add.htm"), "timelineId=" + id + "&audioFid=a.aac&duration=5", reader);

        DynamicMessageActivity screen = Robolectric.setupActivity(DynamicMessageActivity.class);
        RecyclerView list = screen.findViewById(R.id.rv_dynamic_message);
        Session.until(() -> list.getAdapter().getItemCount() > 0);
        // Three rows, newest first: row 0 is the audio comment, row 1 the reply and row 2 the
        // like. The author's own comment makes no row.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("5''", rowText(list, 0, R.id.tv_dynamic_message_audio_seconds));
        assertEquals(screen.getString(R.string.dynamic_message_reply_tip, "我来"), rowText(list, 1, R.id.tv_dynamic_message_text_content));
        // The reply row quotes the parent comment as the author's nickname, a full-width colon,
        // then the text.
        assertEquals(author.getJSONObject("user").getString("nickname") + "：谁来合唱",
                rowText(list, 1, R.id.tv_dynamic_message_parent_comment_text_content));
        assertEquals(screen.getString(R.string.dynamic_message_zan_tip), rowText(list, 2, R.id.tv_dynamic_message_text_content));
    }

    @Test
    public void pullToRefreshLoadsMoreAgainOnceMoreMessagesCame() throws Exception {
        String reader = Session.login("13900006705").getString("token");
        String author = Session.login("13900006704").getString("token");
        long id = Session.call(Session.api("api/timeline/add.htm"), "content=新歌", author).getJSONObject("data").getLong("id");
        Session.call(Session.api("api/timeline/admire.htm"), "timelineId=" + id, reader);

        DynamicMessageActivity screen = Robolectric.setupActivity(DynamicMessageActivity.class);
        RecyclerView list = screen.findViewById(R.id.rv_dynamic_message);
        // The one like gives the single row.
        Session.until(() -> list.getAdapter().getItemCount() == 1);
        // These 20 comments come after the first load, so they reach the list only through a
        // refresh.
        for (int i = 0; i < 20; i++) {
            Session.call(Session.api("api/timeline/comment/add.htm"), "timelineId=" + id + "&content=第" + i, reader);
        }
        View refresh = screen.findViewById(R.id.refresh_dynamic_message);
        // Dragging down half the view's height from its middle pulls to refresh. With 21 messages
        // the count becomes 20, not 21, so one page holds 20 rows.
        drag(refresh, refresh.getHeight() / 2f);
        Session.until(() -> list.getAdapter().getItemCount() == 20);
        list.scrollToPosition(19);
        // The list is scrolled to its last row and waited on until it cannot scroll further down,
        // so the upward drag below counts as load more.
        Session.until(() -> !list.canScrollVertically(1));
        drag(refresh, -refresh.getHeight() / 2f);
        // Load more adds the remaining like: 20 + 1 = 21.
        Session.until(() -> list.getAdapter().getItemCount() == 21);
    }

    @Test
    public void turningTheScreenLetsGoOfThePlayer() throws Exception {
        String reader = Session.login("13900006707").getString("token");
        String author = Session.login("13900006706").getString("token");
        long id = Session.call(Session.api("api/timeline/add.htm"), "content=新歌", author).getJSONObject("data").getLong("id");
        Session.call(Session.api("api/timeline/comment/add.htm"), "timelineId=" + id + "&audioFid=a.aac&duration=5", reader);

        // The controller is kept so the screen can be recreated, as turning the phone does.
        ActivityController<DynamicMessageActivity> controller = Robolectric.buildActivity(DynamicMessageActivity.class).setup();
        DynamicMessageActivity turned = controller.get();
        RecyclerView list = turned.findViewById(R.id.rv_dynamic_message);
        // Waits until row 0, the audio comment, is bound.
        Session.until(() -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.view_dynamic_message_audio_content).performClick();
        AudioPlayer player = Router.getInstance().getComponent(AudioPlayer.class);
        Session.until(player::getIsPlaying);
        controller.recreate();
        // Private fields are read by name through reflection, so renaming either one breaks this
        // test only at run time.
        List<?> listeners = ReflectionHelpers.getField(player, "onMediaPlayListeners");
        // After recreate, the old screen's listener must be gone from the shared player.
        assertFalse(listeners.contains(ReflectionHelpers.getField(turned, "playListener")));
    }

    /** Drags a finger dy down the view (up when negative) from its middle, as a pull to refresh or to load more. */
    private static void drag(View view, float dy) {
        // All three events are sent at x 10, starting from the view's vertical middle.
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, y + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, y + dy, 0));
    }

    /**
     * Binds the given position into a fresh holder of view type 0 rather than reading an on-screen
     * row, so rows out of view can be checked too. Returns null when the view or any parent below
     * the row's root is not VISIBLE.
     */
    private static String rowText(RecyclerView list, int position, int id) {
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, position);
        // Walks from the view up its parents, stopping at the row's root view.
        for (View v = holder.itemView.findViewById(id); v != holder.itemView; v = (View) v.getParent()) {
            if (v.getVisibility() != View.VISIBLE) {
                return null;
            }
        }
        return ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }
}
