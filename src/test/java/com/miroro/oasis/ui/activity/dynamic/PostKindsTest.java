/*
 * Publishes each kind of timeline post through DynamicPublishActivity and checks the result by
 * reading the user's posts back from the server through Session.call. A fourth test mounts
 * MainDynamicFindFragment in a bare FragmentActivity and follows its topic and post rows to the
 * screens they start. Dialogs are found by their class name used as the fragment tag. Rows are
 * reached by scrolling the list and laying it out at a fixed size. The topic dialog's list is
 * waited on until it has filled before any row is searched.
 */
package com.miroro.oasis.ui.activity.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.miroro.oasis.R;
import com.miroro.oasis.TestOasisAPP;
import com.miroro.oasis.ui.Session;
import com.miroro.oasis.ui.dialog.AudioRecordDialog;
import com.miroro.oasis.ui.dialog.DynamicPictureSelectDialog;
import com.miroro.oasis.ui.dialog.DynamicTopicSelectDialog;
import com.miroro.oasis.ui.fragment.dynamic.MainDynamicFindFragment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** Kinds of timeline posts (with a picked topic, album images, a recorded voice) and the find tab that lists them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestOasisAPP.class)
public class PostKindsTest {

    @Test
    public void pickedTopicIsPublishedWithThePost() throws Exception {
        // %23 is the URL encoding of '#', so the content carries the topic between hash signs, and
        // the first entry of data.topics gives its id.
        String token = Session.login("13900007201").getString("token");
        long id = Session.call(Session.api("api/timeline/add.htm"), "content=%23旅行%23出发", token)
                .getJSONObject("data").getJSONArray("topics").getJSONObject(0).getLong("id");
        // The publish screen starts with no Intent extras, that is, with no song, topic or media.
        DynamicPublishActivity publish = Robolectric.buildActivity(DynamicPublishActivity.class).setup().get();
        // Tapping the topic area opens the topic selection dialog that the topics helper waits on.
        publish.findViewById(R.id.view_dynamic_topic_area).performClick();
        RecyclerView topics = topics(publish);
        // Picking the row whose title matches sets the screen's topic label, as the next line
        // checks.
        row(topics, R.id.tv_topic_title, "旅行").performClick();
        assertEquals("旅行", ((TextView) publish.findViewById(R.id.tv_dynamic_topic_title)).getText().toString());
        ((EditText) publish.findViewById(R.id.et_dynamic_text_content)).setText("再出发");
        // The new text has no hash signs, so the topic can reach the post only through the picked
        // row.
        publish.findViewById(R.id.tv_dynamic_publish).performClick();
        Session.until(publish::isFinishing);
        // The newest item in that topic's flow has the new text, which shows the picked topic was
        // sent with the post.
        JSONObject post = Session.call(Session.api("api/timeline/topic.htm?topicId=" + id), null, token).getJSONObject("data")
                .getJSONObject("flow").getJSONArray("items").getJSONObject(0);
        assertEquals("再出发", post.getString("content"));
    }

    @Test
    public void albumImagesArePublishedWithTheirSizeAndExcludeOtherMedia() throws Exception {
        // The whole login answer is kept, because latest reads both the uid and the token from it.
        JSONObject me = Session.login("13900007202");
        DynamicPublishActivity publish = Robolectric.buildActivity(DynamicPublishActivity.class).setup().get();
        publish.findViewById(R.id.iv_dynamic_picture_add).performClick();
        // The picture dialog appears after the tap, so both the fragment and its Dialog are
        // awaited before its album row is clicked.
        Session.until(() -> dialog(publish, DynamicPictureSelectDialog.class) != null && dialog(publish, DynamicPictureSelectDialog.class).getDialog() != null);
        dialog(publish, DynamicPictureSelectDialog.class).getDialog().findViewById(R.id.tv_from_album).performClick();
        // Choosing the album starts an activity for result, and waiting for it makes sure the
        // picker Intent exists before it is taken.
        Session.until(() -> shadowOf(publish).peekNextStartedActivityForResult() != null);
        File image = File.createTempFile("pick", ".png");
        // A 4×3 px PNG in a temp file is the picked image, so the post must report width 4 and
        // height 3.
        ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", image);
        Intent picker = shadowOf(publish).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        // The publish screen receives RESULT_OK with the file's URI as if the picker had returned
        // it.
        shadowOf(publish).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        // The wait ends when the image list holds 2 items after this single pick.
        Session.until(() -> ((RecyclerView) publish.findViewById(R.id.rv_dynamic_images)).getAdapter().getItemCount() == 2);
        // images take neither a voice nor the sing topic
        publish.findViewById(R.id.iv_dynamic_audio_add).performClick();
        // With an image in place, adding a voice is refused with the audio error toast.
        assertEquals(publish.getString(R.string.dynamic_add_audio_error_tip), Session.lastToast());
        publish.findViewById(R.id.view_dynamic_topic_area).performClick();
        // Picking the sing topic is refused as well, and the topic label stays at its default
        // text.
        row(topics(publish), R.id.tv_topic_title, "一起来接歌").performClick();
        assertEquals(publish.getString(R.string.dynamic_select_music_topic_error_by_has_media), Session.lastToast());
        assertEquals(publish.getString(R.string.dynamic_select_topic), ((TextView) publish.findViewById(R.id.tv_dynamic_topic_title)).getText().toString());
        publish.findViewById(R.id.tv_dynamic_publish).performClick();
        Session.until(publish::isFinishing);
        JSONObject post = latest(me);
        // The post is style 4, and its first attachment is type 2 with the picked image's 4×3
        // size.
        assertEquals(4, post.getInt("style"));
        JSONObject attachment = post.getJSONArray("attachments").getJSONObject(0);
        assertEquals(2, attachment.getInt("type"));
        assertEquals(4, attachment.getInt("width"));
        assertEquals(3, attachment.getInt("height"));
    }

    /**
     * The class config has no qualifiers, so this test adds the 360×640 dp xhdpi screen for the
     * on-screen check of the dialog's complete button.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void recordedVoiceIsPublished() throws Exception {
        JSONObject me = Session.login("13900007203");
        DynamicPublishActivity publish = Robolectric.buildActivity(DynamicPublishActivity.class).setup().get();
        publish.findViewById(R.id.iv_dynamic_audio_add).performClick();
        // The record dialog appears after the tap, so both the fragment and its Dialog are
        // awaited.
        Session.until(() -> dialog(publish, AudioRecordDialog.class) != null && dialog(publish, AudioRecordDialog.class).getDialog() != null);
        AudioRecordDialog recorder = dialog(publish, AudioRecordDialog.class);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        View record = recorder.getDialog().findViewById(R.id.view_record_action_indicator);
        // These are the same steps as the sing screens' record helper, applied inside the dialog
        // for 4500 ms.
        record.performClick();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        Session.pump(4500);
        record.performClick();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        // MediaRecorder writes nothing here: the file stands for what the microphone gave
        Files.write(new File((String) ReflectionHelpers.getField(recorder, "filePath")).toPath(), "ID3 take".getBytes());
        // Fails the test unless the complete button fits on the phone-sized screen before it is
        // tapped.
        Session.assertOnScreen(recorder.getDialog().findViewById(R.id.iv_record_complete));
        recorder.getDialog().findViewById(R.id.iv_record_complete).performClick();
        // The publish screen shows the length as seconds followed by two apostrophes, and waiting
        // for that suffix means the dialog's result has reached the screen.
        Session.until(() -> ((TextView) publish.findViewById(R.id.tv_dynamic_audio_seconds)).getText().toString().endsWith("''"));
        String seconds = ((TextView) publish.findViewById(R.id.tv_dynamic_audio_seconds)).getText().toString();
        publish.findViewById(R.id.tv_dynamic_publish).performClick();
        Session.until(publish::isFinishing);
        JSONObject post = latest(me);
        assertEquals(3, post.getInt("style"));
        int duration = post.getJSONArray("attachments").getJSONObject(0).getInt("duration");
        // The shown text must be the server's duration plus two apostrophes, for example a
        // duration of 4 shows as 4''.
        assertEquals(duration + "''", seconds);
        // 4500 ms of pumped time plus the 600 ms idles gives at least 4 whole seconds.
        assertTrue(duration >= 4);
        // the post's voice is the recorded file, at the address the post gives
        try (InputStream in = new URL(post.getJSONArray("attachments").getJSONObject(0).getString("url")).openStream()) {
            assertEquals("ID3 take", new String(in.readAllBytes(), "UTF-8"));
        }
    }

    @Test
    public void findTabListsTopicsAndPostsAndOpensThem() throws Exception {
        String token = Session.login("13900007204").getString("token");
        // This post's hash-sign topic gives the find tab a topic row to search for, and its id is
        // compared with the started Intent below.
        JSONObject post = Session.call(Session.api("api/timeline/add.htm"), "content=%23夜跑%23十公里", token).getJSONObject("data");
        // A bare FragmentActivity hosts the fragment, and commitNow attaches it before the next
        // line runs.
        FragmentActivity home = Robolectric.setupActivity(FragmentActivity.class);
        home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MainDynamicFindFragment()).commitNow();
        layout(home.getWindow().getDecorView()); // the pager makes its page as a frame would, before any answer arrives
        // The popular feed is fetched directly to know how many post rows to expect and which post
        // comes first.
        JSONArray popular = Session.call(Session.api("api/timeline/popular.htm"), null, token).getJSONObject("data").getJSONArray("items");
        // The tab is ready when its banner is visible, the topic list is non-empty and the post
        // list matches the popular count.
        Session.until(() -> home.findViewById(R.id.banner_find_header).getVisibility() == View.VISIBLE
                && ((RecyclerView) home.findViewById(R.id.rv_topic_list)).getAdapter().getItemCount() > 0
                && ((RecyclerView) home.findViewById(R.id.rv_dynamics)).getAdapter().getItemCount() == popular.length());
        RecyclerView topics = home.findViewById(R.id.rv_topic_list);
        // Clicking the topic tag must start DynamicTopicDetailActivity with the created topic's id
        // as topic_id.
        row(topics, R.id.tv_dynamic_topic_tag, "夜跑").performClick();
        Intent topic = Session.started(home);
        assertEquals(DynamicTopicDetailActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals(post.getJSONArray("topics").getJSONObject(0).getLong("id"), topic.getLongExtra("topic_id", 0));

        RecyclerView posts = home.findViewById(R.id.rv_dynamics);
        // The first post row opens the first popular post, passed as dynamic_id.
        row(posts, 0).performClick();
        assertEquals(popular.getJSONObject(0).getLong("id"), Session.started(home).getLongExtra("dynamic_id", 0));
    }

    /** The newest post of the user who logged in with me. */
    private static JSONObject latest(JSONObject me) throws Exception {
        // Item 0 of the user's timelineItems, listed by the login answer's uid, is taken as the
        // newest post.
        return Session.call(Session.api("api/timeline/list.htm?uid=" + me.getJSONObject("user").getLong("uid")), null,
                me.getString("token")).getJSONObject("data").getJSONObject("timelineItems").getJSONArray("items").getJSONObject(0);
    }

    /** The topic list of the publish screen's topic dialog, once it lists the server's topics. */
    private static RecyclerView topics(DynamicPublishActivity publish) throws Exception {
        // The wait ends once the dialog exists and its list is non-empty, so row() searches a list
        // that has filled.
        Session.until(() -> dialog(publish, DynamicTopicSelectDialog.class) != null && ((RecyclerView) dialog(publish, DynamicTopicSelectDialog.class)
                .getDialog().findViewById(R.id.rv_topic_list)).getAdapter().getItemCount() > 0);
        return dialog(publish, DynamicTopicSelectDialog.class).getDialog().findViewById(R.id.rv_topic_list);
    }

    /**
     * Looks a dialog up by the tag equal to its class name, and Class.cast returns null when no
     * such fragment is shown, which the callers' waits rely on.
     */
    private static <T extends DialogFragment> T dialog(DynamicPublishActivity screen, Class<T> type) {
        return type.cast(screen.getSupportFragmentManager().findFragmentByTag(type.getName()));
    }

    /** The laid-out row at position. */
    private static View row(RecyclerView list, int position) {
        // Scrolling first and then laying out makes a view holder for position even when it is
        // beyond the first screenful.
        list.scrollToPosition(position);
        layout(list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The laid-out row whose view id shows text. */
    private static View row(RecyclerView list, int id, String text) {
        // The loop has no bound of its own, so callers must pass text that some row shows.
        for (int i = 0; ; i++) {
            View row = row(list, i);
            if (text.equals(((TextView) row.findViewById(id)).getText().toString())) {
                return row;
            }
        }
    }

    private static void layout(View view) {
        // Exact specs of 720×1280 px give the view a fixed size whatever the test's screen config.
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 720, 1280);
    }
}
