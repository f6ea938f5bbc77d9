package tv.miroro.basis.http;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import tv.miroro.basis.http.support.DnsResolver;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The system resolver answers first; an empty name is never looked up. The fallback DNS server
 * setting points at this machine, so no test reaches the fixed public server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DnsResolverTest {

    @Test
    public void resolvesThroughTheSystemFirstAndSkipsEmptyNames() {
        System.setProperty("oasis.dns.server", "127.0.0.1");
        try {
            DnsResolver resolver = new DnsResolver();
            assertTrue(Arrays.asList(resolver.resolve("localhost")).contains("127.0.0.1"));
            assertNull(resolver.resolve(""));
        } finally {
            System.clearProperty("oasis.dns.server");
        }
    }
}
