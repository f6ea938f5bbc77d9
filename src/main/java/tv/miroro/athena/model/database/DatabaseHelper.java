/*
 * Opens the chushouim4.db SQLite database at schema version 1 and creates tables lazily instead of
 * at open time. onCreate and onUpgrade do nothing, so a table exists only after createTable has
 * been called with its name, and the name's prefix (conversation_ or message_) picks which of the
 * two fixed schemas is used.
 */
package tv.miroro.athena.model.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.miroro.zues.utils.LogUtils;
import com.miroro.zues.utils.AppUtils;

public class DatabaseHelper extends SQLiteOpenHelper {

    DatabaseHelper(Context context) {
        super(context, "chushouim4.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // tables are created on demand by createTable
    }

    /**
     * A null database or empty name returns without work, and a name with neither prefix creates
     * nothing. IF NOT EXISTS makes repeat calls for the same name harmless, which is why callers
     * run it before every write.
     */
    void createTable(SQLiteDatabase db, String tableName) {
        LogUtils.debug("IMDbHelper", "[onCreateTable] tableName=" + tableName);
        if (db == null || AppUtils.isEmptyString(tableName)) {
            return;
        }

        if (tableName.startsWith("conversation_")) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + "(cid TEXT PRIMARY KEY NOT NULL,ctype TINYINT,"
                    + "cimage TEXT,cname TEXT,cunread INTEGER,csettings TINYINT,cindex INTEGER,"
                    + "cparent TEXT" + ");");
        } else if (tableName.startsWith("message_")) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + "(" + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "mmsgid TEXT UNIQUE NOT NULL,mchattype TINYINT,mconversation TEXT,"
                    + "mdirect TINYINT," + "mfrom TEXT," + "mto TEXT,"
                    + "mbodytype TINYINT,mbody TEXT,mtimestamp TEXT,"
                    + "mlistened TINYINT,misnew TINYINT,mlocalid TEXT "
                    + ");");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}
