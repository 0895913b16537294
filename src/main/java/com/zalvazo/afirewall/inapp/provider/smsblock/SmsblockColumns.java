/*
 * Names the smsblock table, its content URI and its column keys, which SmsblockContentValues,
 * SmsblockCursor and SmsblockSelection use to build and read rows. hasColumns tells whether a
 * projection asks for any column other than the key.
 */
package com.zalvazo.afirewall.inapp.provider.smsblock;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * 短信日志
 */
public class SmsblockColumns implements BaseColumns {
	public static final String TABLE_NAME = "smsblock";
	/**
	 * Built from the provider authority plus TABLE_NAME, and it is the URI that both the update
	 * calls and the query calls in this package target.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://com.zalvazo.afirewall.inapp/" + TABLE_NAME);

	public static final String _ID = "_id";

	public static final String PHONE = "phone";

	public static final String NAME = "name";

	public static final String BODY = "body";

	public static final String SUBJECT = "subject";

	public static final String TIME = "time";

	public static final String NUMBERTYPE = "numbertype";

	public static final String MESSAGETYPE = "messagetype";

	public static final String MMSORSMS = "mmsorsms";

	public static final String TRIMMEDNUMBER = "trimmednumber";

	/**
	 * Qualified as smsblock._id so the sort key stays unambiguous if other tables in the query
	 * also have an _id.
	 */
	public static final String DEFAULT_ORDER = TABLE_NAME + "." +_ID;

	// @formatter:off
	public static final String[] ALL_COLUMNS = new String[] { _ID, PHONE, NAME, BODY, SUBJECT, TIME, NUMBERTYPE, MESSAGETYPE, MMSORSMS, TRIMMEDNUMBER };
	// @formatter:on

	public static boolean hasColumns(String[] projection) {
		// A null projection means every column, so it counts as a match.
		if (projection == null) return true;
		for (String c : projection) {
			// The second test catches qualified names: "smsblock.phone" contains ".phone". _ID is
			// never tested, so a projection of just {"_id"} returns false.
			if (c.equals(PHONE) || c.contains("." + PHONE)) return true;
			if (c.equals(NAME) || c.contains("." + NAME)) return true;
			if (c.equals(BODY) || c.contains("." + BODY)) return true;
			if (c.equals(SUBJECT) || c.contains("." + SUBJECT)) return true;
			if (c.equals(TIME) || c.contains("." + TIME)) return true;
			if (c.equals(NUMBERTYPE) || c.contains("." + NUMBERTYPE)) return true;
			if (c.equals(MESSAGETYPE) || c.contains("." + MESSAGETYPE)) return true;
			if (c.equals(MMSORSMS) || c.contains("." + MMSORSMS)) return true;
			if (c.equals(TRIMMEDNUMBER) || c.contains("." + TRIMMEDNUMBER)) return true;
		}
		return false;
	}

}
