package com.miroro.oasis.ui.activity.profile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalrirel.vplayer.UnityBridge;
import com.miroro.oasis.R;
import com.miroro.oasis.TestOasisAPP;
import com.miroro.oasis.ui.Session;
import com.miroro.oasis.ui.dialog.SelectUserDialog;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * The record screen's co-take, in a JVM of its own: its pose's material comes through FileDownloader, whose
 * singleton does not finish a download once an earlier test in the JVM left one running.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestOasisAPP.class)
public class CotakeTest {

    /**
     * In co-take mode the record screen's person button picks a friend, handed on once their saved avatar (their face
     * data as the role's data) is downloaded; the co-take poses are listed, and a picked one, its material fetched,
     * starts the co-take of the user and that friend. On a phone's screen the co-take's controls and the pose list have room.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void friendAndPosePickedStartCotakeWithFriend() throws Exception {
        JSONObject friend = Session.login("13900006612");
        String uid = friend.getJSONObject("user").getString("uid");
        // the friend's app saved an avatar: its face data, portrait and starting set
        String face = "{\"accs\":{\"Hair\":90004},\"faceups\":{\"faceup_3\":0.42}}";
        Session.saveLook(friend.getString("token"), face, "1,2,3");
        JSONObject me = Session.login("13900006611");
        Session.call(Session.api("api/subscriber/subscribe.htm"), "uid=" + uid, me.getString("token"));
        Session.call(Session.api("api/subscriber/subscribe.htm"), "uid=" + me.getJSONObject("user").getLong("uid"), friend.getString("token"));
        VoiceRecordActivity screen = ProfileScreensTest.recordScreen(3);
        Session.assertOnScreen(screen.findViewById(R.id.rl_cotake_photo_person), screen.findViewById(R.id.ll_record_action),
                screen.findViewById(R.id.iv_start_record));
        Session.assertOnScreen(screen.findViewById(R.id.ftv_cotake_photo_my_avatar), screen.findViewById(R.id.ftv_cotake_photo_person));
        View personTip = screen.findViewById(R.id.tv_tpt_person_tips);
        assertEquals(View.VISIBLE, personTip.getVisibility());

        screen.findViewById(R.id.ftv_cotake_photo_person).performClick();
        SelectUserDialog[] dialog = new SelectUserDialog[1];
        Session.until(() -> (dialog[0] = (SelectUserDialog) screen.getSupportFragmentManager()
                .findFragmentByTag(SelectUserDialog.class.getName())) != null && dialog[0].getDialog() != null
                && ((RecyclerView) dialog[0].getDialog().findViewById(R.id.rv_select_list)).getAdapter().getItemCount() == 1);
        RecyclerView friends = dialog[0].getDialog().findViewById(R.id.rv_select_list);
        friends.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        friends.layout(0, 0, 720, 1280);
        friends.getChildAt(0).performClick();
        dialog[0].getDialog().findViewById(R.id.tv_confirm).performClick();
        Session.until(() -> personTip.getVisibility() == View.INVISIBLE);
        assertArrayEquals(face.getBytes("UTF-8"), Files.readAllBytes(new File(UnityBridge.Ins().GetFaceupPath(uid)).toPath()));

        RecyclerView options = ProfileScreensTest.actions(screen);
        Session.assertOnScreen(options);
        options.getChildAt(0).performClick();
        Session.until(UnityBridge.Ins()::IsInTPTMode);
        String started = ShadowLog.getLogsForTag("UnityBridge").stream().filter(l -> l.msg.startsWith("Android->Unity StartTPT:"))
                .reduce((a, b) -> b).get().msg;
        assertTrue(started, started.contains("\"roleIDs\":[\"" + me.getJSONObject("user").getLong("uid") + "\",\"" + uid + "\"]"));
    }
}
