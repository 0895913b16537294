// Stand-in for the embedded messaging app's data model (com.android.messaging.datamodel.DataModel),
// which no registry serves: opens the module's database of participants, conversations, messages
// (with the firewall's block_status and afirewall_msg_type) and message parts.
package com.android.messaging.datamodel;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.android.messaging.Factory;

public class DataModel {
    private static DataModel sInstance;
    private final Context mContext;
    private final DatabaseWrapper mDatabase;

    private DataModel(final Context context) {
        mContext = context;
        mDatabase = new DatabaseWrapper(new DatabaseHelper(context).getWritableDatabase());
    }

    public static synchronized DataModel get() {
        // a new start of the application (as in each test) opens its own database
        if (sInstance == null || sInstance.mContext != Factory.get().getApplicationContext()) {
            sInstance = new DataModel(Factory.get().getApplicationContext());
        }
        return sInstance;
    }

    public DatabaseWrapper getDatabase() {
        return mDatabase;
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(final Context context) {
            super(context, "bugle_db", null, 1);
        }

        @Override
        public void onCreate(final SQLiteDatabase db) {
            // Each table has only the columns this stub reads or writes, and onUpgrade below does
            // nothing; the app's own bugle_db tables carry many more columns.
            db.execSQL("CREATE TABLE participants (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " normalized_destination TEXT, full_name TEXT)");
            db.execSQL("CREATE TABLE conversations (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " sms_thread_id INTEGER DEFAULT 0, name TEXT, snippet_text TEXT,"
                    + " sort_timestamp INTEGER DEFAULT 0, archive_status INTEGER DEFAULT 0)");
            db.execSQL("CREATE TABLE conversation_participants (conversation_id INTEGER,"
                    + " participant_id INTEGER)");
            db.execSQL("CREATE TABLE messages (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " conversation_id INTEGER, participant_id INTEGER, sent_timestamp INTEGER DEFAULT 0,"
                    + " received_timestamp INTEGER DEFAULT 0, message_protocol INTEGER DEFAULT 0,"
                    + " message_status INTEGER DEFAULT 0, sms_message_uri TEXT, mms_subject TEXT,"
                    + " block_status INTEGER DEFAULT 0, afirewall_msg_type INTEGER DEFAULT 0)");
            db.execSQL("CREATE TABLE parts (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " message_id INTEGER, text TEXT, uri TEXT, content_type TEXT)");
        }

        @Override
        public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        }
    }
}
