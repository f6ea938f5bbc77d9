package tv.miroro.athena;

import android.app.Application;

import com.miroro.zues.utils.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.miroro.athena.model.im.ImConversationNode;
import tv.miroro.athena.model.im.ImMessageConversation;
import tv.miroro.athena.model.im.KasImContact;
import tv.miroro.athena.model.im.KasImMessage;
import tv.miroro.athena.model.messagebody.TextMessageBody;
import tv.miroro.athena.model.user.IMUserInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * Session bookkeeping: received messages make conversations under "all", count unread, move the
 * latest chat up below the system conversation, and survive a save and reload.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChatSessionManagerTest {
    private ChatSessionManager manager;
    private long time = 1000;

    @Before
    public void setUp() {
        AppUtils.bindApplication(RuntimeEnvironment.getApplication());
        IMUserInfo info = new IMUserInfo();
        info.uid = "s" + System.nanoTime();
        info.nickname = "我";
        manager = ChatSessionManager.getInstance();
        manager.setUserInfo(info);
    }

    @After
    public void tearDown() {
        ChatSessionManager.release();
    }

    private void receive(String peer, int count) {
        ArrayList<KasImMessage> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            KasImMessage message = new KasImMessage(1);
            message.peerId = peer;
            message.targetType = 1;
            message.direction = 2;
            message.isNew = true;
            message.serverId = ++time;
            message.createdAt = time;
            message.sender = new KasImContact(peer);
            message.sender.nickname = "用户" + peer;
            message.receiver = manager.getCurrentContact();
            message.body = new TextMessageBody("hi");
            list.add(message);
        }
        Map<String, ArrayList<KasImMessage>> map = new HashMap<>();
        map.put(peer, list);
        manager.onMessagesReceived(map);
    }

    private List<String> keys() {
        List<String> keys = new ArrayList<>();
        for (ImConversationNode node : manager.getConversationMessages("all")) {
            keys.add(node.key);
        }
        return keys;
    }

    @Test
    public void receivedMessagesBuildTheConversationList() {
        assertEquals(Arrays.asList("100"), keys());
        receive("42", 2);
        receive("43", 1);
        assertEquals(Arrays.asList("100", "43", "42"), keys());
        receive("42", 1);
        // an existing chat moves to the first place below the system conversation
        assertEquals(Arrays.asList("100", "42", "43"), keys());
        ImMessageConversation chat = manager.getOrCreateConversation("all", "42");
        assertEquals(3, chat.unreadCount);
        assertEquals("用户42", chat.senderName);
        assertEquals(4, manager.getAllStatus());

        // muted chats do not count in the total
        chat.setFoldState(1);
        assertEquals(1, manager.getAllStatus());
        chat.clearUnreadCount();
        chat.setFoldState(0);
        assertEquals(1, manager.getAllStatus());
        assertEquals(2, manager.getContactStatus("42"));
        assertEquals(1, manager.getContactStatus("100"));
    }

    @Test
    public void conversationsSurviveSaveAndReload() {
        receive("42", 1);
        receive("43", 1);
        List<String> before = keys();
        manager.saveConversations();
        manager.reload();
        assertEquals(before, keys());
        ImMessageConversation chat = manager.getOrCreateConversation("all", "43");
        assertNotNull(chat.getMessageList());
        assertEquals(1, chat.getMessageList().size());
        assertEquals(1, chat.unreadCount);
    }
}
