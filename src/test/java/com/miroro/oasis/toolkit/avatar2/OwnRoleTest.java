package com.miroro.oasis.toolkit.avatar2;

import static org.junit.Assert.assertEquals;

import com.miroro.oasis.OasisActivity;
import com.miroro.oasis.TestOasisAPP;
import com.miroro.oasis.constants.MyUserInfo;
import com.miroro.oasis.session.LoginManager;
import com.miroro.oasis.ui.Session;
import com.miroro.oasis.utils.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/** The own role after a start: the boot and the login both fetch the adorn's basic, and the engine is asked to generate the role once. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestOasisAPP.class)
public class OwnRoleTest {

    @Test
    public void savedTokenStartGeneratesOwnRoleOnce() throws Exception {
        Session.login("13900000005");
        MyUserInfo user = LoginManager.getInstance().getUserInfo();
        user.mLoginType = 4; // a phone login keeps this type
        AppPrefs.getInstance().saveUserInfo(user);
        Robolectric.buildActivity(OasisActivity.class).setup();
        Session.pass(3000);
        long sent = ShadowLog.getLogsForTag("UnityBridge").stream().filter(l -> l.msg.startsWith("Android->Unity GenerateRole:")).count();
        assertEquals(1, sent);
    }
}
