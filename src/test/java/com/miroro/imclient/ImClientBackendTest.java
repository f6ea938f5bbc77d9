package com.miroro.imclient;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.miroro.imclient.app.AppImMessageListener;
import com.miroro.imclient.config.ImClientConfig;
import com.miroro.imclient.message.ImMessage;
import com.miroro.imclient.message.category.chat.ImUserTextChatMessage;
import com.miroro.imclient.message.encoder.MessageEncoder;

import org.junit.After;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.InflaterInputStream;

import javax.crypto.Cipher;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * Two users registered on the backend stand-in exchange a chat message through its IM socket:
 * one through ImClientExecutor, the other on a bare socket speaking the frame format.
 */
public class ImClientBackendTest {
    private final BlockingQueue<Integer> states = new LinkedBlockingQueue<>();
    private final BlockingQueue<ImMessage> received = new LinkedBlockingQueue<>();

    @After
    public void tearDown() {
        ImClientExecutor.close();
        Backend.stop();
    }

    private static JsonObject post(String path, String... kv) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            form.append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8")).append('&');
        }
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + Backend.httpPort() + "/" + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        return new JsonParser().parse(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** Registers a phone with the code the stand-in hands out and returns the login data. */
    private static JsonObject register(String mobile) throws Exception {
        post("api/sms/send.htm", "mobile", mobile);
        String code = post("stub/sms.htm", "mobile", mobile).getAsJsonObject("data").get("code").getAsString();
        return post("api/user/register.htm", "mobile", mobile, "password", "pw", "code", code).getAsJsonObject("data");
    }

    private static JsonObject readFrame(DataInputStream in) throws Exception {
        in.readFully(new byte[4]);
        int compress = in.readInt();
        in.readInt();
        byte[] body = new byte[in.readInt()];
        in.readFully(body);
        if (compress == 1) {
            body = new InflaterInputStream(new ByteArrayInputStream(body)).readAllBytes();
        }
        String json = new String(ImPeer.des(Cipher.DECRYPT_MODE, body), StandardCharsets.UTF_8);
        return new JsonParser().parse(json).getAsJsonArray().get(0).getAsJsonObject();
    }

    @Test
    public void chatMessageReachesTheOtherUser() throws Exception {
        Backend.start(0, 0);
        JsonObject a = register("13800000001");
        JsonObject b = register("13800000002");
        long uidA = a.getAsJsonObject("user").get("uid").getAsLong();
        long uidB = b.getAsJsonObject("user").get("uid").getAsLong();

        ImClientConfig.setHost("127.0.0.1");
        ImClientConfig.setPort(Backend.imPort());
        ImClientConfig.setClientInfoFetcher(() -> {
            ClientInfo info = new ClientInfo();
            info.setToken(a.get("token").getAsString());
            info.setAppKey("key");
            info.setIdentify(String.valueOf(uidA));
            return info;
        });
        ImClientConfig.setClientStateListener((code, message) -> states.add(code));
        ImClientConfig.setMessageListener(new AppImMessageListener() {
            @Override
            public void onSingleChatMessageReceived(List<ImMessage> messages) {
                received.addAll(messages);
            }

            @Override
            public void onMicRoomMessageReceived(List<ImMessage> messages) {
            }

            @Override
            public void onMessageReceived(Map<Integer, List<ImMessage>> messagePool) {
            }
        });
        ImClientExecutor.init();
        Integer state;
        do {
            state = states.poll(10, TimeUnit.SECONDS);
            assertNotNull("A never logged in", state);
        } while (state != 0);

        try (Socket socketB = new Socket("127.0.0.1", Backend.imPort())) {
            socketB.setSoTimeout(10000);
            DataInputStream inB = new DataInputStream(socketB.getInputStream());
            socketB.getOutputStream().write(MessageEncoder.encode("[{\"type\":\"ImLoginMessage\",\"token\":\"stale\"}]"));
            assertEquals(401, readFrame(inB).get("code").getAsInt());
            socketB.getOutputStream().write(MessageEncoder.encode(
                    "[{\"type\":\"ImLoginMessage\",\"token\":\"" + b.get("token").getAsString() + "\"}]"));
            assertEquals(0, readFrame(inB).get("code").getAsInt());

            ImUserTextChatMessage toB = new ImUserTextChatMessage();
            toB.setContent("你好 B");
            toB.setToUid(uidB);
            toB.setTargetType(1);
            ImClientExecutor.send(toB, new ImMessageSendCallback() {
                @Override
                public void onError(ErrorResponse errorResponse, ImMessage imMessage) {
                }

                @Override
                public void onSuccess(ImMessage imMessage) {
                }
            });
            JsonObject atB = readFrame(inB);
            assertEquals("你好 B", atB.get("content").getAsString());
            assertEquals(uidA, atB.getAsJsonObject("user").get("uid").getAsLong());
            ImUserTextChatMessage echo = (ImUserTextChatMessage) received.poll(10, TimeUnit.SECONDS);
            assertNotNull(echo);
            assertEquals("你好 B", echo.getContent());

            socketB.getOutputStream().write(MessageEncoder.encode("[{\"type\":\"ImUserTextChatMessage\",\"content\":\"hi A\","
                    + "\"toUid\":" + uidA + ",\"targetType\":1}]"));
            ImUserTextChatMessage atA = (ImUserTextChatMessage) received.poll(10, TimeUnit.SECONDS);
            assertNotNull(atA);
            assertEquals("hi A", atA.getContent());
            assertEquals(uidB, atA.getUser().getUid());
        }
    }
}
