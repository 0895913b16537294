/*
 * Declares the smsthread table's name, provider URI, column names and default sort order.
 * SmsthreadContentValues, SmsthreadCursor and SmsthreadSelection take every column name from here,
 * so renaming a constant changes all three together. hasColumns reports whether a projection
 * touches any column of this table other than _id.
 */
package com.zalvazo.afirewall.inapp.provider.smsthread;

import android.net.Uri;
import android.provider.BaseColumns;

public class SmsthreadColumns implements BaseColumns {

    public static final String TABLE_NAME = "smsthread";

    public static final Uri CONTENT_URI = Uri
            .parse("content://com.zalvazo.afirewall.inapp/" + TABLE_NAME);

    /**
     * Redeclares BaseColumns._ID with the same value, so SmsthreadColumns._ID and BaseColumns._ID
     * are interchangeable.
     */
    public static final String _ID = "_id";

    public static final String DATE = "DATE";

    public static final String RECIPIENT_IDS = "recipient_ids";

    public static final String MESSAGE_COUNT = "message_count";

    public static final String READ = "read";

    public static final String SNIPPET = "snippet";

    public static final String SNIPPET_CS = "snippet_cs";

    public static final String TYPE = "type";

    public static final String ERROR = "error";

    public static final String HAS_ATTACHMENT = "has_attachment";

    public static final String NUMBER_TYPE = "number_type";

    public static final String TRIMMEDNUMBER = "trimmednumber";

    /**
     * Evaluates to smsthread._id. It is qualified with the table name the same way
     * SmsthreadSelection qualifies its id filter and sort.
     */
    public static final String DEFAULT_ORDER = TABLE_NAME + "." + _ID;

    // @formatter:off
    public static final String[] ALL_COLUMNS = new String[] {
            _ID,
            DATE,
            RECIPIENT_IDS,
            MESSAGE_COUNT,
            READ,
            SNIPPET,
            SNIPPET_CS,
            TYPE,
            ERROR,
            HAS_ATTACHMENT,
            NUMBER_TYPE,
            TRIMMEDNUMBER
    };
    // @formatter:on

    public static boolean hasColumns(String[] projection) {
        // A null projection stands for all columns, so it always counts as touching this table.
        if (projection == null)
            return true;
        // An entry matches a column if it equals the bare name or contains a dot followed by the
        // name, so a qualified smsthread.read also matches. The test is on substrings:
        // smsthread.snippet_cs is already caught by the SNIPPET check, and t.typeX would match
        // TYPE. Matching is case-sensitive, so date does not match DATE. A null entry throws
        // NullPointerException.
        for (String c : projection) {
            if (c.equals(DATE) || c.contains("." + DATE))
                return true;
            if (c.equals(RECIPIENT_IDS) || c.contains("." + RECIPIENT_IDS))
                return true;
            if (c.equals(MESSAGE_COUNT) || c.contains("." + MESSAGE_COUNT))
                return true;
            if (c.equals(READ) || c.contains("." + READ))
                return true;
            if (c.equals(SNIPPET) || c.contains("." + SNIPPET))
                return true;
            if (c.equals(SNIPPET_CS) || c.contains("." + SNIPPET_CS))
                return true;
            if (c.equals(TYPE) || c.contains("." + TYPE))
                return true;
            if (c.equals(ERROR) || c.contains("." + ERROR))
                return true;
            if (c.equals(HAS_ATTACHMENT) || c.contains("." + HAS_ATTACHMENT))
                return true;
            if (c.equals(NUMBER_TYPE) || c.contains("." + NUMBER_TYPE))
                return true;
            if (c.equals(TRIMMEDNUMBER) || c.contains("." + TRIMMEDNUMBER))
                return true;
        }
        // _ID is never tested here. A projection holding only _id, or an empty array, returns
        // false.
        return false;
    }

}
