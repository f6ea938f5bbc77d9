package com.miroro.imclient;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.miroro.imclient.app.AppImMessageListener;
import com.miroro.imclient.config.ImClientConfig;
import com.miroro.imclient.message.ImMessage;
import com.miroro.imclient.message.category.chat.ImUserTextChatMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The client against a peer on 127.0.0.1: login, chat both ways, heartbeat.
 */
public class ImClientExecutorTest {
    /**
     * notice 1 is what the chat test expects to decode as a new message.
     */
    private static final String CHAT_FROM_PEER = "{\"type\":\"ImUserTextChatMessage\",\"targetType\":1,\"id\":7,"
            + "\"notice\":1,\"createdTime\":1700000000000,\"content\":\"hi\",\"user\":{\"uid\":42,\"nickname\":\"B\"}}";

    private final BlockingQueue<Integer> states = new LinkedBlockingQueue<>();
    private final BlockingQueue<ImMessage> received = new LinkedBlockingQueue<>();
    private ImPeer peer;

    @Before
    public void setUp() throws Exception {
        peer = new ImPeer();
        ImClientConfig.setHost("127.0.0.1");
        // The peer's port is known only once it is open, so the peer is created before the config
        // is set.
        ImClientConfig.setPort(peer.port());
        ImClientConfig.setClientInfoFetcher(() -> {
            ClientInfo info = new ClientInfo();
            info.setToken("tok-1");
            info.setAppKey("key");
            info.setAppSource("test");
            info.setAppVersion("1.0");
            info.setIdentify("dev-1");
            return info;
        });
        // Every state code is queued; awaitState picks out the one it waits for.
        ImClientConfig.setClientStateListener((code, message) -> states.add(code));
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
    }

    @After
    public void tearDown() throws Exception {
        // The executor is static, so it is closed here for the next test's init to connect afresh
        // to a new peer.
        ImClientExecutor.close();
        peer.close();
    }

    /**
     * Each frame body is a JSON array of messages; this takes its first element.
     */
    private static JsonObject single(String json) {
        return new JsonParser().parse(json).getAsJsonArray().get(0).getAsJsonObject();
    }

    /**
     * Codes before the wanted one are dropped: if 3 then 0 arrive, awaitState(0) returns on the
     * second poll. A 60 s wait with no code fails the test.
     */
    private void awaitState(int code) throws InterruptedException {
        Integer state;
        do {
            state = states.poll(60, TimeUnit.SECONDS);
            assertNotNull("no state " + code, state);
        } while (state != code);
    }

    /**
     * Connects, reads the login message and answers it with code 0.
     */
    private JsonObject login() throws Exception {
        // init starts the connection, so it comes before accept; the reply frame follows the login
        // read, and only code 0 lets sending through.
        ImClientExecutor.init();
        peer.accept();
        JsonObject login = single(peer.readFrame());
        peer.write(ImPeer.frame("[{\"type\":\"ImLoginReplyMessage\",\"code\":0,\"message\":\"ok\",\"imClientId\":\"c-1\"}]"));
        awaitState(0);
        return login;
    }

    private static ErrorResponse[] send(ImMessage message) {
        // Slot 0 holds the error, slot 1 marks success; they are read as soon as send returns, so
        // the tests count on the callback having run by then.
        final ErrorResponse[] result = {null, null};
        ImClientExecutor.send(message, new ImMessageSendCallback() {
            @Override
            public void onError(ErrorResponse errorResponse, ImMessage imMessage) {
                result[0] = errorResponse;
            }

            @Override
            public void onSuccess(ImMessage imMessage) {
                result[1] = new ErrorResponse(0, "");
            }
        });
        return result;
    }

    @Test
    public void loginSendsClientInfoAndReplyOpensSending() throws Exception {
        ImClientExecutor.init();
        peer.accept();
        JsonObject login = single(peer.readFrame());
        assertEquals("ImLoginMessage", login.get("type").getAsString());
        assertEquals("tok-1", login.get("token").getAsString());
        assertEquals("key", login.get("appKey").getAsString());
        assertEquals("dev-1", login.get("identify").getAsString());
        // Until the reply arrives, sending is refused with the login-pending state.
        assertEquals(ErrorResponse.NOT_LOGIN_CODE, send(new ImUserTextChatMessage())[0].getErrorCode());

        peer.write(ImPeer.frame("[{\"type\":\"ImLoginReplyMessage\",\"code\":0,\"message\":\"ok\",\"imClientId\":\"c-1\"}]"));
        awaitState(0);
        assertEquals("c-1", ImClientExecutor.getImClientId());
        assertNull(send(new ImUserTextChatMessage())[0]);
    }

    @Test
    public void chatMessageGoesOutAndComesBackDecoded() throws Exception {
        login();
        ImUserTextChatMessage message = new ImUserTextChatMessage();
        // Non-ASCII content checks that text survives encoding on the way out.
        message.setContent("你好");
        message.setToUid(42);
        message.setTargetType(1);
        assertNotNull(send(message)[1]);
        JsonObject sent = single(peer.readFrame());
        assertEquals("ImUserTextChatMessage", sent.get("type").getAsString());
        assertEquals("你好", sent.get("content").getAsString());
        assertEquals(42, sent.get("toUid").getAsLong());

        peer.write(ImPeer.frame("[" + CHAT_FROM_PEER + "]"));
        ImUserTextChatMessage reply = (ImUserTextChatMessage) received.poll(60, TimeUnit.SECONDS);
        assertEquals("hi", reply.getContent());
        assertEquals(7, reply.getId());
        assertEquals(42, reply.getUser().getUid());
        assertEquals("B", reply.getUser().getNickname());
        assertTrue(reply.isNew());
    }

    @Test
    public void heartbeatIsSentAndItsEchoStaysInside() throws Exception {
        login();
        ImClientExecutor.ping();
        assertEquals("ImClientHeartbeatMessage", single(peer.readFrame()).get("type").getAsString());

        // The echoed heartbeat shares a frame with a chat message; only the chat must reach the
        // listener.
        peer.write(ImPeer.frame("[{\"type\":\"ImClientHeartbeatMessage\"}," + CHAT_FROM_PEER + "]"));
        assertTrue(received.poll(60, TimeUnit.SECONDS) instanceof ImUserTextChatMessage);
        assertTrue(received.isEmpty());
    }
}
