/*
 * Tests ImClientReader alone on a loopback socket pair: setUp binds a server channel, connects a
 * client channel, accepts the peer end and gives the client end to the reader. The test writes raw
 * bytes through the peer and receives what the reader delivers through the static message listener
 * into a blocking queue, using timed polls both to wait for a message and to show that none came.
 */
package com.miroro.imclient;

import com.miroro.imclient.app.AppImMessageListener;
import com.miroro.imclient.config.ImClientConfig;
import com.miroro.imclient.message.ImMessage;
import com.miroro.imclient.message.category.chat.ImUserTextChatMessage;
import com.miroro.imclient.message.category.chat.ImUserUnSupportChatMessage;
import com.miroro.imclient.socket.io.ImClientReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The reader on a loopback channel: frames cut short, broken frames, unknown message types and the
 * peer closing.
 */
public class ImClientReaderTest {
    private final BlockingQueue<ImMessage> received = new LinkedBlockingQueue<>();
    private ServerSocketChannel server;
    private SocketChannel peer;
    private ImClientReader reader;

    private static String chat(long id, String content) {
        return "{\"type\":\"ImUserTextChatMessage\",\"targetType\":1,\"id\":" + id
                + ",\"notice\":0,\"createdTime\":1,\"content\":\"" + content + "\",\"user\":{\"uid\":5}}";
    }

    @Before
    public void setUp() throws Exception {
        ImClientConfig.setMessageListener(new AppImMessageListener() {
            @Override
            public void onSingleChatMessageReceived(List<ImMessage> messages) {
                received.addAll(messages);
            }

            @Override
            public void onMicRoomMessageReceived(List<ImMessage> messages) {
                received.addAll(messages);
            }

            @Override
            public void onMessageReceived(Map<Integer, List<ImMessage>> messagePool) {
            }
        });
        // Port 0 lets the system pick a free port; the client connects to whatever address was
        // bound.
        server = ServerSocketChannel.open().bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        SocketChannel client = SocketChannel.open(server.getLocalAddress());
        peer = server.accept();
        reader = new ImClientReader(client);
    }

    @After
    public void tearDown() throws Exception {
        reader.close();
        peer.close();
        server.close();
    }

    /**
     * SocketChannel.write may take only part of the buffer, so it loops until every byte is out.
     */
    private void write(byte[] bytes) throws Exception {
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        while (buffer.hasRemaining()) {
            peer.write(buffer);
        }
    }

    @Test
    public void shortFrameWaitsForItsRest() throws Exception {
        byte[] frame = ImPeer.frame("[" + chat(1, "one") + "]");
        // The last 5 bytes are held back: the reader must keep the partial frame and deliver
        // nothing within 500 ms, then decode it once the rest arrives.
        write(Arrays.copyOf(frame, frame.length - 5));
        assertNull(received.poll(500, TimeUnit.MILLISECONDS));
        write(Arrays.copyOfRange(frame, frame.length - 5, frame.length));
        assertEquals("one", ((ImUserTextChatMessage) received.poll(60, TimeUnit.SECONDS)).getContent());
    }

    @Test
    public void brokenFramesAreSkipped() throws Exception {
        // Two hand-built byte sequences the reader must reject, with plain text written before
        // them; the valid frame after them must still be found.
        byte[] empty = {0x7C, 0x31, 0x0C, 0x2D, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0};
        byte[] undecryptable = {0x7C, 0x31, 0x0C, 0x2D, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 5, 1, 2, 3, 4, 5};
        write("abc".getBytes("UTF-8"));
        write(empty);
        write(undecryptable);
        write(ImPeer.frame("[" + chat(2, "two") + "]"));
        assertEquals("two", ((ImUserTextChatMessage) received.poll(60, TimeUnit.SECONDS)).getContent());
        // Nothing else may surface from the skipped bytes.
        assertNull(received.poll(300, TimeUnit.MILLISECONDS));
    }

    @Test
    public void unknownTypesBecomeUnsupportedTips() throws Exception {
        // Three messages of types the client does not know: targetType 1 becomes an
        // unsupported-chat message and targetType 0 a text message, both taking unSupportTips as
        // content; the one with targetType 3 and no tips yields nothing.
        write(ImPeer.frame("[{\"type\":\"ImFutureChatMessage\",\"targetType\":1,\"id\":3,\"notice\":0,\"createdTime\":1,"
                + "\"user\":{\"uid\":5},\"unSupportTips\":\"请升级\"},"
                + "{\"type\":\"ImFutureMessage\",\"targetType\":0,\"id\":4,\"notice\":0,\"createdTime\":1,"
                + "\"user\":{\"uid\":5},\"unSupportTips\":\"旧版\"},"
                + "{\"type\":\"ImFutureRoomMessage\",\"targetType\":3}]"));
        ImMessage personal = received.poll(60, TimeUnit.SECONDS);
        assertTrue(personal instanceof ImUserUnSupportChatMessage);
        assertEquals("请升级", ((ImUserUnSupportChatMessage) personal).getContent());
        ImMessage other = received.poll(60, TimeUnit.SECONDS);
        assertEquals("旧版", ((ImUserTextChatMessage) other).getContent());
        assertNull(received.poll(300, TimeUnit.MILLISECONDS));
    }

    @Test
    public void peerClosingStopsTheReader() throws Exception {
        // Closing the peer end should make the reader stop; the loop checks every 50 ms for up to
        // 60 s.
        peer.close();
        long end = System.currentTimeMillis() + 60000;
        while (reader.isRunning() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertFalse(reader.isRunning());
    }
}
