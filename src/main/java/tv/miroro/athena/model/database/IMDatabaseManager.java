/*
 * Persists instant-messaging conversations and messages for a user in one SQLite database, spread
 * over tables whose names embed the user id: conversation_<uid>_<parent> holds one level of the
 * conversation tree and message_<uid>_<peer> holds one peer's history. One writable connection is
 * opened by a holder-class singleton and shared by every method. Writes go through
 * insertConversation and writeMessage after DatabaseHelper.createTable has made the target table.
 * Reads first check sqlite_master through isTableExist, so a missing table yields an empty list.
 * Sender, receiver and body are stored as JSON text and rebuilt by readMessage according to the
 * stored body type.
 */
package tv.miroro.athena.model.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.util.ArrayMap;

import com.miroro.zues.utils.LogUtils;
import com.miroro.zues.utils.AppUtils;

import io.reactivex.disposables.Disposable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

import tv.miroro.athena.common.IMUtils;
import tv.miroro.athena.model.im.ImConversationGroup;
import tv.miroro.athena.model.im.ImConversationNode;
import tv.miroro.athena.model.im.ImMessageConversation;
import tv.miroro.athena.model.im.KasImContact;
import tv.miroro.athena.model.im.KasImMessage;
import tv.miroro.athena.model.messagebody.EmojiMessageBody;
import tv.miroro.athena.model.messagebody.ImageMessageBody;
import tv.miroro.athena.model.messagebody.MessageBody;
import tv.miroro.athena.model.messagebody.PocketMessageBody;
import tv.miroro.athena.model.messagebody.ShareMessageBody;
import tv.miroro.athena.model.messagebody.SystemMessageBody;
import tv.miroro.athena.model.messagebody.SystemSubscribeMessageBody;
import tv.miroro.athena.model.messagebody.TencentMessageBody;
import tv.miroro.athena.model.messagebody.TextMessageBody;
import tv.miroro.athena.model.messagebody.VideoMessageBody;
import tv.miroro.athena.model.messagebody.VoiceMessageBody;

public class IMDatabaseManager {

    private static final String TAG = "IMDatabaseManager";

    private final DatabaseHelper dbHelper;
    /**
     * Obtained once in the constructor and handed out by getDatabase; all reads, writes and
     * transactions in this class run on this single connection.
     */
    private final SQLiteDatabase database;

    public static IMDatabaseManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Runs on the first getInstance call; getWritableDatabase here may create the database file.
     */
    private IMDatabaseManager() {
        dbHelper = new DatabaseHelper(AppUtils.getApplication());
        database = dbHelper.getWritableDatabase();
    }

    // lazily created, thread-safe singleton
    private static final class InstanceHolder {
        static final IMDatabaseManager INSTANCE = new IMDatabaseManager();
    }

    private SQLiteDatabase getDatabase() {
        return database;
    }

    /**
     * Re-reads the whole table list from sqlite_master on every call and matches names exactly and
     * case-sensitively, so the cost grows with the number of per-peer tables.
     */
    private boolean isTableExist(String tableName) {
        boolean result = false;
        if (tableName == null) {
            return false;
        }
        List<String> tables = queryTableNames(getDatabase());
        for (String table : tables) {
            if (table != null && table.compareTo(tableName) == 0) {
                result = true;
                break;
            }
        }

        tables.clear();
        return result;
    }

    /**
     * Collects the name of every sqlite_master row whose type is table. A null cursor is logged
     * and gives an empty list, as does a database with no tables.
     */
    private List<String> queryTableNames(SQLiteDatabase db) {
        ArrayList<String> tables = new ArrayList<>();
        Cursor cursor = db.query("sqlite_master", new String[]{"name"}, "type=\"table\"", null, null, null, null);
        if (cursor == null) {
            LogUtils.error("IMDatabaseManager", "[onQueryTable] fail to query the table sqlite_master");
        } else if (cursor.moveToFirst()) {
            do {
                tables.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        return tables;
    }

    // runs the callable on a background scheduler, observes on the main thread and ignores the outcome
    public static <T> Disposable runAsync(Callable<T> callable) {
        // Schedulers.single runs every submitted callable on one shared background thread in
        // submission order, so jobs queued here never overlap each other; any exception thrown by
        // the callable reaches ignoreError and is dropped.
        return Single.fromCallable(callable)
            .subscribeOn(Schedulers.single())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(IMDatabaseManager::ignoreResult, IMDatabaseManager::ignoreError);
    }

    private static void ignoreResult(Object result) {

    }

    private static void ignoreError(Throwable error) {

    }

    /**
     * Writes a full snapshot in one transaction: top-level conversations, with group children
     * written recursively, then every non-empty per-peer message list, then image bodies from
     * systemList onto rows that already exist. An empty uid, or all three inputs empty, returns at
     * once. Any exception is logged and the transaction ends unmarked, so nothing from this call
     * is kept.
     */
    public void writeAllImData(final String uid, List<ImConversationNode> conversation,
                               ArrayMap<String, List<KasImMessage>> messageList, ArrayMap<String, List<KasImMessage>> systemList) {
        LogUtils.debug(TAG, "writeAllImData ----->");

        if (AppUtils.isEmptyString(uid)) {
            return;
        }

        if (AppUtils.isCollectionEmpty(conversation) && (messageList == null || messageList.size() == 0) && (systemList == null || systemList.size() == 0)) {
            return;
        }

        final SQLiteDatabase db = getDatabase();
        try {
            db.beginTransaction();
            if (conversation != null) {
                // The list position becomes cindex, and queryConversations sorts by cindex DESC,
                // so of three items the one written at index 0 comes back last.
                for (int i = 0; i < conversation.size(); i++) {
                    insertConversation(db, uid, "all", i, conversation.get(i));
                }
            }
            LogUtils.debug(TAG, "writeAllImData -----1");
            if (messageList != null && messageList.size() > 0) {
                for (int i = 0; i < messageList.size(); i++) {
                    String key = messageList.keyAt(i);
                    List<KasImMessage> messages = messageList.valueAt(i);
                    if (AppUtils.isCollectionEmpty(messages)) {
                        continue;
                    }
                    // Each peer's message table is created before its messages are written so that
                    // the insert has a target.
                    String tableName = getMessageTableName(uid, key);
                    dbHelper.createTable(db, tableName);
                    for (KasImMessage message : messages) {
                        writeMessage(db, tableName, message);
                    }
                }
            }

            LogUtils.debug(TAG, "writeAllImData -----2");
            if (systemList != null && systemList.size() > 0) {
                // Read once, inside the transaction and after the message tables above were
                // created, so updateImageMessageBody can test membership without querying again
                // and never touches a table that does not exist.
                List<String> tableList = queryTableNames(db);

                for (int i = 0; i < systemList.size(); i++) {
                    String peerId = systemList.keyAt(i);
                    List<KasImMessage> messages = systemList.valueAt(i);
                    if (AppUtils.isCollectionEmpty(messages)) {
                        continue;
                    }
                    for (KasImMessage message : messages) {
                        updateImageMessageBody(uid, peerId, message, db, tableList);
                    }

                }
            }
            LogUtils.debug(TAG, "writeAllImData -----3");
            // Reached only when no exception was thrown; endTransaction in the finally block then
            // commits, otherwise it rolls back.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }

        LogUtils.debug(TAG, "writeAllImData -----4");
    }

    /**
     * Walks every table name in one transaction. Child conversation tables, meaning any
     * conversation_<uid>_ table other than the top-level all table, are always dropped, as are
     * message tables of peers other than 100 and 200. With isDeleteAll the all table and the peer
     * 100 and 200 message tables are dropped too; without it they stay and only rows are trimmed.
     * Only SQLException is caught, so other exceptions propagate after the transaction ends
     * without success.
     */
    public void clearConversations(String uid, boolean isDeleteAll) {
        if (AppUtils.isEmptyString(uid)) {
            return;
        }
        final SQLiteDatabase db = getDatabase();
        try {
            db.beginTransaction();
            List<String> tableNames = queryTableNames(db);
            if (!AppUtils.isCollectionEmpty(tableNames)) {

                String conversationTablePrefix = "conversation_" + uid + '_';
                String conversationTableAll = conversationTablePrefix + "all";
                String massTable = getMessageTableName(uid, "100");
                String systemTable = getMessageTableName(uid, "200");

                for (String tableName : tableNames) {
                    if (AppUtils.isEmptyString(tableName)) {
                        continue;
                    }
                    if (tableName.startsWith(conversationTablePrefix)) {
                        if (tableName.equals(conversationTableAll)) {
                            if (isDeleteAll) {
                                db.execSQL("DROP TABLE IF EXISTS " + tableName);
                            } else {
                                // Removes rows whose cid is not 100 and whose ctype is not 200, so
                                // a row with cid 100, or with ctype 200, survives; for example cid
                                // 55 with ctype 1 is deleted.
                                db.execSQL("DELETE FROM " + tableName + " WHERE cid <> " + 100 + " AND ctype <> " + 200);
                            }
                        } else {
                            db.execSQL("DROP TABLE IF EXISTS " + tableName);
                        }
                    } else if (tableName.equals(massTable) || tableName.equals(systemTable)) {
                        if (isDeleteAll) {
                            db.execSQL("DROP TABLE IF EXISTS " + tableName);
                        }
                    } else if (tableName.startsWith("message_" + uid + '_')) {
                        db.execSQL("DROP TABLE IF EXISTS " + tableName);
                    }
                }
            }

            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * A null or empty parentId maps to the top-level table, so uid 42 with no parent gives
     * conversation_42_all and with parent 9 gives conversation_42_9.
     */
    private static String getConversationTableName(String uid, String parentId) {
        if (AppUtils.isEmptyString(parentId)) {
            parentId = "all";
        }
        return "conversation_" + uid + '_' + parentId;
    }

    /**
     * Builds the tree recursively: a group's key names its child table, so each group triggers
     * another query one level down, and each message conversation is filled with at most waterPos
     * newest messages, a negative waterPos meaning no limit.
     */
    public ArrayList<ImConversationNode> getConversationList(String uid, String parentId, int waterPos) {
        final SQLiteDatabase db = getDatabase();
        ArrayList<ImConversationNode> conversations = queryConversations(db, uid, parentId);
        for (ImConversationNode conversation : conversations) {
            if (conversation instanceof ImMessageConversation) {
                ((ImMessageConversation) conversation).setMessages(getMessageList(uid, conversation.key, waterPos, null));
            } else if (conversation instanceof ImConversationGroup) {
                ImConversationGroup group = (ImConversationGroup) conversation;
                ArrayList<ImConversationNode> children = getConversationList(uid, group.key, waterPos);
                group.setChildren(children);
            }
        }
        return conversations;
    }

    /**
     * Removes only the row keyed by peerId; that peer's message table and, for a group, its child
     * conversation table are left in place.
     */
    public void deleteConversation(String uid, String parentId, String peerId) {
        if (AppUtils.isEmptyString(uid) || AppUtils.isEmptyString(peerId)) {
            return;
        }

        String tableName = getConversationTableName(uid, parentId);
        if (!isTableExist(tableName)) {
            return;
        }

        final SQLiteDatabase db = getDatabase();
        db.delete(tableName, "cid=?", new String[]{peerId});
    }

    public void dropConversationTable(String uid, String parentId) {
        if (AppUtils.isEmptyString(uid)) {
            return;
        }
        String tableName = getConversationTableName(uid, parentId);
        if (!isTableExist(tableName)) {
            return;
        }

        final SQLiteDatabase db = getDatabase();
        try {
            db.execSQL("DROP TABLE IF EXISTS " + tableName);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the given list as the top-level level, position by position, in one transaction. The
     * class lock serializes this method against itself only, since the other writers take no lock.
     * Rows for conversations no longer in the list are not removed, because each insert replaces
     * by cid.
     */
    public void updateConversations(String uid, List<ImConversationNode> children) {
        if (children == null || AppUtils.isEmptyString(uid)) {
            return;
        }
        synchronized (IMDatabaseManager.class) {
            LogUtils.debug(TAG, "updateConversation uid" + uid + ",conversation size=" + children.size());
            final SQLiteDatabase db = getDatabase();
            try {
                db.beginTransaction();
                for (int i = 0; i < children.size(); i++) {
                    insertConversation(db, uid, "all", i, children.get(i));
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Upserts by the cid primary key: CONFLICT_REPLACE deletes any existing row with that cid and
     * inserts the new one, so every column is rewritten, including cindex.
     */
    private void insertConversation(SQLiteDatabase db, String uid, String parentId, int index, ImConversationNode conversation) {
        if (conversation == null || AppUtils.isEmptyString(uid) || db == null) {
            return;
        }
        final String tableName = getConversationTableName(uid, parentId);
        dbHelper.createTable(db, tableName);
        final ContentValues values = new ContentValues();
        values.put("ctype", conversation.kind);
        values.put("cid", conversation.key);
        values.put("cimage", conversation.iconUrl);
        values.put("cname", conversation.senderName);
        values.put("cindex", index);
        values.put("cunread", conversation.unreadCount);
        values.put("csettings", conversation.foldState);
        values.put("cparent", conversation.parentId);
        db.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);

        // groups also store their children in a table of their own
        if (conversation instanceof ImConversationGroup) {
            final ImConversationGroup group = (ImConversationGroup) conversation;
            List<ImConversationNode> children;
            // Copies the children while holding the list's own monitor so the loop below iterates
            // a snapshot; this only excludes other code that also synchronizes on that list.
            synchronized (group.getChildren()) {
                children = new ArrayList<>(group.getChildren());
            }
            for (int i = 0; i < children.size(); i++) {
                final ImConversationNode child = children.get(i);
                // The child's position within its group becomes its cindex in the table named
                // after the group's key.
                insertConversation(db, uid, group.key, i, child);
            }
        }
    }

    /**
     * Returns one level of the tree, highest cindex first. ctype 1 builds a message conversation
     * and 2 a group; any other value is skipped. A failed column read logs, stops the scan and
     * returns the rows read so far. cindex is used only for ordering and is not copied onto the
     * nodes.
     */
    private ArrayList<ImConversationNode> queryConversations(SQLiteDatabase db, String uid, String parentId) {
        LogUtils.debug(TAG, "getConversationList()<----");
        ArrayList<ImConversationNode> conversations = new ArrayList<>();
        if (AppUtils.isEmptyString(uid)) {
            return conversations;
        }
        String tableName = getConversationTableName(uid, parentId);
        if (!isTableExist(tableName)) {
            return conversations;
        }
        Cursor cursor = db.query(tableName, null, null, null, null, null, "cindex DESC");
        if (cursor != null && cursor.moveToFirst()) {
            do {
                int kind;
                String peerId;
                ImConversationNode conversation = null;
                try {
                    kind = cursor.getInt(cursor.getColumnIndexOrThrow("ctype"));
                    peerId = cursor.getString(cursor.getColumnIndexOrThrow("cid"));
                    if (kind == 1) {
                        conversation = new ImMessageConversation(peerId);
                    } else if (kind == 2) {
                        conversation = new ImConversationGroup(peerId);
                    }
                    if (conversation != null) {
                        conversation.parentId = cursor.getString(cursor.getColumnIndexOrThrow("cparent"));
                        conversation.senderName = cursor.getString(cursor.getColumnIndexOrThrow("cname"));
                        conversation.iconUrl = cursor.getString(cursor.getColumnIndexOrThrow("cimage"));
                        conversation.unreadCount = cursor.getInt(cursor.getColumnIndexOrThrow("cunread"));
                        conversation.foldState = cursor.getInt(cursor.getColumnIndexOrThrow("csettings"));
                        conversations.add(conversation);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        LogUtils.debug(TAG, "---->getConversationList()");
        return conversations;
    }

    /**
     * For example uid 42 and peer 7 give message_42_7; peers 100, 101 and 200 get their own tables
     * in the same way.
     */
    private static String getMessageTableName(String uid, String peerId) {
        return "message_" + uid + '_' + peerId;
    }

    public void dropMessageTable(String uid, String peerId) {
        if (AppUtils.isEmptyString(uid) || AppUtils.isEmptyString(peerId)) {
            return;
        }
        String tableName = getMessageTableName(uid, peerId);
        final SQLiteDatabase db = getDatabase();

        try {
            db.execSQL("DROP TABLE IF EXISTS " + tableName);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * localId is matched against the _id column. There is no existence check here, so a missing
     * table raises SQLException, which is logged.
     */
    public void deleteMessage(String uid, String peerId, long localId) {
        if (AppUtils.isEmptyString(uid) || AppUtils.isEmptyString(peerId)) {
            return;
        }
        String tableName = getMessageTableName(uid, peerId);
        final SQLiteDatabase db = getDatabase();
        try {
            db.execSQL("DELETE FROM " + tableName
                + " WHERE _id" + " = " + localId);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns up to num messages older than nextCursor, oldest first. The DESC query lets SQLite
     * pick the newest num rows, and the reversal below restores chronological order. For peer 101
     * the query is ASC, so it picks the oldest rows and the reversal leaves them newest first. A
     * row that fails to parse, or parses without a body, is skipped.
     */
    public ArrayList<KasImMessage> getMessageList(String uid, String peerId, int num, String nextCursor) {
        ArrayList<KasImMessage> result = new ArrayList<>();
        if (AppUtils.isEmptyString(uid) || AppUtils.isEmptyString(peerId)) {
            return result;
        }
        String tableName = getMessageTableName(uid, peerId);
        if (!isTableExist(tableName)) {
            return result;
        }

        final SQLiteDatabase db = getDatabase();

        String selection = null;
        if (nextCursor != null) {
            // mtimestamp is a TEXT column, so the bound cursor is compared as text, which agrees
            // with numeric order only while both values have the same number of digits.
            selection = "mtimestamp<?";
        }
        String limit = null;
        // A negative num adds no LIMIT, so every matching row is returned; num 0 gives LIMIT 0 and
        // an empty result.
        if (num >= 0) {
            limit = String.valueOf(num);
        }

        String sort = "DESC";
        if (peerId.equals("101")) {
            sort = "ASC";
        }

        Cursor cursorResult;
        if (selection != null) {
            cursorResult = db.query(tableName, null, selection, new String[]{nextCursor}, null, null, "mtimestamp " + sort, limit);
        } else {
            cursorResult = db.query(tableName, null, null, null, null, null, "mtimestamp " + sort, limit);
        }

        if (cursorResult != null && cursorResult.moveToFirst()) {
            do {
                try {
                    KasImMessage message = readMessage(cursorResult);
                    if (message != null && message.body != null) {
                        result.add(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } while (cursorResult.moveToNext());
        }


        if (cursorResult != null)
            cursorResult.close();

        // For example DESC yields timestamps 30, 20, 10, and the reversal returns 10, 20, 30.
        if (result.size() > 0) {
            Collections.reverse(result);
        }

        return result;
    }

    /**
     * Rebuilds a message from the current cursor row. The from, to and body JSON is parsed before
     * the chat type is checked, so malformed JSON throws even for rows that would be ignored. Only
     * chat types 1 and 2 produce a message. Body types 1 and 6 both parse as text and 5 and 9 both
     * as system; an unlisted type leaves the body null and the method returns null.
     */
    private KasImMessage readMessage(Cursor cursor) throws Exception {
        if (cursor == null)
            return null;
        int type = cursor.getInt(cursor.getColumnIndexOrThrow("mbodytype"));
        int chatType = cursor.getInt(cursor.getColumnIndexOrThrow("mchattype"));
        String from = cursor.getString(cursor.getColumnIndexOrThrow("mfrom"));
        String to = cursor.getString(cursor.getColumnIndexOrThrow("mto"));
        String body = cursor.getString(cursor.getColumnIndexOrThrow("mbody"));
        JSONObject jsonFrom = new JSONObject(from);
        JSONObject jsonTo = new JSONObject(to);
        JSONObject jsonBody = new JSONObject(body);
        KasImMessage message = null;
        if (chatType == 1 || chatType == 2) {
            KasImContact fromUser = KasImContact.fromJson(jsonFrom);
            KasImContact toUser = KasImContact.fromJson(jsonTo);
            MessageBody msgBody = null;
            switch (type) {
                case 1:
                case 6:
                    msgBody = TextMessageBody.fromJson(jsonBody);
                    break;
                case 2:
                    msgBody = EmojiMessageBody.fromJson(jsonBody);
                    break;
                case 3:
                    msgBody = VoiceMessageBody.fromJson(jsonBody);
                    break;
                case 4:
                    msgBody = ShareMessageBody.fromJson(jsonBody);
                    if (msgBody == null) {
                        return null;
                    }

                    ShareMessageBody shareMessageBody = (ShareMessageBody) msgBody;
                    // Share messages that point at a system navigation item are dropped from the
                    // result rather than shown as shares.
                    if (IMUtils.isSystemNavItem(shareMessageBody.navItem)) {
                        return null;
                    }
                    break;
                case 5:
                    msgBody = SystemMessageBody.fromJson(jsonBody);
                    break;
                case 7:
                    msgBody = ImageMessageBody.fromJson(jsonBody);
                    break;
                case 8:
                    msgBody = TencentMessageBody.fromJson(jsonBody);
                    break;
                case 9:
                    msgBody = SystemMessageBody.fromJson(jsonBody);
                    break;
                case 12:
                    msgBody = VideoMessageBody.fromJson(jsonBody);
                    break;
                case 13:
                    msgBody = PocketMessageBody.fromJson(jsonBody);
                    break;
                case 14:
                    msgBody = SystemSubscribeMessageBody.fromJson(jsonBody);
                    break;
            }

            if (fromUser != null && toUser != null && msgBody != null) {
                message = new KasImMessage(type);
                message.localId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                // mmsgid and mtimestamp are stored as text and parsed back here; a non-numeric
                // value throws NumberFormatException, which the caller logs before skipping the
                // row.
                message.serverId = Long.parseLong(cursor.getString(cursor.getColumnIndexOrThrow("mmsgid")));
                message.createdAt = Long.parseLong(cursor.getString(cursor.getColumnIndexOrThrow("mtimestamp")));
                message.targetType = chatType;
                message.peerId = cursor.getString(cursor.getColumnIndexOrThrow("mconversation"));
                message.direction = cursor.getInt(cursor.getColumnIndexOrThrow("mdirect"));
                message.sender = fromUser;
                message.receiver = toUser;
                message.body = msgBody;
                // The column names do not match the fields: mlistened carries selfOwned and
                // mlocalid carries extraInfo, mirroring how writeMessage stores them.
                message.selfOwned = IMUtils.intToBool(cursor.getInt(cursor.getColumnIndexOrThrow("mlistened")));
                message.isNew = IMUtils.intToBool(cursor.getInt(cursor.getColumnIndexOrThrow("misnew")));
                message.extraInfo = cursor.getString(cursor.getColumnIndexOrThrow("mlocalid"));
            }

        }
        return message;
    }

    /**
     * The table is chosen by message.peerId and created if needed; the write runs in its own
     * transaction, and any exception is logged and rolls it back.
     */
    public void updateMessage(String uid, KasImMessage message) {
        if (message == null || AppUtils.isEmptyString(uid)) {
            return;
        }

        final SQLiteDatabase db = getDatabase();
        try {
            db.beginTransaction();
            final String tableName = getMessageTableName(uid, message.peerId);
            dbHelper.createTable(db, tableName);
            writeMessage(db, tableName, message);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Serializes sender, receiver and body to JSON text; if any toJson call throws JSONException
     * the message is logged and not written at all.
     */
    private void writeMessage(SQLiteDatabase db, String tableName, KasImMessage message) {
        LogUtils.debug(TAG, "updateSingleMessage msgid=" + message.serverId);
        if (AppUtils.isEmptyString(tableName) || message == null || db == null) {
            return;
        }

        {
            final ContentValues values = new ContentValues();
            values.put("mmsgid", String.valueOf(message.serverId));
            values.put("mchattype", message.targetType);
            values.put("mconversation", message.peerId);
            values.put("mdirect", message.direction);
            values.put("mbodytype", message.type);
            try {
                final JSONObject msgFrom = message.sender.toJson();
                final JSONObject msgTo = message.receiver.toJson();
                final JSONObject msgBody = message.body.toJson();
                values.put("mfrom", msgFrom.toString());
                values.put("mto", msgTo.toString());
                values.put("mbody", msgBody.toString());
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            values.put("mtimestamp", message.createdAt);
            values.put("mlistened", IMUtils.boolToInt(message.selfOwned));
            values.put("misnew", IMUtils.boolToInt(message.isNew));

            values.put("mlocalid", message.extraInfo);
            // a negative local id means the message has not been stored yet
            if (message.localId < 0) {
                // mmsgid is UNIQUE, so inserting a message whose serverId is already stored
                // deletes that row and inserts a new one with a fresh AUTOINCREMENT _id.
                db.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            } else {
                // Updates by _id only; if no row has that id, nothing is written and no error is
                // raised.
                db.update(tableName, values, "_id=?", new String[]{String.valueOf(message.localId)});
            }
        }
    }

    /**
     * Handles only type-7 image messages. Within peerId's message table it rewrites mbody and
     * mmsgid on rows holding an image body with mdirect 1 whose mlocalid equals the message's
     * extraInfo, so the stored row is found by that extra key rather than by _id or server id. A
     * table missing from the given list is skipped, so nothing is created here, and a JSON failure
     * leaves the rows unchanged.
     */
    private void updateImageMessageBody(String uid, String peerId, KasImMessage message, SQLiteDatabase dbWr, List<String> tables) {
        if (message.type == 7) {
            ImageMessageBody imageBody = (ImageMessageBody) message.body;

            final ContentValues values = new ContentValues();
            values.put("mmsgid", message.serverId);
            try {
                final JSONObject msgBody = imageBody.toJson();
                values.put("mbody", msgBody.toString());
            } catch (JSONException e) {
                return;
            }
            if (peerId != null) {
                String tableName = getMessageTableName(uid, peerId);
                if (tables.contains(tableName)) {
                    dbWr.update(tableName, values, "mbodytype =?  and mdirect =?  and mlocalid =? ",
                        new String[]{String.valueOf(7), String.valueOf(1), message.extraInfo});
                }
            }
        }
    }
}
