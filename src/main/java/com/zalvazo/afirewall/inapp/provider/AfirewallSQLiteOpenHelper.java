/*
 * Opens the app's SQLite database as a lazily created singleton, builds all seven tables on first
 * creation, and turns on foreign-key enforcement each time a writable connection opens. On
 * Honeycomb and later, the constructor it picks also passes a default corruption handler.
 * Lifecycle steps call into AfirewallSQLiteOpenHelperCallbacks: onPostCreate seeds the group,
 * number and rule tables after the tables exist, and onUpgrade runs a message move only when the
 * old version is 19.
 */
package com.zalvazo.afirewall.inapp.provider;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.DefaultDatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

/**
 * Helper for managing {@link SQLiteDatabase} that stores data for {@link AfirewallProvider}.
 */
public class AfirewallSQLiteOpenHelper extends SQLiteOpenHelper {

    private static final String TAG = AfirewallSQLiteOpenHelper.class.getSimpleName();

    /**
     * Name of the database file in the app's private database folder; changing it starts a new,
     * empty database.
     */
    public static final String DATABASE_FILE_NAME = "zalvazo.db";
    /**
     * Raising this value makes SQLiteOpenHelper call onUpgrade for databases created at a lower
     * version.
     */
    private static final int DATABASE_VERSION = 20;
    /**
     * Set by the first getInstance call and returned by every later call.
     */
    private static AfirewallSQLiteOpenHelper sInstance;
    private final Context mContext;
    private final AfirewallSQLiteOpenHelperCallbacks mOpenHelperCallbacks;

    // @formatter:off
    public static final String SQL_CREATE_TABLE_CALLS = "CREATE TABLE IF NOT EXISTS calls ( _id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, date INTEGER, duration INTEGER, type INTEGER, new INTEGER, name TEXT, numbertype INTEGER, numberlabel TEXT, logtype TEXT  );";

    public static final String SQL_CREATE_TABLE_GROUPLIST = "CREATE TABLE IF NOT EXISTS grouplist ( _id INTEGER PRIMARY KEY AUTOINCREMENT, group_title TEXT NOT NULL, group_account_name TEXT, group_account_type INTEGER, group_size INTEGER  );";

    /**
     * Columns marked NOT NULL make an insert fail when number, groupid, blocktype or numberformat
     * is missing.
     */
    public static final String SQL_CREATE_TABLE_NUMBERLIST = "CREATE TABLE IF NOT EXISTS numberlist ( _id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT NOT NULL, groupid INTEGER NOT NULL, blocktype INTEGER NOT NULL, numberformat INTEGER NOT NULL, isapplyforcontacts INTEGER, label TEXT  );";

    public static final String SQL_CREATE_TABLE_PART = "CREATE TABLE IF NOT EXISTS part ( _id INTEGER PRIMARY KEY AUTOINCREMENT, mid INTEGER, seq INTEGER DEFAULT 0, ct TEXT, name TEXT, chset INTEGER, cd TEXT, fn TEXT, cid TEXT, cl TEXT, ctt_s INTEGER, ctt_t TEXT, _data TEXT, text TEXT  );";

    public static final String SQL_CREATE_TABLE_SCENES = "CREATE TABLE IF NOT EXISTS scenes ( _id INTEGER PRIMARY KEY AUTOINCREMENT, enabled INTEGER, hour INTEGER, minutes INTEGER, daysofweek INTEGER, blockMode INTEGER, hangupMode INTEGER, systemDefault INTEGER, sceneendhours INTEGER, sceneendminutes INTEGER, smsblockmode INTEGER, smsresponsesetup INTEGER, smsresponsecontent TEXT, smsresponsepeople INTEGER, smssmsresponsesetup INTEGER, smssmsresponsecontent TEXT, smssmsresponsepeople INTEGER, additional TEXT, duration INTEGER, type TEXT, ringtime INTEGER  );";

    public static final String SQL_CREATE_TABLE_SMSBLOCK = "CREATE TABLE IF NOT EXISTS smsblock ( _id INTEGER PRIMARY KEY AUTOINCREMENT, phone TEXT, name TEXT, body TEXT, subject TEXT, time TEXT, numbertype INTEGER, messagetype INTEGER, mmsorsms TEXT, trimmednumber TEXT  );";

    public static final String SQL_CREATE_TABLE_SMSTHREAD = "CREATE TABLE IF NOT EXISTS smsthread ( _id INTEGER PRIMARY KEY AUTOINCREMENT, DATE TEXT, recipient_ids TEXT, message_count TEXT, read TEXT, snippet TEXT, snippet_cs TEXT, type TEXT, error TEXT, has_attachment TEXT, number_type TEXT, trimmednumber TEXT  );";

    // @formatter:on

    public static AfirewallSQLiteOpenHelper getInstance(Context context) {
        // Use the application context, which will ensure that you 
        // don't accidentally leak an Activity's context.
        if (sInstance == null) {
            // The application context lives as long as the process, so the singleton holds no
            // reference to an Activity.
            sInstance = newInstance(context.getApplicationContext());
        }
        return sInstance;
    }

    private static AfirewallSQLiteOpenHelper newInstance(Context context) {
        // The constructor that takes an error handler exists only from API 11, so older devices
        // use the shorter one.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return newInstancePreHoneycomb(context);
        }
        return newInstancePostHoneycomb(context);
    }


    /*
     * Pre Honeycomb.
     */
    private static AfirewallSQLiteOpenHelper newInstancePreHoneycomb(Context context) {
        return new AfirewallSQLiteOpenHelper(context);
    }

    private AfirewallSQLiteOpenHelper(Context context) {
        // The null CursorFactory gives standard cursors.
        super(context, DATABASE_FILE_NAME, null, DATABASE_VERSION);
        mContext = context;
        mOpenHelperCallbacks = new AfirewallSQLiteOpenHelperCallbacks();
    }


    /*
     * Post Honeycomb.
     */
    @TargetApi(11)
    private static AfirewallSQLiteOpenHelper newInstancePostHoneycomb(Context context) {
        // DefaultDatabaseErrorHandler is the platform's standard handling when the database file
        // is found corrupt.
        return new AfirewallSQLiteOpenHelper(context, new DefaultDatabaseErrorHandler());
    }

    @TargetApi(11)
    private AfirewallSQLiteOpenHelper(Context context, DatabaseErrorHandler errorHandler) {
        super(context, DATABASE_FILE_NAME, null, DATABASE_VERSION, errorHandler);
        mContext = context;
        mOpenHelperCallbacks = new AfirewallSQLiteOpenHelperCallbacks();
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        // The pre-create hook runs before any table exists, and the post-create hook runs after
        // all seven, so seeding code can rely on the tables being in place.
        mOpenHelperCallbacks.onPreCreate(mContext, db);
        // IF NOT EXISTS makes each statement a no-op when the table is already present.
        db.execSQL(SQL_CREATE_TABLE_CALLS);
        db.execSQL(SQL_CREATE_TABLE_GROUPLIST);
        db.execSQL(SQL_CREATE_TABLE_NUMBERLIST);
        db.execSQL(SQL_CREATE_TABLE_PART);
        db.execSQL(SQL_CREATE_TABLE_SCENES);
        db.execSQL(SQL_CREATE_TABLE_SMSBLOCK);
        db.execSQL(SQL_CREATE_TABLE_SMSTHREAD);
        mOpenHelperCallbacks.onPostCreate(mContext, db);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // Enforcement is enabled only on writable connections.
        if (!db.isReadOnly()) {
            // Enable foreign key constraints
            setForeignKeyConstraintsEnabled(db);
        }
        mOpenHelperCallbacks.onOpen(mContext, db);
    }

    private void setForeignKeyConstraintsEnabled(SQLiteDatabase db) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            setForeignKeyConstraintsEnabledPreJellyBean(db);
        } else {
            setForeignKeyConstraintsEnabledPostJellyBean(db);
        }
    }

    private void setForeignKeyConstraintsEnabledPreJellyBean(SQLiteDatabase db) {
        db.execSQL("PRAGMA foreign_keys=ON;");
    }
    
    @TargetApi(16)
    private void setForeignKeyConstraintsEnabledPostJellyBean(SQLiteDatabase db) {
        db.setForeignKeyConstraintsEnabled(true);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Table changes between versions are left to the callbacks, which act only when upgrading
        // from version 19.
        mOpenHelperCallbacks.onUpgrade(mContext, db, oldVersion, newVersion);
    }
}
