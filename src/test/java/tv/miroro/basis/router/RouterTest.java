package tv.miroro.basis.router;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import tv.miroro.basis.router.facade.component.SessionComponent;
import tv.miroro.basis.router.facade.component.TimestampService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Registration (with init and destroy) and lookup by facade interface.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RouterTest {

    static class Clock implements TimestampService {
        Application initWith;
        boolean destroyed;
        boolean failInit;

        @Override
        public void init(Application application) {
            if (failInit) {
                throw new IllegalStateException("no clock");
            }
            initWith = application;
        }

        @Override
        public void destroy() {
            destroyed = true;
        }

        @Override
        public String getTimestamp() {
            return "1";
        }

        @Override
        public void clearCache() {
        }
    }

    @Test
    public void registerInitsComponentAndLookupFindsItByInterface() {
        Application app = RuntimeEnvironment.getApplication();
        Router.init(new Router.Builder(app).setDebug(true).setSafeMode(false));
        Clock first = new Clock();
        Router.getInstance().register(TimestampService.class, first);

        assertSame(app, first.initWith);
        assertSame(first, Router.getInstance().getComponent(TimestampService.class));
        assertSame(app, Router.getContext());
        assertNull(Router.getInstance().getComponent(SessionComponent.class));

        Clock second = new Clock();
        Router.getInstance().register(TimestampService.class, second);
        assertTrue(first.destroyed);
        assertSame(second, Router.getInstance().getComponent(TimestampService.class));
    }

    @Test
    public void failingInitThrowsOutsideSafeModeAndIsLeftOutInSafeMode() {
        Application app = RuntimeEnvironment.getApplication();
        Clock kept = new Clock();
        Router.init(new Router.Builder(app).setSafeMode(true));
        Router.getInstance().register(TimestampService.class, kept);
        Clock broken = new Clock();
        broken.failInit = true;
        Router.getInstance().register(TimestampService.class, broken);
        assertSame(kept, Router.getInstance().getComponent(TimestampService.class));

        Router.init(new Router.Builder(app).setSafeMode(false));
        try {
            Router.getInstance().register(TimestampService.class, broken);
            fail("init error must reach the caller outside safe mode");
        } catch (IllegalStateException e) {
            assertEquals("no clock", e.getMessage());
        }
    }
}
