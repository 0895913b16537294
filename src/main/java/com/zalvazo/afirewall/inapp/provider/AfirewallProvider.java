/*
 * Routes content URIs under one authority to seven SQLite tables, and answers each with a MIME
 * type and with the table and row filter that a query should use. A static UriMatcher turns each
 * URI into a type code. getType and getQueryParams both switch on that code, and each table has a
 * collection form and a single-row form ending in a numeric id. The insert, update, delete and
 * query methods pass straight to the base class. The database comes from the shared
 * AfirewallSQLiteOpenHelper instance.
 */
package com.zalvazo.afirewall.inapp.provider;

import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.zalvazo.afirewall.inapp.provider.base.BaseContentProvider;

public class AfirewallProvider extends BaseContentProvider {
	private static final String TAG = AfirewallProvider.class.getSimpleName();

	private static final boolean DEBUG = false;

	/**
	 * Every path registered below sits under this authority, so it must match the authority the
	 * provider is declared with for URIs to resolve.
	 */
	public static final String AUTHORITY = "com.zalvazo.afirewall.inapp";
	public static final String CONTENT_URI_BASE = "content://" + AUTHORITY;

	/**
	 * Codes come in pairs: an even value for a table and the next odd value for one row of that
	 * table, matched by a trailing "/#".
	 */
	private static final int URI_TYPE_CALLS = 0;
	private static final int URI_TYPE_CALLS_ID = 1;
	private static final int URI_TYPE_GROUPLIST = 2;
	private static final int URI_TYPE_GROUPLIST_ID = 3;
	private static final int URI_TYPE_NUMBERLIST = 4;
	private static final int URI_TYPE_NUMBERLIST_ID = 5;
	private static final int URI_TYPE_PARAMETER = 6;
	private static final int URI_TYPE_PARAMETER_ID = 7;
	private static final int URI_TYPE_PART = 8;
	private static final int URI_TYPE_PART_ID = 9;
	private static final int URI_TYPE_SCENES = 10;
	private static final int URI_TYPE_SCENES_ID = 11;
	private static final int URI_TYPE_SMSBLOCK = 12;
	private static final int URI_TYPE_SMSBLOCK_ID = 13;
	private static final int URI_TYPE_SMSTHREAD = 14;
	private static final int URI_TYPE_SMSTHREAD_ID = 15;

	/**
	 * Prefixes for the standard Android cursor MIME types; getType adds the table name to them.
	 */
	private static final String TYPE_CURSOR_ITEM = "vnd.android.cursor.item/";
	private static final String TYPE_CURSOR_DIR = "vnd.android.cursor.dir/";

	/**
	 * Unregistered URIs match as NO_MATCH, which falls outside every case below.
	 */
	private static final UriMatcher URI_MATCHER = new UriMatcher(
			UriMatcher.NO_MATCH);

	static {
		URI_MATCHER.addURI(AUTHORITY, "calls", URI_TYPE_CALLS);
		// "#" matches only a numeric segment, so an id URI always ends in digits.
		URI_MATCHER.addURI(AUTHORITY, "calls/#", URI_TYPE_CALLS_ID);
		URI_MATCHER.addURI(AUTHORITY, "grouplist", URI_TYPE_GROUPLIST);
		URI_MATCHER.addURI(AUTHORITY, "grouplist/#", URI_TYPE_GROUPLIST_ID);
		URI_MATCHER.addURI(AUTHORITY, "numberlist", URI_TYPE_NUMBERLIST);
		URI_MATCHER
				.addURI(AUTHORITY, "numberlist/#", URI_TYPE_NUMBERLIST_ID);
		URI_MATCHER.addURI(AUTHORITY, "part", URI_TYPE_PART);
		URI_MATCHER.addURI(AUTHORITY, "part/#", URI_TYPE_PART_ID);
		URI_MATCHER.addURI(AUTHORITY, "scenes", URI_TYPE_SCENES);
		URI_MATCHER.addURI(AUTHORITY, "scenes/#", URI_TYPE_SCENES_ID);
		URI_MATCHER.addURI(AUTHORITY, "smsblock", URI_TYPE_SMSBLOCK);
		URI_MATCHER.addURI(AUTHORITY, "smsblock/#", URI_TYPE_SMSBLOCK_ID);
		URI_MATCHER.addURI(AUTHORITY, "smsthread", URI_TYPE_SMSTHREAD);
		URI_MATCHER.addURI(AUTHORITY, "smsthread/#", URI_TYPE_SMSTHREAD_ID);
	}

	@Override
	protected SQLiteOpenHelper createSqLiteOpenHelper() {
		// Returns the process-wide helper rather than a new one, so the provider and any other
		// caller share one database connection.
		return AfirewallSQLiteOpenHelper.getInstance(getContext());
	}

	@Override
	protected boolean hasDebug() {
		return DEBUG;
	}

	@Override
	public String getType(Uri uri) {
		// Example: ".../calls" gives "vnd.android.cursor.dir/calls" and ".../calls/7" gives
		// "vnd.android.cursor.item/calls".
		switch (URI_MATCHER.match(uri)) {
		case URI_TYPE_CALLS:
			return TYPE_CURSOR_DIR + "calls";
		case URI_TYPE_CALLS_ID:
			return TYPE_CURSOR_ITEM + "calls";
		case URI_TYPE_GROUPLIST:
			return TYPE_CURSOR_DIR + "grouplist";
		case URI_TYPE_GROUPLIST_ID:
			return TYPE_CURSOR_ITEM + "grouplist";
		case URI_TYPE_NUMBERLIST:
			return TYPE_CURSOR_DIR + "numberlist";
		case URI_TYPE_NUMBERLIST_ID:
			return TYPE_CURSOR_ITEM + "numberlist";
		case URI_TYPE_PART:
			return TYPE_CURSOR_DIR + "part";
		case URI_TYPE_PART_ID:
			return TYPE_CURSOR_ITEM + "part";
		case URI_TYPE_SCENES:
			return TYPE_CURSOR_DIR + "scenes";
		case URI_TYPE_SCENES_ID:
			return TYPE_CURSOR_ITEM + "scenes";
		case URI_TYPE_SMSBLOCK:
			return TYPE_CURSOR_DIR + "smsblock";
		case URI_TYPE_SMSBLOCK_ID:
			return TYPE_CURSOR_ITEM + "smsblock";
		case URI_TYPE_SMSTHREAD:
			return TYPE_CURSOR_DIR + "smsthread";
		case URI_TYPE_SMSTHREAD_ID:
			return TYPE_CURSOR_ITEM + "smsthread";
		}
		// Any URI not registered with the matcher gets no type.
		return null;
	}

	/**
	 * Plain pass-through to the base class; it is the place for per-table handling if one is ever
	 * needed.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return super.insert(uri, values);
	}

	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		return super.bulkInsert(uri, values);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		return super.update(uri, values, selection, selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return super.delete(uri, selection, selectionArgs);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		return super.query(uri, projection, selection, selectionArgs, sortOrder);
	}

	@Override
	protected QueryParams getQueryParams(Uri uri, String selection,
			String[] projection) {
		// The first switch picks the table from the URI, and the second picks a row id if there is
		// one; both switch on the same code.
		QueryParams res = new QueryParams();
		String id = null;
		// The URI is matched once and the code is reused by both switches.
		int matchedId = URI_MATCHER.match(uri);
		switch (matchedId) {
		case URI_TYPE_CALLS:
		case URI_TYPE_CALLS_ID:
			res.table = "calls";
			res.idColumn = "_id";
			// Each table is queried alone with no joins, and rows are ordered by their own _id.
			res.tablesWithJoins = "calls";
			res.orderBy = "calls" + "."
					+ "_id";
			break;
		case URI_TYPE_GROUPLIST:
		case URI_TYPE_GROUPLIST_ID:
			res.table = "grouplist";
			res.idColumn = "_id";
			res.tablesWithJoins = "grouplist";
			res.orderBy = "grouplist" + "."
					+ "_id";
			break;
		case URI_TYPE_NUMBERLIST:
		case URI_TYPE_NUMBERLIST_ID:
			res.table = "numberlist";
			res.idColumn = "_id";
			res.tablesWithJoins = "numberlist";
			res.orderBy = "numberlist" + "."
					+ "_id";
			break;
		case URI_TYPE_PART:
		case URI_TYPE_PART_ID:
			res.table = "part";
			res.idColumn = "_id";
			res.tablesWithJoins = "part";
			res.orderBy = "part" + "."
					+ "_id";
			break;
		case URI_TYPE_SCENES:
		case URI_TYPE_SCENES_ID:
			res.table = "scenes";
			res.idColumn = "_id";
			res.tablesWithJoins = "scenes";
			res.orderBy = "scenes" + "."
					+ "_id";
			break;
		case URI_TYPE_SMSBLOCK:
		case URI_TYPE_SMSBLOCK_ID:
			res.table = "smsblock";
			res.idColumn = "_id";
			res.tablesWithJoins = "smsblock";
			res.orderBy = "smsblock" + "."
					+ "_id";
			break;
		case URI_TYPE_SMSTHREAD:
		case URI_TYPE_SMSTHREAD_ID:
			res.table = "smsthread";
			res.idColumn = "_id";
			res.tablesWithJoins = "smsthread";
			res.orderBy = "smsthread" + "."
					+ "_id";
			break;

		// Unknown URIs fail here, before any selection is built.
		default:
			throw new IllegalArgumentException("The uri '" + uri
					+ "' is not supported by this ContentProvider");
		}

		// Only the odd, single-row codes reach the id step, so collection URIs keep the caller's
		// selection unchanged.
		switch (matchedId) {
		case URI_TYPE_CALLS_ID:
		case URI_TYPE_GROUPLIST_ID:
		case URI_TYPE_NUMBERLIST_ID:
		case URI_TYPE_PARAMETER_ID:
		case URI_TYPE_PART_ID:
		case URI_TYPE_SCENES_ID:
		case URI_TYPE_SMSBLOCK_ID:
		case URI_TYPE_SMSTHREAD_ID:
			// For ".../numberlist/12" this gives "12"; the matcher's "#" pattern ensures it is
			// made only of digits.
			id = uri.getLastPathSegment();
			break;
		}

		// The id filter is joined with AND to the caller's selection, which is put in parentheses
		// so that an OR inside it cannot widen the match. For example, "calls/5" with "new=1"
		// becomes "calls._id=5 and (new=1)".
		if (id != null) {
			if (selection != null) {
				res.selection = res.table + "." + res.idColumn + "=" + id
						+ " and (" + selection + ")";
			} else {
				res.selection = res.table + "." + res.idColumn + "=" + id;
			}
		} else {
			// With no id, a null selection stays null, meaning every row of the table.
			res.selection = selection;
		}

		return res;
	}
}
