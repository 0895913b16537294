/*
 * Exports call records from the calls provider into XML backup files, one model per log kind:
 * blocked calls go to one file and protected (private-log) calls to another. Only rows newer than
 * a stored timestamp checkpoint are read. Each row is appended as its own <call> fragment, and the
 * checkpoint moves forward after every successful write, so a later export continues from where
 * this one stopped. Progress text is kept in mStatus and pushed to the UI handler after each row.
 */
package com.zalvazo.afirewall.inapp.exportimport;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Xml;

import com.zalvazo.afirewall.inapp.AFirewallApp;
import com.zalvazo.afirewall.inapp.R;
import com.zalvazo.afirewall.inapp.contentproviderhelper.ParameterHelper;
import com.zalvazo.afirewall.inapp.provider.calls.CallsCursor;
import com.zalvazo.afirewall.inapp.provider.calls.CallsSelection;
import com.zalvazo.afirewall.inapp.utils.BackupAndRestore;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class ExportCallsModel extends ExportModelBase {


    /**
     * isBlocked picks both the target file and the display name, and getCursor and doInBackground
     * later tell the two kinds apart by comparing mFileName with BLOCKED_CALLS_FILE_NAME.
     */
    public ExportCallsModel(Context context, Handler handle, int id, boolean isBlocked) {

        mContext = context;

        mId = id;
        mFileName = isBlocked ? BLOCKED_CALLS_FILE_NAME : PROTECTED_CALLS_FILE_NAME;

        mDataName = mContext.getResources().getString(
                isBlocked ? R.string.call_rejection_record : R.string.protected_calls);


        mHandler = handle;
        newRow();
        resetStatus();
    }

    /**
     * Both branches filter on log type and on a date greater than the saved checkpoint, which
     * defaults to "0" when none is stored, so a first export reads every matching row.
     */
    private CallsCursor getCursor() {
        CallsSelection where = new CallsSelection();
        if (BLOCKED_CALLS_FILE_NAME.equals(mFileName)) {
            where.logtypeNot(PRIVATE_LOG).and().dateGt(Long.valueOf(ParameterHelper.getValue(LAST_BLOCKED_CALL_TIME, "0"))).orderByDate(false);
        } else {
            where.logtype(PRIVATE_LOG).and().dateGt(Long.valueOf(ParameterHelper.getValue(LAST_PROTECTED_CALL_TIME, "0"))).orderByDate(false);
        }
        return where
                .query(AFirewallApp.mContext.getContentResolver());
    }

    /**
     * Status is the number of rows newer than the checkpoint, followed by the checkpoint time in
     * the form "count : yyyy-MM-dd HH:mm:ss" once one exists, and just "0" when the query returns
     * no cursor.
     */
    @Override
    public void updateStatusToCursorCount() {
        Cursor cursor = getCursor();
        if (cursor != null) {
            String lastTime;
            if (BLOCKED_CALLS_FILE_NAME.equals(mFileName)) {
                lastTime = ParameterHelper.getValue(LAST_BLOCKED_CALL_TIME, "0");
            } else {
                lastTime = ParameterHelper.getValue(LAST_PROTECTED_CALL_TIME, "0");
            }
            if ("0".equals(lastTime)) {
                mStatus = String.valueOf(cursor.getCount());
            } else {
                lastTime = getFromatTime(lastTime);
                mStatus = String.valueOf(cursor.getCount()) + " : " + lastTime;
            }
            cursor.close();
        } else {
            mStatus = "0";
        }
    }

    @Override
    public void doInBackground() {
        CallsCursor cursor = getCursor();
        if (cursor != null) {

            // Each row is written before the checkpoint moves, so a failed write stops the loop
            // with the checkpoint still on the last row that reached the file.
            while (cursor.moveToNext()) {
                if (!writeFormatCallLog(

                        cursor.getNumber(),
                        cursor.getDate(),
                        cursor.getDuration(),
                        cursor.getType(),
                        cursor.getName(),
                        cursor.getNumberlabel(),
                        BLOCKED_CALLS_FILE_NAME.equals(mFileName) ? BLOCKED_LOG : PRIVATE_LOG

                ))
                    break;

                ParameterHelper.setValue(BLOCKED_CALLS_FILE_NAME.equals(mFileName) ? LAST_BLOCKED_CALL_TIME : LAST_PROTECTED_CALL_TIME, String.valueOf(cursor.getDate()));
                // For the third of ten rows the status reads "BlockedCalls.xml (3/10)", because
                // getPosition is zero-based.
                mStatus = mFileName + " (" + (cursor.getPosition() + 1) + "/" + cursor.getCount() + ")";
                publishProgress();

            }
            cursor.close();
        }
    }

    public static final String CALL_START = "call";
    static final String FORMATTED_DATE = "formatted_date";
    static final String FORMATTED_DURATION = "formatted_duration";
    static final String FORMATTED_TYPE = "formatted_type";
    /**
     * Parameter keys that hold the date of the last exported row for each file, stored as a
     * decimal string.
     */
    public static final String LAST_BLOCKED_CALL_TIME = "last_blocked_call_time";
    public static final String LAST_PROTECTED_CALL_TIME = "last_protected_call_time";

    /**
     * Serializes one call as a standalone XML fragment and appends it to the backup file. Returns
     * false when the row can't be serialized or written, so the export stops there.
     */
    public static boolean writeFormatCallLog(
            String number,
            long date,
            int duration,
            int type,
            String name,
            String numberlabel,
            String logtype
    ) {
        XmlSerializer serializer = Xml.newSerializer();

        StringWriter writer = new StringWriter();
        try {
            serializer.setFeature(
                    "http://xmlpull.org/v1/doc/features.html#indent-output",
                    true);

            serializer.setOutput(writer);
            serializer.startDocument("UTF-8", true);

            // Each record holds number, date, formatted_date, duration, formatted_duration, type,
            // formatted_type and name in that order, with every raw value followed by a readable
            // form.
            serializer.startTag("", CALL_START);

            serializer.startTag("", "number");
            // A null or empty number is written as an empty element rather than being passed to
            // the serializer.
            serializer.text(!TextUtils.isEmpty(number) ? number : "");
            serializer.endTag("", "number");

            serializer.startTag("", "date");
            serializer.text(String.valueOf(date));
            serializer.endTag("", "date");

            serializer.startTag("", FORMATTED_DATE);
            // With equal start and end, formatDateRange renders a single moment with weekday,
            // date, year and time in the device locale.
            serializer.text(DateUtils.formatDateRange(AFirewallApp.mContext, date, date, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_TIME));
            serializer.endTag("", FORMATTED_DATE);

            serializer.startTag("", "duration");
            serializer.text(String.valueOf(duration));
            serializer.endTag("", "duration");

            serializer.startTag("", FORMATTED_DURATION);
            serializer.text(formatDuration(duration));
            serializer.endTag("", FORMATTED_DURATION);

            String strType = "";
            // Types 1 to 3 get a localized label; any other type leaves formatted_type empty,
            // while the raw number is still written.
            switch (type) {
                case INCOMING_TYPE:
                    strType = AFirewallApp.mContext.getString(R.string.type_incoming);
                    break;
                case OUTGOING_TYPE:
                    strType = AFirewallApp.mContext.getString(R.string.type_outgoing);
                    break;
                case MISSED_TYPE:
                    strType = AFirewallApp.mContext.getString(R.string.type_missed);
                    break;
            }

            serializer.startTag("", "type");
            serializer.text(String.valueOf(type));
            serializer.endTag("", "type");

            serializer.startTag("", FORMATTED_TYPE);
            serializer.text(strType);
            serializer.endTag("", FORMATTED_TYPE);

            serializer.startTag("", "name");
            serializer.text(!TextUtils.isEmpty(name) ? name : "");
            serializer.endTag("", "name");
            serializer.endTag("", CALL_START);


            serializer.endDocument();

            // The logtype argument, not the model, picks the file: BLOCKED_LOG goes to the blocked
            // file and any other value to the protected one.
            String fileName = BLOCKED_LOG.equals(logtype) ? BLOCKED_CALLS_FILE_NAME : PROTECTED_CALLS_FILE_NAME;
            // Only the <call> element is appended, without the XML declaration
            String contentToWrite = "\n" + writer.toString().substring(writer.toString().lastIndexOf("<" + CALL_START + ">"));
            // The leading newline puts each appended record on its own line, and the result of the
            // file write becomes the result of this method.
            return BackupAndRestore.addStringToFile("backup", fileName, contentToWrite);

        } catch (Exception e) {
            // Any serializer, resource or write exception is reported as false, which ends the
            // export loop in doInBackground.
            return false;
        }
    }



    /**
     * Call type codes matched in writeFormatCallLog to choose the localized label.
     */
    public static final int INCOMING_TYPE = 1;
    public static final int OUTGOING_TYPE = 2;
    public static final int MISSED_TYPE = 3;
    /**
     * PRIVATE_LOG selects the protected rows in the query, and BLOCKED_LOG sends a record to the
     * blocked file.
     */
    public static final String PRIVATE_LOG = "private_log";
    public static final String BLOCKED_LOG = "blocked_log";

    /** Formats the duration of a call in minutes and seconds.*/
    private static String formatDuration(long elapsedSeconds) {
        long minutes = 0;
        long seconds = 0;

        // Example: 125 seconds gives 2 minutes and 5 seconds; below 60 the minutes stay 0 and
        // everything goes to seconds.
        if (elapsedSeconds >= 60) {
            minutes = elapsedSeconds / 60;
            elapsedSeconds -= minutes * 60;
        }
        seconds = elapsedSeconds;

        return AFirewallApp.mContext.getString(R.string.callDetailsDurationFormat,
                minutes, seconds);
    }
}
