/*
 * Drives the sing-along screens under Robolectric against the server Session talks to. One test
 * goes from a topic screen through song search and lead singing to publishing, and the other sings
 * twice on a post made through the API. Each next screen is built from the Intent the previous
 * screen started, which Session.started hands back, so the tests follow the app's own navigation
 * chain. The record and complete helpers hold the shared steps of a sing screen, and complete
 * always comes after record because it fills the file named by the screen's audioFilePath field
 * before tapping complete.
 */
package com.miroro.oasis.ui.activity.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.miroro.oasis.R;
import com.miroro.oasis.TestOasisAPP;
import com.miroro.oasis.ui.Session;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * Sing-along posts: a song chosen under the sing topic is lead-sung and published there; singing on a post sends its
 * score, each time it is sung on. On a phone's screen the sing screens' record, play, delete and complete have room.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestOasisAPP.class, qualifiers = "w360dp-h640dp-xhdpi")
public class MusicSingTest {

    @Test
    public void chosenSongIsLeadSungAndPublishedUnderTheTopic() throws Exception {
        // The token is kept so the topic's timeline can be read back through the API once the app
        // has posted.
        String token = Session.login("13900006201").getString("token");
        // Topic id 1 is passed under the key topic_id, and the same id is queried at the end to
        // find the new post.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DynamicTopicDetailActivity.class).putExtra("topic_id", 1L);
        DynamicTopicDetailActivity topic = Robolectric.buildActivity(DynamicTopicDetailActivity.class, intent).setup().get();
        // the publish button waits for the topic
        Session.until(() -> ((TextView) topic.findViewById(R.id.tv_topic_title)).getText().length() > 0);
        // Tapping publish starts the song selection screen, which is then built from the Intent
        // that Session.started(topic) returns.
        topic.findViewById(R.id.iv_topic_dynamic_publish).performClick();
        DynamicMusicSelectActivity select = Robolectric.buildActivity(DynamicMusicSelectActivity.class,
                Session.started(topic)).setup().get();
        RecyclerView list = select.findViewById(R.id.rv_dynamic_music_select_list);
        Session.until(() -> list.getAdapter().getItemCount() > 0);
        // Once the list has loaded from the server, it holds three songs before any search is
        // typed.
        assertEquals(3, list.getAdapter().getItemCount());
        ((EditText) select.findViewById(R.id.et_dynamic_music_select_search)).setText("李叔同");
        // The count is checked right after setText with no wait, so typing in the search box
        // narrows the list to the one matching song at once.
        assertEquals(1, list.getAdapter().getItemCount());
        // The exact 720×1280 px specs equal 360×640 dp at xhdpi's 2× density, the class's screen.
        // Laying out the list makes a view holder for position 0 that can be clicked.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();

        // The lead-sing screen comes from the Intent the clicked row started, and its title joins
        // the song name and the singer.
        DynamicMusicLeadSingActivity lead = Robolectric.buildActivity(DynamicMusicLeadSingActivity.class, Session.started(select)).setup().get();
        assertEquals("《送别》 李叔同", ((TextView) lead.findViewById(R.id.tv_record_music_title)).getText().toString());
        // 5500 ms is a take long enough to be accepted, while the other test shows that 1000 ms is
        // refused.
        record(lead, 5500);
        complete(lead);
        // Completing the lead-sung take opens the publish screen, and the post is sent only when
        // its publish button is tapped.
        DynamicPublishActivity publish = Robolectric.buildActivity(DynamicPublishActivity.class, shadowOf(lead).getNextStartedActivity())
                .setup().get();
        publish.findViewById(R.id.tv_dynamic_publish).performClick();
        // Waiting for the publish screen to finish before reading the timeline keeps the query
        // from running ahead of the post.
        Session.until(publish::isFinishing);
        // Item 0 of the topic's flow is taken as the post just made.
        JSONObject post = Session.call(Session.api("api/timeline/topic.htm?topicId=1"), null, token).getJSONObject("data")
                .getJSONObject("flow").getJSONArray("items").getJSONObject(0);
        assertEquals(1, post.getInt("style"));
        assertEquals("送别", post.getJSONObject("meta").getJSONObject("music").getString("name"));
        assertEquals(3, post.getJSONArray("attachments").getJSONObject(0).getInt("type"));
    }

    @Test
    public void singingOnAPostSendsItsScore() throws Exception {
        // The leader posts directly through the API (style=1, musicId=2, an audio file id and
        // duration=8), so no lead-singing UI is needed, and this token later reads the comments.
        String leader = Session.login("13900006203").getString("token");
        long id = Session.call(Session.api("api/timeline/add.htm"), "style=1&musicId=2&audioFid=77&duration=8&content=", leader)
                .getJSONObject("data").getLong("id");
        // After this login the app acts as the singer rather than the post's owner.
        Session.login("13900006204");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DynamicDetailActivity.class).putExtra("dynamic_id", id);
        // The post id returned by the add call is passed as dynamic_id.
        DynamicDetailActivity detail = Robolectric.buildActivity(DynamicDetailActivity.class, intent).setup().get();
        // the sing button takes taps once the post is shown
        Session.until(() -> detail.findViewById(R.id.tv_dynamic_music_sing).hasOnClickListeners());
        detail.findViewById(R.id.tv_dynamic_music_sing).performClick();
        // The ActivityController is kept rather than only the activity, so the test can later
        // drive this screen through pause and stop.
        ActivityController<DynamicMusicGoOnSingActivity> first = Robolectric.buildActivity(DynamicMusicGoOnSingActivity.class,
                Session.started(detail)).setup();
        DynamicMusicGoOnSingActivity on = first.get();
        assertEquals("《送别》 李叔同", ((TextView) on.findViewById(R.id.tv_record_music_title)).getText().toString());
        // A 1000 ms take is below the screen's minimum: it shows the too-short toast, and
        // recording is done again on the same screen.
        record(on, 1000);
        assertEquals(on.getString(R.string.dynamic_music_go_on_record_too_short_toast), Session.lastToast());
        record(on, 5500);
        complete(on);
        // The screen finishing marks the end of the send, and only then are the comments read.
        Session.until(on::isFinishing);
        JSONObject comment = Session.call(Session.api("api/timeline/comments.htm?timelineId=" + id), null, leader)
                .getJSONObject("data").getJSONArray("items").getJSONObject(0);
        // the recognizer stand-in finds no song in the take, so it is sent unrated
        assertEquals("0", comment.getJSONObject("meta").getString("score"));
        // The 5500 ms take, plus the 600 ms idles around the taps, must come back as at least 5
        // whole seconds.
        assertTrue(comment.getInt("duration") >= 5);
        // the screen's stop destroys the recognizer; singing on the post again sets it up again and sends a second comment
        first.pause().stop();
        // The same detail screen's sing button starts a fresh sing screen.
        detail.findViewById(R.id.tv_dynamic_music_sing).performClick();
        DynamicMusicGoOnSingActivity again = Robolectric.buildActivity(DynamicMusicGoOnSingActivity.class,
                Session.started(detail)).setup().get();
        record(again, 5500);
        complete(again);
        Session.until(again::isFinishing);
        // There are two comments, one per completed take, and the too-short take added none.
        assertEquals(2, Session.call(Session.api("api/timeline/comments.htm?timelineId=" + id), null, leader)
                .getJSONObject("data").getJSONArray("items").length());
    }

    /** Records for millis on a sing screen, as a user taps record and then stop. */
    private static void record(Activity screen, long millis) throws Exception {
        // The permission is granted on the application shadow, so it holds for whichever screen
        // records.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        View record = screen.findViewById(R.id.view_record_action_indicator);
        // Fails the test unless the record button lies on the screen.
        Session.assertOnScreen(record);
        record.performClick();
        // After each tap the main looper runs 600 ms of posted work, so the tap's delayed effects
        // land before time moves on.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        // Session.pump lets millis of recording time pass between start and stop.
        Session.pump(millis);
        // A second tap on the same indicator stops the recording.
        record.performClick();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
    }

    /** Taps complete on a sing screen; the file stands for what the microphone gave (MediaRecorder writes none here). */
    private static void complete(Activity screen) throws Exception {
        // The private audioFilePath field is read by reflection, and a few known bytes are written
        // there so complete finds a non-empty take.
        Files.write(new File((String) ReflectionHelpers.getField(screen, "audioFilePath")).toPath(), "ID3 take".getBytes());
        // The progress ring, play, delete and complete controls must all fit on the phone-sized
        // screen before complete is tapped.
        Session.assertOnScreen(screen.findViewById(R.id.cwsp_record_progress), screen.findViewById(R.id.iv_record_play_indicator),
                screen.findViewById(R.id.iv_record_delete), screen.findViewById(R.id.iv_record_complete));
        screen.findViewById(R.id.iv_record_complete).performClick();
    }
}
