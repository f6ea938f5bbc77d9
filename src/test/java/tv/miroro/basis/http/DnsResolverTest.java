/*
 * Checks DnsResolver, which takes its fallback server from the oasis.dns.server system property.
 * One test resolves names the system can answer. The other runs a one-shot DNS responder on a free
 * loopback port and asks for a name the system cannot resolve.
 */
package tv.miroro.basis.http;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.Arrays;

import tv.miroro.basis.http.support.DnsResolver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The system resolver answers first; a name it cannot resolve goes to the DNS server that the
 * oasis.dns.server setting names ("ip:port"), here a tiny server on 127.0.0.1 on a free port (never
 * the fixed public one).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DnsResolverTest {

    @After
    public void tearDown() {
        // Cleared after each test so the setting does not carry into other tests.
        System.clearProperty("oasis.dns.server");
    }

    @Test
    public void resolvesThroughTheSystemFirstAndSkipsEmptyNames() {
        System.setProperty("oasis.dns.server", "127.0.0.1");
        DnsResolver resolver = new DnsResolver();
        assertTrue(Arrays.asList(resolver.resolve("localhost")).contains("127.0.0.1"));
        // An empty name gives null rather than an empty array.
        assertNull(resolver.resolve(""));
    }

    @Test
    public void unknownNameIsAskedOfTheConfiguredDnsServer() throws Exception {
        // Bound to port 0 before the responder thread starts, so the system picks a free port and
        // a query that arrives early waits in the socket.
        try (DatagramSocket server = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
            Thread answering = new Thread(() -> {
                try {
                    byte[] buf = new byte[512];
                    DatagramPacket query = new DatagramPacket(buf, buf.length);
                    server.receive(query);
                    ByteBuffer reply = ByteBuffer.allocate(512);
                    // The reply reuses the query's first two bytes as its id and sets counts of
                    // one question and one answer. It copies the question from byte 12 on and adds
                    // one address record with a 60 s TTL for 10.1.2.3.
                    reply.put(buf, 0, 2).putShort((short) 0x8180).putShort((short) 1).putShort((short) 1)
                            .putShort((short) 0).putShort((short) 0);
                    reply.put(buf, 12, query.getLength() - 12);
                    reply.putShort((short) 0xc00c).putShort((short) 1).putShort((short) 1).putInt(60)
                            .putShort((short) 4).put(new byte[]{10, 1, 2, 3});
                    server.send(new DatagramPacket(reply.array(), reply.position(), query.getSocketAddress()));
                } catch (Exception ignored) {
                }
            });
            answering.start();
            System.setProperty("oasis.dns.server", "127.0.0.1:" + server.getLocalPort());
            // The .invalid top-level name is reserved and does not resolve through the system, so
            // the lookup reaches the responder.
            assertArrayEquals(new String[]{"10.1.2.3"}, new DnsResolver().resolve("nohost.invalid"));
        }
    }
}
