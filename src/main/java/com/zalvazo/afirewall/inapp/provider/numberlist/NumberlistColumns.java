/*
 * Names the numberlist table, its content URI and its six data columns plus _id, and provides
 * hasColumns to test whether a projection reaches any column besides the id. The numberlist
 * selection, content-values and cursor classes use these constants for the columns they filter,
 * write and read.
 */
package com.zalvazo.afirewall.inapp.provider.numberlist;

import android.net.Uri;
import android.provider.BaseColumns;

public class NumberlistColumns implements BaseColumns {
    public static final String TABLE_NAME = "numberlist";
    public static final Uri CONTENT_URI = Uri.parse("content://com.zalvazo.afirewall.inapp/numberlist");

    public static final String _ID = "_id";
    public static final String NUMBER = "number";
    public static final String GROUPID = "groupid";
    public static final String BLOCKTYPE = "blocktype";
    public static final String NUMBERFORMAT = "numberformat";
    public static final String ISAPPLYFORCONTACTS = "isapplyforcontacts";
    public static final String LABEL = "label";

    /**
     * Evaluates to numberlist._id, so the default sort names its table and cannot clash with
     * another table's _id column.
     */
    public static final String DEFAULT_ORDER = TABLE_NAME + "." + _ID;

    public static final String[] ALL_COLUMNS = new String[] {
            _ID,
            NUMBER,
            GROUPID,
            BLOCKTYPE,
            NUMBERFORMAT,
            ISAPPLYFORCONTACTS,
            LABEL};

    /**
     * A null projection counts as all columns and returns true; otherwise the first entry that
     * equals one of the six data column names, or contains one after a dot, returns true. _id is
     * not checked, so {"_id"} and an empty array give false, while {"numberlist.label"} gives
     * true.
     */
    public static boolean hasColumns(String[] projection) {
        if (projection != null) {
            for (String c: projection) {
                if (c.equals(NUMBER) || c.contains("." + NUMBER)) return true;
                if (c.equals(GROUPID) || c.contains("." + GROUPID)) return true;
                if (c.equals(BLOCKTYPE) || c.contains("." + BLOCKTYPE)) return true;
                if (c.equals(NUMBERFORMAT) || c.contains("." + NUMBERFORMAT)) return true;
                if (c.equals(ISAPPLYFORCONTACTS) || c.contains("." + ISAPPLYFORCONTACTS)) return true;
                if (c.equals(LABEL) || c.contains("." + LABEL)) return true;
            }
            return false;
        }
        // A null projection stands for all columns
        return true;
    }

}
