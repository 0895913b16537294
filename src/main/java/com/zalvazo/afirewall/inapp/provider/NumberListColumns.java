/*
 * Maps the "numberlist" table of the app's content provider and wraps the calls made on it through
 * the content resolver of AFirewallApp.mContext. Numbers are written by updateNumber, which asks
 * NumberListCache whether an equal entry exists in order to choose between insert and update.
 * addLineToDatabase feeds CSV lines into it, and convertLineToString produces such lines from a
 * stored row. backupNumberList writes a group's rows as XML, and restoreNumberList reads that XML
 * back through NumberListSaxParserHandler into NumberMember records, matching each against the
 * target group with isSameAsOneOfDB. Keywords are ordinary rows kept in group 19.
 */
package com.zalvazo.afirewall.inapp.provider;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Xml;

import com.zalvazo.afirewall.inapp.AFirewallApp;
import com.zalvazo.afirewall.inapp.R;
import com.zalvazo.afirewall.inapp.kernel.BlockType;
import com.zalvazo.afirewall.inapp.kernel.PhoneNumber;
import com.zalvazo.afirewall.inapp.numbers.group.NumberInfo;
import com.zalvazo.afirewall.inapp.numbers.group.NumberListCache;
import com.zalvazo.afirewall.inapp.utils.BackupAndRestore;

import java.io.File;
import java.io.FileInputStream;
import java.io.StringWriter;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xmlpull.v1.XmlSerializer;

public class NumberListColumns implements android.provider.BaseColumns{
	// Database schema information
	public static final String _ID = "_id";
	public static final String table_name = "numberlist";	
	public static final String DEFAULT_SORT_ORDER = _ID + " ASC";
	// Uniform Resource Identifier (URI) is a compact sequence of characters
    // that identifies an abstract or physical resource.
	// A URI has the following format: 
	// [scheme:][//authority][path][?query]
	public static final Uri CONTENT_URI = Uri.parse("content://com.zalvazo.afirewall.inapp"
			+ "/" + table_name);
	// table columns
	public static final String NUMBER = "number";
	public static final String GROUP_ID = "groupid";
	public static final String BLOCK_TYPE = "blocktype";
	public static final String NUMBER_FORMAT = "numberformat";
	/**
	 * Stored as an integer; convertLineToString treats 0 as not applied and any other value as
	 * applied.
	 */
	public static final String IS_APPLY_TO_CONTACTS = "isapplyforcontacts";
	public static final String LABEL = "label";
	// Default Projection (full buffer)
	public static final String QUERY_COLUMNS[] = { 
		NumberListColumns._ID, 	
		NumberListColumns.NUMBER, 
		NumberListColumns.GROUP_ID,		
		NumberListColumns.BLOCK_TYPE,
		NumberListColumns.NUMBER_FORMAT,
		NumberListColumns.IS_APPLY_TO_CONTACTS,
		NumberListColumns.LABEL
	};
	
	// Default Projection (indexes)
	public static final int NUMBERLIST_ID_INDEX		= 0;
	/**
	 * Each index is the position of its column in QUERY_COLUMNS, and cursors built with that
	 * projection are read by these numbers, so reordering the array requires renumbering here.
	 */
	public static final int NUMBERLIST_NUMBER_INDEX = 1;
	public static final int NUMBERLIST_GROUP_ID_INDEX = 2;	
	public static final int NUMBERLIST_BLOCK_TYPE_INDEX = 3;
	public static final int NUMBERLIST_NUMBER_FORMAT_INDEX = 4;
	public static final int NUMBERLIST_IS_APPLY_TO_CONTACTS_INDEX = 5;
	public static final int NUMBERLIST_LABEL_INDEX = 6;
	
	// SQL statements
	public static final String SQL_DELETE = "DROP TABLE IF EXISTS " + table_name;
	/**
	 * The cursor getters rely on these types: number and label are text and the rest are integers.
	 * The _id values read from cursors are the ids this class appends to CONTENT_URI to address
	 * single rows.
	 */
	public static final String SQL_CREATE = 
			"CREATE TABLE " + 	"'" + table_name + "'(" +
			"[" + _ID + "] integer PRIMARY KEY NOT NULL," +	
			"[" + NUMBER + "] text,"  +
			"[" + GROUP_ID + "] INTEGER," +
			"[" + BLOCK_TYPE + "] INTEGER," +			
			"[" + NUMBER_FORMAT + "] integer," +
			"[" + IS_APPLY_TO_CONTACTS + "] integer," +
			"[" + LABEL + "] text" + ");";
	
	/**
	 * Group id that getQueryCursor(int) treats as every group, returning all rows instead of
	 * filtering on groupid.
	 */
	public static final int ID_FOR_ALL_GROUP = 255;
	/**
	 * Passed as the id to updateNumber to mean that no row is known yet, so the cache decides
	 * between inserting and updating a matching row.
	 */
	public static final int NEW_ID = 0x00FFFFFF;
	
	/**
	 * SPECIAL_NUMBER, COMMON_NUMBER, IS_WILDCARD_PREFIX_STRING, APPLY_FOR_CONTACTS and NA are the
	 * literal field texts that convertLineToString writes and addLineToDatabase compares against,
	 * so both sides depend on the same text.
	 */
	public static final String SPECIAL_NUMBER = "Special number";
	public static final String COMMON_NUMBER = "Common number";
	public static final String IS_WILDCARD_PREFIX_STRING = "Wildcard prefix";
	public static final String APPLY_FOR_CONTACTS = "Apply for Contacts";
	public static final String NA = "N/A";
	public static final String UNKNOWN_AND_PRIVATE="Unknown and private";
	public static final String NUMBER_START = "number_detail";

	/**
	 * NumberFormat:
	 * CLASSIC:			standard phone number. Example: 13800000000
	 * PREFIX_WILDCARD: number prefix wildcard. Example:135XXXXXXXX
	 * SIP:				special format. Example: 13800000000@sip	 
	 */
	public enum NumberFormat { 
		/**
		 * The ordinal of each constant is what the numberformat column and the backups hold, so
		 * the order of the constants must not change.
		 */
		CLASSIC, 
		PREFIX_WILDCARD, 
		SIP
	};
	
	/**
	 * With id equal to NEW_ID, the cache picks the path. If there is no cached entry for the
	 * number in that group, a row is inserted. If a cached entry has the same format, its row is
	 * overwritten. If the format differs, a second row is inserted. Any other id updates that row
	 * directly, and the cached match is not used. Returns false when insert yields a null Uri or
	 * update changes no rows.
	 */
	public static boolean updateNumber(int id, String number, int groupId, BlockType blockType,
			String label, NumberFormat numberFormat, boolean isApplyToContacts){
		boolean result = true;
		Uri dbUri = null;
		// SIP numbers are stored as given; every other format is normalized by
		// PhoneNumber.Preprocess first, so the cache lookup and the stored text both use the
		// normalized form.
		if(numberFormat != NumberFormat.SIP)
			number = PhoneNumber.Preprocess(number);
		// The lookup is keyed by the normalized number, the group and whether the format is
		// PREFIX_WILDCARD.
		NumberInfo numberInfo = NumberListCache.getNumberInfo(number, groupId, 
				(numberFormat == NumberFormat.PREFIX_WILDCARD));
		
		ContentValues cv = new ContentValues();
		cv.put(IS_APPLY_TO_CONTACTS, isApplyToContacts);
		cv.put(NUMBER_FORMAT, numberFormat.ordinal());
		cv.put(LABEL, label);
		cv.put(GROUP_ID, groupId);
		cv.put(NUMBER, number);
		
		cv.put(BLOCK_TYPE, blockType.getValue());
		if (id == NEW_ID) {
			if (numberInfo != null) {
				// Example: if the cached entry is CLASSIC (ordinal 0) and the new format is SIP
				// (ordinal 2), the ordinals differ and a separate row is inserted, leaving the
				// existing one unchanged.
				if (numberInfo.mNumberFormat != numberFormat.ordinal()) {
					dbUri = AFirewallApp.mContext.getContentResolver().insert(CONTENT_URI, cv);
					if (dbUri == null) {
						result = false;
					}
				} else {// there are number with same format, update it
					int updatedCount = AFirewallApp.mContext.getContentResolver().update(
							ContentUris.withAppendedId(CONTENT_URI, numberInfo.mIdInDatabase), 
							cv, null, null);
					if (updatedCount <= 0) {
						result = false;
					}
				}
			} else {				
				dbUri = AFirewallApp.mContext.getContentResolver().insert(CONTENT_URI, cv);
				if (dbUri == null) {
					result = false;
				}
			}
		} else {
			int updatedCount = AFirewallApp.mContext.getContentResolver().update(
					ContentUris.withAppendedId(CONTENT_URI, id), cv, null, null);
			if(updatedCount <= 0){
				result = false;
			}
		}

		return result;
	}
	
	/**
	 * Deletes every row of the group and returns false when nothing was deleted, which includes a
	 * group that was already empty. Unlike getQueryCursor(int), ID_FOR_ALL_GROUP gets no special
	 * handling here and matches only rows whose groupid is 255.
	 */
	public static boolean clearList(int groupId){
		boolean result = true;
		String where = GROUP_ID + "=? ";
		String selectionArgs[] = { String.valueOf(groupId) };
		int deletedCount = AFirewallApp.mContext.getContentResolver().delete(
				 CONTENT_URI, where, selectionArgs);
		if(deletedCount <= 0)
			result = false;
		
		return result;
	}	
	
	/**
	 * delete the number information from database
	 * @param number
	 * @param groupId
	 * @return
	 */
	public static boolean delete(String number, int groupId){
		boolean result = true;
		// The number is matched exactly as given, without normalization, so callers pass the
		// stored form, such as the preprocessed text updateNumber saved.
		String where = NUMBER + "=? and " + GROUP_ID + "=?";
		String selectionArgs[] = {number, String.valueOf(groupId)};
		int deletedCount = AFirewallApp.mContext.getContentResolver().delete(
				NumberListColumns.CONTENT_URI, where, selectionArgs);
		if(deletedCount <= 0)
			result = false;
		
		return result;
	}
	
	/**
	 * Get Cursor for the whole numberlist items
	 * @return
	 */
	public static Cursor getQueryCursor(){
		String sortOrder = null;// Uri's default sort order is used		
		Cursor cursor = AFirewallApp.mContext.getContentResolver().query(
				CONTENT_URI, 	// retrieve from Uri. 
				QUERY_COLUMNS,	// the columns to return for each row
				null,			// selection criteria
				null, 			// selection criteria
				sortOrder		// the sort order for the returned rows
				);
	
		return cursor;
	}	
	
	public static Cursor getQueryCursor(int groupId){
		Cursor numberCursor = null;
		if (groupId == ID_FOR_ALL_GROUP) {
			numberCursor = getQueryCursor();
		} else {
			String selectWhere = GROUP_ID + "=? " ;
			String selectionArgs[] = {String.valueOf(groupId)};
			numberCursor = AFirewallApp.mContext.getContentResolver().query(
					CONTENT_URI, QUERY_COLUMNS, selectWhere, selectionArgs,	null);
		}					

		return numberCursor;
	}
		
	/**
	 * This method is to get the stored label of the given number.
	 * @param number
	 * @return
	 */
	public static String getNumberLabel(String number){
		// Matches the number exactly and skips rows whose label is the empty string; with no sort
		// order, the first row the provider returns supplies the label.
		Cursor cursor = AFirewallApp.mContext.getContentResolver().query(
				CONTENT_URI,
				new String[] { NumberListColumns.LABEL },
				NumberListColumns.NUMBER + "=? and "
						+ NumberListColumns.LABEL + "<>?",
				new String[] { number, "" }, null);
		// Stays null when the cursor is null or no row matches, whereas getNumberLabelFromCache
		// returns "" in that case.
		String label = null;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				label = cursor.getString(0);
			}
			cursor.close();
		}
		
		return label;
	}
	
	/**
	 * This method will get NumberInfo by searching cache.
	 * This method is always used to get label
	 * @param number
	 * @return
	 */
	public static String getNumberLabelFromCache(String number) {
		PhoneNumber propNumber = new PhoneNumber(number);
		String[] possibleNumberList = propNumber.getPossibleNumber();
		NumberInfo numberInfo = null;
		if(possibleNumberList != null) {
			// The cache maps are rebuilt before the search whenever NumberListCache.identifier
			// differs from 100.
			if(NumberListCache.identifier != 100) {
				NumberListCache.refreshMaps();
			}
			// Groups 0 through 15 are searched in ascending order, and each candidate from
			// getPossibleNumber is tried within a group. The first group that holds any candidate
			// therefore decides the label, even if a later group would match an earlier candidate.
			for(int index = 0; index < 16; ++index) {
				for(int index1 = 0; index1 < possibleNumberList.length; ++index1) {
					numberInfo = NumberListCache.getMatchedNoWildcardNumberFromGroup(
							index, possibleNumberList[index1]);
					if(numberInfo != null) {
						return numberInfo.mLabel;
					}
				}
			}
			return "";
		} else {
			return "";
		}
	}
		
	public static NumberInfo getNumberInfoById(int id){
		NumberInfo result = null;
		if (id >= 0) {
			Cursor numberCursor = AFirewallApp.mContext.getContentResolver()
					.query(ContentUris.withAppendedId(CONTENT_URI, id),
							QUERY_COLUMNS, null, null, null);
			if (numberCursor != null) {
				if (numberCursor.getCount() == 0) {
					numberCursor.close();
				} else {
					numberCursor.moveToFirst();
					result = new NumberInfo();
					result.mIdInDatabase = numberCursor.getInt(NUMBERLIST_ID_INDEX);
					result.mNumber = numberCursor.getString(NUMBERLIST_NUMBER_INDEX);
					result.mBlockType = numberCursor.getInt(NUMBERLIST_BLOCK_TYPE_INDEX);
					result.mLabel = numberCursor.getString(NUMBERLIST_LABEL_INDEX);
					result.mGroupId = numberCursor.getInt(NUMBERLIST_GROUP_ID_INDEX);
					result.mNumberFormat = numberCursor.getInt(NUMBERLIST_NUMBER_FORMAT_INDEX);
					result.mIsApplyForContacts = numberCursor.getInt(NUMBERLIST_IS_APPLY_TO_CONTACTS_INDEX);

					numberCursor.close();
				}
			}
		}

		return result;
	}
	
	/**
	 * Convert the NumberInfo to a string line that can be saved in csv file.
	 * @param id
	 * @return
	 */
	public static String convertLineToString(int id) {
		// Builds five fields, each followed by a comma, then a newline. Example: a CLASSIC row for
		// 13800000000 with no label and contacts flag 0 gives "13800000000,<block type
		// text>,N/A,Common number,N/A,\n".
		String numberString = "";
		NumberInfo numberInfo = getNumberInfoById(id);
		// number
		numberString = numberString + numberInfo.mNumber + ",";
		// block type
		BlockType blockType = new BlockType(numberInfo.mBlockType);
		numberString = numberString + blockType.toString(AFirewallApp.mContext) 
			+ ",";
		// label type
		numberString = numberString
				+ (TextUtils.isEmpty(numberInfo.mLabel) ? NA : numberInfo.mLabel) + ",";
		// is wildcard prefix
		if (numberInfo.mNumberFormat == NumberFormat.PREFIX_WILDCARD.ordinal()) {
			numberString = numberString + IS_WILDCARD_PREFIX_STRING + ",";
		}
		else if (numberInfo.mNumberFormat == NumberFormat.CLASSIC.ordinal()) {
			numberString = numberString + COMMON_NUMBER + ",";
		} 
		else if (numberInfo.mNumberFormat == NumberFormat.SIP.ordinal()) {
			numberString = numberString + SPECIAL_NUMBER + ",";
		} 
		else {
			// An ordinal outside the three formats is written as N/A, which addLineToDatabase
			// reads back as CLASSIC.
			numberString = numberString + NA + ",";
		}
		// is apply to contacts
		if(numberInfo.mIsApplyForContacts == 0){
			numberString = numberString + NA + ",";
		}
		else{			
			numberString = numberString + APPLY_FOR_CONTACTS + ",";
		}
		// The trailing comma before the newline adds no field on import, because String.split
		// drops trailing empty strings.
		numberString = numberString + "\n";
		
		return numberString;
	}
	
	/**
	 * Convert string to NumberInfo and add to database
	 * @param line
	 * @param targetGroupId
	 * @return
	 */
	public static boolean addLineToDatabase(String line, int targetGroupId) {
		// A null or empty line returns false without touching the database.
		boolean result = false;
		if (!TextUtils.isEmpty(line)) {
			// Fields are positional, and any missing ones keep their defaults: block type 3, an
			// empty label, CLASSIC and not applied to contacts. Example: "12345,?,N/A,Wildcard
			// prefix" gives number "12345", label "" and PREFIX_WILDCARD. It keeps block type 3 if
			// "?" matches none of the three BlockType names, and contacts stay off because there
			// is no fifth field.
			String numeberInfo[] = line.split(",");
			String number = "";
			if (numeberInfo.length >= 1)
				number = numeberInfo[0].trim();
			int block_type = 3;
			if (numeberInfo.length >= 2) {
				if (new BlockType(3).toString().equals(numeberInfo[1].trim()))
					block_type = 3;
				else if (new BlockType(1).toString().equals(
						numeberInfo[1].trim()))
					block_type = 1;
				else if (new BlockType(2).toString().equals(
						numeberInfo[1].trim()))
					block_type = 2;
			}
			
			String label = "";
			if (numeberInfo.length >= 3) {
				if (!NA.equals(numeberInfo[2].trim())) {
					label = numeberInfo[2].trim();
				}
			}
			
			NumberFormat numberFormat = NumberFormat.CLASSIC;
			if (numeberInfo.length >= 4) {
				if (IS_WILDCARD_PREFIX_STRING.equals(numeberInfo[3].trim())) {
					numberFormat = NumberFormat.PREFIX_WILDCARD;
				} else if (SPECIAL_NUMBER.equals(numeberInfo[3].trim())) {
					numberFormat = NumberFormat.SIP;
				}
			}
			boolean isApplyForContacts = false;
			if(numeberInfo.length >= 5) {
				if (APPLY_FOR_CONTACTS.equals(numeberInfo[4].trim())) {
					isApplyForContacts = true;
				}
			}
			// NEW_ID routes the line through the cache check in updateNumber, so importing a
			// number already in the group with the same format updates that row instead of adding
			// a duplicate.
			result = updateNumber(NEW_ID, number, targetGroupId, new BlockType(block_type), label, 
					numberFormat, isApplyForContacts);			
		}
		
		return result;
	}
	
	/**
	 * Save numberlist from database to file.
	 * @param filename
	 * @param exportStatus
	 * @param groupId
	 */
	public static void backupNumberList(String filename, ExportStatusInterface exportStatus, int groupId) {
		// The callbacks run in the order onStartReadDatabase, onStartToExport with the row count,
		// onAddRate after each row and onFinishToExport; each is skipped when exportStatus is
		// null.
		if (exportStatus != null){
			exportStatus.onStartReadDatabase(filename);
		}
		Cursor numberCursor = NumberListColumns.getQueryCursor(groupId);
		// With no rows, no file is written: the cursor is closed and only onFinishToExport
		// follows.
		if (numberCursor.getCount() > 0) {
			XmlSerializer serializer = Xml.newSerializer();
			StringWriter writer = new StringWriter();
			try {
				serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
				serializer.setOutput(writer);
				// <?xml version="1.0" encoding="utf-8" standalone="yes"?>
				serializer.startDocument("UTF-8", true);				
				// The root carries the row count and the version code as attributes;
				// NumberListSaxParserHandler reads neither.
				serializer.startTag("", "numbers");
					serializer.attribute("", "number", String.valueOf(numberCursor.getCount()));
					serializer.attribute("", "versionCode", String.valueOf(AFirewallApp.getVersionCode()));				
					if (exportStatus != null){
						exportStatus.onStartToExport(numberCursor.getCount());
					}					
					// Each row becomes a number_detail element whose children are named after the
					// columns; the SAX handler maps children back by these same names, so renaming
					// a column constant changes the file format.
					while (numberCursor.moveToNext()) {
						serializer.startTag("", NUMBER_START);
							serializer.startTag("", _ID);
							serializer.text(String.valueOf(numberCursor.getInt(NUMBERLIST_ID_INDEX)));
							serializer.endTag("", _ID);
							
							serializer.startTag("", NUMBER);
							serializer.text(String.valueOf(numberCursor
									.getString(NUMBERLIST_NUMBER_INDEX)));
							serializer.endTag("", NUMBER);
							
							serializer.startTag("", GROUP_ID);
							serializer.text(String.valueOf(numberCursor
									.getInt(NUMBERLIST_GROUP_ID_INDEX)));
							serializer.endTag("", GROUP_ID);
							
							serializer.startTag("", BLOCK_TYPE);
							serializer.text(String.valueOf(numberCursor
									.getInt(NUMBERLIST_BLOCK_TYPE_INDEX)));
							serializer.endTag("", BLOCK_TYPE);
							
							serializer.startTag("", IS_APPLY_TO_CONTACTS);
							serializer.text(String.valueOf(numberCursor
									.getInt(NUMBERLIST_IS_APPLY_TO_CONTACTS_INDEX)));
							serializer.endTag("", IS_APPLY_TO_CONTACTS);
							
							serializer.startTag("", NUMBER_FORMAT);
							serializer.text(String.valueOf(numberCursor
									.getString(NUMBERLIST_NUMBER_FORMAT_INDEX)));
							serializer.endTag("", NUMBER_FORMAT);
							
							serializer.startTag("", LABEL);
							// A null label becomes the text "null" through String.valueOf; the
							// parser turns that text back into an empty label.
							serializer.text(String.valueOf(numberCursor
									.getString(NUMBERLIST_LABEL_INDEX)));
							serializer.endTag("", LABEL);							
						serializer.endTag("", NUMBER_START);
						
						if (exportStatus != null){
							exportStatus.onAddRate(numberCursor.getPosition());
						}
					}
				serializer.endTag("", "numbers");
				serializer.endDocument();
				numberCursor.close();					
				
				// Spaces are removed from the name and ".xml" is appended before the document,
				// built entirely in memory, is written out.
				BackupAndRestore.writeStringToFile(filename.replace(" ", "") + ".xml", writer.toString());			
			}
			catch (Exception e) {			
				// On any failure the cursor is closed and the error is rethrown unchecked, so
				// onFinishToExport is not called.
				numberCursor.close();
				throw new RuntimeException(e);
			}
			if (exportStatus != null) {
				exportStatus.onFinishToExport();
			}
		} else {
			numberCursor.close();
			if (exportStatus != null) {
				exportStatus.onFinishToExport();
			}
		}
	}		
	
	/**
	 * Recover numberlist from file to database.
	 * @param importStatus
	 * @param xmlFileName
	 * @return
	 */
	public static int restoreNumberList(ImportStatusInterface importStatus, String xmlFileName, int targetGroupId) {
		// Returns -1 if reading or parsing fails, and otherwise the number of records in the file.
		// importStatus is called without null checks: onStartReadFile, onStartToAdd with the
		// record count, onAddRate with a one-based count after each record, and onFinishToAdd.
		int result = -1;
		ArrayList<NumberListColumns.NumberMember> numberList = new ArrayList<NumberListColumns.NumberMember>();
		SAXParserFactory factory = SAXParserFactory.newInstance();
		try {
			importStatus.onStartReadFile(xmlFileName);
			SAXParser parser = factory.newSAXParser();
			NumberListSaxParserHandler parseHandler = new NumberListSaxParserHandler(targetGroupId);			
			parser.parse(new FileInputStream(new File(BackupAndRestore.getBackupFilePath(xmlFileName))), parseHandler);
			numberList = parseHandler.getNumbers();
			
			if(numberList != null){
				importStatus.onStartToAdd(numberList.size());
			}
		} catch (Exception e) {
			// Any exception here, including non-numeric text in a number field of the XML, returns
			// before the database is changed.
			return result;
		}
		// save number list to database
		int index = 0;			
		int toId;
		for (NumberMember record : numberList) {
			// A matching row in the target group is overwritten; otherwise a row is inserted.
			// toContentValues omits _id, so inserted rows get new ids. Records stored earlier in
			// the loop take part in later matches, so repeats within one file collapse into one
			// row.
			toId = isSameAsOneOfDB(record, targetGroupId);
			if (toId == -1) {
				AFirewallApp.mContext.getContentResolver().insert(NumberListColumns.CONTENT_URI,
						record.toContentValues());
			} else {
				AFirewallApp.mContext.getContentResolver().update(ContentUris.withAppendedId(
						CONTENT_URI, toId), record.toContentValues(), null, null);
			}
			
			++index;
			importStatus.onAddRate(index);
		}
		importStatus.onFinishToAdd();
        
		result = numberList.size();

		return result;
	}
	
	/**
	 * Returns the _id of the first row in toGroupId whose number equals the imported one after the
	 * normalization in NumberMember.compareTo, or -1 if there is none. ID_FOR_ALL_GROUP scans
	 * every row, and each call opens a fresh cursor over the whole group.
	 */
	public static int isSameAsOneOfDB(NumberMember importNumber, int toGroupId)
	{
		int id;
		
		NumberMember numberMember = new NumberMember();
		Cursor cursor = getQueryCursor(toGroupId);
		if(cursor.getCount() > 0){
			while (cursor.moveToNext()) {
                id = cursor.getInt(NUMBERLIST_ID_INDEX);
                numberMember.mNumber = cursor.getString(NUMBERLIST_NUMBER_INDEX);
                if (importNumber.compareTo(numberMember) == 1) {
                    cursor.close();
                    return id;
                }
            }
			cursor.close();
		}
		else
		{
			cursor.close();			
			return -1;
		}
		
		return -1;
	}
	
	/**
	 * One record parsed from an XML backup, turned into column values for insert or update by
	 * toContentValues.
	 */
	public static class NumberMember implements Comparable<NumberMember> {
		Context mContext;
		String mNumber = "";
		int mGroupId;
		int mBlockType;
		int mIsApplyToContacts;
		int mNumberFormat;
		String mLabel = "";
		int mNumberId;
		
		@Override
		public int compareTo(NumberMember another) {
			// Both numbers pass through PhoneNumber.Preprocess and then trimStartedZero. The
			// result is 1 for equal text and 0 otherwise, and isSameAsOneOfDB tests for 1, so this
			// works as an equality check rather than an ordering.
			String myNumber = PhoneNumber.trimStartedZero(PhoneNumber.Preprocess(mNumber));
			String anotherNumber = PhoneNumber.trimStartedZero(PhoneNumber.Preprocess(another.mNumber));
            if(myNumber.equals(anotherNumber)) {
                return 1;
            } else {
                return 0;
            }                           
		}
		
		public ContentValues toContentValues(){
			ContentValues cv = new ContentValues();
			cv.put(NUMBER, mNumber);
			cv.put(GROUP_ID, mGroupId);
			cv.put(BLOCK_TYPE, mBlockType);
			cv.put(NUMBER_FORMAT, mNumberFormat);
			cv.put(IS_APPLY_TO_CONTACTS, mIsApplyToContacts);
			cv.put(LABEL, mLabel);

			return cv;
		}		
	}
	
	/**
	 * add messageKeyword
	 * @param content
	 * @return
	 */
	public static boolean addKeyword(String content) {
		// Stores the keyword as a row in group 19 with the SIP ordinal, block type 3 and the
		// localized keyword label. A keyword already in sMessageKeywordsList, matched exactly, is
		// not inserted and gives false. The result is true only if insert returns a Uri.
		boolean result = false;
		if (!NumberListCache.sMessageKeywordsList.contains(content)) {
			ContentValues cv = new ContentValues();
			cv.put(IS_APPLY_TO_CONTACTS, false);
			cv.put(NUMBER_FORMAT, NumberFormat.SIP.ordinal());
			cv.put(LABEL, AFirewallApp.mContext.getString(R.string.keyword));
			// message keyword group
			cv.put(GROUP_ID, 19);
			cv.put(NUMBER, content);
			cv.put(BLOCK_TYPE, 3);

			Uri insertedUri = AFirewallApp.mContext.getContentResolver().insert(CONTENT_URI, cv);
			if (insertedUri != null) {
				result = true;
			}
		}
		

		return result;
	}
		
	public static boolean removeKeyword(int id){
		boolean result = true;
		// Requiring both the _id and group 19 means an id belonging to a non-keyword row deletes
		// nothing and returns false.
		String where = _ID + "=? and " + GROUP_ID + "=?";
		String selectionArgs[] = {
				String.valueOf(id),
				String.valueOf(19)};
		int deletedCount = AFirewallApp.mContext.getContentResolver().delete(
				 CONTENT_URI, where, selectionArgs);
		if(deletedCount <= 0)
			result = false;
		
		return result;
	}
	
	public static void updateKeyword(int id, String keyword){
		// Only the number column of that row changes; the group is not checked, no duplicate check
		// against the keyword cache is made and the update count is discarded.
		ContentValues cv = new ContentValues();		
		cv.put(NUMBER, keyword);
		AFirewallApp.mContext.getContentResolver().update(
				ContentUris.withAppendedId( CONTENT_URI, id), cv, null, null);		
	}
}
