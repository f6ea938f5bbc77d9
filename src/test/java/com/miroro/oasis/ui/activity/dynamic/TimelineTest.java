/*
 * Runs one flow across two logins. The first user publishes text through DynamicPublishActivity,
 * and the second finds it in the popular feed through the API and opens DynamicDetailActivity on
 * its id. That second user then likes and comments through the UI. The server's detail answer
 * confirms one like and one comment.
 */
package com.miroro.oasis.ui.activity.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.miroro.oasis.R;
import com.miroro.oasis.TestOasisAPP;
import com.miroro.oasis.ui.Session;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Timeline: a text post is published to the feed; on its detail screen another user likes it and comments, and on a
 * phone's screen the post, its comments and the comment input have room.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestOasisAPP.class, qualifiers = "w360dp-h640dp-xhdpi")
public class TimelineTest {

    @Test
    public void publishedTextIsLikedAndCommentedOnDetail() throws Exception {
        Session.login("13900005001");
        DynamicPublishActivity publish = Robolectric.buildActivity(DynamicPublishActivity.class).setup().get();
        TextView send = publish.findViewById(R.id.tv_dynamic_publish);
        // Send is disabled while the content is empty and is enabled as soon as text is set.
        assertFalse(send.isEnabled());
        ((EditText) publish.findViewById(R.id.et_dynamic_text_content)).setText("周末一起唱歌");
        assertTrue(send.isEnabled());
        send.performClick();
        Session.until(publish::isFinishing);
        // From here the app acts as the reader, and the reader's token makes the API reads.
        String reader = Session.login("13900005002").getString("token");
        // Item 0 of the popular feed is expected to be the post just published.
        JSONObject post = Session.call(Session.api("api/timeline/popular.htm"), null, reader)
                .getJSONObject("data").getJSONArray("items").getJSONObject(0);
        assertEquals("周末一起唱歌", post.getString("content"));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DynamicDetailActivity.class)
                .putExtra("dynamic_id", post.getLong("id"));
        DynamicDetailActivity detail = Robolectric.buildActivity(DynamicDetailActivity.class, intent).setup().get();
        // The detail screen loads the post after setup, so the test waits for its text before
        // tapping.
        Session.until(() -> "周末一起唱歌".equals(((TextView) detail.findViewById(R.id.tv_dynamic_text_content)).getText().toString()));
        TextView zan = detail.findViewById(R.id.tv_dynamic_zan);
        zan.performClick();
        // The like label is awaited at "1", the single like made here.
        Session.until(() -> "1".equals(zan.getText().toString()));

        ((EditText) detail.findViewById(R.id.et_dynamic_text_comment_input)).setText("算我一个");
        detail.findViewById(R.id.tv_dynamic_comment_send).performClick();
        RecyclerView comments = detail.findViewById(R.id.rv_dynamic_comments);
        // Both the success toast and a comment row are awaited, since the list fills after the
        // send is answered.
        Session.until(() -> detail.getString(R.string.dynamic_comment_reply_success).equals(Session.lastToast())
                && comments.getAdapter().getItemCount() > 0);
        assertEquals(1, comments.getAdapter().getItemCount());
        // On the 360×640 dp screen, the app bar, the first comment row, the input and the send
        // button must all be on screen.
        Session.assertOnScreen(detail.findViewById(R.id.appbar_dynamic_detail), comments.getChildAt(0),
                detail.findViewById(R.id.et_dynamic_text_comment_input), detail.findViewById(R.id.tv_dynamic_comment_send));
        // The server's own counts, read with the reader's token, must show one like and one
        // comment.
        JSONObject again = Session.call(Session.api("api/timeline/detail.htm?timelineId=" + post.getLong("id")), null, reader)
                .getJSONObject("data").getJSONObject("timeline");
        assertEquals(1, again.getInt("upCount"));
        assertEquals(1, again.getInt("commentCount"));
    }
}
