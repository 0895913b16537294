/*
 * Holds the schema, column constants and static helpers for the blocked-message table, all used
 * through the content resolver at CONTENT_URI. addSms is the write path. It looks up a contact
 * name and normalizes the number. It drops the message if it repeats the newest row. When the SD
 * backup setting is on, it appends an XML copy to a file. Finally it inserts the row and updates
 * the conversation thread. The Query and delete helpers read or remove rows in one of four ways:
 * all rows, by number class, by row id, or by trimmed number. backupMessage exports one class of
 * rows to a timestamped XML file and reports progress through ExportStatusInterface.
 */
package com.zalvazo.afirewall.inapp.provider;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Xml;

import com.zalvazo.afirewall.inapp.AFirewallApp;
import com.zalvazo.afirewall.inapp.R;
import com.zalvazo.afirewall.inapp.contacts.Contact;
import com.zalvazo.afirewall.inapp.kernel.NumberProcess;
import com.zalvazo.afirewall.inapp.kernel.PhoneNumber;
import com.zalvazo.afirewall.inapp.settings.BlockedConversationSettingsUtils;
import com.zalvazo.afirewall.inapp.utils.BackupAndRestore;

import java.io.StringWriter;
import java.util.Calendar;

import org.xmlpull.v1.XmlSerializer;

public class SmsBlockColumns implements android.provider.BaseColumns
{

	/**
	 * These positions follow the QUERY_COLUMNS order, not the SQL_CREATE order, where phone comes
	 * second. They are valid only for cursors built with the QUERY_COLUMNS projection, as used by
	 * backupMessage.
	 */
	public static final int		SMSBLOCK_ID_INDEX				= 0;
	public static final int		SMSBLOCK_TIME_INDEX				= 1;
	public static final int		SMSBLOCK_NAME_INDEX				= 2;
	public static final int		SMSBLOCK_PHONE_INDEX			= 3;
	public static final int		SMSBLOCK_BODY_INDEX				= 4;
	public static final int		SMSBLOCK_SUBJECT_INDEX			= 5;
	
	public static final int		SMSBLOCK_NUMBER_TYPE_INDEX		= 6;				// 被拦截号码的类型
	public static final int		SMSBLOCK_MESSAGE_TYPE_INDEX		= 7;				// 被拦截短信的内容类型
	public static final int		MMS_OR_SMS_INDEX				= 8;				// 是否为彩信
	public static final int		TRIMMED_NUMBER_INDEX			= 9;				// 去除国家码及前导0后的号码
	
	public static final String	_ID								= "_id";
	public static final String	TIME							= "time";
	public static final String	NAME							= "name";
	public static final String	PHONE							= "phone";
	public static final String	BODY							= "body";
	public static final String	MESSAGE_TYPE					= "messagetype";
	public static final String	NUMBER_TYPE						= "numbertype";
	public static final String	SMS								= "sms";
	public static final String	MMS								= "mms";
	public static final String	SUBJECT							= "subject";
	public static final String	MESSAGE_START					= "message";
	public static final String	MMS_OR_SMS						= "mmsorsms";
	public static final String	TRIMMED_NUMBER					= "trimmednumber";	
	public static final int incoming_message_type = 1;
	public static final int outgoing_message_type = 4;	
	// table name
	public static final String	table_name						= "smsblock";
	/**
	 * "if not exists" leaves an existing table untouched. Square brackets quote each column name.
	 * time is declared text, and addSms stores the millisecond count as a string.
	 */
	public static final String	SQL_CREATE						= "CREATE TABLE if not exists '" + table_name
																		+ "'(" + "["
																		+ _ID
																		+ "] integer PRIMARY KEY,"
																		+ "["
																		+ PHONE
																		+ "] text,"
																		+ "["
																		+ NAME
																		+ "] text,"
																		+ "["
																		+ BODY
																		+ "] text,"
																		+ "["
																		+ SUBJECT
																		+ "] text, "
																		+ "["
																		+ TIME
																		+ "] text,"
																		+ "["
																		+ NUMBER_TYPE
																		+ "] integer,"
																		+ "["
																		+ MESSAGE_TYPE
																		+ "] integer,"
																		+ "["
																		+ MMS_OR_SMS
																		+ "] text,"
																		+ "["
																		+ TRIMMED_NUMBER
																		+ "] text"
																		+ ");";

	public static final String	SQL_DELETE						= "DROP TABLE IF EXISTS " + table_name;

	// sms table URI
	public static final Uri		CONTENT_URI						= Uri
																			.parse("content://com.zalvazo.afirewall.inapp/"
																					+ table_name);
	// QUERY
	public static final String	DEFAULT_SORT_ORDER				= TIME + " DESC";
	/**
	 * The projection whose order the *_INDEX constants depend on.
	 */
	public static final String[] QUERY_COLUMNS					= { _ID, TIME, NAME, PHONE, BODY, SUBJECT,
			NUMBER_TYPE, MESSAGE_TYPE, MMS_OR_SMS, TRIMMED_NUMBER };

	
	/**
	 * Returns null when the message duplicates the newest stored row or the insert fails. name
	 * falls back to "" when there is no contact or it has no name. The duplicate check runs with
	 * the phone as it will be stored, after it is defaulted and preprocessed.
	 */
	public static Uri addSms(String phone, String body, String subject, long time, int numberType, int messageType, String bSms)
	{
		Uri ret = null;
		String name = "";
		// The contact lookup uses the raw number, before the "-1" substitution and preprocessing
		// below.
		Contact contact = NumberProcess.getContactInfoForBlocking(phone);
		if (null != contact)
		{
			name = contact.getName();
		}
		if (null == name)
		{
			name = "";
		}
		
		if(TextUtils.isEmpty(phone))
		{
			// An empty or null number is stored as "-1", so every row has a phone value.
			phone = "-1";
		}
		String originalNumber = phone;
		phone = PhoneNumber.Preprocess(phone);
		// The preprocessed number is used only when it is non-empty. If preprocessing strips
		// everything, the number from before preprocessing is stored instead.
		if (TextUtils.isEmpty(phone))
		{
			phone = originalNumber; 
		}
		
		// Skip a message identical to the last stored one
		if(SmsBlockColumns.isInAFirewall(phone, name, body, subject, time, messageType, bSms))
			return null;
		
		ContentValues values = new ContentValues();
		values.put(PHONE, phone);
		values.put(NAME, name);
		values.put(TIME, String.valueOf(time));
		values.put(BODY, body);	
		values.put(SUBJECT, subject);	
		values.put(NUMBER_TYPE, numberType);
		values.put(MESSAGE_TYPE, messageType);
		values.put(MMS_OR_SMS, bSms);
		// The trimmed form is the key that QueryByNumber and delete(Context, String) match on.
		values.put(TRIMMED_NUMBER, PhoneNumber.trimOwnCountryCodeAndPrefixZero(phone));
		
		// The XML copy is written before the insert, so it is appended even if the insert then
		// returns null.
		if (BlockedConversationSettingsUtils.getBackupLogToSd())
		{
			writeFormattedMessage(phone, body, subject, time, numberType, messageType, name);
		}
		ret = AFirewallApp.mContext.getContentResolver().insert(CONTENT_URI, values);
		if (null != ret)
		{
			// The conversation thread is updated only after a row was actually inserted.
			SmsThreadsColumns.updateThread(AFirewallApp.mContext, String.valueOf(time), phone, "1", "0", body, "", String.valueOf(0), "0", "0",
				String.valueOf(numberType));
		}
		else
		{
			ret = null;
		}
		return ret;
	}
	
	/**
	 * Only the newest row is compared: the query asks for one row with limit=1 and sorts by time
	 * descending. A repeat of any older row is not detected. phone, body, subject, messageType and
	 * bSms must match exactly, and TextUtils.equals treats two nulls as equal. Time may differ by
	 * up to 2000 ms: a stored 10000 against a new 11500 differs by 1500 and counts as a duplicate,
	 * while 12500 does not.
	 */
	public static boolean isInAFirewall(String phone, String name, String body, String subject, long time, int messageType, String bSms)
	{
		Cursor cursor = AFirewallApp.mContext.getContentResolver().query(CONTENT_URI.buildUpon().appendQueryParameter("limit",
			"1").build(), QUERY_COLUMNS, null, null, DEFAULT_SORT_ORDER);
		if(null == cursor)
		{
			return false;
		}
		try
		{
			if(cursor.getCount() < 1)
			{
				return false;
			}
			cursor.moveToFirst();
			String originalPhone = cursor.getString(cursor.getColumnIndex(PHONE));
			if(!TextUtils.equals(originalPhone, phone))
				return false;
			
			String originalBody = cursor.getString(cursor.getColumnIndex(BODY));
			if(!TextUtils.equals(originalBody, body))
				return false;
			
			String originalSubject = cursor.getString(cursor.getColumnIndex(SUBJECT));
			if(!TextUtils.equals(originalSubject, subject))
				return false;
			
			// Allow two seconds of difference
			long originalTime = cursor.getLong(cursor.getColumnIndex(TIME));
			if(Math.abs(time - originalTime) > 2000)
				return false;
			
			int originalMessageType = cursor.getInt(cursor.getColumnIndex(MESSAGE_TYPE));
			if(originalMessageType != messageType)
				return false;
			
			String originalBSms = cursor.getString(cursor.getColumnIndex(MMS_OR_SMS));
			if(!TextUtils.equals(originalBSms, bSms))
				return false;
			
			return true;
		}
		finally
		{
			// The finally block closes the cursor on every return path.
			cursor.close();
		}
	}
	
	/**
	 * Returns every row, newest first, using the QUERY_COLUMNS projection.
	 */
	public static Cursor Query(Context context)
	{
		Cursor cursor = context.getContentResolver().query(
			SmsBlockColumns.CONTENT_URI,
			SmsBlockColumns.QUERY_COLUMNS,
			null,
			null,
			SmsBlockColumns.DEFAULT_SORT_ORDER);
		return cursor;
	}

	public static Cursor Query(int numClass)
	{
		String selection = "";
		// numClass 0 selects rows whose number type is not 15, and numClass 15 selects rows where
		// it is 15. Both selections use the single argument "15". Any other value returns null
		// without running a query.
		if(0 == numClass)	
		{
			selection = SmsBlockColumns.NUMBER_TYPE + "<>? ";
		}
		else if(15 == numClass)
		{
			selection = SmsBlockColumns.NUMBER_TYPE + "=? ";
		}
		else
		{
			return null;
		}
		
		Context context = AFirewallApp.mContext;
		Cursor cursor = context.getContentResolver().query(
			SmsBlockColumns.CONTENT_URI,
			SmsBlockColumns.QUERY_COLUMNS,
			selection,
			new String[]
			{ String.valueOf(15) },
			SmsBlockColumns.DEFAULT_SORT_ORDER);
		return cursor;
	}

	public static Cursor QueryByNumber(Context context, String number)
	{
		String selection = SmsBlockColumns.TRIMMED_NUMBER + "=? ";
		// The number is preprocessed and then trimmed, as addSms does before storing, so the same
		// input maps to the same trimmed key.
		String originalNumber = PhoneNumber.Preprocess(number);
		Cursor cursor = context.getContentResolver().query(CONTENT_URI, QUERY_COLUMNS,
				selection,
				new String[]{PhoneNumber.trimOwnCountryCodeAndPrefixZero(originalNumber)},
				DEFAULT_SORT_ORDER);
		return cursor;
	}

	public static int deleteAll(Context context)
	{
		return context.getContentResolver().delete(CONTENT_URI, null, null);
	}

	public static int delete(Context context, int messageId)
	{
		// The row id is appended to the URI. The call returns the provider's count of deleted
		// rows.
		Uri deleteUri = ContentUris.withAppendedId(CONTENT_URI, messageId);
		return context.getContentResolver().delete(deleteUri, null, null);
	}

	public static int delete(Context context, String numberToDelete)
	{
		// This trims the number directly without preprocessing it first, unlike QueryByNumber.
		return context.getContentResolver().delete(CONTENT_URI,
			TRIMMED_NUMBER + "=? ",
			new String[]{PhoneNumber.trimOwnCountryCodeAndPrefixZero(numberToDelete) });
	}
	
	public static void backupMessage(ExportStatusInterface exportStatusInterface, boolean bBlocked)
	{
		// With no callback, logName stays empty and the export file is named by its timestamp
		// alone plus ".xml".
		String logName = "";
		if (null != exportStatusInterface)
		{
			logName = AFirewallApp.mContext.getResources()
					.getString(bBlocked ? R.string.sms_rejection_record : R.string.protected_sms);
			exportStatusInterface.onStartReadDatabase(logName);
		}

		Cursor cursor;
		if (bBlocked)
		{
			// Blocked exports take rows whose number type is not 15; otherwise only type-15 rows
			// are exported, through the same Query(int) classes.
			cursor = SmsBlockColumns.Query(0);
		}
		else
		{
			cursor = SmsBlockColumns.Query(15);
		}
		// An empty result closes the cursor and reports completion without creating any file.
		if(cursor.getCount() <= 0)
		{
			cursor.close();
			if (null != exportStatusInterface)
			{
				exportStatusInterface.onFinishToExport();
			}
			return;
		}
		XmlSerializer xs = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try
		{
			if (null != exportStatusInterface)
			{
				exportStatusInterface.onStartToExport(cursor.getCount());
			}
			xs.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
			xs.setOutput(writer);
			xs.startDocument("UTF-8", true);

			xs.startTag("", "messages");
			// The root element records the row count and the app's version code.
			xs.attribute("", "number", String.valueOf(cursor.getCount()));
			xs.attribute("", "versionCode", String.valueOf(AFirewallApp.getVersionCode()));

			while (cursor.moveToNext())
			{
				xs.startTag("", "message");

				//phone
				String phone = cursor.getString(SmsBlockColumns.SMSBLOCK_PHONE_INDEX);

				xs.startTag("", "phone");				
				xs.text(TextUtils.isEmpty(phone) ? "" : phone);
				xs.endTag("", "phone");
				
				//time
				Long time = cursor.getLong(SmsBlockColumns.SMSBLOCK_TIME_INDEX);				
				xs.startTag("", "time");
				// The same start and end time give a single moment, formatted with date, year,
				// weekday and time of day.
				xs.text(DateUtils.formatDateRange(
						AFirewallApp.mContext,
						time,
						time,
						DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_TIME));
				xs.endTag("", "time");
				
				//subject
				String subject = cursor.getString(SmsBlockColumns.SMSBLOCK_SUBJECT_INDEX);				
				xs.startTag("", "subject");
				xs.text(TextUtils.isEmpty(subject) ? "" : subject);
				xs.endTag("", "subject");
				
				//body
				String body = cursor.getString(SmsBlockColumns.SMSBLOCK_BODY_INDEX);	
				xs.startTag("", "body");
				xs.text(TextUtils.isEmpty(body) ? "" : body);
				xs.endTag("", "body");				

				//name
				String name = cursor.getString(SmsBlockColumns.SMSBLOCK_NAME_INDEX);
				xs.startTag("", "name");
				xs.text(TextUtils.isEmpty(name) ? "" : name);
				xs.endTag("", "name");
				
				if (null != exportStatusInterface)
				{
					// onAddRate receives the zero-based cursor position, so three rows report 0, 1
					// and 2.
					exportStatusInterface.onAddRate(cursor.getPosition());
				}
				
				xs.endTag("", "message");
			}
			xs.endTag("", "messages");
			xs.endDocument();

			cursor.close();
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(Long.valueOf(System.currentTimeMillis()));
			// Calendar months are zero-based, hence the +1. No field is zero-padded, so a minute
			// of 7 is written as "7", not "07".
			String timestamp = String.format(
				"%d-%d-%d.%d-%d-%d",
				calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH) + 1,
				calendar.get(Calendar.DATE),
				calendar.get(Calendar.HOUR_OF_DAY),
				calendar.get(Calendar.MINUTE),
				calendar.get(Calendar.SECOND));
			// Spaces are removed from the localized title before it is used as the file name
			// prefix.
			String fileName = logName.replace(" ", "");
			BackupAndRestore.writeStringToFile(fileName + timestamp + ".xml", writer.toString());
		}
		catch (Exception e)
		{
			cursor.close();
			// On any failure the cursor is closed and the error is rethrown unchecked.
			// onFinishToExport is not called in that case.
			throw new RuntimeException(e);
		}
		
		if (null != exportStatusInterface)
		{
			exportStatusInterface.onFinishToExport();
		}
	}
	
	/**
	 * Serializes one message as a standalone <message> element and appends it to a file under
	 * ".data". Type-15 numbers go to ".ProtectedMessages.xml" and all others to
	 * ".BlockedMessages.xml". Every exception is swallowed, so a failed copy never stops addSms
	 * from inserting.
	 */
	private static void writeFormattedMessage(
			String phone,
			String body,
			String subject,
			long time,
			int numberType,
			int messageType,
			String name)
	{
		XmlSerializer xs = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try
		{
			xs.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
			xs.setOutput(writer);
			xs.startDocument("UTF-8", true);
			
			xs.startTag("", "message");
			
			xs.startTag("", "phone");				
			xs.text(TextUtils.isEmpty(phone) ? "" : phone);
			xs.endTag("", "phone");
			
			//time				
			xs.startTag("", "time");
			xs.text(DateUtils.formatDateRange(
					AFirewallApp.mContext,
					time,
					time,
					DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_TIME));
			xs.endTag("", "time");			
			
			//subject			
			xs.startTag("", "subject");
			xs.text(TextUtils.isEmpty(subject) ? "" : subject);
			xs.endTag("", "subject");	
			
			//body		
			xs.startTag("", "body");
			xs.text(TextUtils.isEmpty(body) ? "" : body);
			xs.endTag("", "body");
	
			//name
			xs.startTag("", "name");
			xs.text(TextUtils.isEmpty(name) ? "" : name);
			xs.endTag("", "name");
			
			xs.endTag("", "message");
			xs.endDocument();
			
			String fileName = 15 == numberType ?
					".ProtectedMessages.xml" :
					".BlockedMessages.xml";
	
			// The serializer escapes "<" inside text, so the last "<message>" is the element's own
			// start tag. Cutting from there drops the XML declaration, so appended fragments do
			// not each repeat it.
			String stringToWrite = "\n" + writer.toString().substring(writer.toString().lastIndexOf("<message>"));
			BackupAndRestore.addStringToFile(".data", fileName, stringToWrite);
		}
		catch (Exception e)
		{
		}
	}	
}
