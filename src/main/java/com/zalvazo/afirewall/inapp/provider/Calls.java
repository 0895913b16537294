/*
 * Stores call-log rows for the app's own content provider, keeps at most 500 of them, and exports
 * them as XML. addCall inserts one row through the ContentResolver, trims the table, and, when the
 * SD backup setting is on, appends that call to a hidden XML file. backupCalls reads either the
 * private-log rows or all other rows, writes them into one XML document and hands it to
 * BackupAndRestore, reporting progress to an optional ExportStatusInterface.
 * buildupFakeCallsCursor builds an in-memory cursor that never touches the database. The column
 * names, the SQL_CREATE column order and the CALLBLOG_*_INDEX constants must stay in step.
 */
package com.zalvazo.afirewall.inapp.provider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Xml;

import com.zalvazo.afirewall.inapp.AFirewallApp;
import com.zalvazo.afirewall.inapp.R;
import com.zalvazo.afirewall.inapp.settings.BlockedConversationSettingsUtils;
import com.zalvazo.afirewall.inapp.utils.BackupAndRestore;

import java.io.StringWriter;
import java.util.Calendar;
import java.util.Locale;

import org.xmlpull.v1.XmlSerializer;

public class Calls implements BaseColumns {
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/calls";
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/calls";
    /**
     * Both URIs use the authority "com.zalvazo.afirewall.inapp", so whatever provider answers that
     * authority receives every insert, query and delete made here.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://"
            + "com.zalvazo.afirewall.inapp" + "/calls");

    public static final Uri CONTENT_FILTER_URI = Uri.parse("content://"
            + "com.zalvazo.afirewall.inapp" + "/calls/filter");

    public static final String NUMBER = "number";
    public static final String DATE = "date";
    public static final String DURATION = "duration";
    public static final String TYPE = "type";
    public static final String NEW = "new";

    /**
     * The table name "calls" is also written literally in the subquery in removeExpiredEntries, so
     * a rename has to be made in both places.
     */
    public static final String SQL_CREATE = "CREATE TABLE '" + "calls" + "'(" +
            "[_id] integer PRIMARY KEY AUTOINCREMENT," +
            "[number] text," +
            "[date] integer," +
            "[duration] integer," +
            "[type] integer," +
            "[new] integer," +
            "[name] text,"+
            "[numbertype] integer,"+
            "[numberlabel] text,"+
            "[logtype] text);";


    public static final String CACHED_NAME = "name";
    public static final String CACHED_NUMBER_TYPE = "numbertype";
    public static final String CACHED_NUMBER_LABEL = "numberlabel";

    /**
     * The logtype column holds a tag such as BLOCKED_LOG or PRIVATE_LOG, and backupCalls filters
     * on it; writeFormatCallLog picks the blocked file only for BLOCKED_LOG.
     */
    public static final String CALL_LOG_TYPE = "logtype";
    public static final String BLOCKED_LOG = "blocked_log";
    public static final String CALL_START = "call";
    public static final String PRIVATE_LOG = "private_log";

    public static final String SQL_DELETE =
            "DROP TABLE IF EXISTS " + "calls";

    /**
     * These positions follow the column order in SQL_CREATE and QUERY_COLUMNS. backupCalls queries
     * with a null projection, so it gets every table column in declared order, and the positions
     * only work while that order is unchanged.
     */
    public static final int CALLBLOG_ID_INDEX = 0;
    public static final int CALLBLOG_NUMBER_INDEX = 1;
    public static final int CALLBLOG_DATE_INDEX = 2;
    public static final int CALLBLOG_DURATION_INDEX = 3;
    public static final int CALLBLOG_TYPE_INDEX = 4;
    public static final int CALLBLOG_NEW_INDEX = 5;
    public static final int CALLBLOG_NAME_INDEX = 6;
    public static final int CALLBLOG_NUMBERTYPE_INDEX = 7;
    public static final int CALLBLOG_NUMBERLABEL_INDEX = 8;
    public static final int CALLBLOG_LOGTYPE_INDEX = 9;

    /**
     * The default sort order for this table
     */
    public static final String DEFAULT_SORT_ORDER = "date DESC";

    /**
     * backupCalls and writeFormatCallLog turn these values into localized text; any other stored
     * type is exported as an empty type element.
     */
    public static final int INCOMING_TYPE=1;
    public static final int OUTGOING_TYPE=2;
    public static final int MISSED_TYPE =3;
    public static final String[] QUERY_COLUMNS = new String[] { "_id",
            Calls.NUMBER, Calls.DATE, Calls.DURATION, Calls.TYPE, Calls.NEW,
            Calls.CACHED_NAME, Calls.CACHED_NUMBER_TYPE, Calls.CACHED_NUMBER_LABEL, Calls.CALL_LOG_TYPE};


    /**
     * Steps run in order: insert, trim to the newest 500, then the optional file append. The
     * returned Uri is whatever the resolver's insert gave back, and it is returned even if the
     * trim then deletes that row.
     */
    public static Uri addCall(String number, long date, int duration, int type, int new_calls, String cachedName,int cacheNumberType, String cacheNumberLabel, String callLogType){
        ContentResolver mResolver = AFirewallApp.mContext.getContentResolver();
        ContentValues call = new ContentValues(8);

        call.put(NUMBER, number);
        call.put(TYPE, type);
        call.put(DATE, Long.valueOf(date));
        call.put(DURATION, Long.valueOf(duration));
        call.put(NEW, Integer.valueOf(new_calls));
        call.put(CACHED_NAME, cachedName);
        call.put(CACHED_NUMBER_TYPE, cacheNumberType);
        call.put(CACHED_NUMBER_LABEL, cacheNumberLabel);
        call.put(CALL_LOG_TYPE, callLogType);

        Uri result = mResolver.insert(CONTENT_URI, call);
        // The trim runs after the insert, so the new row counts toward the 500. With 500 rows
        // already stored, the insert makes 501 and the oldest one by date is deleted.
        removeExpiredEntries();
        if(BlockedConversationSettingsUtils.getBackupLogToSd()){
            writeFormatCallLog(number,  date,  duration,  type,   cachedName,   cacheNumberLabel,  callLogType);
        }
        return result;
    }

    /**
     * Returns every column of every row, newest date first, sorted by DEFAULT_SORT_ORDER.
     */
    public static Cursor Query ( Context context) {
        Cursor query_result = null;
        ContentResolver resolver = context.getContentResolver();
        query_result = resolver.query(CONTENT_URI, null, null, null, DEFAULT_SORT_ORDER);
        return query_result;
    }
    /**
     * Passing no selection deletes every row; the return value is the number of rows the provider
     * reports as removed.
     */
    public static int deleteAll(Context context){
        ContentResolver resolver = context.getContentResolver();
        return resolver.delete(CONTENT_URI, null, null);

    }

    public static int delete (Context context, int id) {
        Uri uri = ContentUris.withAppendedId(CONTENT_URI, id);
        ContentResolver resolver = context.getContentResolver();

        return resolver.delete(uri, null, null);

    }

    /**
     * In SQLite, LIMIT -1 means no limit, so the subquery selects every row after the 500 newest
     * by date. For example, with 503 rows, the 3 oldest are deleted and with 500 or fewer nothing
     * is.
     */
    private static void removeExpiredEntries() {
        ContentResolver resolver = AFirewallApp.mContext.getContentResolver();
        resolver.delete(
                CONTENT_URI,
                "_id IN " +
                        "(SELECT _id FROM calls ORDER BY date DESC LIMIT -1 OFFSET 500)",
                null);
    }
    /**
     * isFromBlock true exports every row whose logtype is not PRIVATE_LOG; false exports only the
     * PRIVATE_LOG rows. The status callbacks arrive in this order: onStartReadDatabase,
     * onStartToExport with the row count, onAddRate once per row, then onFinishToExport. If an
     * exception occurs, onFinishToExport is not called and a RuntimeException is thrown.
     */
    public static void backupCalls(ExportStatusInterface exportStatusInterface, boolean isFromBlock){
        String fileName = "";
        if(exportStatusInterface!=null){
            // fileName is filled in only when a status listener is present, so without one the
            // saved file name is just the timestamp plus ".xml".
            fileName = AFirewallApp.mContext.getResources().getString(isFromBlock?R.string.block_all:R.string.protected_calls);
            exportStatusInterface.onStartReadDatabase(fileName);
        }
        Cursor cursor = AFirewallApp.mContext.getContentResolver().query(CONTENT_URI, null, isFromBlock?"logtype<>? ":"logtype=? ", new String[]{PRIVATE_LOG}, Calls.DEFAULT_SORT_ORDER);
        // An empty result still calls onFinishToExport, so the listener sees an end of export even
        // when no file is written.
        if(cursor.getCount() <= 0){
            cursor.close();
            if(exportStatusInterface!=null){
                exportStatusInterface.onFinishToExport();
            }
        }else{
            XmlSerializer serializer = Xml.newSerializer();
            StringWriter writer = new StringWriter();

            try {
                if(exportStatusInterface!=null){
                    exportStatusInterface.onStartToExport(cursor.getCount());
                }
                serializer.setFeature(
                        "http://xmlpull.org/v1/doc/features.html#indent-output", true);
                serializer.setOutput(writer);
                serializer.startDocument("UTF-8", true);
                serializer.startTag("","calls");
                // The root attributes record how many calls follow and the app version that wrote
                // them.
                serializer.attribute("", "number", String.valueOf(cursor.getCount()));
                serializer.attribute("", "versionCode", String.valueOf(AFirewallApp.getVersionCode()));

                while (cursor.moveToNext()) {
                    serializer.startTag("", "call");
                    serializer.startTag("", "number");
                    serializer.text(cursor.getString(CALLBLOG_NUMBER_INDEX));
                    serializer.endTag("", "number");
                    serializer.startTag("", "date");
                    // The stored date is written as formatted, locale-dependent text rather than
                    // the raw millisecond value.
                    Long datetext = cursor.getLong(CALLBLOG_DATE_INDEX);
                    serializer.text(DateUtils.formatDateRange(AFirewallApp.mContext, datetext,
                            datetext, 23));
                    serializer.endTag("", "date");
                    serializer.startTag("", "duration");
                    serializer.text(formatDuration(cursor.getLong(CALLBLOG_DURATION_INDEX)));
                    serializer.endTag("", "duration");
                    int type = cursor.getInt(CALLBLOG_TYPE_INDEX);
                    String datetype = "";
                    switch (type) {
                        case MISSED_TYPE:
                            datetype = AFirewallApp.mContext.getString(R.string.type_missed);
                            break;
                        case OUTGOING_TYPE:
                            datetype = AFirewallApp.mContext.getString(R.string.type_outgoing);
                            break;
                        case INCOMING_TYPE:
                            datetype = AFirewallApp.mContext.getString(R.string.type_incoming);
                            break;
                    }
                    serializer.startTag("", "type");
                    serializer.text(datetype);
                    serializer.endTag("", "type");
                    serializer.startTag("", "name");
                    String datename = cursor.getString(CALLBLOG_NAME_INDEX);
                    // Empty or null names become "" so every call element always has a name
                    // element.
                    if(TextUtils.isEmpty(datename)) {
                        datename = "";
                    }
                    serializer.text(datename);
                    serializer.endTag("", "name");
                    // The progress value is the cursor's zero-based position, so a run over 10
                    // rows reports 0 through 9.
                    if(exportStatusInterface!=null){
                        exportStatusInterface.onAddRate(cursor.getPosition());
                    }
                    serializer.endTag("", "call");
                }
                serializer.endTag("", "calls");
                serializer.endDocument();
                cursor.close();
                Calendar now = Calendar.getInstance();
                now.setTimeInMillis(Long.valueOf(System.currentTimeMillis()));

                int year = now.get(Calendar.YEAR);
                int month = now.get(Calendar.MONTH) + 1; // Note: zero based!
                int day = now.get(Calendar.DAY_OF_MONTH);
                int hour = now.get(Calendar.HOUR_OF_DAY);
                int minute = now.get(Calendar.MINUTE);
                int second = now.get(Calendar.SECOND);
                // The fields are not zero-padded, so a one-digit month or minute yields a single
                // digit, and names written at different times can differ in length.
                String datetime = String.format("%d-%d-%d.%d-%d-%d", year, month, day, hour, minute, second);

                // Spaces are removed from the localized label before the timestamp is appended,
                // giving a name of the form label, timestamp, ".xml".
                BackupAndRestore.writeStringToFile(fileName.replace(" ", "")+datetime+".xml", writer.toString());
            } catch (Exception e) {
                cursor.close();
                throw new RuntimeException(e);
            }
            if(exportStatusInterface!=null){
                exportStatusInterface.onFinishToExport();
            }
        }
    }

    /**
     * The duration is split into whole minutes and leftover seconds before formatting; for
     * example, 125 gives 2 minutes and 5 seconds, and 45 gives 0 minutes and 45 seconds.
     */
    private static String formatDuration(long duration) {
        long minutes = 0;
        long seconds = duration;

        if (seconds >= 60) {
            minutes = seconds / 60;
            seconds -= minutes * 60;
        }

        return AFirewallApp.mContext.getString(R.string.callDetailsDurationFormat,
                minutes, seconds);
    }
    /**
     * The cursor is built with eight columns and has no new or logtype column, so code that reads
     * it must not use CALLBLOG_NEW_INDEX or CALLBLOG_LOGTYPE_INDEX.
     */
    public static Cursor buildupFakeCallsCursor(){
        String columns [] = new String[]{"_id",
                Calls.NUMBER,
                Calls.DATE,
                Calls.DURATION,
                Calls.TYPE,
                Calls.CACHED_NAME,
                Calls.CACHED_NUMBER_TYPE,
                Calls.CACHED_NUMBER_LABEL};
        MatrixCursor mFakeCursor = new MatrixCursor(columns);
        // Each row's date is the current time minus a fixed number of hours (24, 28, 29, 72, 120,
        // 46 and 192), so the rows are not in date order. The number type comes from the current
        // default locale.
        mFakeCursor.addRow(new Object[]{0,"-1",System.currentTimeMillis()-24*3600*1000,0,INCOMING_TYPE,"",
                PhoneNumberUtils.getFormatTypeForLocale(Locale.getDefault()),""
        });
        mFakeCursor.addRow(new Object[]{0,"-2",System.currentTimeMillis()-28*3600*1000,0,INCOMING_TYPE,"",
                PhoneNumberUtils.getFormatTypeForLocale(Locale.getDefault()),""
        });
        mFakeCursor.addRow(new Object[]{0,"-3",System.currentTimeMillis()-29*3600*1000,0,INCOMING_TYPE,"",
                PhoneNumberUtils.getFormatTypeForLocale(Locale.getDefault()),""
        });
        mFakeCursor.addRow(new Object[]{0,"-1",System.currentTimeMillis()-72*3600*1000,0,INCOMING_TYPE,"",
                PhoneNumberUtils.getFormatTypeForLocale(Locale.getDefault()),""
        });
        mFakeCursor.addRow(new Object[]{0,"8002118038",System.currentTimeMillis()-120*3600*1000,0,INCOMING_TYPE,"",
                PhoneNumberUtils.getFormatTypeForLocale(Locale.getDefault()),""
        });
        mFakeCursor.addRow(new Object[]{1,"-1",System.currentTimeMillis()-46*3600*1000,0,INCOMING_TYPE,"",
                PhoneNumberUtils.getFormatTypeForLocale(Locale.getDefault()),""
        });
        mFakeCursor.addRow(new Object[]{0,"8002758937",System.currentTimeMillis()-192*3600*1000,0,INCOMING_TYPE,"",
                PhoneNumberUtils.getFormatTypeForLocale(Locale.getDefault()),""
        });
        return mFakeCursor;
    }


    /**
     * Builds one call element with the same layout backupCalls uses and appends it to a hidden
     * file in the ".data" location. Any exception is caught here and never reaches addCall, so the
     * database insert stands even if the file write fails.
     */
    private static void writeFormatCallLog(String number, long date,  int duration,  int type,   String name,  String nameLabel,  String txtTag) {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();

        try {
            serializer.setFeature(
                    "http://xmlpull.org/v1/doc/features.html#indent-output", true);
            serializer.setOutput(writer);
            serializer.startDocument("UTF-8", true);

            serializer.startTag("", "call");
            serializer.startTag("", "number");
            serializer.text(number);
            serializer.endTag("", "number");
            serializer.startTag("", "date");
            Long datetext = date;
            serializer.text(DateUtils.formatDateRange(AFirewallApp.mContext, datetext,
                    datetext, 23));
            serializer.endTag("", "date");
            serializer.startTag("", "duration");
            serializer.text(formatDuration(duration));
            serializer.endTag("", "duration");

            String datetype = "";
            switch (type) {
                case MISSED_TYPE:
                    datetype = AFirewallApp.mContext.getString(R.string.type_missed);
                    break;
                case OUTGOING_TYPE:
                    datetype = AFirewallApp.mContext.getString(R.string.type_outgoing);
                    break;
                case INCOMING_TYPE:
                    datetype = AFirewallApp.mContext.getString(R.string.type_incoming);
                    break;
            }
            serializer.startTag("", "type");
            serializer.text(datetype);
            serializer.endTag("", "type");
            serializer.startTag("", "name");
            String datename = name;
            if(TextUtils.isEmpty(datename)) {
                datename = "";
            }
            serializer.text(datename);
            serializer.endTag("", "name");

            serializer.endTag("", "call");

            serializer.endDocument();
            // Anything other than BLOCKED_LOG, including a null tag, goes to the protected-calls
            // file.
            String filenames = ".ProtectedCalls.xml";
            if(BLOCKED_LOG.equals(txtTag)){
                filenames = ".BlockedCalls.xml";
            }
            // Append only the <call> element, without the XML declaration
            String temp = "\n"+writer.toString().substring(writer.toString().lastIndexOf("<call>"))  ;
            BackupAndRestore.addStringToFile(".data",filenames, temp);
        } catch (Exception e) {

        }
    }
}
