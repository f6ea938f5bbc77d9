/*
 * Robolectric test: the service's binder is registered for its component, MiroroHelper.checkDevice
 * is run with an id, and the single answer it reports is checked.
 */
package com.jalvebex.miroro.service;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.jalvebex.miroro.MiroroHelper;
import com.jalvebex.miroro.Tell;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * The device fs comes from KSTellService over its binder: the id it was asked for and the flags.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KSTellServiceTest {

    @Test
    public void checkDeviceGetsFsFromTheService() {
        Application app = RuntimeEnvironment.getApplication();
        IBinder binder = Robolectric.buildService(KSTellService.class).create().get().onBind(new Intent());
        // A bindService for KSTellService now gets this binder, so checkDevice talks to the
        // service within the test process.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, KSTellService.class), binder);

        List<String> got = new ArrayList<>();
        MiroroHelper.checkDevice(app, "ds123", got::add);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, got.size());
        // The answer is expected to start with the id asked for, followed by a comma; Tell.getInfo
        // on it with 2 is expected to be false.
        assertEquals("ds123", got.get(0).substring(0, got.get(0).indexOf(',')));
        assertFalse(Tell.getInfo(got.get(0), 2));
    }
}
