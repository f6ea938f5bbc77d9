/*
 * Shows the photo-test waiting dialog on a plain FragmentActivity, takes the screen it starts, and
 * builds the result screen from that intent. The Data carried in the intent is the reference for
 * the score, radar title and similarity texts. Tapping share opens ShareAvatarTestDialog, and its
 * QQ option is tapped; the share is expected to end in the share_failed toast. After that, the
 * backend's share info for this result is read back to confirm its cover was uploaded to the
 * in-process oss store.
 */
package com.miroro.oasis.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.miroro.oasis.R;
import com.miroro.oasis.TestOasisAPP;
import com.miroro.oasis.bean.AvatarBeans.AvatarPhotoTestInfoResponse;
import com.miroro.oasis.ui.Session;
import com.miroro.oasis.ui.dialog.PhotoTestWaitingDialog;
import com.miroro.oasis.ui.dialog.ShareAvatarTestDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The photo test opens its result after the wait; sharing it uploads the screenshot, then goes to the platform. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestOasisAPP.class)
public class PhotoTestTest {

    @Test
    public void resultIsShownAndItsScreenshotSharedToQq() throws Exception {
        String token = Session.login("13900006301").getString("token");
        FragmentActivity home = Robolectric.setupActivity(FragmentActivity.class);
        new PhotoTestWaitingDialog().showDialog(home.getSupportFragmentManager());
        // Waits for a started screen whose class name begins with com.miroro., passing over any
        // others.
        Intent intent = Session.started(home);
        AvatarPhotoTestInfoResponse.Data data = (AvatarPhotoTestInfoResponse.Data) intent.getSerializableExtra("key_data");
        PhotoTestResultActivity result = Robolectric.buildActivity(PhotoTestResultActivity.class, intent).setup().get();
        // Expected texts come from the same Data the screen was given, so these lines check
        // formatting: the score as a decimal string and the ratio with a percent sign.
        assertEquals(String.valueOf(data.getRadar().getScore()), text(result, R.id.tv_avatar_take_photo_score));
        assertEquals("魅力", text(result, R.id.tv_photo_test_info_radar_title_3));
        assertEquals(data.getSimilar().getRatio() + "%", text(result, R.id.tv_photo_test_similarity_content));

        result.findViewById(R.id.iv_photo_test_result_share).performClick();
        Session.until(() -> result.getSupportFragmentManager().findFragmentByTag(ShareAvatarTestDialog.class.getName()) != null);
        ((ShareAvatarTestDialog) result.getSupportFragmentManager().findFragmentByTag(ShareAvatarTestDialog.class.getName()))
                .getView().findViewById(R.id.tv_share_avatar_test_qq).performClick();
        // The toast is the last step of the share, so the upload it made is done by the time the
        // share info is read.
        Session.until(() -> result.getString(R.string.share_failed).equals(Session.lastToast()));
        // The url already holds "?", so call appends the token with "&".
        JSONObject info = Session.call(Session.api("api/share/radar.htm?type=1&id=" + data.getId()), null, token)
                .getJSONObject("data").getJSONObject("shareInfo");
        assertTrue(info.getString("cover"), info.getString("cover").startsWith(Session.api("oss/")));
    }

    /**
     * Reads the text of the result screen's TextView with the given id, for the assertions above.
     */
    private static String text(PhotoTestResultActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
