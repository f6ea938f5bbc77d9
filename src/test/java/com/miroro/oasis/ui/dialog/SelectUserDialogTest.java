package com.miroro.oasis.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalrirel.vplayer.UnityBridge;
import com.miroro.oasis.R;
import com.miroro.oasis.TestOasisAPP;
import com.miroro.oasis.bean.User;
import com.miroro.oasis.ui.Session;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The pick of a person to be photographed with: the friend picked is handed on once their saved avatar (their face data as the role's data) is downloaded. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestOasisAPP.class)
public class SelectUserDialogTest {

    @Test
    public void pickedFriendsSavedAdornIsDownloaded() throws Exception {
        JSONObject friend = Session.login("13900002402");
        String uid = friend.getJSONObject("user").getString("uid");
        // the friend's app saved an avatar: its face data (uploaded as the app uploads it), portrait and starting set
        String face = "{\"accs\":{\"Hair\":90004},\"faceups\":{\"faceup_3\":0.42}}";
        Session.saveLook(friend.getString("token"), face, "1,2,3");
        JSONObject me = Session.login("13900002401");
        Session.call(Session.api("api/subscriber/subscribe.htm"), "uid=" + uid, me.getString("token"));
        Session.call(Session.api("api/subscriber/subscribe.htm"), "uid=" + me.getJSONObject("user").getLong("uid"), friend.getString("token"));

        FragmentActivity screen = Robolectric.setupActivity(FragmentActivity.class);
        User[] picked = new User[1];
        SelectUserDialog dialog = SelectUserDialog.newInstance(user -> picked[0] = user);
        dialog.showDialog(screen.getSupportFragmentManager());
        Session.pump(1500);
        RecyclerView friends = dialog.getDialog().findViewById(R.id.rv_select_list);
        friends.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        friends.layout(0, 0, 720, 1280);
        friends.getChildAt(0).performClick();
        dialog.getDialog().findViewById(R.id.tv_confirm).performClick();
        // downloads report through delayed messages
        for (long end = System.currentTimeMillis() + 10000; picked[0] == null && System.currentTimeMillis() < end; Thread.sleep(50)) {
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        }
        assertEquals(uid, String.valueOf(picked[0].getUid()));
        assertArrayEquals(face.getBytes("UTF-8"), Files.readAllBytes(new File(UnityBridge.Ins().GetFaceupPath(uid)).toPath()));
    }
}
