/*
 * Holds the column names, cursor positions and CREATE statement for a "part" table, plus the
 * content URI it is reached through. The *_INDEX values hold only for cursors whose columns come
 * back in the order the CREATE statement declares them.
 */
package com.zalvazo.afirewall.inapp.provider;

import android.net.Uri;

public final class PartColumns implements BaseColumns
{

	/**
	 * Indices 0 to 13 follow the column order in SQL_CREATE: _id is at 0, mid at 1, seq at 2, and
	 * so on up to text at 13. Adding or moving a column there means shifting every index after it.
	 */
	public static final int		ID_INDEX				= 0;
	public static final int		MSG_ID_INDEX			= 1;
	public static final int		SEQ_INDEX				= 2;
	public static final int		CONTENT_TYPE_INDEX		= 3;
	public static final int		NAME_INDEX				= 4;
	public static final int		CHARSET_INDEX			= 5;
	public static final int		CONTENT_DISPOSITION_INDEX	= 6;
	public static final int		FILENAME_INDEX			= 7;
	public static final int		CONTENT_ID_INDEX		= 8;
	public static final int		CONTENT_LOCATION_INDEX	= 9;
	public static final int		CT_START_INDEX			= 10;
	public static final int		CT_TYPE_INDEX			= 11;
	public static final int		_DATA_INDEX				= 12;
	public static final int		TEXT_INDEX				= 13;

	public static final String	MSG_ID					= "mid";
	public static final String	SEQ						= "seq";
	public static final String	CONTENT_TYPE			= "ct";
	public static final String	NAME					= "name";
	public static final String	CHARSET					= "chset";
	public static final String	CONTENT_DISPOSITION		= "cd";
	public static final String	FILENAME				= "fn";
	public static final String	CONTENT_ID				= "cid";
	public static final String	CONTENT_LOCATION		= "cl";
	public static final String	CT_START				= "ctt_s";
	public static final String	CT_TYPE					= "ctt_t";
	public static final String	_DATA					= "_data";
	public static final String	TEXT					= "text";
	// table name
	public static final String	table_name				= "part";
	/**
	 * The statement is built from the name constants, so renaming a constant also changes the
	 * schema that gets created. The key column is written as the literal "_id". seq defaults to 0
	 * when an insert omits it. chset and ctt_s are stored as integers and the other fields as
	 * text.
	 */
	public static final String	SQL_CREATE				= "CREATE TABLE "
																+ table_name
																+ " (" + "_id"
																+ " INTEGER PRIMARY KEY,"
																+ MSG_ID
																+ " INTEGER,"
																+ SEQ
																+ " INTEGER"
																+ " DEFAULT 0,"
																+ CONTENT_TYPE
																+ " TEXT,"
																+ NAME + " TEXT,"
																+ CHARSET
																+ " INTEGER,"
																+ CONTENT_DISPOSITION
																+ " TEXT,"
																+ FILENAME
																+ " TEXT,"
																+ CONTENT_ID
																+ " TEXT,"
																+ CONTENT_LOCATION
																+ " TEXT,"
																+ CT_START
																+ " INTEGER,"
																+ CT_TYPE + " TEXT,"
																+ _DATA + " TEXT,"
																+ TEXT + " TEXT);";

	// part table URI
	public static final Uri		CONTENT_URI				= Uri
																.parse("content://com.zalvazo.afirewall.inapp/part");
}
