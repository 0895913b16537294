/*
 * Exposes one SQLite database through an Android ContentProvider, where each URI path under one
 * authority maps to a table. A static UriMatcher turns a path such as "scene" or "scene/7" into a
 * numeric code. Each of query, getType, update, insert and delete switches on that code to pick
 * the table and, for item paths, to restrict rows by _id. A nested SQLiteOpenHelper builds the
 * schema with seeded scene and group rows on first use, and on a version change runs a chain of
 * cumulative migration blocks. Writes notify the ContentResolver so that cursors registered by
 * query can refresh.
 */
package com.zalvazo.afirewall.inapp.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.zalvazo.afirewall.inapp.AFirewallApp;
import com.zalvazo.afirewall.inapp.R;
import com.zalvazo.afirewall.inapp.utils.BackupAndRestore;

/**
 * Provider that holds one open helper, created in onCreate, and reaches the database only through
 * it, so every CRUD call opens or reuses the same database connection.
 */
public class HelperProvider extends ContentProvider {

    /**
     * Set once in onCreate; the database file itself is opened lazily by the first
     * getReadableDatabase or getWritableDatabase call.
     */
    private SQLiteOpenHelper mOpenHelper;

    /**
     * Shared by every request; starting from NO_MATCH means a URI that fits no registered pattern
     * yields -1, which each switch sends to its default branch and an exception.
     */
    private static final UriMatcher sURLMatcher = new UriMatcher(
            UriMatcher.NO_MATCH);
    /**
     * Match codes come in pairs: an odd code is the whole table, and the next even code is one row
     * addressed by a trailing numeric id.
     */
    private static final int SCENES = 1;
    private static final int SCENES_ID = 2;
    private static final int PARAMETER = 3;
    private static final int PARAMETER_ID = 4;
    private static final int SMS_BLOCK = 5;
    private static final int SMS_BLOCK_ID = 6;
    private static final int BLACK_LIST = 7;
    private static final int BLACK_LIST_ID = 8;
    private static final int CALLLOG = 9;
    private static final int CALLLOG_ID = 10;
    private static final int SMS_THREAD = 11;
    private static final int SMS_THREAD_ID = 12;
    private static final int MMS_PART = 13;
    private static final int MMS_PART_ID = 14;
    private static final int GROUP_LIST = 15;
    private static final int GROUP_LIST_ID = 16;
    private static final int NUMBER_LIST = 17;
    private static final int NUMBER_LIST_ID = 18;

    static {

        // Paths ending in "#" match only an all-digit final segment, so item cases can read
        // getPathSegments().get(1) as a number; "scene/abc" matches nothing and is rejected.
        sURLMatcher.addURI("com.zalvazo.afirewall.inapp", "scene", SCENES);
        sURLMatcher.addURI("com.zalvazo.afirewall.inapp", "scene/#", SCENES_ID);
        sURLMatcher.addURI("com.zalvazo.afirewall.inapp", "parameter", PARAMETER);
        sURLMatcher.addURI("com.zalvazo.afirewall.inapp", "parameter/#", PARAMETER_ID);
        sURLMatcher.addURI("com.zalvazo.afirewall.inapp", "smsblock", SMS_BLOCK);
        sURLMatcher.addURI("com.zalvazo.afirewall.inapp", "smsblock/#", SMS_BLOCK_ID);
        sURLMatcher.addURI("com.zalvazo.afirewall.inapp", "blacklist", BLACK_LIST);
        sURLMatcher.addURI("com.zalvazo.afirewall.inapp", "blacklist/#", BLACK_LIST_ID);
        sURLMatcher.addURI("com.zalvazo.afirewall.inapp", "calls", CALLLOG);
        sURLMatcher.addURI("com.zalvazo.afirewall.inapp", "calls/#", CALLLOG_ID);
        sURLMatcher.addURI("com.zalvazo.afirewall.inapp", "smsthread", SMS_THREAD);
        sURLMatcher.addURI("com.zalvazo.afirewall.inapp", "smsthread/#", SMS_THREAD_ID);
        
        sURLMatcher.addURI("com.zalvazo.afirewall.inapp", "part", MMS_PART);
        sURLMatcher.addURI("com.zalvazo.afirewall.inapp", "part/#", MMS_PART_ID);
        
        sURLMatcher.addURI("com.zalvazo.afirewall.inapp", "grouplist", GROUP_LIST);
        sURLMatcher.addURI("com.zalvazo.afirewall.inapp", "grouplist/#", GROUP_LIST_ID);
        sURLMatcher.addURI("com.zalvazo.afirewall.inapp", "numberlist", NUMBER_LIST);
        sURLMatcher.addURI("com.zalvazo.afirewall.inapp", "numberlist/#", NUMBER_LIST_ID);
    }

    /**
     * Owns schema creation and migration; onCreate runs only when no database file exists, and
     * onUpgrade runs when the stored version differs from DATABASE_VERSION.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        private static final String DATABASE_NAME = "zalvazo.db";
        /**
         * Raising this number is what triggers onUpgrade on existing installs, so every schema
         * change needs a matching migration block keyed on the old version.
         */
        private static final int DATABASE_VERSION = 18;

        /**
         * Static, so the most recently constructed helper's context is the one both onCreate and
         * onUpgrade use to load localized resource strings for seeded rows.
         */
        private static Context mContext;

        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            mContext = context;
        }

        /**
         * Builds the full current schema in one pass, so a fresh install never goes through
         * onUpgrade; any column added in a migration has to be added here too to keep the two
         * paths equal.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            // Scene rows hold a start time, an end time, a day set, call and SMS block modes,
            // auto-reply settings and, for timed rows, a duration and a ring time.
            db.execSQL("CREATE TABLE 'scenes'("
                    + "[_id] INTEGER PRIMARY KEY,"
                    + "[enabled] INTEGER," 
                    + "[hour] INTEGER," 
                    + "[minutes] INTEGER," 
                    + "[daysofweek] INTEGER," 
                    + "[blockMode] INTEGER,"
                    + "[hangupMode] integer," 
                    + "[systemDefault] integer," 
                    + "[sceneendhours] INTEGER," 
                    + "[sceneendminutes] INTEGER," 
                    + "[smsblockmode] INTEGER," 
                    + "[smsresponsesetup] INTEGER," 
                    + "[smsresponsecontent] text,"
                    + "[smsresponsepeople] INTEGER," 
                    + "[smssmsresponsesetup] INTEGER," 
                    + "[smssmsresponsecontent] text,"
                    + "[smssmsresponsepeople] INTEGER," 
                    + "[additional] text," 
                    + "[duration] INTEGER,"
                    + "[type] text,"
                    + "[ringtime] INTEGER);");

            // Shared column-list prefix; each following execSQL appends one VALUES tuple, so the
            // tuple order must stay aligned with this list.
            String insertMe = "INSERT INTO scenes "
                    + "(enabled,hour, minutes, daysofweek, blockMode, hangupMode, "
                    + "systemDefault, sceneendhours, sceneendminutes, smsblockmode,"
                    + "smsresponsesetup, smsresponsecontent,"
                    + "smsresponsepeople, smssmsresponsesetup, smssmsresponsecontent,"
                    + "smssmsresponsepeople, additional, duration, type, ringtime) VALUES ";
            
            // First seeded scene is the only one inserted enabled and with systemDefault 1; its
            // label is a localized resource string spliced straight into the SQL text.
            db.execSQL(insertMe + "(1, 0, 0, 127, 1, 0, 1, 23, 59, 1, " +
            		"0, '', 0, 0, '', 0, '" + mContext.getResources().getString(R.string.default_rule_label)
                    + "', 0, '0', 5);");
            db.execSQL(insertMe + "(0, 22, 0, 31, 1073807360" + 
            		", 0, 0,  7, 59, 1, 0, '', 0, 0, '', 0, '"
                    + mContext.getResources().getString(R.string.good_night)
                    + "', 0, '0', 5);");
            db.execSQL(insertMe + "(0, 22, 0, 96, 1073807360" + 
            		", 0, 0,  7, 59, 1, 0, '', 0, 0, '', 0, '"
                    + mContext.getResources().getString(R.string.happy_weekends)
                    + "', 0, '0', 5);");
            // The three rows from here have type '1' and durations 60, 120 and 480, unlike the
            // scheduled rows above, which carry type '0' and duration 0.
            db.execSQL(insertMe
                    + "(0, 0, 0, 0,  "
                    + "1073741824"
                    + ", 0, 0,"
                    + "  0, 0, 1, 0, '', 0, 0, '', 0, '"
                    + mContext.getResources().getString(R.string.manual_interview_scene)
                    + "', 60, '1', 5);");
            db.execSQL(insertMe + "(0, 0, 0, 0,  -1073741822" +
            		", 0, 0,  0, 0, 1, 0, '', 0, 0, '', 0, '"
                    + mContext.getResources().getString(R.string.manual_meeting_scene)
                    + "', 120, '1', 5);");
            db.execSQL(insertMe + "(0, 0, 0, 0, 1073807360" + 
            		", 0, 0, 0, 0, 1, 0, '', 0, 0, '', 0, '"
                    + mContext.getResources().getString(R.string.manual_sleeping_scene)
                    + "', 480, '1', 5);");

            // Variable names are UNIQUE, which lets update on the parameter path use replace so
            // that writing an existing variable overwrites its row instead of adding a second one.
            db.execSQL("CREATE TABLE 'parameter'(" + "[_id] integer PRIMARY KEY,"
                        + "[variable] text UNIQUE NOT NULL," + "[value] text)");

            db.execSQL("CREATE TABLE if not exists 'smsblock'(" 
                    + "[_id] integer PRIMARY KEY," 
                    + "[phone] text," 
                    + "[name] text," 
                    + "[body] text,"
                    + "[subject] text, " 
                    + "[time] text," 
                    + "[numbertype] integer," 
                    + "[messagetype] integer," 
                    + "[mmsorsms] text,"
                    + "[trimmednumber] text);");

            // AUTOINCREMENT keeps SQLite from reusing the id of a deleted call row for a later
            // insert.
            db.execSQL("CREATE TABLE 'calls'(" + 
                    "[_id] integer PRIMARY KEY AUTOINCREMENT,"
                    + "[number] text," 
                    + "[date] integer," 
                    + "[duration] integer,"
                    + "[type] integer," 
                    + "[new] integer," 
                    + "[name] text," 
                    + "[numbertype] integer,"
                    + "[numberlabel] text," 
                    + "[logtype] text);");

            db.execSQL("CREATE TABLE if not exists 'smsthread'("
                            + "[_id] integer PRIMARY KEY,"
                            + "[date] text,"
                            + "[recipient_ids] text,"
                            + "[message_count] text,"
                            + "[read] text, "
                            + "[snippet] text,"
                            + "[snippet_cs] text,"
                            + "[type] text,"
                            + "[error] text,"
                            + "[has_attachment] text,"
                            + "[number_type] text,"
                            + "[trimmednumber] text);");
            
            db.execSQL("CREATE TABLE part (" + "_id INTEGER PRIMARY KEY,"
                            + "mid INTEGER," + "seq INTEGER DEFAULT 0,"
                            + "ct TEXT," + "name TEXT," + "chset INTEGER,"
                            + "cd TEXT," + "fn TEXT," + "cid TEXT," + "cl TEXT,"
                            + "ctt_s INTEGER," + "ctt_t TEXT," + "_data TEXT,"
                            + "text TEXT);");
            
            // group_title, not _id, is the primary key here, so _id is an ordinary column, two
            // groups may not share a title, and the SQLite rowid differs from _id.
            db.execSQL("CREATE TABLE 'grouplist'("
                    + "[_id] integer,"
                    + "[group_title] text PRIMARY KEY NOT NULL,"
                    + "[group_account_name] text,"
                    + "[group_account_type] INTEGER,"
                    + "[group_size] INTEGER);");
            
            // _id is an INTEGER PRIMARY KEY, so it is the rowid itself and insert returns it
            // directly.
            db.execSQL("CREATE TABLE 'numberlist'("
                    + "[_id] integer PRIMARY KEY NOT NULL,"
                    + "[number] text,"
                    + "[groupid] INTEGER,"
                    + "[blocktype] INTEGER,"
                    + "[numberformat] integer,"
                    + "[isapplyforcontacts] integer,"
                    + "[label] text);");
            
            // Seeds fixed group ids 0, 1, 15, 16, 17, 18 and 19 with localized titles; rows in
            // numberlist point at these through groupid, so the ids must stay stable.
            insertMe = "INSERT INTO grouplist (_ID, group_title, group_account_name, group_account_type) VALUES ";
            db.execSQL(insertMe + "(0, '"
                    + mContext.getResources().getString(R.string.group_black_list) + "','"
                    + mContext.getResources().getString(R.string.app_name) + "', 0);");
            db.execSQL(insertMe + "(1, '"
                    + mContext.getResources().getString(R.string.group_white_list) + "','"
                    + mContext.getResources().getString(R.string.app_name) + "', 0);");
            db.execSQL(insertMe + "(15, '"
                    + mContext.getResources().getString(R.string.group_protected_list) + "','"
                    + mContext.getResources().getString(R.string.app_name) + "', 0);");
            db.execSQL(insertMe + "(16, '"
                    + mContext.getResources().getString(R.string.group_contacts) + "','"
                    + mContext.getResources().getString(R.string.contacts_type) + "', 0);");
            db.execSQL(insertMe + "(17, '"
                    + mContext.getResources().getString(R.string.group_non_contacts) + "','"
                    + mContext.getResources().getString(R.string.contacts_type) + "', 0);");
            db.execSQL(insertMe + "(18, '"
                    + mContext.getResources().getString(R.string.block_unknown_private) + "','"
                    + mContext.getResources().getString(R.string.contacts_type) + "', 0);");
            db.execSQL(insertMe + "(19, '"
                    + mContext.getResources().getString(R.string.sms_block_keywords) + "','"
                    + mContext.getResources().getString(R.string.app_name) + "', 0);");
        }

        /**
         * Each block below tests whether oldVersion falls in the range that predates its change,
         * so one call applies every later step in ascending order. From version 9, for example,
         * the blocks for 9 up to 17 all run and 1 to 8 are skipped.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // A downgrade only logs a message and leaves the schema untouched.
            if (newVersion < oldVersion) {
                Log.i("aFirewall", "It seems downgrade is going, aFirewall maybe not work!!!");
            } else {
                // Replaces the calls table outright, so any rows stored under version 1 are
                // discarded.
                if (oldVersion == 1) {
                    db.execSQL("DROP TABLE IF EXISTS calls");
                    db.execSQL("CREATE TABLE 'calls'("
                            + "[_id] integer PRIMARY KEY AUTOINCREMENT,"
                            + "[number] text,"
                            + "[date] integer,"
                            + "[duration] integer,"
                            + "[type] integer,"
                            + "[new] integer,"
                            + "[name] text,"
                            + "[numbertype] integer,"
                            + "[numberlabel] text,"
                            + "[logtype] text);");
                }

                // New columns start NULL, so each ALTER here is followed by an UPDATE that gives
                // existing rows a defined value.
                if (oldVersion == 1 || oldVersion == 2) {
                    db.execSQL("ALTER TABLE scenes ADD COLUMN smssmsresponsesetup INTEGER;");
                    db.execSQL("ALTER TABLE scenes ADD COLUMN smssmsresponsecontent TEXT;");
                    db.execSQL("ALTER TABLE scenes ADD COLUMN smssmsresponsepeople INTEGER;");
                    db.execSQL("UPDATE scenes SET smssmsresponsesetup='0'");
                    db.execSQL("UPDATE scenes SET smssmsresponsecontent=''");
                    db.execSQL("UPDATE scenes SET smssmsresponsepeople='0'");
                }
                // Rows already in blacklist are flagged as black entries, and existing SMS rows
                // get numbertype 0.
                if (oldVersion == 1 || oldVersion == 2 || oldVersion == 3) {
                    db.execSQL("ALTER TABLE blacklist ADD COLUMN isblack INTEGER;");
                    db.execSQL("ALTER TABLE blacklist ADD COLUMN iswhite INTEGER;");
                    db.execSQL("ALTER TABLE blacklist ADD COLUMN isprivate INTEGER;");
                    db.execSQL("ALTER TABLE smsblock ADD COLUMN numbertype INTEGER;");
                    db.execSQL("UPDATE blacklist SET isblack='1'");
                    db.execSQL("UPDATE smsblock SET numbertype='0'");
                }
                if (oldVersion == 1 || oldVersion == 2 || oldVersion == 3
                        || oldVersion == 4) {
                    db.execSQL("ALTER TABLE scenes ADD COLUMN additional text;");
                }
                // Adds the columns that the manual scenes need, marks existing rows as type '0',
                // then inserts three manual scenes with durations 60, 120 and 480.
                if (oldVersion == 1 || oldVersion == 2 || oldVersion == 3
                        || oldVersion == 4 || oldVersion == 5) {
                    db.execSQL("ALTER TABLE scenes ADD COLUMN duration INTEGER;");
                    db.execSQL("ALTER TABLE scenes ADD COLUMN type text;");
                    db.execSQL("UPDATE scenes SET type='0'");

                    // This column list stops before ringtime because that column does not exist
                    // yet at this stage; it is added in the block for versions up to 10.
                    String insertMe = "INSERT INTO scenes "
                            + "(enabled, hour, minutes, daysofweek, blockMode, hangupMode, "
                            + "systemDefault, sceneendhours, sceneendminutes, smsblockmode,"
                            + "smsresponsesetup, smsresponsecontent,"
                            + "smsresponsepeople, smssmsresponsesetup, smssmsresponsecontent,"
                            + "smssmsresponsepeople, additional, duration, type) VALUES ";

                    db.execSQL(insertMe + "(0, 0, 0, 0, 5, 0, 0, 0, 0, 1, 0, '', 0, 0, '', 0, '"
                            + mContext.getResources().getString(R.string.manual_interview_scene)
                            + "', 60,  '1');");
                    db.execSQL(insertMe + "(0, 0, 0, 0, 4, 0, 0, 0, 0, 1, 0, '', 0, 0, '', 0, '"
                            + mContext.getResources().getString(R.string.manual_meeting_scene)
                            + "', 120, '1');");
                    db.execSQL(insertMe + "(0, 0, 0, 0, 3, 0, 0, 0, 0, 1, 0, '', 0, 0, '', 0, '"
                            + mContext.getResources().getString(R.string.manual_sleeping_scene)
                            + "', 480, '1');");
                }

                if (oldVersion == 1 || oldVersion == 2 || oldVersion == 3
                        || oldVersion == 4 || oldVersion == 5 || oldVersion == 6) {
                    db.execSQL("ALTER TABLE smsblock ADD COLUMN messagetype INTEGER;");
                    db.execSQL("UPDATE smsblock SET messagetype=1");

                    // Uses "if not exists", so rerunning this against a database that already has
                    // smsthread does not fail.
                    db.execSQL("CREATE TABLE if not exists 'smsthread'("
                            + "[_id] integer PRIMARY KEY,"
                            + "[date] text,"
                            + "[recipient_ids] text,"
                            + "[message_count] text,"
                            + "[read] text, "
                            + "[snippet] text,"
                            + "[snippet_cs] text,"
                            + "[type] text,"
                            + "[error] text,"
                            + "[has_attachment] text,"
                            + "[number_type] text,"
                            + "[trimmednumber] text);");
                }
                
                if ((oldVersion == 1 || oldVersion == 2 || oldVersion == 3
                        || oldVersion == 4 || oldVersion == 5 || oldVersion == 6 || oldVersion == 7)) {
                    db.execSQL("ALTER TABLE blacklist ADD COLUMN label text;");
                }
                
                // Adds the part table and the mmsorsms column together for databases from before
                // version 9.
                if (oldVersion >= 1 && oldVersion <= 8) {
                    db.execSQL("CREATE TABLE part (" + "_id INTEGER PRIMARY KEY,"
                            + "mid INTEGER," + "seq INTEGER DEFAULT 0,"
                            + "ct TEXT," + "name TEXT," + "chset INTEGER,"
                            + "cd TEXT," + "fn TEXT," + "cid TEXT," + "cl TEXT,"
                            + "ctt_s INTEGER," + "ctt_t TEXT," + "_data TEXT,"
                            + "text TEXT);");
                    db.execSQL("ALTER TABLE smsblock ADD COLUMN mmsorsms text;");
                }
                // Renumbers block modes in two passes through the temporaries 33, 44, 55 and 66 so
                // that no value is moved twice. Trace: 3 becomes 55 and then 5, while rows that
                // were 5 have already become 1, so they are not caught by the later 55 to 5 step.
                // Likewise 4 becomes 6, 6 becomes 4 and 7 becomes 3.
                if (oldVersion >= 1 && oldVersion <= 9) {
                    db.execSQL("UPDATE scenes SET blockmode=1 where blockmode=5");
                    db.execSQL("UPDATE scenes SET blockmode=1 where blockmode=8");
                    db.execSQL("UPDATE scenes SET blockmode=55 where blockmode=3");
                    db.execSQL("UPDATE scenes SET blockmode=66 where blockmode=4");
                    db.execSQL("UPDATE scenes SET blockmode=44 where blockmode=6");
                    db.execSQL("UPDATE scenes SET blockmode=33 where blockmode=7");
                    // The second pass must run after every first-pass statement; otherwise a row
                    // moved to 3 here could be matched again by an earlier rule.
                    db.execSQL("UPDATE scenes SET blockmode=3 where blockmode=33");
                    db.execSQL("UPDATE scenes SET blockmode=4 where blockmode=44");
                    db.execSQL("UPDATE scenes SET blockmode=5 where blockmode=55");
                    db.execSQL("UPDATE scenes SET blockmode=6 where blockmode=66");

                    // Same two-pass renumbering as above, applied to the SMS block mode column.
                    db.execSQL("UPDATE scenes SET smsblockmode=1 where smsblockmode=5");
                    db.execSQL("UPDATE scenes SET smsblockmode=1 where smsblockmode=8");
                    db.execSQL("UPDATE scenes SET smsblockmode=55 where smsblockmode=3");
                    db.execSQL("UPDATE scenes SET smsblockmode=66 where smsblockmode=4");
                    db.execSQL("UPDATE scenes SET smsblockmode=44 where smsblockmode=6");
                    db.execSQL("UPDATE scenes SET smsblockmode=33 where smsblockmode=7");
                    db.execSQL("UPDATE scenes SET smsblockmode=3 where smsblockmode=33");
                    db.execSQL("UPDATE scenes SET smsblockmode=4 where smsblockmode=44");
                    db.execSQL("UPDATE scenes SET smsblockmode=5 where smsblockmode=55");
                    db.execSQL("UPDATE scenes SET smsblockmode=6 where smsblockmode=66");
                    
                    // SQLite offers no way to drop a column with ALTER TABLE here, so the table is
                    // rebuilt with only the listed columns, copied row by row with their ids kept,
                    // and then swapped in by rename.
                    db.execSQL("CREATE TABLE blacklist2 (" 
                            + "_id INTEGER PRIMARY KEY," 
                            + " phone TEXT," 
                            + " blocktype INTEGER," 
                            + " isblack INTEGER," 
                            + " iswhite INTEGER,"
                            + " isprivate INTEGER," 
                            + " label TEXT)");
                    // The column order of blacklist2 fixes the positional indexes the version 11
                    // migration later reads: phone 1, blocktype 2 and label 6, with the columns
                    // added below at 7 to 10.
                    db.execSQL("INSERT INTO blacklist2 (_id, phone, blocktype, " +
                    		"isblack, iswhite, isprivate, label) SELECT _id, phone, blocktype, " +
                    		"isblack, iswhite, isprivate, label FROM blacklist");
                    db.execSQL("DROP TABLE blacklist");
                    db.execSQL("ALTER TABLE blacklist2 RENAME TO blacklist");
                    
                    db.execSQL("ALTER TABLE blacklist ADD COLUMN numbergroup INTEGER;");
                    // The three UPDATEs run in this order, so a row with several flags set ends
                    // with the last matching group: isblack and iswhite both 1 gives numbergroup
                    // 1.
                    db.execSQL("UPDATE blacklist SET numbergroup=0 where isblack=1");
                    db.execSQL("UPDATE blacklist SET numbergroup=1 where iswhite=1");
                    db.execSQL("UPDATE blacklist SET numbergroup=2 where isprivate=1");

                    db.execSQL("ALTER TABLE blacklist ADD COLUMN iswildcardprefix INTEGER;");
                    db.execSQL("ALTER TABLE blacklist ADD COLUMN numberformat INTEGER;");
                    db.execSQL("ALTER TABLE blacklist ADD COLUMN parameter2 INTEGER;");
                }

                // Existing scenes get ringtime 5 here; the block for versions up to 15 then
                // overwrites every scene with 5000.
                if (oldVersion >= 1 && oldVersion <= 10) {
                    db.execSQL("ALTER TABLE scenes ADD COLUMN ringtime INTEGER;");
                    db.execSQL("UPDATE scenes SET ringtime='5'");
                }

                 // Moves the blacklist model into group and number tables: creates numberlist and
                 // grouplist, seeds the same group ids as onCreate apart from 19, copies each
                 // blacklist row across, then remaps scene block modes.
                 if (oldVersion >= 1 && oldVersion <= 11) {
                     db.execSQL("CREATE TABLE 'numberlist'("
                                + "[_id] integer PRIMARY KEY NOT NULL,"
                                + "[number] text,"
                                + "[groupid] INTEGER,"
                                + "[blocktype] INTEGER,"
                                + "[numberformat] integer,"
                                + "[isapplyforcontacts] integer,"
                                + "[label] text);");
               
                      db.execSQL("CREATE TABLE 'grouplist'("
                                + "[_id] integer,"
                                + "[group_title] text PRIMARY KEY NOT NULL,"
                                + "[group_account_name] text,"
                                + "[group_account_type] INTEGER,"
                                + "[group_size] INTEGER);");
              
                          String insertMe = "INSERT INTO grouplist " +
                          		"(_ID, group_title, group_account_name, group_account_type) VALUES ";
                          db.execSQL(insertMe + "(0, '"
                                + mContext.getResources().getString(R.string.group_black_list)
                                + "','" + mContext.getResources().getString(R.string.app_name)
                                + "', 0);");
                          db.execSQL(insertMe + "(1, '"
                                + mContext.getResources().getString(R.string.group_white_list)
                                + "','" + mContext.getResources().getString(R.string.app_name)
                                + "', 0);");
                          db.execSQL(insertMe + "(15, '"
                                + mContext.getResources().getString(R.string.group_protected_list)
                                + "','" + mContext.getResources().getString(R.string.app_name)
                                + "', 0);");
                          db.execSQL(insertMe + "(16, '"
                                + mContext.getResources().getString(R.string.group_contacts)
                                + "','" + mContext.getResources().getString(R.string.contacts_type)
                                + "', 0);");
                          db.execSQL(insertMe + "(17, '"
                                + mContext.getResources().getString(R.string.group_non_contacts)
                                + "','" + mContext.getResources().getString(R.string.contacts_type)
                                + "', 0);");
                          db.execSQL(insertMe + "(18, '"
                                + mContext.getResources().getString(R.string.block_unknown_private)
                                + "','" + mContext.getResources().getString(R.string.contacts_type)
                                + "', 0);");
               
                        // copy the old blacklist rows into the new number list
                        Cursor cursor = db.query("blackList", null, null, null, null, null, null);
                        if (cursor == null) {
                            return;
                        }
                        // Reads columns by position, relying on the column order set by the
                        // blacklist rebuild above; a different column order would silently fill
                        // the wrong fields.
                        while (cursor.moveToNext()) {
                            String number = cursor.getString(1);
                            int blocktype = cursor.getInt(2);
                            String label = cursor.getString(6);
                            int numbergroup = cursor.getInt(7);
                            int iswildcardprefix = cursor.getInt(8);
                            int numberformat = cursor.getInt(9);
                            int parameter2  = cursor.getInt(10);
                            
                            ContentValues values = new ContentValues();
                            values.put("blocktype", blocktype);
                            int groupid;
                            // Old number groups collapse into the seeded group ids: 0 or 3 goes to
                            // group 0, 1 or 4 to group 1, and anything else, such as 2 for
                            // private, to group 15.
                            if (numbergroup == 0 || numbergroup == 3) {
                                groupid = 0;
                            } else if (numbergroup == 1 || numbergroup == 4) {
                                groupid = 1;
                            } else {
                                groupid = 15;
                            }
                            // Translates the format by enum ordinal between the two column
                            // classes; a value matching neither SIP nor CLASSIC becomes 0.
                            int numberFormatForNew = 0;
                            if (numberformat == BlackListColumns.NumberFormat.SIP.ordinal()) {
                                numberFormatForNew = NumberListColumns.NumberFormat.SIP.ordinal();
                            } else if (numberformat == BlackListColumns.NumberFormat.CLASSIC.ordinal()){
                                numberFormatForNew = NumberListColumns.NumberFormat.CLASSIC.ordinal();
                            }
                            // A wildcard entry loses every "*" and is stored as a prefix pattern,
                            // so "0800*" becomes "0800" with the PREFIX_WILDCARD format,
                            // overriding the format chosen above.
                            if (iswildcardprefix == 1) {
                                number = number.replace("*","");  
                                numberFormatForNew = NumberListColumns.NumberFormat.PREFIX_WILDCARD.ordinal();
                            }
                            
                            values.put("number", number);
                            values.put("groupid", groupid);
                            values.put("isapplyforcontacts", parameter2);
                            values.put("label", label);
                            values.put("numberformat",numberFormatForNew);
                            // The table name's case differs from the CREATE statement, which
                            // SQLite accepts because table names are case-insensitive.
                            db.insert("numberList", null, values);
                        }
                        
                        cursor.close();
                        // Old block mode codes 2 to 6 map to three large constants: 2 and 3 to
                        // one, 4 to a negative one, 5 and 6 to a third. None of the new values is
                        // in 2 to 6, so the statements do not interfere with each other.
                        db.execSQL("UPDATE scenes SET blockmode=1073807360 where blockmode=2");
                        db.execSQL("UPDATE scenes SET blockmode=1073807360 where blockmode=3");
                        db.execSQL("UPDATE scenes SET blockmode=-1073741822 where blockmode=4");
                        db.execSQL("UPDATE scenes SET blockmode=1073741824 where blockmode=5");
                        db.execSQL("UPDATE scenes SET blockmode=1073741824 where blockmode=6");

                        db.execSQL("UPDATE scenes SET smsblockmode=1073807360 where smsblockmode=2");
                        db.execSQL("UPDATE scenes SET smsblockmode=1073807360 where smsblockmode=3");
                        db.execSQL("UPDATE scenes SET smsblockmode=-1073741822 where smsblockmode=4");
                        db.execSQL("UPDATE scenes SET smsblockmode=1073741824 where smsblockmode=5");
                        db.execSQL("UPDATE scenes SET smsblockmode=1073741824 where smsblockmode=6");
                 }                 

                 // Runs an operation from the backup utility for databases before version 13; it
                 // is not handed the db being upgraded.
                 if (oldVersion >= 1 && oldVersion <= 12) {
                     BackupAndRestore.renameMmsParts();
                 }

                 // Seeds the new trimmednumber columns with the untrimmed phone and recipient
                 // values so that existing rows are not left NULL.
                 if (oldVersion >= 1 && oldVersion <= 13) {
                     db.execSQL("ALTER TABLE smsblock ADD COLUMN trimmednumber text;");
                     db.execSQL("ALTER TABLE smsthread ADD COLUMN trimmednumber text;");
                     db.execSQL("UPDATE smsblock SET trimmednumber=phone");
                     db.execSQL("UPDATE smsthread SET trimmednumber=recipient_ids");
                 }
                 
                 // Shifts hang-up modes 1 to 6 down by one. Ascending order matters: 2 becomes 1
                 // only after the 1 to 0 step has run, so no row moves twice. Run in descending
                 // order, the steps would cascade every row down to 0.
                 if (oldVersion >= 1 && oldVersion <= 14) {
                     db.execSQL("UPDATE scenes SET hangupmode=0 where hangupmode=1");
                     db.execSQL("UPDATE scenes SET hangupmode=1 where hangupmode=2");
                     db.execSQL("UPDATE scenes SET hangupmode=2 where hangupmode=3");
                     db.execSQL("UPDATE scenes SET hangupmode=3 where hangupmode=4");
                     db.execSQL("UPDATE scenes SET hangupmode=4 where hangupmode=5");
                     db.execSQL("UPDATE scenes SET hangupmode=5 where hangupmode=6");
                 }
                 
                 //set ring releasing time to 5s for all scenes
                 if (oldVersion >= 1 && oldVersion <=15 ) {
                     db.execSQL("UPDATE scenes SET ringtime=5000");
                 }
                 
                 // Merges auto-reply audience value 3 into 2 for both the call and the SMS reply
                 // settings.
                 if (oldVersion >= 1 && oldVersion <=16 ) {
                     db.execSQL("UPDATE scenes SET smsresponsepeople=2 where smsresponsepeople=3");
                     db.execSQL("UPDATE scenes SET smssmsresponsepeople=2 where smssmsresponsepeople=3");
                 }

                 // Adds group 19 for SMS keywords and moves keywords kept in default shared
                 // preferences into numberlist rows of that group.
                 if (oldVersion >= 1 && oldVersion <=17 ) {
                    String insertMe = "INSERT INTO grouplist " +
                        "(_ID, group_title, group_account_name, group_account_type) VALUES ";
                    db.execSQL(insertMe + "(19, '"
                        + mContext.getResources().getString(R.string.sms_block_keywords)
                        + "','" + mContext.getResources().getString(R.string.app_name)
                        + "', 0);");
                   
                    // This first call's result is unused; the next statement fetches the same
                    // preferences again.
                    PreferenceManager.getDefaultSharedPreferences(mContext);
                    String smsBlockKeywords = PreferenceManager
                        .getDefaultSharedPreferences(mContext).getString("sms_block_keywords", "");
                    // An absent or empty preference string skips the import, leaving group 19 with
                    // no entries.
                    if (!TextUtils.isEmpty(smsBlockKeywords)) {
                        // Keywords are "#"-separated. "spam##win#" splits into "spam", "" and
                        // "win", since split drops trailing empty strings, and the empty middle
                        // entry is skipped by the check below.
                        String[] keywordsList = smsBlockKeywords.split("#");
                        if (keywordsList != null) {
                            for (int i = 0; i < keywordsList.length; i++) {
                                // Each keyword becomes one row with format 2, block type 3, group
                                // 19 and isapplyforcontacts false, with the keyword stored in the
                                // number column.
                                if (!TextUtils.isEmpty(keywordsList[i])) {
                                    ContentValues values = new ContentValues();
                                    values.put("isapplyforcontacts", false);
                                    values.put("numberformat", 2);
                                    values.put("label", AFirewallApp.mContext.getString(R.string.sms_block_keywords));
                                    values.put("groupid", 19);
                                    values.put("number", keywordsList[i]);
                                    values.put("blocktype", 3);
                                    db.insert("numberList", null, values);
                                }
                            }
                        }
                    }
                 }
             }
        }
    }

    /**
     * Only builds the helper; returning true tells the platform the provider loaded, and no
     * database file is opened until the first request.
     */
    @Override
    public boolean onCreate() {
        mOpenHelper = new DatabaseHelper(getContext());
        return true;
    }

    /**
     * Builds a query for the matched table, adds an _id filter for item paths, and runs it with
     * the caller's projection, selection and sort order. An unmatched URI throws before the
     * database is opened.
     */
    @Override
    public Cursor query(Uri url, String[] projectionIn, String selection,
            String[] selectionArgs, String sort) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        int match = sURLMatcher.match(url);

        switch (match) {
        case SCENES: {
            qb.setTables("scenes");
            break;
        }

        // appendWhere conditions are ANDed with the caller's selection by SQLiteQueryBuilder, so
        // "scene/7" with selection "enabled=1" returns scene 7 only if it is enabled.
        case SCENES_ID: {
            qb.setTables("scenes");
            qb.appendWhere("_id=");
            qb.appendWhere(url.getPathSegments().get(1));
            break;
        }

        case PARAMETER: {
            qb.setTables("parameter");
            break;
        }
        case PARAMETER_ID: {
            qb.setTables("parameter");
            qb.appendWhere("_id=");
            qb.appendWhere(url.getPathSegments().get(1));
            break;
        }

        case SMS_BLOCK: {
            qb.setTables("smsblock");
            break;
        }

        case SMS_BLOCK_ID: {
            qb.setTables("smsblock");
            qb.appendWhere("_id=");
            qb.appendWhere(url.getPathSegments().get(1));
            break;
        }
        
        case BLACK_LIST: {
            qb.setTables("blacklist");
            break;
        }

        case BLACK_LIST_ID: {
            qb.setTables("blacklist");
            qb.appendWhere("_id=");
            qb.appendWhere(url.getPathSegments().get(1));
            break;
        }
        case CALLLOG: {
            qb.setTables("calls");
            break;
        }
        case CALLLOG_ID: {
            qb.setTables("calls");
            qb.appendWhere("_id=");
            qb.appendWhere(url.getPathSegments().get(1));
            break;
        }

        case SMS_THREAD: {
            qb.setTables("smsthread");
            break;
        }
        case SMS_THREAD_ID: {
            qb.setTables("smsthread");
            qb.appendWhere("_id=");
            qb.appendWhere(url.getPathSegments().get(1));
            break;
        }
        
        case MMS_PART: {
            qb.setTables("part");
            break;
        }
        
        case MMS_PART_ID: {
            qb.setTables("part");
            qb.appendWhere("_id=");
            qb.appendWhere(url.getPathSegments().get(1));
            break;
        }
        
        case GROUP_LIST: {
            qb.setTables("grouplist");
            break;
        }
        
        case GROUP_LIST_ID: {
            qb.setTables("grouplist");
            qb.appendWhere("_id=");
            qb.appendWhere(url.getPathSegments().get(1));
            break;
        }
        
        case NUMBER_LIST: {
            qb.setTables("numberlist");
            break;
        }
        
        case NUMBER_LIST_ID: {
            qb.setTables("numberlist");
            qb.appendWhere("_id=");
            qb.appendWhere(url.getPathSegments().get(1));
            break;
        }

        default:
            throw new IllegalArgumentException("Unknown URL " + url);
        }

        // A readable database is enough for queries; the helper may still have to create or
        // upgrade the file on this first open.
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();

        Cursor ret = qb.query(db, projectionIn, selection, selectionArgs, null,
                null, sort);

        // Registers the cursor against the request URI, so a later notifyChange on that URI, or on
        // one beneath it, can tell observers of this cursor to reload.
        if (ret != null)
            ret.setNotificationUri(getContext().getContentResolver(), url);

        return ret;
    }

    /**
     * Maps each match code to a MIME type; only the scene item path returns a
     * "vnd.android.cursor.item" type, and the other item paths return the directory type of their
     * table.
     */
    @Override
    public String getType(Uri url) {
        int match = sURLMatcher.match(url);
        switch (match) {
        case SCENES:
            return "vnd.android.cursor.dir/scenes";
        case SCENES_ID:
            return "vnd.android.cursor.item/scenes";
        case PARAMETER:
            return "vnd.android.cursor.dir/parameter";
        case PARAMETER_ID:
            return "vnd.android.cursor.dir/parameter";
        case SMS_BLOCK:
            return "vnd.android.cursor.dir/smsblock";
        case SMS_BLOCK_ID:
            return "vnd.android.cursor.dir/smsblock";
        case BLACK_LIST:
            return "vnd.android.cursor.dir/blacklist";
        case BLACK_LIST_ID:
            return "vnd.android.cursor.dir/blacklist";
        case CALLLOG:
            return "vnd.android.cursor.dir/calls";
        case CALLLOG_ID:
            return "vnd.android.cursor.dir/calls";
        case SMS_THREAD:
            return "vnd.android.cursor.dir/smsthread";
        case SMS_THREAD_ID:
            return "vnd.android.cursor.dir/smsthread";
        case MMS_PART:
            return "vnd.android.cursor.dir/part";
        case MMS_PART_ID:
            return "vnd.android.cursor.dir/part";
        case GROUP_LIST:
            return "vnd.android.cursor.dir/grouplist";
        case GROUP_LIST_ID:
            return "vnd.android.cursor.dir/grouplist";
        case NUMBER_LIST:
            return "vnd.android.cursor.dir/numberlist";
        case NUMBER_LIST_ID:
            return "vnd.android.cursor.dir/numberlist";
        default:
            throw new IllegalArgumentException("Unknown URL");
        }
    }

    /**
     * Writes caller values into the matched table and returns the number of rows changed. Item
     * paths build their own "_id=" clause and ignore where and whereArgs. PARAMETER_ID and
     * BLACK_LIST fall to the default branch and throw.
     */
    @Override
    public int update(Uri url, ContentValues values, String where,
            String[] whereArgs) {
        int count = 0;
        long rowId = 0;
        int match = sURLMatcher.match(url);

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();

        switch(match) {
            case SCENES: {
            	count = db.update("scenes", values, where, whereArgs);
            	break;
            }

            // "#" in the pattern ensures the segment is all digits; one too long for a long still
            // makes parseLong throw NumberFormatException.
            case SCENES_ID: {
            	String segment = url.getPathSegments().get(1);
            	rowId = Long.parseLong(segment);
            	count = db.update("scenes", values, "_id=" + rowId, null);
            	break;
            }

            // Uses replace rather than update, so where and whereArgs are ignored: a row whose
            // UNIQUE variable already exists is replaced, and otherwise a new row is inserted.
            // Count is 1 when the returned row id is positive.
            case PARAMETER: {
                long id = db.replace("parameter", null, values);
                if (id > 0) {
                    count = 1;
                }
                break;
            }

            // Table-wide updates are accepted here but change nothing, returning 0 while still
            // sending a change notification.
            case SMS_BLOCK: {
            	break;
            }

            case SMS_BLOCK_ID: {
            	String segment = url.getPathSegments().get(1);
            	rowId = Long.parseLong(segment);
            	count = db.update("smsblock", values, "_id=" + rowId, null);
            	break;
            }
            
            case BLACK_LIST_ID: {
            	String segment = url.getPathSegments().get(1);
            	rowId = Long.parseLong(segment);
            	count = db.update("blacklist", values, "_id=" + rowId, null);
            	break;
            }

            case CALLLOG: {
            	break;
            }

            case CALLLOG_ID: {
            	String segment = url.getPathSegments().get(1);
            	rowId = Long.parseLong(segment);
            	count = db.update("calls", values, "_id=" + rowId, null);
            	break;
            }

            case SMS_THREAD: {
            	// Only scenes and smsthread accept a caller-supplied where clause for a table-wide
            	// update.
            	count = db.update("smsthread", values, where, whereArgs);
            	break;
            }

            case SMS_THREAD_ID: {
            	String segment = url.getPathSegments().get(1);
            	rowId = Long.parseLong(segment);
            	count = db.update("smsthread", values, "_id=" + rowId, null);
            	break;
            }
            
            case MMS_PART: {
            	break;
            }
            
            case MMS_PART_ID: {
            	String segment = url.getPathSegments().get(1);
            	rowId = Long.parseLong(segment);
            	count = db.update("part", values, "_id=" + rowId, null);
            	break;
            }
            
            case GROUP_LIST: {
            	break;
            }
            
            case GROUP_LIST_ID: {
            	String segment = url.getPathSegments().get(1);
            	rowId = Long.parseLong(segment);
            	count = db.update("grouplist", values, "_id=" + rowId, null);
            	break;
            }
            
            case NUMBER_LIST: {
            	break;
            }
            
            case NUMBER_LIST_ID: {
            	String segment = url.getPathSegments().get(1);
            	rowId = Long.parseLong(segment);
            	count = db.update("numberlist", values, "_id=" + rowId, null);
            	break;
            }

            default: {
                throw new UnsupportedOperationException("Cannot update URL: "+ url);
            }
        }
        // Notification goes to the request URI even when count is 0.
        getContext().getContentResolver().notifyChange(url, null);
        return count;
    }

    /**
     * Inserts a copy of the caller's values into the matched table and returns the new row's URI,
     * throwing SQLException when SQLite reports failure with -1. The parameter path has no insert
     * case; its rows are written through update's replace.
     */
    @Override
    public Uri insert(Uri url, ContentValues initialValues) {
        Uri newUrl = null;

        ContentValues values = null;
        // Copies the values so that the defaults added for scenes never change the caller's
        // object; a null argument becomes an empty set.
        if (initialValues != null) {
            values = new ContentValues(initialValues);
        } else {
            values = new ContentValues();
        }

        int match = sURLMatcher.match(url);
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        long rowId;

        switch (match) {
        case SCENES: {
            // Any of these scene columns the caller left out is stored as 0 instead of NULL;
            // SQLite column names are case-insensitive, so "blockmode" fills the blockMode column.
            if (values.containsKey("hour") == false) {
                values.put("hour", 0);
            }

            if (values.containsKey("minutes") == false) {
                values.put("minutes", 0);
            }

            if (values.containsKey("daysofweek") == false) {
                values.put("daysofweek", 0);
            }

            if (values.containsKey("enabled") == false) {
                values.put("enabled", 0);
            }

            if (values.containsKey("blockmode") == false) {
                values.put("blockmode", 0);
            }
            
            if (values.containsKey("hangupmode") == false) {
                values.put("hangupmode", 0);
            }

            if (values.containsKey("systemdefault") == false) {
                values.put("systemdefault", 0);
            }

            rowId = db.insert("scenes", null, values);
            
            // db.insert reports constraint and other failures by returning -1 rather than
            // throwing, so the check turns that into an exception for the caller.
            if (rowId < 0) {
                throw new SQLException("Failed to insert row into " + url);
            }

            newUrl = ContentUris.withAppendedId(SceneColumns.CONTENT_URI, rowId);
            break;
        }

        case SMS_BLOCK: {
            rowId = db.insert("smsblock", null, values);
            if (rowId < 0) {
                throw new SQLException("Failed to insert row into " + url);
            }

            newUrl = ContentUris.withAppendedId(SmsBlockColumns.CONTENT_URI, rowId);
            break;
        }

        case BLACK_LIST: {
            rowId = db.insert("blacklist", null, values);
            if (rowId < 0) {
                throw new SQLException("Failed to insert row into " + url);
            }
            newUrl = ContentUris.withAppendedId(BlackListColumns.CONTENT_URI, rowId);
            break;
        }
        case CALLLOG: {
            rowId = db.insert("calls", null, values);
            if (rowId < 0) {
                throw new SQLException("Failed to insert row into " + url);
            }
            newUrl = ContentUris.withAppendedId(Calls.CONTENT_URI, rowId);
            break;
        }

        case SMS_THREAD: {
            rowId = db.insert("smsthread", null, values);
            if (rowId < 0) {
                throw new SQLException("Failed to insert row into " + url);
            }
            newUrl = ContentUris.withAppendedId(SmsThreadsColumns.CONTENT_URI, rowId);
            break;
        }

        case MMS_PART: {
            rowId = db.insert("part", null, values);
            if (rowId < 0) {
                throw new SQLException("Failed to insert row into " + url);
            }
            newUrl = ContentUris.withAppendedId(PartColumns.CONTENT_URI, rowId);
            break;
        }
        
        // A duplicate group_title violates the primary key, so the insert returns -1 and this case
        // throws.
        case GROUP_LIST: {
            rowId = db.insert("grouplist", null, values);
            if (rowId < 0) {
                throw new SQLException("Failed to insert row into " + url);
            }
            // grouplist's _id is not the rowid, so the returned URI prefers the _id the caller
            // supplied: inserting _id 20 yields a URI ending in 20 even if the rowid is 8. The
            // rowid is used only when no _id was given.
            Long groupId = values.getAsLong("_id");
            newUrl = ContentUris.withAppendedId(NumberGroupColumns.CONTENT_URI,
                    groupId != null ? groupId : rowId);
            break;
        }
        
        case NUMBER_LIST: {
            rowId = db.insert("numberlist", null, values);
            if (rowId < 0) {
                throw new SQLException("Failed to insert row into " + url);
            }
            newUrl = ContentUris.withAppendedId(NumberListColumns.CONTENT_URI, rowId);
            break;
        }

        // The parameter path and all item paths end here, so inserting to "scene/5" throws.
        default:
            throw new UnsupportedOperationException("Cannot insert URL: "
                    + url);
        }

        // Notifies on the new row's URI rather than the request URI.
        if (newUrl != null) {
            getContext().getContentResolver().notifyChange(newUrl, null);
        }
        
        return newUrl;
    }

    /**
     * Deletes matching rows and returns how many were removed. A null where on a table path
     * removes every row of that table. The parameter paths are not handled and throw
     * IllegalArgumentException.
     */
    @Override
    public int delete(Uri url, String where, String[] whereArgs) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int count;
        switch (sURLMatcher.match(url)) {
        case SCENES:
            count = db.delete("scenes", where, whereArgs);
            break;

        // The id is ANDed with the caller's clause inside parentheses, so "a=1 OR b=2" on
        // "scene/5" becomes "_id=5 AND (a=1 OR b=2)" and cannot reach rows other than 5.
        case SCENES_ID: {
            String segment = url.getPathSegments().get(1);
            if (TextUtils.isEmpty(where)) {
                where = "_id=" + segment;
            } else {
                where = "_id=" + segment + " AND (" + where + ")";
            }
            count = db.delete("scenes", where, whereArgs);
            break;
        }

        case SMS_BLOCK:
            count = db.delete("smsblock", where, whereArgs);
            break;

        case SMS_BLOCK_ID: {
            String segment = url.getPathSegments().get(1);
            if (TextUtils.isEmpty(where)) {
                where = "_id=" + segment;
            } else {
                where = "_id=" + segment + " AND (" + where + ")";
            }
            count = db.delete("smsblock", where, whereArgs);
            break;
        }
        
        case BLACK_LIST:
            count = db.delete("blacklist", where, whereArgs);
            break;

        case BLACK_LIST_ID: {
            String segment = url.getPathSegments().get(1);
            if (TextUtils.isEmpty(where)) {
                where = "_id=" + segment;
            } else {
                where = "_id=" + segment + " AND (" + where + ")";
            }
            count = db.delete("blacklist", where, whereArgs);
            break;
        }

        case CALLLOG:
            count = db.delete("calls", where, whereArgs);
            break;

        case CALLLOG_ID: {
            String segment = url.getPathSegments().get(1);
            if (TextUtils.isEmpty(where)) {
                where = "_id=" + segment;
            } else {
                where = "_id=" + segment + " AND (" + where + ")";
            }
            count = db.delete("calls", where, whereArgs);
            break;
        }

        case SMS_THREAD:
            count = db.delete("smsthread", where, whereArgs);
            break;

        case SMS_THREAD_ID: {
            String segment = url.getPathSegments().get(1);
            if (TextUtils.isEmpty(where)) {
                where = "_id=" + segment;
            } else {
                where = "_id=" + segment + " AND (" + where + ")";
            }
            count = db.delete("smsthread", where, whereArgs);
            break;
        }
        
        case MMS_PART:
            count = db.delete("part", where, whereArgs);
            break;

        case MMS_PART_ID: {
            String segment = url.getPathSegments().get(1);
            if (TextUtils.isEmpty(where)) {
                where = "_id=" + segment;
            } else {
                where = "_id=" + segment + " AND (" + where + ")";
            }
            count = db.delete("part", where, whereArgs);
            break;
        }
        
        case GROUP_LIST:
            count = db.delete("grouplist", where, whereArgs);
            break;

        case GROUP_LIST_ID: {
            String segment = url.getPathSegments().get(1);
            if (TextUtils.isEmpty(where)) {
                where = "_id=" + segment;
            } else {
                where = "_id=" + segment + " AND (" + where + ")";
            }
            count = db.delete("grouplist", where, whereArgs);
            break;
        }
        
        case NUMBER_LIST:
            count = db.delete("numberlist", where, whereArgs);
            break;

        case NUMBER_LIST_ID: {
            String segment = url.getPathSegments().get(1);
            if (TextUtils.isEmpty(where)) {
                where = "_id=" + segment;
            } else {
                where = "_id=" + segment + " AND (" + where + ")";
            }
            count = db.delete("numberlist", where, whereArgs);
            break;
        }

        // Unmatched URIs, including the parameter paths, throw here before any row is touched.
        default:
            throw new IllegalArgumentException("Cannot delete from URL: " + url);
        }

        // Sent even when nothing was deleted, so observers of this URI may reload without a
        // change.
        getContext().getContentResolver().notifyChange(url, null);
        return count;
    }
    
    /**
     * Returns a fixed string literal; it does not touch the database or any provider state.
     */
    public static String getA() {
    	return "Pj6uM3Bl0Il49KPGl8R7E8VFOBxeUn7VniBs3YR7o2m/2jQUT41z2t7PWjjclKhCAgMSaN";
    }
}
