/*
 * Defines the column names, content URI and default ordering for the calls table, which the
 * selection and content-values builders in this package use when they build queries and writes.
 * hasColumns lets a caller tell whether a projection asks for any data column beyond the id.
 */
package com.zalvazo.afirewall.inapp.provider.calls;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Columns for the {@code calls} table.
 */
public class CallsColumns implements BaseColumns {
    public static final String TABLE_NAME = "calls";
    public static final Uri CONTENT_URI = Uri.parse("content://com.zalvazo.afirewall.inapp/" + TABLE_NAME);

    /**
     * Primary key.
     */
    public static final String _ID = BaseColumns._ID;

    public static final String NUMBER = "number";

    public static final String DATE = "date";

    public static final String DURATION = "duration";

    public static final String TYPE = "type";

    public static final String NEW = "new";

    public static final String NAME = "name";

    public static final String NUMBERTYPE = "numbertype";

    public static final String NUMBERLABEL = "numberlabel";

    public static final String LOGTYPE = "logtype";

    private static final String PREFIX_MAIN_TABLE = TABLE_NAME + ".";

    /**
     * Qualifies the id with the table name, giving calls._id, so the name stays unambiguous if a
     * query spans more than one table; CallsSelection also uses it as the column for id filters.
     */
    public static final String DEFAULT_ORDER = PREFIX_MAIN_TABLE + _ID;

    /**
     * Whether the projection contains any non-id "calls" column; a {@code null} projection counts as all columns.
     */
    public static boolean hasColumns(String[] projection) {
        // To a content provider a null projection means every column, so it is treated as
        // including data columns.
        if (projection == null) return true;
        for (String c : projection) {
            // Matches a bare column name, or any name containing a dot followed by a column name.
            // The test is a substring check, so calls.numberlabel matches on both .number and
            // .numberlabel. A projection holding only _id returns false.
            if (c.equals(NUMBER) || c.contains("." + NUMBER)
                    || c.equals(DATE) || c.contains("." + DATE)
                    || c.equals(DURATION) || c.contains("." + DURATION)
                    || c.equals(TYPE) || c.contains("." + TYPE)
                    || c.equals(NEW) || c.contains("." + NEW)
                    || c.equals(NAME) || c.contains("." + NAME)
                    || c.equals(NUMBERTYPE) || c.contains("." + NUMBERTYPE)
                    || c.equals(NUMBERLABEL) || c.contains("." + NUMBERLABEL)
                    || c.equals(LOGTYPE) || c.contains("." + LOGTYPE)) {
                return true;
            }
        }
        return false;
    }

    /**
     * All the "calls" table columns.
     */
    public static final String[] ALL_COLUMNS = new String[] { _ID,
            NUMBER,
            DATE,
            DURATION,
            TYPE,
            NEW,
            NAME,
            NUMBERTYPE,
            NUMBERLABEL,
            LOGTYPE };
}
