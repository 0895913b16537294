/*
 * Keeps a local SQLite table of blacklisted phone numbers, each with a description, level,
 * response-type code and company-type code, and exposes it through the nested content provider.
 * The provider builds its own DatabaseHandler in onCreate and routes each request by URI: the
 * table URI means all rows and the table URI plus a numeric id means one row. Each insert, update
 * and delete made through the provider notifies the content resolver, and cursors from query are
 * registered on the request URI so observers learn of changes. The static helpers turn the stored
 * integer codes into English, traditional Chinese or simplified Chinese labels, chosen from the
 * preferred-language setting.
 */
package com.zalvazo.afirewall.inapp.hongkong;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.SparseIntArray;

import com.zalvazo.afirewall.inapp.settings.AFirewallSettingsUtils;

public class DatabaseHandler extends SQLiteOpenHelper {
	public static final String AUTHORITY = "com.zalvazo.afirewall.inapp.hongkong";
	/**
	 * getType returns CONTENT_TYPE for the table URI and CONTENT_ITEM_TYPE for a single-row URI.
	 */
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.hongkong.junkcall_blacklist";
	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.hongkong.junkcall_blacklist";

	// Database Name
	private static final String DATABASE_NAME = "hkjunkcall.db";

	// Database Version
	private static final int DATABASE_VERSION = 1;

	// Table Name
	public static final String TABLE_BLACKLIST_TABLE_NAME = "blacklist";

	// table's column name
	public static final String TABLE_BLACKLIST_ID = "_id";
	public static final String TABLE_BLACKLIST_DESC = "desc";
	public static final String TABLE_BLACKLIST_NUMBER = "number";
	public static final String TABLE_BLACKLIST_LEVEL = "level";
	public static final String TABLE_BLACKLIST_RESPONSE_TYPE = "response_type";
	public static final String TABLE_BLACKLIST_COMPANY_TYPE = "company_type";

	/**
	 * Positions follow the column order in the CREATE TABLE statement (_id, desc, number,
	 * response_type, level, company_type), so they hold only for cursors that return every column
	 * in that order, such as a query with a null projection.
	 */
	public static final int TABLE_BLACKLIST_DESC_INDEX = 1;
	public static final int TABLE_BLACKLIST_NUMBER_INDEX = 2;
	public static final int TABLE_BLACKLIST_RESPONSE_TYPE_INDEX = 3;
	public static final int TABLE_BLACKLIST_LEVEL_INDEX = 4;
	public static final int TABLE_BLACKLIST_COMPANY_TYPE_INDEX = 5;

	public static final String DEFAULT_SORT_ORDER = TABLE_BLACKLIST_ID + " ASC";

	public static final Uri CONTENT_ID_URI_BASE = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_BLACKLIST_TABLE_NAME + "/");

	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
			+ "/" + TABLE_BLACKLIST_TABLE_NAME);
	
	public static class HKJunkcallProvider extends ContentProvider {
		/**
		 * Built in the constructor: MAIN matches the bare table path and MAIN_ID matches the table
		 * path plus a numeric segment; any other URI matches NO_MATCH, and each operation then
		 * throws IllegalArgumentException.
		 */
		private final UriMatcher mUriMatcher;
		private DatabaseHandler mOpenHelper;
		private static final int MAIN = 1;
		private static final int MAIN_ID = 2;

		public HKJunkcallProvider() {
			mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
			mUriMatcher.addURI(AUTHORITY, TABLE_BLACKLIST_TABLE_NAME, MAIN);
			mUriMatcher.addURI(AUTHORITY, TABLE_BLACKLIST_TABLE_NAME + "/#",
					MAIN_ID);
		}

		@Override
		public boolean onCreate() {
			// Only constructs the helper; the database file is opened and created on the first
			// getReadableDatabase or getWritableDatabase call.
			mOpenHelper = new DatabaseHandler(getContext());
			return true;
		}

		@Override
		public Cursor query(
				Uri uri,
				String[] projection,
				String selection,
				String[] selectionArgs,
				String sortOrder) {
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables(TABLE_BLACKLIST_TABLE_NAME);
			switch (mUriMatcher.match(uri)) {
			case MAIN:
				break;
			case MAIN_ID:
				// The builder puts the appended clause ahead of the caller's selection, so the id
				// must come first among the arguments: for …/blacklist/7 with selectionArgs ["x"],
				// the arguments become ["7", "x"].
				qb.appendWhere("_id=?");
				selectionArgs = DatabaseUtils.appendSelectionArgs(
						new String[] { uri.getLastPathSegment() },
						selectionArgs != null ? selectionArgs : new String[0]);
				break;
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
			}
			SQLiteDatabase db = mOpenHelper.getReadableDatabase();
			Cursor c = qb.query(db, projection, selection,
					selectionArgs, null, null, sortOrder);
			// Registers the cursor on the request URI, so a later notifyChange on that URI (from
			// insert, update or delete) tells its observers the data changed.
			c.setNotificationUri(getContext().getContentResolver(), uri);
			return c;
		}

		@Override
		public String getType(Uri uri) {
			switch (mUriMatcher.match(uri)) {
			case MAIN:
				return CONTENT_TYPE;
			case MAIN_ID:
				return CONTENT_ITEM_TYPE;
			}
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		@Override
		public Uri insert(Uri uri, ContentValues initialValues) {
			ContentValues values;
			// Only the table URI is accepted; inserting through a single-row URI throws.
			if (mUriMatcher.match(uri) != MAIN) {
				throw new IllegalArgumentException("Unknown URI " + uri);
			}
			if (initialValues != null) {
				// Works on a copy of the caller's values; with null input an empty row is
				// inserted, with every column but _id left NULL.
				values = new ContentValues(initialValues);
			} else {
				values = new ContentValues();
			}
			long rowId = mOpenHelper.getWritableDatabase()
					.insert(TABLE_BLACKLIST_TABLE_NAME, null /* nullColumnHack */, values);
			// SQLiteDatabase.insert returns -1 when the insert fails, so any id above zero is a
			// real new row and is returned as an item URI.
			if (rowId > 0) {
				Uri noteUri = ContentUris.withAppendedId(
						CONTENT_ID_URI_BASE, rowId);
				getContext().getContentResolver().notifyChange(noteUri, null);
				return noteUri;
			}
			throw new SQLException("Failed to insert row into " + uri);
		}

		@Override
		public int delete(Uri uri, String where, String[] whereArgs) {
			SQLiteDatabase db = mOpenHelper.getWritableDatabase();
			int count;
			switch (mUriMatcher.match(uri)) {
			case MAIN:
				count = db.delete(TABLE_BLACKLIST_TABLE_NAME, where, whereArgs);
				break;
			case MAIN_ID:
				// The id clause is ANDed with any caller clause: for …/blacklist/5 and where
				// "level=2" the filter is (_id = 5) AND (level=2); with no caller clause only the
				// id test remains.
				String finalWhere = DatabaseUtils
						.concatenateWhere(
								TABLE_BLACKLIST_ID
										+ " = " + ContentUris.parseId(uri),
								where);
				count = db.delete(TABLE_BLACKLIST_TABLE_NAME, finalWhere, whereArgs);
				break;
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
			}
			// Observers of the request URI are notified even when no rows were deleted.
			getContext().getContentResolver().notifyChange(uri, null);
			return count;
		}

		@Override
		public int update(
				Uri uri,
				ContentValues values,
				String where,
				String[] whereArgs) {
			SQLiteDatabase db = mOpenHelper.getWritableDatabase();
			int count;
			switch (mUriMatcher.match(uri)) {
			case MAIN:
				count = db.update(TABLE_BLACKLIST_TABLE_NAME, values, where, whereArgs);
				break;

			case MAIN_ID:
				// Same id-plus-clause filter as delete, so a single-row URI can update at most the
				// one row with that id.
				String finalWhere = DatabaseUtils
						.concatenateWhere(
								TABLE_BLACKLIST_ID
										+ " = " + ContentUris.parseId(uri),
								where);
				count = db.update(TABLE_BLACKLIST_TABLE_NAME, values, finalWhere, whereArgs);
				break;
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
			}
			getContext().getContentResolver().notifyChange(uri, null);
			return count;
		}
	}

	/**
	 * Maps each stored response-type code from 0 to 11 to a row of RESPONSE_TYPE_TO_STRING; here
	 * each code maps to the row with the same number.
	 */
	public static SparseIntArray sResponseTypeToStringIdMap = new SparseIntArray();
	static {
		sResponseTypeToStringIdMap.put(0, 0);
		sResponseTypeToStringIdMap.put(1, 1);
		sResponseTypeToStringIdMap.put(2, 2);
		sResponseTypeToStringIdMap.put(3, 3);
		sResponseTypeToStringIdMap.put(4, 4);
		sResponseTypeToStringIdMap.put(5, 5);
		sResponseTypeToStringIdMap.put(6, 6);
		sResponseTypeToStringIdMap.put(7, 7);
		sResponseTypeToStringIdMap.put(8, 8);
		sResponseTypeToStringIdMap.put(9, 9);
		sResponseTypeToStringIdMap.put(10, 10);
		sResponseTypeToStringIdMap.put(11, 11);
	}

	/**
	 * Rows are picked by the value from sResponseTypeToStringIdMap and columns by the language
	 * index that getResponseType computes.
	 */
	static String[][] RESPONSE_TYPE_TO_STRING = new String[][] {
	// 0: en
	// 1: zh_rTW
	// 2: zh_rCN
			{ "White List",
				"White List",
				"白名单",
			},
			{ "Cold Call(randomly selected phone no)",
				"Cold Call(隨機抽出電話號碼)",
				"冷打 ",
			},
			{ "Warm Call(company's customers)",
				"Warm Call(你是該公司的現有客戶)",
				"暖打",
			},
			{
				"Record Ad(illegal recorded sales calls)",
				"錄音訊息(來電只播錄音推銷訊息，如你已經登記拒收名單，對方已經可能遺法)",
				"录音讯息",
			},
			{ "Silent call, call-back playing recorded message",
				"來電無聲, 回撥聽錄音(來電聲, 回撥聽錄音推銷訊息，如你已經登記拒收名單，對方已經可能遺法)",
				"来电无声, 回拨听录音",
			},
			{ "Silent call, call-back barrier",
				"來電無聲, 回撥不通(可能對方打錯電話，也可能是由電腦隨機抽出電話號碼，試探是否有人搞聽，一會兒便會有人來電推銷)",
				"来电无声, 回拨不通",
			},
			{ "Questionnaire / Market Research",
				"問卷/市場調查(「懵仔Call」問卷內容可疑，主要目的是取得你的個人資料，可能用作販賣用途。他們已經可能遺反個人私隱條例)",
				"问卷/市场调查",
			},
			{ "Alert",
				"提高警覺(不良銷售個案, 不良求職個案)",
				"提高警觉",
			},
			{ "Call Center",
				"外判推銷(一些外判推銷商，為客戶進行電話推銷)",
				"外判推销",
			},
			{ "ToBeConfirm",
				"有待確認(有待確認電話號碼，未肯定是否屬於電話推銷)",
				"待确认",
			},
			{ "Promotion use of personal info. From unknown sources",
				"使用不明來歷個人資料作推銷(你不是該公司的客戶，但知道你的姓氏。他們已經可能遺反個人私隱條例)",
				"使用不明来历个人资料作推销",
			},
			{ "Junk message broadcasted in Apps",
				"Apps 訊息推銷(各智能手機系統 Apps 訊息推銷)",
				"Apps 讯息推销(各智能手机系统 Apps 讯息推销)",
			}, };

	/**
	 * Company codes are not contiguous: 1 to 7 map to rows 0 to 6 and 90 to 95 map to rows 7 to
	 * 12, so code 91 picks row 8, "Unknown(Sales Calls only)" in English.
	 */
	public static SparseIntArray sCompanyTypeToStringIdMap = new SparseIntArray();
	static {
		sCompanyTypeToStringIdMap.put(1, 0);
		sCompanyTypeToStringIdMap.put(2, 1);
		sCompanyTypeToStringIdMap.put(3, 2);
		sCompanyTypeToStringIdMap.put(4, 3);
		sCompanyTypeToStringIdMap.put(5, 4);
		sCompanyTypeToStringIdMap.put(6, 5);
		sCompanyTypeToStringIdMap.put(7, 6);
		sCompanyTypeToStringIdMap.put(90, 7);
		sCompanyTypeToStringIdMap.put(91, 8);
		sCompanyTypeToStringIdMap.put(92, 9);
		sCompanyTypeToStringIdMap.put(93, 10);
		sCompanyTypeToStringIdMap.put(94, 11);
		sCompanyTypeToStringIdMap.put(95, 12);
	}

	static String[][] COMPANY_TYPE_TO_STRING = new String[][] {
	// 0: en
	// 1: zh_rTW
	// 2: zh_rCN
			{ "Financing(Loan Companies)",
				"財務借貸(借貸公司)",
				"财务借贷",
			},
			{ "Telecommunications and broadcasting(internet cable companies, pay TV , Long Distance phone companies)",
				"電訊廣播(寬頻網絡、電訊公司、收費電視、長途電話)",
				"电讯广播",
			},
			{ "Investment Banking(Finance and investment companies, 401K)",
				"銀行投資(投資理財分析、投資公司、MPF)",
				"银行投资",
			},
			{ "Beauty center(Beauty , Weight-loss companies, cosmetic industry)",
				"美容瘦身(美容業、瘦身公司、化妝品行業)",
				"美容瘦身",
			},
			{ "Consumer Membership(hotel , special club membership)",
				"會籍消費(飲食業、酒店業、高消費類、特殊會籍等)",
				"会籍消费",
			},
			{ "Education(Educational institution)",
				"教育機構請你報他們的課程",
				"教育",
			},
			{ "Insurance Companies",
				"保險",
				"保险",
			},
			{ "Other industries", "其他行業",
				"其他",
			}, { "Unknown(Sales Calls only)", "不詳(未有資料確認為甚麼行業，只知道是推銷)", "不详", },
			{ "Alert",
				"提高警覺(不良銷售個案, 不良求職個案)",
				"提高警觉",
			},
			{ "Ignored",
				"無聽",
				"无听",
			},
			{ "Blocked",
				"被軟件攔截",
				"被软件拦截",
			}, { "Call Center(outsourcing salesman , sales call)",
				"外判推銷(外判推銷商，為客戶進行電話推銷)",
				"外判推销",
			}, };

	public DatabaseHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	// Creating Tables
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Column names are bracket-quoted, and the column order here fixes the *_INDEX constants
		// above.
		String CREATE_CONTACTS_TABLE = "CREATE TABLE "
				+ TABLE_BLACKLIST_TABLE_NAME
				+ "("
				+ "["+ TABLE_BLACKLIST_ID +"] integer PRIMARY KEY NOT NULL,"
				+ "["+ TABLE_BLACKLIST_DESC +"] text,"
				+ "["+ TABLE_BLACKLIST_NUMBER +"] text,"
				+ "["+ TABLE_BLACKLIST_RESPONSE_TYPE +"] integer,"
				+ "["+ TABLE_BLACKLIST_LEVEL +"] integer,"
				+ "["+ TABLE_BLACKLIST_COMPANY_TYPE +"] integer"
				+ ");";
		db.execSQL(CREATE_CONTACTS_TABLE);
	}

	// Upgrading database
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	static String[][] LEVEL_ID_TO_STRING = new String[][] {
			// blocking level
			{ "Sales Malpractices, Employment fraud",
				"不良銷售個案, 不良求職個案",
				"不良销售个案，不良求职个案",
			},
			{
				"No. submitted many times in this week",
				"本週內有多次提交的電話號碼",
				"本周内有多次提交的电话号码",
			},
			{
				"No. submitted many times in this month",
				"本月內有多次提交的電話號碼",
				"本月内有多次提交的电话号码",
			},
			{
				"No. submitted many times in this season",
				"本季內有多次提交的電話號碼",
				"本季内有多次提交的电话号码",
			},
			{
				"No. submitted many times in this year",
				"本年內有多次提交的電話號碼",
				"本年内有多次提交的电话号码",
			} };
	
	static String[] BLOCKING_ALL_LEVEL = new String[] {
		"Block all level",
		"攔截所有級別",
		"拦截所有级别",
	};

	/**
	 * The language index is 1 for "zh-rtw", 2 for "zh-rcn" and 0 (English) for any other setting,
	 * matching the three columns of each label row.
	 */
	public static String getCompanyType(int ccat) {
		int langIndex = 0;
		final String preferLang = AFirewallSettingsUtils.getPreferLanguage();
		if ("zh-rtw".equals(preferLang)) {
			langIndex = 1;
		} else if ("zh-rcn".equals(preferLang)) {
			langIndex = 2;
		}

		// SparseIntArray.get returns 0 for a key it does not hold, so an unknown company code
		// yields row 0, the financing label.
		int stringIndex = sCompanyTypeToStringIdMap.get(ccat);
		return COMPANY_TYPE_TO_STRING[stringIndex][langIndex];
	}

	public static String getResponseType(int cat) {
		int langIndex = 0;
		final String preferLang = AFirewallSettingsUtils.getPreferLanguage();
		if ("zh-rtw".equals(preferLang)) {
			langIndex = 1;
		} else if ("zh-rcn".equals(preferLang)) {
			langIndex = 2;
		}

		// As in getCompanyType, an unknown code falls back to row 0, here the white-list label.
		int stringIndex = sResponseTypeToStringIdMap.get(cat);
		return RESPONSE_TYPE_TO_STRING[stringIndex][langIndex];
	}
	
	public static String getLevelString(int level) {
		String ret;
		try {
			int langIndex = 0;
			final String preferLang = AFirewallSettingsUtils.getPreferLanguage();
			if ("zh-rtw".equals(preferLang)) {
				langIndex = 1;
			} else if ("zh-rcn".equals(preferLang)) {
				langIndex = 2;
			}
			// A level outside 0 to 4 throws here, and the catch returns the English label of level
			// 0 instead.
			ret = LEVEL_ID_TO_STRING[level][langIndex];
		} catch (Exception e) {
			ret = LEVEL_ID_TO_STRING[0][0];
		}
		return ret;
	}
	
	public static CharSequence[] getBlockingLevelArray() {
		int langIndex = 0;
		final String preferLang = AFirewallSettingsUtils.getPreferLanguage();
		// Six entries: position 0 is the block-all label and positions 1 to 5 hold the five level
		// labels.
		CharSequence[] blockingLevel = new CharSequence[6];
		if ("zh-rtw".equals(preferLang)) {
			langIndex = 1;
		} else if ("zh-rcn".equals(preferLang)) {
			langIndex = 2;
		}
		
		blockingLevel[0] = BLOCKING_ALL_LEVEL[langIndex];
		
		for (int i = 0; i < LEVEL_ID_TO_STRING.length; ++i) {
			// Position i+1 holds level i, so a position in this array minus one gives the level
			// argument of getBlockingLevelSummary, where position 0 gives -1.
			blockingLevel[i+1] = LEVEL_ID_TO_STRING[i][langIndex]; 
		}
		
		return blockingLevel;
	}
	
	public static String getBlockingLevelSummary(int level) {
		int langIndex = 0;
		final String preferLang = AFirewallSettingsUtils.getPreferLanguage();
		if ("zh-rtw".equals(preferLang)) {
			langIndex = 1;
		} else if ("zh-rcn".equals(preferLang)) {
			langIndex = 2;
		}
		// A level of -1 selects the block-all label; any other value indexes LEVEL_ID_TO_STRING
		// directly, with no fallback like getLevelString's.
		return level == -1 ? BLOCKING_ALL_LEVEL[langIndex] : LEVEL_ID_TO_STRING[level][langIndex];
	}

	void addBlacklist(
			String number, String desc, int level, int responseType,
			int companyType) {
		// Writes straight to the database, not through the provider, so no change notification is
		// sent for this row.
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(TABLE_BLACKLIST_NUMBER, number);
		values.put(TABLE_BLACKLIST_DESC, desc);
		values.put(TABLE_BLACKLIST_RESPONSE_TYPE, responseType);
		values.put(TABLE_BLACKLIST_COMPANY_TYPE, companyType);
		values.put(TABLE_BLACKLIST_LEVEL, level);

		// Inserting Row
		db.insert(TABLE_BLACKLIST_TABLE_NAME, null, values);
		// Closes the connection after the one insert; a later getWritableDatabase call on this
		// helper opens a new one.
		db.close(); // Closing database connection
	}

	public void clearHkjunkcallList() {
		SQLiteDatabase db = this.getWritableDatabase();
		// A null where clause deletes every row; this also bypasses the provider, so registered
		// cursors are not notified.
		db.delete(TABLE_BLACKLIST_TABLE_NAME, null, null);
		return;
	}
}
