/*
 * Keeps the scenes table name, its content URI and every column key as shared constants, so value
 * builders, cursors and queries use the same strings. hasColumns reports whether a projection asks
 * for any data column of this table.
 */
package com.zalvazo.afirewall.inapp.provider.scenes;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Columns for the {@code scenes} table.
 */
public class ScenesColumns implements BaseColumns {
    public static final String TABLE_NAME = "scenes";
    /**
     * Appends TABLE_NAME to the provider authority; ScenesContentValues.uri returns this URI, so
     * its update calls target this table.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.zalvazo.afirewall.inapp/" + TABLE_NAME);

    /**
     * Primary key.
     */
    public static final String _ID = BaseColumns._ID;

    public static final String ENABLED = "enabled";

    public static final String HOUR = "hour";

    public static final String MINUTES = "minutes";

    public static final String DAYSOFWEEK = "daysofweek";

    /**
     * BLOCKMODE, HANGUPMODE and SYSTEMDEFAULT keep camel-case key strings while the other columns
     * are lower case. hasColumns compares with case-sensitive equals and contains, so a projection
     * must spell these keys exactly this way to match.
     */
    public static final String BLOCKMODE = "blockMode";

    public static final String HANGUPMODE = "hangupMode";

    public static final String SYSTEMDEFAULT = "systemDefault";

    public static final String SCENEENDHOURS = "sceneendhours";

    public static final String SCENEENDMINUTES = "sceneendminutes";

    public static final String SMSBLOCKMODE = "smsblockmode";

    public static final String SMSRESPONSESETUP = "smsresponsesetup";

    public static final String SMSRESPONSECONTENT = "smsresponsecontent";

    public static final String SMSRESPONSEPEOPLE = "smsresponsepeople";

    public static final String SMSSMSRESPONSESETUP = "smssmsresponsesetup";

    public static final String SMSSMSRESPONSECONTENT = "smssmsresponsecontent";

    public static final String SMSSMSRESPONSEPEOPLE = "smssmsresponsepeople";

    public static final String ADDITIONAL = "additional";

    public static final String DURATION = "duration";

    public static final String TYPE = "type";

    public static final String RINGTIME = "ringtime";

    /**
     * Qualified with the table name, giving "scenes._id", so the sort term stays unambiguous when
     * another table in the same statement also has an _id column.
     */
    public static final String DEFAULT_ORDER = TABLE_NAME + "." +_ID;

    /**
     * Holds _ID first and then the 20 data columns in declaration order, 21 entries in all.
     */
    public static final String[] ALL_COLUMNS = new String[] {
          _ID,ENABLED,HOUR,MINUTES,DAYSOFWEEK,BLOCKMODE,HANGUPMODE,SYSTEMDEFAULT,SCENEENDHOURS,SCENEENDMINUTES,SMSBLOCKMODE,SMSRESPONSESETUP,SMSRESPONSECONTENT,SMSRESPONSEPEOPLE,SMSSMSRESPONSESETUP,SMSSMSRESPONSECONTENT,SMSSMSRESPONSEPEOPLE,ADDITIONAL,DURATION,TYPE,RINGTIME
    };

    /**
     * Returns true at the first projection entry that names a data column, either bare or
     * table-qualified. _ID is never tested, so {"_id"} gives false, and an empty array also gives
     * false.
     */
    public static boolean hasColumns(String[] projection) {
        // A null projection stands for all columns, so it always counts as a match.
        if (projection == null) return true;
        // A null entry in the array throws NullPointerException at c.equals.
        for (String c: projection) {
            // contains is a substring test, so "scenes.enabled" matches. Through ".hour",
            // "x.hourly" also matches HOUR.
            if (c.equals(ENABLED) || c.contains("." + ENABLED)) return true;
            if (c.equals(HOUR) || c.contains("." + HOUR)) return true;
            if (c.equals(MINUTES) || c.contains("." + MINUTES)) return true;
            if (c.equals(DAYSOFWEEK) || c.contains("." + DAYSOFWEEK)) return true;
            if (c.equals(BLOCKMODE) || c.contains("." + BLOCKMODE)) return true;
            if (c.equals(HANGUPMODE) || c.contains("." + HANGUPMODE)) return true;
            if (c.equals(SYSTEMDEFAULT) || c.contains("." + SYSTEMDEFAULT)) return true;
            if (c.equals(SCENEENDHOURS) || c.contains("." + SCENEENDHOURS)) return true;
            if (c.equals(SCENEENDMINUTES) || c.contains("." + SCENEENDMINUTES)) return true;
            if (c.equals(SMSBLOCKMODE) || c.contains("." + SMSBLOCKMODE)) return true;
            if (c.equals(SMSRESPONSESETUP) || c.contains("." + SMSRESPONSESETUP)) return true;
            if (c.equals(SMSRESPONSECONTENT) || c.contains("." + SMSRESPONSECONTENT)) return true;
            if (c.equals(SMSRESPONSEPEOPLE) || c.contains("." + SMSRESPONSEPEOPLE)) return true;
            if (c.equals(SMSSMSRESPONSESETUP) || c.contains("." + SMSSMSRESPONSESETUP)) return true;
            if (c.equals(SMSSMSRESPONSECONTENT) || c.contains("." + SMSSMSRESPONSECONTENT)) return true;
            if (c.equals(SMSSMSRESPONSEPEOPLE) || c.contains("." + SMSSMSRESPONSEPEOPLE)) return true;
            if (c.equals(ADDITIONAL) || c.contains("." + ADDITIONAL)) return true;
            if (c.equals(DURATION) || c.contains("." + DURATION)) return true;
            if (c.equals(TYPE) || c.contains("." + TYPE)) return true;
            if (c.equals(RINGTIME) || c.contains("." + RINGTIME)) return true;
        }
        return false;
    }

}
