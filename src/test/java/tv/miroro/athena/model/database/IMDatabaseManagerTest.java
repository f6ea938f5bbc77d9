/*
 * Checks IMDatabaseManager, whose storage is keyed by a user id and then by a peer id.
 * updateMessage writes one message, getMessageList reads a page back, writeAllImData merges sent
 * messages into their earlier local copies, and clearConversations empties a user's tables. Each
 * test writes under a user id of its own, so its counts do not depend on rows another test left in
 * the shared singleton.
 */
package tv.miroro.athena.model.database;

import android.app.Application;
import android.support.v4.util.ArrayMap;

import com.miroro.zues.utils.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import tv.miroro.athena.model.im.KasImContact;
import tv.miroro.athena.model.im.KasImMessage;
import tv.miroro.athena.model.messagebody.ImageMessageBody;
import tv.miroro.athena.model.messagebody.TextMessageBody;

import static org.junit.Assert.assertEquals;

/**
 * Chat messages go into the per-user tables of the IM database and come back in time order.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IMDatabaseManagerTest {

    @Before
    public void setUp() {
        // Binds the Robolectric application before the singleton is first used, so code that
        // reaches the app through AppUtils finds it.
        AppUtils.bindApplication(RuntimeEnvironment.getApplication());
    }

    /**
     * Builds an incoming message (direction 2) from peer to contact "7". The body text ends with
     * serverId, so a row read back shows which write it came from. The body is always text,
     * whatever the type.
     */
    static KasImMessage message(int type, String peer, long serverId, long time) {
        KasImMessage message = new KasImMessage(type);
        message.peerId = peer;
        message.targetType = 1;
        message.direction = 2;
        message.isNew = true;
        message.serverId = serverId;
        message.createdAt = time;
        message.sender = new KasImContact(peer);
        message.sender.nickname = "小明";
        message.receiver = new KasImContact("7");
        message.body = new TextMessageBody("你好" + serverId);
        return message;
    }

    @Test
    public void messagesAreStoredAndPagedBackInTimeOrder() {
        IMDatabaseManager db = IMDatabaseManager.getInstance();
        for (int i = 1; i <= 5; i++) {
            db.updateMessage("u1", message(1, "42", 100 + i, i));
        }
        // The five rows have createdAt 1 to 5. A page of 2 with no anchor gives the newest two,
        // oldest first: createdAt 4, then 5 (serverId 105).
        List<KasImMessage> latest = db.getMessageList("u1", "42", 2, null);
        assertEquals(2, latest.size());
        assertEquals(4, latest.get(0).createdAt);
        assertEquals("你好105", ((TextMessageBody) latest.get(1).body).content);
        assertEquals("小明", latest.get(1).sender.nickname);
        assertEquals(2, latest.get(1).direction);
        assertEquals(105, latest.get(1).serverId);

        // Anchored at "4", the page holds the two rows created before it, 2 then 3. An unknown
        // peer yields an empty list, not null.
        List<KasImMessage> older = db.getMessageList("u1", "42", 2, "4");
        assertEquals(2, older.get(0).createdAt);
        assertEquals(3, older.get(1).createdAt);
        assertEquals(Collections.emptyList(), db.getMessageList("u1", "43", -1, null));
    }

    @Test
    public void sentImageGetsItsServerIdAndBody() {
        IMDatabaseManager db = IMDatabaseManager.getInstance();
        KasImMessage local = message(7, "55", 9001, 10);
        local.direction = 1;
        local.extraInfo = "9001";
        ImageMessageBody body = new ImageMessageBody();
        body.localPath = "/sdcard/a.jpg";
        body.state = 1;
        local.body = body;
        db.updateMessage("u2", local);

        // The server's version shares extraInfo "9001" and createdAt 10 with the local copy but
        // has serverId 777. After writeAllImData the peer still has one row, carrying the new id,
        // url and state, so this write replaced the local row instead of adding one.
        KasImMessage sent = message(7, "55", 777, 10);
        sent.extraInfo = "9001";
        ImageMessageBody done = new ImageMessageBody();
        done.normalUrl = "http://127.0.0.1/a.jpg";
        done.state = 2;
        sent.body = done;
        ArrayMap<String, List<KasImMessage>> unsent = new ArrayMap<>();
        unsent.put("55", new ArrayList<>(Collections.singletonList(sent)));
        db.writeAllImData("u2", null, null, unsent);

        List<KasImMessage> list = db.getMessageList("u2", "55", -1, null);
        assertEquals(1, list.size());
        assertEquals(777, list.get(0).serverId);
        assertEquals("http://127.0.0.1/a.jpg", ((ImageMessageBody) list.get(0).body).normalUrl);
        assertEquals(2, ((ImageMessageBody) list.get(0).body).state);
    }

    @Test
    public void partialClearKeepsSystemTables() {
        IMDatabaseManager db = IMDatabaseManager.getInstance();
        db.updateMessage("u3", message(1, "42", 1, 1));
        db.updateMessage("u3", message(1, "100", 2, 2));
        // With false, peer "100" survives while "42" is emptied. Only the later call with true
        // removes "100" as well.
        db.clearConversations("u3", false);
        assertEquals(0, db.getMessageList("u3", "42", -1, null).size());
        assertEquals(1, db.getMessageList("u3", "100", -1, null).size());
        db.clearConversations("u3", true);
        assertEquals(0, db.getMessageList("u3", "100", -1, null).size());
    }

    @Test
    public void clearingAUserKeepsTheTablesOfAnotherWhoseIdItBegins() {
        IMDatabaseManager db = IMDatabaseManager.getInstance();
        // "u4" is a prefix of "u40", so a clear that picked tables by name prefix would also empty
        // the second user's conversation with "42".
        db.updateMessage("u4", message(1, "42", 1, 1));
        db.updateMessage("u40", message(1, "42", 2, 2));
        db.clearConversations("u4", true);
        assertEquals(0, db.getMessageList("u4", "42", -1, null).size());
        assertEquals(1, db.getMessageList("u40", "42", -1, null).size());
    }
}
