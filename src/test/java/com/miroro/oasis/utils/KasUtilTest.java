package com.miroro.oasis.utils;

import android.app.Application;

import com.miroro.oasis.ConfigManager;
import com.miroro.oasis.component.MainImpl;
import com.miroro.oasis.component.TextMatcherImpl;
import com.miroro.oasis.component.UploadImpl;
import com.miroro.oasis.component.bridge.IMBridgeImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import tv.miroro.athena.im.callback.ImCallbacks;
import tv.miroro.basis.http.HttpClient;
import tv.miroro.basis.router.Router;
import tv.miroro.basis.router.facade.business.Business;
import tv.miroro.basis.router.facade.component.TextMatcher;
import tv.miroro.basis.router.facade.component.UploadComponent;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * KasUtil registers the app's components with the Router.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KasUtilTest {

    @Before
    public void setUp() {
        ConfigManager.setApplication(RuntimeEnvironment.getApplication());
    }

    @Test
    public void registerComponentsMakesTheAppsComponentsReachable() {
        Router.init(new Router.Builder(RuntimeEnvironment.getApplication()));
        KasUtil.registerComponents();
        Router router = Router.getInstance();
        assertTrue(router.getComponent(Business.class) instanceof MainImpl);
        assertTrue(router.getComponent(ImCallbacks.class) instanceof IMBridgeImpl);
        assertTrue(router.getComponent(UploadComponent.class) instanceof UploadImpl);
        assertTrue(router.getComponent(TextMatcher.class) instanceof TextMatcherImpl);
        assertNotNull(router.getComponent(HttpClient.class));
    }
}
