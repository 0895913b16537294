/*
 * Stores user-defined number groups in the provider's grouplist table and backs their titles up
 * to, and restores them from, an XML file. The query, add, rename and delete helpers all go
 * through a ContentResolver on CONTENT_URI, and every query sorts by ascending _id. addGroup
 * relies on that order to find a free id. backupGroups writes each row's _id and title to
 * groups.xml. restoreGroups parses that file with a SAX handler and adds each title that
 * isSameAsOneOfDB does not find. Several methods use the shared AFirewallApp.mContext instead of a
 * Context argument.
 */
package com.zalvazo.afirewall.inapp.provider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Xml;

import com.zalvazo.afirewall.inapp.AFirewallApp;
import com.zalvazo.afirewall.inapp.R;
import com.zalvazo.afirewall.inapp.utils.BackupAndRestore;

import java.io.File;
import java.io.FileInputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xmlpull.v1.XmlSerializer;

public class NumberGroupColumns implements BaseColumns {
	/**
	 * isSameAsOneOfDB returns -2 once the table holds this many rows or more.
	 */
	public static final int MAX_GROUP_NUMBER = 20;

	/**
	 * Positions in QUERY_COLUMNS; GROUP_ID_INDEX also works for projections holding only _ID.
	 */
	public static final int GROUP_ID_INDEX = 0;
	public static final int GROUP_TITLE_INDEX = 1;
	public static final int GROUP_ACCOUNT_NAME_INDEX = 2;
	public static final int GROUP_ACCOUNT_TYPE_INDEX = 3;
	public static final int GROUP_SIZE_INDEX = 4;
	public static final int BLACK_LIST = 0;
	public static final int WHITE_LIST = 1;

	public static final int CONTACTS_GROUP_ID = 16;
	public static final int NON_CONTACTS_GROUP_ID = 17;
	public static final int UNKNOWN_AND_PRIVATE_GROUP_ID = 18;
	public static final int MESSAGE_KEYWORDS_FOR_BLOCKING_GROUP_ID = 19;
	public static final int CURRENT_MAX_GROUP_ID = 18;
	public static final int PROTECTED_LIST = 15;
	public static final int ACCEPT_ACTION_MASK = 0x40000000;

	public static final String UNKNOWN_AND_PRIVATE = "Unknown and private";

	/**
	 * Group list data table name
	 */
	public static final String table_name = "grouplist";
	public static final String _ID = "_id";
	public static final String DEFAULT_SORT_ORDER = _ID + " ASC";
	public static final String GROUP_TITLE = "group_title";
	public static final String GROUP_ACCOUNT_NAME = "group_account_name";
	public static final String GROUP_ACCOUNT_TYPE = "group_account_type";
	public static final String GROUP_SIZE = "group_size";
	
	public static final String GROUP_START = "group";

	/**
	 * group_title is the primary key, so each title can appear only once; _id has no constraint,
	 * and addGroup picks a free id itself.
	 */
	public static final String SQL_CREATE = "CREATE TABLE '" + table_name + "'" +
	"(" + "[" + _ID + "]" + " integer," + "[" + GROUP_TITLE + "]"
			+ " text PRIMARY KEY NOT NULL," + "[" + GROUP_ACCOUNT_NAME + "]"
			+ " text," + "[" + GROUP_ACCOUNT_TYPE + "]" + " INTEGER,"
			+ "[" + GROUP_SIZE  + "]" + " INTEGER);";

	public static final String SQL_DELETE = "DROP TABLE IF EXISTS " + table_name;

	// The URI of the data class
	public static final Uri CONTENT_URI = Uri
			.parse("content://com.zalvazo.afirewall.inapp/grouplist");

	public static final String[] QUERY_COLUMNS = { _ID, GROUP_TITLE,
		GROUP_ACCOUNT_NAME, GROUP_ACCOUNT_TYPE, GROUP_SIZE};
	
	/**
	 * The caller must close the returned cursor, which ContentResolver.query may return as null.
	 */
	public static Cursor getQueryCursor(Context context) {
		Cursor cursor = context.getContentResolver().query(CONTENT_URI,
				QUERY_COLUMNS, null, null, DEFAULT_SORT_ORDER);
		return cursor;
	}

	/**
	 * Returns every group except id 15 (PROTECTED_LIST) and id 19 (the message keyword group).
	 */
	public static Cursor getBlockingGroupWithoutKeywordlistCursor(Context context) {
		String selection = _ID + "<>? and " + _ID + "<>? ";
		String[] selectionArgs = { String.valueOf(PROTECTED_LIST),
				String.valueOf(MESSAGE_KEYWORDS_FOR_BLOCKING_GROUP_ID)};
		Cursor cursor = context.getContentResolver().query(
				CONTENT_URI, QUERY_COLUMNS, selection, selectionArgs,
				DEFAULT_SORT_ORDER);
		return cursor;
	}

	/**
	 * Unlike the query above, keeps the keyword group 19 and drops only id 15.
	 */
	public static Cursor getBlockingGroupWithKeywordlistCursor(Context context) {
		String selection = _ID + "<>? ";
		String[] selectionArgs = { String.valueOf(PROTECTED_LIST)};
		Cursor cursor = context.getContentResolver().query(
				CONTENT_URI, QUERY_COLUMNS, selection, selectionArgs,
				DEFAULT_SORT_ORDER);
		return cursor;
	}
	
	/**
	 * Returns the inserted row's URI, or null when the title already exists, in which case nothing
	 * is inserted.
	 */
	public static Uri addGroup(String groupTitle) {
		Uri resoutUri = null;
		int groupId = 0;

		Cursor cursor = AFirewallApp.mContext.getContentResolver()
				.query(CONTENT_URI, new String[] { _ID }, null, null,
						DEFAULT_SORT_ORDER);
		if (cursor != null) {
			// Find the first unused id in the ascending id sequence
			while (cursor.moveToNext()) {
				// Counts up from 0 while ids match and stops at the first gap: ids 0,1,3 give 2,
				// ids 0,1,2 give 3, and an empty table gives 0.
				if (cursor.getInt(GROUP_ID_INDEX) == groupId) {
					groupId++;
				} else {
					break;
				}
			}
			cursor.close();
		}

		String selection = GROUP_TITLE + "=? ";
		String[] selectionArgs = { String.valueOf(groupTitle) };
		cursor = AFirewallApp.mContext.getContentResolver().query(
				NumberGroupColumns.CONTENT_URI,
				new String[] { _ID }, selection, selectionArgs,
				DEFAULT_SORT_ORDER);

		// A null or empty result means no group has this title, so a new row is inserted.
		if (cursor == null || cursor.getCount() <= 0) {
			if (cursor != null) {
				cursor.close();
			}
			final ContentResolver resolver = AFirewallApp.mContext
					.getContentResolver();
			ContentValues groupInfo = new ContentValues(8);
			groupInfo.put(GROUP_TITLE, groupTitle);
			groupInfo.put(GROUP_ACCOUNT_NAME, AFirewallApp.mContext
					.getResources().getString(R.string.defined_by_me));
			groupInfo.put(_ID, groupId);
			resoutUri = resolver.insert(NumberGroupColumns.CONTENT_URI,
					groupInfo);
		} else {
			cursor.close();
		}
		return resoutUri;
	}

	/**
	 * Deletes the row whose id is appended to the URI; calls are serialized on the class lock.
	 */
	public static synchronized void deleteGroup(Context context, int groupId) {
		final ContentResolver resolver = context.getContentResolver();
		Uri uri = ContentUris.withAppendedId(CONTENT_URI, groupId);
		resolver.delete(uri, null, null);
	}

	public static void updateGroup(Context context, int groupId, String groupTitle) {
		final ContentResolver resolver = context.getContentResolver();
		ContentValues groupInfo = new ContentValues(1);
		groupInfo.put(GROUP_TITLE, groupTitle);
		Uri uri = ContentUris.withAppendedId(CONTENT_URI, groupId);
		resolver.update(uri, groupInfo, null, null);
	}

	/**
	 * Only ids below 15 are read, and the last row in ascending order is the largest. Returns 0
	 * when no such row exists, the same value a group with id 0 gives.
	 */
	public static int getMaxGroupId(Context context) {
		int maxGroupId = 0;
		String selection = _ID + "<? ";
		String[] selectionArgs = { String.valueOf(PROTECTED_LIST) };
		Cursor groupCursor = context.getContentResolver().query(CONTENT_URI,
				new String[] { _ID }, selection, selectionArgs,
				DEFAULT_SORT_ORDER);
		if (groupCursor != null){
			if (groupCursor.moveToLast()) {
				maxGroupId = groupCursor.getInt(0);
			}
			groupCursor.close();
		}
		return maxGroupId;
	} 
	
	/**
	 * statusInterface may be null. For a non-empty table the callbacks run as onStartReadDatabase,
	 * onStartToExport(count), onAddRate per row, then onFinishToExport.
	 */
	public static void backupGroups(ExportStatusInterface statusInterface) {
		if (statusInterface != null) {
			statusInterface.onStartReadDatabase(AFirewallApp.mContext
					.getResources().getString(R.string.group_list));
		}
		Cursor cursor = AFirewallApp.mContext.getContentResolver().query(
				CONTENT_URI, null, null, null, DEFAULT_SORT_ORDER);
		// With no rows, export finishes without writing groups.xml.
		if (cursor.getCount() <= 0) {
			cursor.close();
			if (statusInterface != null) {
				statusInterface.onFinishToExport();
			}
			return;
		}
		
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			if (statusInterface != null) {
				statusInterface.onStartToExport(cursor.getCount());
			}
			// Output looks like <groups number="2"
			// versionCode="..."><group><_id>0</_id><group_title>Work</group_title></group>...</groups>.
			serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output",
					true);
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", "groups");
			serializer.attribute("", "number",
					String.valueOf(cursor.getCount()));
			serializer.attribute("", "versionCode",
					String.valueOf(AFirewallApp.getVersionCode()));
			while (cursor.moveToNext()) {
				serializer.startTag("", "group");

				// With a null projection, columns 0 and 1 are _id and group_title in table order;
				// account name, type and size are not saved.
				serializer.startTag("", _ID);
				serializer.text(String.valueOf(cursor.getInt(0)));
				serializer.endTag("", _ID);

				serializer.startTag("", GROUP_TITLE);
				// A null title is written as the text "null", because String.valueOf(Object)
				// returns that.
				serializer.text(String.valueOf(cursor.getString(1)));
				serializer.endTag("", GROUP_TITLE);

				if (statusInterface != null) {
					// Positions are zero-based, so the last value reported is count minus 1.
					statusInterface.onAddRate(cursor.getPosition());
				}

				serializer.endTag("", "group");
			}
			serializer.endTag("", "groups");
			serializer.endDocument();
			cursor.close();
			BackupAndRestore.writeStringToFile("groups.xml",
					writer.toString());
		} catch (Exception e) {
			cursor.close();
			throw new RuntimeException(e);
		}

		if (statusInterface != null) {
			statusInterface.onFinishToExport();
		}
	}
	
	/**
	 * statusInterface must not be null. The method returns -1 if the file cannot be read or
	 * parsed, before anything is added; otherwise it returns the number of groups in the file, not
	 * the number added.
	 */
	public static int restoreGroups(ImportStatusInterface statusInterface) {
		int groupNum = -1;
		ArrayList<NumberGroup> groups = new ArrayList<NumberGroup>();
		
		SAXParserFactory spf = SAXParserFactory.newInstance();
		SAXParser sp = null;

		try {
			statusInterface
					.onStartReadFile("groups.xml");
			sp = spf.newSAXParser();
			NumberGroupSaxParserHandler numberGroupSaxParserHandler = new NumberGroupSaxParserHandler();
			FileInputStream fis = new FileInputStream(new File(BackupAndRestore
					.getBackupFilePath("groups.xml")));
			try {
				sp.parse(fis, numberGroupSaxParserHandler);
			} finally {
				fis.close();
			}
			groups = numberGroupSaxParserHandler.getGroups();
			statusInterface.onStartToAdd(groups.size());
		} catch (Exception e) {
			return groupNum;
		}

		int index = 0;
		Iterator<NumberGroup> iterator = groups.iterator();
		while (iterator.hasNext()) {
			NumberGroup group = iterator.next();
			// Only -1 leads to an insert; a matching id or -2 (table full) skips the group. Ids
			// from the file are ignored, and addGroup assigns new ones.
			if (isSameAsOneOfDB(group) == -1) {
				if (group != null && !TextUtils.isEmpty(group.mGroupTitle)) {
					// The check above compares the title as parsed, but the trimmed title is
					// inserted; addGroup still refuses a title that already exists.
					addGroup(group.mGroupTitle.trim());
				}
			}
			index++;
			statusInterface.onAddRate(index);
		}

		statusInterface.onFinishToAdd();

		groupNum = groups.size();

		return groupNum;
	}
	
	/**
	 * Returns -1 when the query gives null, the table is empty, or no title matches. Returns the
	 * id of the first row with an exactly equal title. The size check runs first, so a table of 20
	 * rows returns -2 even when the title is present.
	 */
	public static int isSameAsOneOfDB(NumberGroup insertNumberGroup) {
		NumberGroup groupDefined = new NumberGroup();

		Cursor cursor = AFirewallApp.mContext.getContentResolver().query(
				CONTENT_URI, null, null, null, DEFAULT_SORT_ORDER);
		if (cursor == null) {
			return -1;
		}

		if (cursor.getCount() > 0) {
			if (cursor.getCount() >= MAX_GROUP_NUMBER) {
				// Full of list, return -2 for insert fail.
				cursor.close();
				return -2;
			}

			while (cursor.moveToNext()) {
				int groupId = 0;
				groupId = cursor.getInt(GROUP_ID_INDEX);
				groupDefined.mGroupTitle = cursor
						.getString(GROUP_TITLE_INDEX);

				// compareTo gives 1 only for equal titles, so 1 means a match here.
				if (insertNumberGroup.compareTo(groupDefined) == 1) {
					cursor.close();
					return groupId;
				}
			}
			cursor.close();
		} else {
			cursor.close();
		}

		return -1;
	}
	
	/**
	 * compareTo is an exact, case-sensitive equality test on titles: 1 when equal, otherwise 0,
	 * and never negative, so it gives no usable sort order.
	 */
	public static class NumberGroup implements
	Comparable<NumberGroup> {
		/**
		 * Defaults to the empty string so that equals can be called on it; a null title on the
		 * other side simply compares as not equal.
		 */
		String mGroupTitle = "";
		int mGroupId;

		@Override
		public int compareTo(NumberGroup j) {
			if (mGroupTitle.equals(j.mGroupTitle)) {
				return 1;
			}
			return 0;
		}

		/**
		 * Holds only the title, so the id and account columns are left for the provider to fill.
		 */
		public ContentValues toContentValues() {
			ContentValues groupValue = new ContentValues();
			groupValue.put(GROUP_TITLE, mGroupTitle);
			return groupValue;
		}
	}
}
