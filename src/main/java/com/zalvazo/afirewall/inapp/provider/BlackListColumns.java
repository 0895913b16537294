/*
 * Declares the blacklist table's schema and how it is reached: the column names, a content URI
 * built from the table name, SQL to create and drop the table, a projection array with matching
 * column positions, and integer codes for list kinds. The *_INDEX constants are the positions of
 * the names in QUERY_COLUMNS, so the two must be changed together.
 */
package com.zalvazo.afirewall.inapp.provider;

import android.net.Uri;

public class BlackListColumns implements android.provider.BaseColumns{

    public static final String table_name = "blacklist";

    /**
     * Repeats the _ID of android.provider.BaseColumns with the same value, hiding the inherited
     * field.
     */
    public static final String _ID = "_id";
    public static final String PHONE = "phone";
    public static final String BLOCK_TYPE = "blocktype";
    public static final String IS_BLACK = "isblack";
    public static final String IS_WHITE = "iswhite";
    public static final String IS_PRIVATE = "isprivate";
    public static final String LABEL = "label";
    public static final String NUMBER_GROUP = "numbergroup";
    public static final String IS_WILDCARD_PREFIX = "iswildcardprefix";
    public static final String NUMBER_FORMAT = "numberformat";
    public static final String NUMBER_TYPE = "number_type";
    public static final String PARAMETER2 = "parameter2";

    /**
     * The path segment is the table name, so renaming the table also changes the URI.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.zalvazo.afirewall.inapp/" + BlackListColumns.table_name);

    public static final String UNKNOWN_AND_PRIVATE = "Unknown and private";
    public static final String DEFAULT_SORT_ORDER = _ID + " ASC";

    /**
     * Column names are bracket-quoted. PARAMETER2 is written in upper case here, which SQLite
     * accepts because it compares column names without regard to case.
     */
    public static final String SQL_CREATE = "CREATE TABLE '" + table_name + "'" + "(" +
    "[" + BlackListColumns._ID + "] integer PRIMARY KEY NOT NULL," +
    "[" + BlackListColumns.PHONE + "] text," +
    "[" + BlackListColumns.BLOCK_TYPE + "] INTEGER," +
    "[" + BlackListColumns.IS_BLACK + "] INTEGER," +
    "[" + BlackListColumns.IS_WHITE + "] INTEGER," +
    "[" + BlackListColumns.IS_PRIVATE + "] INTEGER," +
    "[" + BlackListColumns.LABEL + "] text," +
    "[" + BlackListColumns.NUMBER_GROUP + "] INTEGER," +
    "[" + BlackListColumns.IS_WILDCARD_PREFIX + "] integer," +
    "[" + BlackListColumns.NUMBER_FORMAT + "] integer," +
    "[PARAMETER2] integer" +
    ");";

    public static final String SQL_DELETE = "DROP TABLE IF EXISTS " + table_name;

    /**
     * Each index is the position of that name in QUERY_COLUMNS; for example, LABEL is the seventh
     * element, so its index is 6.
     */
    public static final int BLACKLIST_ID_INDEX = 0;
    public static final int BLACKLIST_PHONE_INDEX = 1;
    public static final int BLACKLIST_BLOCK_TYPE_INDEX = 2;
    public static final int BLACKLIST_IS_BLACK_INDEX = 3;
    public static final int BLACKLIST_IS_WHITE_INDEX = 4;
    public static final int BLACKLIST_IS_PRIVATE_INDEX = 5;
    public static final int BLACKLIST_LABEL_INDEX = 6;
    public static final int NUMBER_GROUP_INDEX = 7;
    public static final int BLACKLIST_IS_WILDCARD_PREFIX_INDEX = 8;
    public static final int BLACKLIST_NUMBER_FORMAT_INDEX = 9;
    public static final int BLACKLIST_PARAMETER2_INDEX = 10;

    public static final String[] QUERY_COLUMNS = {
        BlackListColumns._ID,
        BlackListColumns.PHONE,
        BlackListColumns.BLOCK_TYPE,
        BlackListColumns.IS_BLACK,
        BlackListColumns.IS_WHITE,
        BlackListColumns.IS_PRIVATE,
        BlackListColumns.LABEL,
        BlackListColumns.NUMBER_GROUP,
        BlackListColumns.IS_WILDCARD_PREFIX,
        BlackListColumns.NUMBER_FORMAT,
        BlackListColumns.PARAMETER2,
    };

    /**
     * Distinct list-kind codes from 0 to 4.
     */
    public static final int WHITE = 1;
    public static final int BLACK = 0;
    public static final int PRIVATE = 2;
    public static final int BLACK_WILDCARD_PREFIX = 3;
    public static final int WHITE_WILDCARD_PREFIX = 4;

    /**
     * The values are CLASSIC then SIP, so ordinal() yields 0 and 1; adding a constant before SIP
     * would change SIP's ordinal.
     */
    public static enum NumberFormat{CLASSIC, SIP};
}
