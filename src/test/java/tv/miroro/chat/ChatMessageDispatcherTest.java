/*
 * Checks that ChatMessageDispatcher.onTextMessage files incoming IM text messages into a map of
 * conversations and turns each into a KasImMessage. The test makes uid 7 the current user through
 * ChatSessionManager's non-public setUserInfo, then feeds three messages into one shared map. It
 * then reads back direction, sender, body and creation time from the lists. tearDown releases the
 * manager after each test so the user set here does not reach later tests.
 */
package tv.miroro.chat;

import android.app.Application;

import com.miroro.imclient.message.category.chat.ImUserTextChatMessage;
import com.miroro.imclient.user.ImUser;
import com.miroro.zues.utils.AppUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import tv.miroro.athena.ChatSessionManager;
import tv.miroro.athena.model.im.KasImMessage;
import tv.miroro.athena.model.messagebody.EmojiMessageBody;
import tv.miroro.athena.model.messagebody.TextMessageBody;
import tv.miroro.athena.model.user.IMUserInfo;

import static org.junit.Assert.assertEquals;

/**
 * Incoming text messages are keyed by the other side: a peer's message by its sender, one's own
 * (sent from another device) by its receiver; extra info of type "1"/"2" makes an emoji message.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChatMessageDispatcherTest {

    @After
    public void tearDown() {
        // Runs after every test, so the current user set by reflection is released before the next
        // test builds its own ChatSessionManager state.
        ChatSessionManager.release();
    }

    /**
     * Builds a text message from uid from to uid to. The nickname is derived from the sender
     * ("用户42" for 42) and the creation time is fixed at 1234, so the assertions can tell which
     * user a KasImMessage was built from and that the time was copied.
     */
    private static ImUserTextChatMessage text(long from, long to, String content, String extra) {
        ImUser user = new ImUser();
        user.setUid(from);
        user.setNickname("用户" + from);
        ImUserTextChatMessage message = new ImUserTextChatMessage();
        message.setUser(user);
        message.setToUid(to);
        message.setContent(content);
        message.setExtraInfo(extra);
        message.setCreatedTime(1234L);
        return message;
    }

    @Test
    public void messagesAreKeyedByTheOtherSide() throws Exception {
        AppUtils.bindApplication(RuntimeEnvironment.getApplication());
        IMUserInfo me = new IMUserInfo();
        me.uid = "7";
        // setUserInfo is not public, so it is reached by reflection; making uid 7 the current user
        // decides which messages count as one's own.
        Method set = ChatSessionManager.class.getDeclaredMethod("setUserInfo", IMUserInfo.class);
        set.setAccessible(true);
        set.invoke(ChatSessionManager.getInstance(), me);

        // All three messages share one map, so the second message from 42 is appended to the same
        // list at index 1.
        Map<String, ArrayList<KasImMessage>> map = new HashMap<>();
        ChatMessageDispatcher.onTextMessage(text(42, 7, "你好", null), map);
        // Sent by 7, the current user, to 43: as one's own message it must land under the receiver
        // 43, not under 7.
        ChatMessageDispatcher.onTextMessage(text(7, 43, "在吗", null), map);
        // Extra info of type "2" makes this an emoji message; its resultid "5" and its content
        // "[骰子]" become the EmojiMessageBody fields checked at the end.
        ChatMessageDispatcher.onTextMessage(text(42, 7, "[骰子]", "{\"type\":\"2\",\"resultid\":\"5\"}"), map);

        KasImMessage in = map.get("42").get(0);
        // Direction 2 marks a message received from the peer, and 1, checked below, marks one sent
        // by the current user.
        assertEquals(2, in.direction);
        assertEquals("用户42", in.sender.nickname);
        assertEquals("你好", ((TextMessageBody) in.body).content);
        assertEquals(1234L, in.createdAt);
        KasImMessage out = map.get("43").get(0);
        assertEquals(1, out.direction);
        assertEquals("43", out.receiver.userId);
        KasImMessage emoji = map.get("42").get(1);
        assertEquals(2, emoji.type);
        assertEquals("5", ((EmojiMessageBody) emoji.body).resultId);
        assertEquals("[骰子]", ((EmojiMessageBody) emoji.body).text);
    }
}
