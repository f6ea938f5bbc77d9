/*
 * Robolectric tests of ChatSessionManager's conversation list. Incoming.login starts a manager for
 * a new user, and Incoming.receive delivers messages from other uids. keys reads the conversation
 * keys under "all" in display order. The tests check ordering, unread totals with and without
 * muting, and that conversations, messages and unread counts come back after saveConversations and
 * reload.
 */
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
import java.util.List;

import tv.miroro.athena.model.im.ImConversationNode;
import tv.miroro.athena.model.im.ImMessageConversation;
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
    /**
     * Set in setUp from Incoming.login; tearDown releases the manager after every test.
     */
    private ChatSessionManager manager;

    @Before
    public void setUp() {
        // The application is bound into AppUtils before the manager is made.
        AppUtils.bindApplication(RuntimeEnvironment.getApplication());
        IMUserInfo info = new IMUserInfo();
        // A nanoTime suffix gives each test its own uid, so conversations saved by another test
        // are not loaded.
        info.uid = "s" + System.nanoTime();
        info.nickname = "我";
        manager = Incoming.login(info);
    }

    @After
    public void tearDown() {
        ChatSessionManager.release();
    }

    /**
     * Keys in the order the list holds them, which is the order the tests compare.
     */
    private List<String> keys() {
        List<String> keys = new ArrayList<>();
        for (ImConversationNode node : manager.getConversationMessages("all")) {
            keys.add(node.key);
        }
        return keys;
    }

    @Test
    public void receivedMessagesBuildTheConversationList() {
        // Before any message, the list holds only the system conversation "100".
        assertEquals(Arrays.asList("100"), keys());
        // Two messages from 42, then one from 43. A new chat goes right below "100", so 43, the
        // newer one, ends up above 42.
        Incoming.receive("42", "hi", "hi");
        Incoming.receive("43", "hi");
        assertEquals(Arrays.asList("100", "43", "42"), keys());
        // 42 already exists; a new message moves it back to first place below "100".
        Incoming.receive("42", "hi");
        // an existing chat moves to the first place below the system conversation
        assertEquals(Arrays.asList("100", "42", "43"), keys());
        ImMessageConversation chat = manager.getOrCreateConversation("all", "42");
        // 3 unread: the two first messages plus this one.
        assertEquals(3, chat.unreadCount);
        // With no nickname known, the sender name is built from the uid.
        assertEquals("用户42", chat.senderName);
        // The total is 3 from 42 plus 1 from 43, which is 4.
        assertEquals(4, manager.getAllStatus());

        // muted chats do not count in the total
        chat.setFoldState(1);
        // Folding 42 removes its 3 from the total, leaving 43's single unread.
        assertEquals(1, manager.getAllStatus());
        chat.clearUnreadCount();
        chat.setFoldState(0);
        // With 42 read and unfolded, the total stays at 1, all from 43.
        assertEquals(1, manager.getAllStatus());
        assertEquals(2, manager.getContactStatus("42"));
        assertEquals(1, manager.getContactStatus("100"));
    }

    @Test
    public void conversationsSurviveSaveAndReload() {
        Incoming.receive("42", "hi");
        Incoming.receive("43", "hi");
        List<String> before = keys();
        // Save, then reload, must give back the same keys in the same order.
        manager.saveConversations();
        manager.reload();
        assertEquals(before, keys());
        ImMessageConversation chat = manager.getOrCreateConversation("all", "43");
        // Each conversation's messages are restored, not just its key: 43 has its one message and
        // its unread count of 1.
        assertNotNull(chat.getMessageList());
        assertEquals(1, chat.getMessageList().size());
        assertEquals(1, chat.unreadCount);
    }
}
