/*
 * Names the grouplist table, its content URI and its columns as string constants, and offers
 * hasColumns to test whether a projection reaches any column besides the id. The grouplist
 * selection, content-values and cursor classes in this package refer to columns through these
 * names.
 */
package com.zalvazo.afirewall.inapp.provider.grouplist;

import android.net.Uri;
import android.provider.BaseColumns;

public class GrouplistColumns implements BaseColumns {
    public static final String TABLE_NAME = "grouplist";
    public static final Uri CONTENT_URI = Uri.parse("content://com.zalvazo.afirewall.inapp/grouplist");

    public static final String _ID = "_id";
    public static final String GROUP_TITLE = "group_title";
    public static final String GROUP_ACCOUNT_NAME = "group_account_name";
    public static final String GROUP_ACCOUNT_TYPE = "group_account_type";
    public static final String GROUP_SIZE = "group_size";

    /**
     * Evaluates to grouplist._id, so the default sort names its table and stays unambiguous next
     * to another table's _id column.
     */
    public static final String DEFAULT_ORDER = TABLE_NAME + "." + _ID;

    public static final String[] ALL_COLUMNS = new String[] {
            _ID,
            GROUP_TITLE,
            GROUP_ACCOUNT_NAME,
            GROUP_ACCOUNT_TYPE,
            GROUP_SIZE};

    /**
     * A null projection counts as all columns and returns true; otherwise the first entry that
     * equals a non-id column name, or contains one after a dot, returns true. _id is not checked,
     * so {"_id"} and an empty array give false, while {"grouplist.group_size"} gives true.
     */
    public static boolean hasColumns(String[] projection) {
        if (projection != null) {
            for (String c: projection) {
                if (c.equals(GROUP_TITLE) || c.contains("." + GROUP_TITLE)) return true;
                if (c.equals(GROUP_ACCOUNT_NAME) || c.contains("." + GROUP_ACCOUNT_NAME)) return true;
                if (c.equals(GROUP_ACCOUNT_TYPE) || c.contains("." + GROUP_ACCOUNT_TYPE)) return true;
                if (c.equals(GROUP_SIZE) || c.contains("." + GROUP_SIZE)) return true;
            }
            return false;
        }
        // A null projection stands for all columns
        return true;
    }

}
