/*
 * Checks MessageEncoder's frames against ImPeer's own reading of the format. A short heartbeat
 * batch becomes a header with compress flag 0 and a DES body. A batch carrying 3000 characters of
 * text gets flag 1 and a deflated body. That same frame is then fed to StreamDecoder, and the
 * single-chat listener set on ImClientConfig catches the decoded message.
 */
package com.miroro.imclient;

import com.miroro.imclient.app.AppImMessageListener;
import com.miroro.imclient.config.ImClientConfig;
import com.miroro.imclient.message.ImMessage;
import com.miroro.imclient.message.category.chat.ImUserTextChatMessage;
import com.miroro.imclient.message.decoder.StreamDecoder;
import com.miroro.imclient.message.encoder.MessageEncoder;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.zip.InflaterInputStream;

import javax.crypto.Cipher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/**
 * Frame layout of the encoder, its compression rule, and the decoder reading what it writes.
 */
public class MessageCodecTest {

    @Test
    public void smallMessageIsOneEncryptedFrame() throws Exception {
        String json = "[{\"type\":\"ImClientHeartbeatMessage\"}]";
        // The header is read in order: magic, compress flag, protocol, body length.
        ByteBuffer frame = ByteBuffer.wrap(MessageEncoder.encode(json));
        byte[] magic = new byte[4];
        frame.get(magic);
        assertArrayEquals(ImPeer.MAGIC, magic);
        assertEquals(0, frame.getInt());
        assertEquals(1, frame.getInt());
        // Java evaluates left to right, so remaining() is taken before getInt consumes the 4
        // length bytes; the body length must equal that count minus 4.
        assertEquals(frame.remaining() - 4, frame.getInt());
        byte[] body = new byte[frame.remaining()];
        frame.get(body);
        assertEquals(json, new String(ImPeer.des(Cipher.DECRYPT_MODE, body), StandardCharsets.UTF_8));
    }

    @Test
    public void largeMessageIsCompressedAndDecodesBack() throws Exception {
        // 3000 repeated characters make the json large enough that the encoder sets the compress
        // flag, which the next assertion checks.
        char[] text = new char[3000];
        Arrays.fill(text, 'a');
        String json = "[{\"type\":\"ImUserTextChatMessage\",\"targetType\":1,\"id\":1,\"notice\":0,"
                + "\"createdTime\":1,\"user\":{\"uid\":5},\"content\":\"" + new String(text) + "\"}]";
        byte[] frame = MessageEncoder.encode(json);
        // Bytes 4 to 7 hold the compress flag.
        assertEquals(1, ByteBuffer.wrap(frame, 4, 4).getInt());
        // Skips the 16-byte header (4 magic bytes and three ints), then inflates before
        // decrypting, since the body was deflated after encryption.
        byte[] body = new InflaterInputStream(new ByteArrayInputStream(frame, 16, frame.length - 16)).readAllBytes();
        assertEquals(json, new String(ImPeer.des(Cipher.DECRYPT_MODE, body), StandardCharsets.UTF_8));

        final List<ImMessage> received = new ArrayList<>();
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
        // The whole frame is fed at once, and the listener has the message before feed returns.
        new StreamDecoder().feed(frame);
        assertEquals(1, received.size());
        assertEquals(new String(text), ((ImUserTextChatMessage) received.get(0)).getContent());
    }
}
