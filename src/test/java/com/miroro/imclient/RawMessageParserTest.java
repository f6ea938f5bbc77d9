/*
 * Feeds json bodies straight to RawMessageParser through a RawMessage and checks the message list
 * it returns. The cases cover: how notice sets isNew and settings; dropping bad entries while
 * keeping good ones; empty results for bad json or a protocol other than 1; splitting an image
 * list into one message per image; and keeping a shared room whose navItem has no game fields.
 */
package com.miroro.imclient;

import com.miroro.imclient.message.ImMessage;
import com.miroro.imclient.message.RawMessage;
import com.miroro.imclient.message.category.chat.ImUserImageChatMessage;
import com.miroro.imclient.message.category.chat.ImUserShareChatMessage;
import com.miroro.imclient.message.category.chat.ImUserTextChatMessage;
import com.miroro.imclient.message.decoder.RawMessageParser;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The json rules that turn one decoded body into messages.
 */
public class RawMessageParserTest {

    /**
     * Wraps the json as UTF-8 content with the given protocol, as a decoded frame body would
     * arrive.
     */
    private static List<ImMessage> parse(int protocol, String json) {
        RawMessage raw = new RawMessage();
        raw.setProtocol(protocol);
        raw.setContent(json.getBytes(StandardCharsets.UTF_8));
        return RawMessageParser.parse(raw);
    }

    /**
     * A text chat entry with targetType 1, createdTime 5 and user uid 9; callers append id, notice
     * and the other fields.
     */
    private static String text(String fields) {
        return "{\"type\":\"ImUserTextChatMessage\",\"targetType\":1,\"createdTime\":5,\"user\":{\"uid\":9}," + fields + "}";
    }

    @Test
    public void noticeSetsNewAndSettings() {
        // Three entries differing in notice: 0, 1 and 2.
        List<ImMessage> messages = parse(1, "[" + text("\"id\":1,\"notice\":0,\"content\":\"a\"") + ","
                + text("\"id\":2,\"notice\":1,\"content\":\"b\",\"relation\":1,\"imClientId\":\"c-9\"") + ","
                + text("\"id\":3,\"notice\":2,\"content\":\"c\"") + "]");
        ImUserTextChatMessage quiet = (ImUserTextChatMessage) messages.get(0);
        assertFalse(quiet.isNew());
        // With no relation field, relation comes out as -1.
        assertEquals(-1, quiet.getRelation());
        ImUserTextChatMessage muted = (ImUserTextChatMessage) messages.get(1);
        // Notice 1 gives a new message with settings 1; notice 2 below gives a new message with
        // settings 0.
        assertTrue(muted.isNew());
        assertEquals(1, muted.getSettings());
        assertEquals(1, muted.getRelation());
        assertEquals("c-9", muted.getImClientId());
        assertEquals(5, muted.getCreatedTime());
        ImUserTextChatMessage normal = (ImUserTextChatMessage) messages.get(2);
        assertTrue(normal.isNew());
        assertEquals(0, normal.getSettings());
    }

    @Test
    public void badEntriesAreDroppedAndTheRestKept() {
        // Each of the first three entries lacks something the fourth has: the first has no
        // content, the second no type, and the third has targetType 2 and a user with no uid. Only
        // the fourth is kept.
        List<ImMessage> messages = parse(1, "[" + text("\"id\":1,\"notice\":0") + ","
                + "{\"targetType\":1,\"id\":2},"
                + "{\"type\":\"ImUserTextChatMessage\",\"targetType\":2,\"id\":3,\"notice\":0,\"createdTime\":5,\"user\":{},\"content\":\"group\"},"
                + text("\"id\":4,\"notice\":0,\"content\":\"ok\"") + "]");
        assertEquals(1, messages.size());
        assertEquals("ok", ((ImUserTextChatMessage) messages.get(0)).getContent());
        // A body that is not json yields an empty list, not an exception.
        assertTrue(parse(1, "{not json").isEmpty());
        // The same valid entry under protocol 2 yields nothing.
        assertTrue(parse(2, "[" + text("\"id\":4,\"notice\":0,\"content\":\"ok\"") + "]").isEmpty());
    }

    @Test
    public void imageListSplitsIntoOneMessagePerImage() {
        // One image entry holding two images; the second image gives only url, definition and
        // index.
        List<ImMessage> messages = parse(1, "[{\"type\":\"ImUserImageChatMessage\",\"targetType\":1,\"id\":8,"
                + "\"notice\":0,\"createdTime\":5,\"user\":{\"uid\":9},\"extraInfo\":\"x\",\"imageList\":["
                + "{\"url\":\"u1\",\"thumbnail\":\"t1\",\"original\":\"o1\",\"size\":10,\"index\":0},"
                + "{\"url\":\"u2\",\"definition\":2,\"index\":1}]}]");
        // Each image becomes its own message, carrying the entry's id, extraInfo and user along
        // with its own url, thumbnail, original, size, definition and index.
        assertEquals(2, messages.size());
        ImUserImageChatMessage first = (ImUserImageChatMessage) messages.get(0);
        assertEquals("u1", first.getUrl());
        assertEquals("t1", first.getThumbnail());
        assertEquals("o1", first.getOriginal());
        assertEquals(10, first.getSize());
        assertEquals(8, first.getId());
        assertEquals("x", first.getExtraInfo());
        ImUserImageChatMessage second = (ImUserImageChatMessage) messages.get(1);
        assertEquals("u2", second.getUrl());
        assertEquals(2, second.getDefinition());
        assertEquals(1, second.getIndex());
        assertEquals(9, second.getUser().getUid());
    }

    @Test
    public void sharedRoomWithoutGameFieldsIsKept() {
        // The navItem meta carries only roomId, with no game fields.
        List<ImMessage> messages = parse(1, "[{\"type\":\"ImUserShareChatMessage\",\"targetType\":1,\"id\":6,"
                + "\"notice\":0,\"createdTime\":5,\"user\":{\"uid\":9},\"navItem\":{\"name\":\"房间\",\"meta\":{\"roomId\":12}}}]");
        assertEquals(1, messages.size());
        // The room id is reached through navItem, then meta.
        assertEquals(12, ((ImUserShareChatMessage) messages.get(0)).getNavItem().getMeta().getRoomId());
    }
}
