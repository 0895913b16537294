/*
 * Declares the thread table behind CONTENT_URI, one row per recipient, and static helpers that
 * look up, create or update, and delete those rows, and that copy blocked messages back into the
 * system SMS store. Rows are matched by the number after
 * PhoneNumber.trimOwnCountryCodeAndPrefixZero, which is kept in the trimmednumber column.
 * isInThreadList does that lookup and returns the row _id; the update, delete and count helpers
 * call it first and then act on CONTENT_URI with that id appended. isInThreadList, deleteThread
 * and descreasMessageNumber use AFirewallApp.mContext, while the other two take a Context.
 */
package com.zalvazo.afirewall.inapp.provider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.zalvazo.afirewall.inapp.AFirewallApp;
import com.zalvazo.afirewall.inapp.kernel.PhoneNumber;

public class SmsThreadsColumns implements BaseColumns {
	public final static String table_name = "smsthread";
	public final static Uri CONTENT_URI = Uri
	.parse("content://com.zalvazo.afirewall.inapp/smsthread");
	
	public static final String _ID               = "_id";
    public static final String SNIPPET        	 = "snippet";
    public static final String SNIPPET_CHARSET 	 = "snippet_cs";
    public static final String READ           	 = "read";
    public static final String MESSAGE_COUNT  	 = "message_count";
    public static final String DATE           	 = "date";
    public static final String RECIPIENT_IDS     = "recipient_ids";
	public static final String TYPE            	 = "type";
	public static final String ERROR             = "error";
	public static final String HAS_ATTACHMENT 	 = "has_attachment";
	public static final String NUMBER_TYPE       = "number_type";
	public static final String TRIMMED_NUMBER    = "trimmednumber";
	
	/**
	 * The order here must match the *_INDEX constants below, because cursors built with this
	 * projection are read by position; reordering one without the other reads the wrong column.
	 */
	public static final String[] QUERY_COLUMNS = {
		_ID, 
		DATE, 
		RECIPIENT_IDS, 
		MESSAGE_COUNT,   
		READ, 
		SNIPPET,
		SNIPPET_CHARSET, 
		TYPE, 
		ERROR, 
		HAS_ATTACHMENT,
		NUMBER_TYPE,
		TRIMMED_NUMBER
	};
	public static final int SMSTHREAD_ID_INDEX				= 0;
	public static final int SMSTHREAD_DATE_INDEX			= 1;
	public static final int SMSTHREAD_RECIPIENT_INDEX		= 2;
	public static final int SMSTHREAD_MESSAGE_COUNT_INDEX	= 3;
	public static final int SMSTHREAD_READ_INDEX			= 4;
	public static final int SMSTHREAD_SNIPPET_INDEX			= 5;
	public static final int SMSTHREAD_TYPE_INDEX			= 7;
	public static final int SMSTHREAD_ERROR_INDEX			= 8;
	public static final int SMSTHREAD_HAS_ATTACHMENT_INDEX	= 9;
	public static final int NUMBER_TYPE_INDEX				= 10;
	public static final int TRIMMED_NUMBER_INDEX			= 11;
	
	public static final int SMS_TYPE = 0;
	public static final int MMS_TYPE = 1;
	
	/**
	 * Every column except _id is declared text, so counts and flags are stored as strings, and
	 * readers such as getInt depend on SQLite converting them.
	 */
	public static final String  SQL_CREATE = 
			"CREATE TABLE if not exists 'smsthread'(" 	+ "[_id] integer PRIMARY KEY," + 
			"[date] text," 								+ "[recipient_ids] text," + 
			"[message_count] text," 					+ "[read] text, " + 
			"[snippet] text," 							+ "[snippet_cs] text," + 
			"[type] text," 								+ "[error] text,"  + 
			"[has_attachment] text," 					+ "[number_type] text," + 
			"[trimmednumber] text"						+ ");";

	/**
	 * Returns the number of rows updated for an existing thread, 1 after a successful insert, or
	 * -1 if the insert returned null. On the update path message_count must parse as an integer,
	 * or Integer.valueOf throws.
	 */
	public static int updateThread(Context context, String date, String strAddress, String message_count, String read,
			String snippet, String snippet_cs, String type, String error, String has_attachment, String number_type)
	{
		int result = -1;
		int threadId = -1;
		threadId = isInThreadList(strAddress);
		ContentResolver contentResolver = context.getContentResolver();
		if(threadId >= 0) {
			Uri thread = ContentUris.withAppendedId(CONTENT_URI, threadId);
			// With a null projection the columns come back in table order, where position 3 is
			// message_count as declared in SQL_CREATE, which is what SMSTHREAD_MESSAGE_COUNT_INDEX
			// reads.
			Cursor cursor = contentResolver.query(thread, null, null, null, null);
			cursor.moveToFirst();
			
			ContentValues values = new ContentValues(18);
			values.put(DATE, date);
			//increase messagecount
			int oldCount = cursor.getInt(SMSTHREAD_MESSAGE_COUNT_INDEX);
			// The count is added to, not replaced: a stored count of 4 and message_count "1" give
			// 5.
			oldCount += Integer.valueOf(message_count).intValue();
			values.put(MESSAGE_COUNT, oldCount);
			// Each new message marks the thread unread again.
			values.put(READ, "0");
			values.put(SNIPPET, snippet);
			values.put(RECIPIENT_IDS, strAddress);
			values.put(TYPE, type);
			values.put(ERROR, error);
			values.put(HAS_ATTACHMENT, has_attachment);
			values.put(NUMBER_TYPE, number_type);
			
			cursor.close();
			result = contentResolver.update(ContentUris.withAppendedId(CONTENT_URI, threadId), values, null, null);
		} else {
			ContentValues values = new ContentValues(18);
			values.put(DATE, date);
			values.put(RECIPIENT_IDS, strAddress);
			values.put(MESSAGE_COUNT, message_count);
			values.put(SNIPPET, snippet);
			values.put(SNIPPET_CHARSET, snippet_cs);
			values.put(READ, "0");
			values.put(TYPE, type);
			values.put(ERROR, error);
			values.put(HAS_ATTACHMENT, has_attachment);
			values.put(NUMBER_TYPE, number_type);
			// The trimmed form is written only when the row is created, and it is the key
			// isInThreadList matches on later.
			values.put(TRIMMED_NUMBER, PhoneNumber.trimOwnCountryCodeAndPrefixZero(strAddress));

			if (context.getContentResolver().insert(CONTENT_URI, values) != null)
				result = 1;
		}
		
		return result;
	}
	
	/**
	 * Returns the _id of the first row whose trimmednumber equals the trimmed recipient, or -1
	 * when the recipient is null or empty, when no row matches, or when the query returns null.
	 * Two spellings of a number that trim to the same value map to the same thread.
	 */
	public static int isInThreadList(String reciptient)
	{
		int threadId = -1;
		String selection ;
		String[] selectionArgs;
		
		if (reciptient != null && !"".equals(reciptient)) {
			//threads are found by the number with own country code and prefix zero trimmed
			selection = TRIMMED_NUMBER + "=?";
			selectionArgs = new String[] {PhoneNumber.trimOwnCountryCodeAndPrefixZero(reciptient) };

			Cursor cursor =AFirewallApp.mContext.getContentResolver().query(CONTENT_URI, QUERY_COLUMNS, selection, selectionArgs, null);
			if (cursor != null) {
				if (cursor.getCount() == 0) {
					cursor.close();
					threadId = -1;
				} else {
					cursor.moveToFirst();
					threadId = cursor.getInt(SMSTHREAD_ID_INDEX);
					cursor.close();
				}
			}
		}
		
		return threadId;
	}
	
	/**
	 * Returns the number of rows deleted, or -1 when no thread matches the address.
	 */
	public static int deleteThread(String address)
	{
		int result = -1;
		int threadId = isInThreadList(address);
		if (threadId >= 0)
			result = AFirewallApp.mContext.getContentResolver().delete(ContentUris.withAppendedId(CONTENT_URI, threadId), null, null);
		return result;
	}
	
	/**
	 * The threadId argument goes to isInThreadList, so it is matched as a recipient number.
	 * message_count is then set to mCurrentRow as given rather than decremented. Returns the
	 * number of rows updated, or -1 when no thread matches.
	 */
	public static int descreasMessageNumber(String threadId, int mCurrentRow)
	{
		int result = -1;
		int nThreadID = isInThreadList(threadId);
		if(nThreadID >= 0){
			ContentValues values = new ContentValues(1);
			values.put(MESSAGE_COUNT, mCurrentRow);
			result = AFirewallApp.mContext.getContentResolver().update(ContentUris.withAppendedId(CONTENT_URI, nThreadID), values, null, null);
		}
		
		return result;
	}
	
	public static int retrieveThreadsToSystem(Context context, String threadId)
	{
		int result = -1;
		String nRecNumber = null;
		String nRecName = null;
		String nTheme = null;
		long nRecDate = 0;
		String nType = null;
		
		Cursor cursor = SmsBlockColumns.QueryByNumber(context, threadId);
		if (cursor != null) {
			if(cursor.getCount()>0){
				int cursorCount = cursor.getCount();
				cursor.moveToFirst();
				do {
					// Cursor positions 3, 2, 1, 4 and 7 are copied into the address, person, date,
					// body and type fields of the inserted row.
					nRecNumber = cursor.getString(3);
					nRecName = cursor.getString(2);
					nRecDate = cursor.getLong(1);
					nTheme = cursor.getString(4);
					nType = cursor.getString(7);
					ContentValues values = new ContentValues();
					values.put("address", nRecNumber);
					values.put("body", nTheme);
					values.put("read", 0);
					values.put("date", nRecDate);
					values.put("type", nType);
					values.put("person", nRecName);
					context.getContentResolver().insert(Uri.parse("content://sms"), values);
				} while(cursor.moveToNext());
				cursor.close();
				// This count is taken before the loop, so it reports the rows read, not how many
				// inserts succeeded; insert results are not checked.
				result = cursorCount;
			}
			else
			{
				cursor.close();
				Log.i("aFirewall", "Cursor getCount is 0 from SmsBlockColumns QueryByNumber");
			}
		}
		else
		{
			Log.i("aFirewall", "Cursor is null from SmsBlockColumns QueryByNumber");
		}
		
		return result;
	}
}
