/*
 * Defines the scenes table that holds scheduled and manual blocking rules, and wraps reads and
 * writes of it through the app's content provider at CONTENT_URI. The *_INDEX constants are
 * positions in the SCENE_QUERY_COLUMNS projection, so any cursor read with those indices must be
 * queried with that projection. Editing methods build ContentValues and update, insert or delete
 * single rows, each addressed by appending the row id to CONTENT_URI. Backup writes all rows to
 * rules.xml as XML. Restore parses that file with RuleSaxParserHandler into Rule objects, then
 * inserts each one or overwrites the stored row with the same label.
 */
package com.zalvazo.afirewall.inapp.provider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Xml;

import com.zalvazo.afirewall.inapp.AFirewallApp;
import com.zalvazo.afirewall.inapp.R;
import com.zalvazo.afirewall.inapp.kernel.Utils;
import com.zalvazo.afirewall.inapp.rules.DaysOfWeek;
import com.zalvazo.afirewall.inapp.rules.SceneLineView;
import com.zalvazo.afirewall.inapp.utils.BackupAndRestore;

import java.io.File;
import java.io.FileInputStream;
import java.io.StringWriter;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xmlpull.v1.XmlSerializer;

/**
 * Holds only static members: table schema, column names, projection indices, and helpers that go
 * through the content resolver rather than opening the database directly.
 */
public class SceneColumns implements BaseColumns {
	/**
	 * Some columns are declared in mixed case (blockMode, hangupMode, systemDefault) while the
	 * constants below are lower case; SQLite column names are case-insensitive, so both refer to
	 * the same column. The type column is text and holds REGULAR_LIST or MANUAL_LIST.
	 */
	public static final String SQL_CREATE = "CREATE TABLE 'scenes'(" +
			"[_id] INTEGER PRIMARY KEY," +
			"[enabled] INTEGER," +
			"[hour] INTEGER," +
			"[minutes] INTEGER," +
			"[daysofweek] INTEGER," +
			"[blockMode] INTEGER," +
			"[hangupMode] integer," +
			"[systemDefault] integer," +//system default rule flag
			"[sceneendhours] INTEGER," +
			"[sceneendminutes] INTEGER," +
			"[smsblockmode] INTEGER," +
			"[smsresponsesetup] INTEGER," +
			"[smsresponsecontent] text," +
			"[smsresponsepeople] INTEGER," +
			"[smssmsresponsesetup] INTEGER," +
			"[smssmsresponsecontent] text," +
			"[smssmsresponsepeople] INTEGER," +
			"[additional] text," +
			"[duration] INTEGER," +
			"[type] text," +
			"[ringtime] INTEGER);";
	/**
	 * table_name is declared further down, but it is a compile-time constant and is inlined, so
	 * this evaluates to "DROP TABLE IF EXISTS scenes" and not to a string containing null.
	 */
	public static final String SQL_DELETE = "DROP TABLE IF EXISTS " + SceneColumns.table_name;
    public static final String SQL_INSERT_DATA1 ="";
	public static final String table_name = "scenes";
	/**
	 * Sorting by label decides the order of exported rules and which row isSameAsOneOfDB finds
	 * first when labels repeat.
	 */
	public static final String DEFAULT_SORT_ORDER = "additional ASC";
	
	/**
	 * These indices follow SCENE_QUERY_COLUMNS, not the CREATE TABLE order; in the table enabled
	 * is second, but here it is at index 4. Adding or reordering a projection entry means
	 * renumbering every index after it.
	 */
	public static final int SCENE_ID_INDEX = 0;
	public static final int SCENE_HOUR_INDEX = 1;
	public static final int SCENE_MINUTES_INDEX = 2;
	public static final int SCENE_DAYS_OF_WEEK_INDEX = 3;
	public static final int SCENE_ENABLED_INDEX = 4;
	public static final int SCENE_BLOCK_MODE_INDEX = 5;
	public static final int SCENE_HANGUP_MODE_INDEX = 6;
	/**
	 * Lower-case name of the column declared as systemDefault; it flags the default rule.
	 */
	public static final String SYSTEM_DEFAULT = "systemdefault";
	public static final int SYSTEM_DEFAULT_INDEX = 7;//Mark default rule flag
	
	public static final String SCENE_END_HOURS = "sceneendhours";
	public static final int SCENES_END_HOURS_INDEX = 8;
	public static final String SCENE_END_MINUTES = "sceneendminutes";
	public static final int SCENES_END_MINUTES_INDEX = 9;
	
	public static final String SMS_BLOCK_MODE = "smsblockmode";
	public static final int SMS_BLOCK_MODE_INDEX = 10;
	public static final String SMS_RESPONSE_SETUP = "smsresponsesetup";
	public static final int SMS_RESPONSE_SETUP_INDEX = 11;
	public static final String SMS_RESPONSE_CONTENT = "smsresponsecontent";
	public static final int SMS_RESPONSE_CONTENT_INDEX = 12;
	public static final String SMS_RESPONSE_PEOPLE = "smsresponsepeople";
	public static final int SMS_RESPONSE_PEOPLE_INDEX = 13;
	
	public static final String SMS_SMS_RESPONSE_SETUP = "smssmsresponsesetup";
	public static final int SMS_SMS_RESPONSE_SETUP_INDEX = 14;
	public static final String SMS_SMS_RESPONSE_CONTENT = "smssmsresponsecontent";
	public static final int SMS_SMS_RESPONSE_CONTENT_INDEX = 15;
	public static final String SMS_SMS_RESPONSE_PEOPLE = "smssmsresponsepeople";
	public static final int SMS_SMS_RESPONSE_PEOPLE_INDEX = 16;
	
	public static final String ADDITIONAL = "additional";
	public static final int ADDITIONAL_INDEX = 17;
	
	public static final String DURATION = "duration";
	public static final int DURATION_INDEX = 18;

	public static final String TYPE = "type";//rule type.
	public static final int TYPE_INDEX = 19;
	
	public static final String RING_TIME_BEFORE_HANGUP = "ringtime";
	public static final int RING_TIME_BEFORE_HANGUP_INDEX = 20;
	
	public static final String DAYS_OF_WEEK = "daysofweek";
	public static final String HANGUP_MODE  = "hangupmode";
	public static final String BLOCK_MODE   = "blockmode";
	public static final String HOUR         = "hour";
	public static final String MINUTES      = "minutes";
	public static final String ENABLED      = "enabled";

	/**
	 * Same text as the element that backupRules writes for each rule.
	 */
	public static final String RULE_START   = "rule";
	/** The content:// style URL for this table */
    public static final Uri CONTENT_URI = Uri.parse("content://com.zalvazo.afirewall.inapp/scenes");
    /**
     * Values stored in the type column. REGULAR_LIST also serves as the leading id in the first
     * entry that getManualList returns.
     */
    public static final String REGULAR_LIST = "0";
    public static final String MANUAL_LIST = "1";

    // Public fields
    public static final String[] SCENE_QUERY_COLUMNS = {
	    _ID,
	    HOUR, 
	    MINUTES,
	    DAYS_OF_WEEK, 
	    ENABLED, 
	    BLOCK_MODE,
	    HANGUP_MODE,
	    SYSTEM_DEFAULT,
	    SCENE_END_HOURS,
	    SCENE_END_MINUTES,
	    SMS_BLOCK_MODE,
	    SMS_RESPONSE_SETUP,
	    SMS_RESPONSE_CONTENT,
	    SMS_RESPONSE_PEOPLE,
	    SMS_SMS_RESPONSE_SETUP,
	    SMS_SMS_RESPONSE_CONTENT,
	    SMS_SMS_RESPONSE_PEOPLE,
	    ADDITIONAL,
	    DURATION,
	    TYPE,
	    RING_TIME_BEFORE_HANGUP
	};
	public enum HangupMode { 
		HANGUP_DIRECTLY, 
		ACCEPT_AND_HANGUP,
		RING_AND_HANGUP,
		BE_SILENT,
		AIRPLANE_MODE,
		BE_SILENT_AND_DO_NOT_MOVE_LOG//Be silent and do not move call to call log and do not move sms to sms log. 
	};

	/**
	 * Overwrites every editable column of the row with this id and returns the number of rows the
	 * provider reports as updated, which is 0 when no row has that id. The enabled flag becomes 1
	 * or 0, and is_regular_list chooses the type value "0" or "1". Only _id is left unchanged.
	 */
	public synchronized static int setScene(
			Context context,
			int id,
			boolean enabled, int hour, int minute,
			int sceneEndTimeHour,
			int sceneEndTimeMinutes,
			DaysOfWeek weekPicker,
			int mode,
			int hangupMode, 
			int systemDefault,
			int smsMode,
			int smsSmsResponseSetup, 
			String smsSmsResponseContent,
			int smsSmsResponsePeople, 
			int smsSmsSmsResponseSetup, 
			String smsSmsSmsResponseContent,
			int smsSmsSmsResponsePeople,
			String additional,
			int sceneDuration,
			boolean is_regular_list,
			int ringtime) {
		int rows;
		// The 18 is only an initial capacity hint; ContentValues grows as more values are put.
		ContentValues values = new ContentValues(18);
		ContentResolver resolver = context.getContentResolver();
		
		values.put(SceneColumns.ENABLED, enabled ? 1 : 0);
		values.put(SceneColumns.HOUR,    hour);
		values.put(SceneColumns.MINUTES, minute);
		
		values.put(SceneColumns.SCENE_END_HOURS,    sceneEndTimeHour);
		values.put(SceneColumns.SCENE_END_MINUTES, sceneEndTimeMinutes);
		
		// Stores the day set as the integer that DaysOfWeek encodes, the same form that addScene
		// writes as 127.
		values.put(SceneColumns.DAYS_OF_WEEK, weekPicker.getCoded());
		values.put(SceneColumns.BLOCK_MODE,   mode);
		values.put(SceneColumns.HANGUP_MODE,   hangupMode);
		values.put(SceneColumns.SYSTEM_DEFAULT, systemDefault);
		values.put(SceneColumns.SMS_BLOCK_MODE, smsMode);
		values.put(SMS_RESPONSE_SETUP, smsSmsResponseSetup);		
		values.put(SMS_RESPONSE_CONTENT, smsSmsResponseContent);
		values.put(SMS_RESPONSE_PEOPLE, smsSmsResponsePeople);
        values.put(SMS_SMS_RESPONSE_SETUP, smsSmsSmsResponseSetup);
        values.put(SMS_SMS_RESPONSE_CONTENT, smsSmsSmsResponseContent);		
        values.put(SMS_SMS_RESPONSE_PEOPLE, smsSmsSmsResponsePeople);	
        values.put(ADDITIONAL, additional);
        values.put(DURATION, sceneDuration);
		values.put(TYPE, is_regular_list?"0":"1");
		values.put(RING_TIME_BEFORE_HANGUP, ringtime);
		rows = resolver.update(ContentUris.withAppendedId(SceneColumns.CONTENT_URI, id), values,
                    null, null);  
		return rows;
	}
	
	/**
	 * Removes the row with this id through the provider. The number of deleted rows is not
	 * returned, so a missing id passes silently.
	 */
	public synchronized static void deleteScene(Context context, int id) {
         ContentResolver contentResolver = context.getContentResolver();
        
         Uri uri = ContentUris.withAppendedId(SceneColumns.CONTENT_URI, id);
         contentResolver.delete(uri, null, null);
     }
	
    /**
     * Inserts a new rule with fixed defaults and returns the URI that the provider gives for the
     * new row. The context is used only to load the default label; the insert goes through the
     * resolver that is passed in. Enabled and systemdefault are not put, so their values come from
     * the provider or the table.
     */
    public synchronized static Uri addScene(Context context, ContentResolver contentResolver,
    		boolean is_regular_list) {
    	ContentValues values = new ContentValues();
    	//default to add all dayofweek
        values.put(SceneColumns.DAYS_OF_WEEK, 127);
        //using default label
        values.put(SceneColumns.ADDITIONAL, context.getResources().getString(R.string.label));
        values.put(SceneColumns.TYPE, is_regular_list?"0":"1");
        // Under the 1 << groupId masks used in removeGroup, a value of 1 selects only group 0 for
        // calls and for messages.
        values.put(BLOCK_MODE, 1);
        values.put(SMS_BLOCK_MODE, 1);
        values.put(HANGUP_MODE, 0);
        values.put(DURATION, 0);
        values.put(HOUR, 0);
        values.put(MINUTES, 0);
        values.put(SCENE_END_HOURS, 0);
        values.put(SCENE_END_MINUTES, 0);
        values.put(SMS_SMS_RESPONSE_SETUP, 0);
        values.put(SMS_SMS_RESPONSE_CONTENT, "");
        values.put(SMS_SMS_RESPONSE_PEOPLE, 0);
        values.put(SMS_RESPONSE_CONTENT, "");
        values.put(SMS_RESPONSE_SETUP, 0);
        values.put(SMS_RESPONSE_PEOPLE, 0);
        // New rules start with a ring time of 5.
        values.put(RING_TIME_BEFORE_HANGUP, 5);
    	Uri uri = contentResolver.insert(SceneColumns.CONTENT_URI, values);
    	return uri;
    }
    
    /**
     * Updates only the enabled column of one row, to 1 or 0; all other columns keep their values.
     */
    public synchronized static void enableScene(Context context, int id, boolean enabled) {
    	ContentResolver resolver = context.getContentResolver();

        ContentValues values = new ContentValues(1);
        values.put(SceneColumns.ENABLED, enabled ? 1 : 0);
        resolver.update(ContentUris.withAppendedId(SceneColumns.CONTENT_URI, id),
                values, null, null);
    }
    // Clears the group's bit from the call and sms block modes of every rule.
    public synchronized static void removeGroup(int groupId){
    	final Cursor cursor = AFirewallApp.mContext.getContentResolver().query(CONTENT_URI,
    			new String[]{_ID, BLOCK_MODE, SMS_BLOCK_MODE}, null, null, null);
    	// Reads only _id and the two block modes, so it uses positions 0 to 2 of its own
    	// projection and not the *_INDEX constants. Each row is updated one by one as the cursor
    	// advances.
    	if(cursor.getCount() > 0){
    		while(cursor.moveToNext()){
    			// Each group owns one bit. For groupId 2 the mask is 4, and a block mode of 7
    			// (groups 0, 1 and 2) becomes 7 & ~4 = 3.
    			int mask = 1 << groupId;
    			int id = cursor.getInt(0);
    			int blockmode = cursor.getInt(1);
    			int smsblockmode = cursor.getInt(2);
    			blockmode = blockmode & (~mask);
    			smsblockmode = smsblockmode & (~mask);
    			ContentValues values = new ContentValues(2);
    			values.put(BLOCK_MODE, blockmode);
    			values.put(SMS_BLOCK_MODE, smsblockmode);
    			AFirewallApp.mContext.getContentResolver().update(
        				ContentUris.withAppendedId(CONTENT_URI, id),
        				values, null, null);
    		}
    		cursor.close();
    	}else
    		cursor.close();
    }
	
	/**
	 * Builds the list entries shown for rule selection. Each entry is "id#label" then a newline
	 * and a second line. Entry 0 is the scheduled-rule list under id "0"; entries after it are the
	 * manual rules (type "1") in label order. With no manual rules, or a null cursor, the array
	 * holds only entry 0.
	 */
	public static String[] getManualList(Context context){
		String regularListString = REGULAR_LIST+"#"
				+context.getResources().getString(R.string.scheduled_rule_list)+"\n"
				+context.getResources().getString(R.string.scheduled_rule_description);
		Cursor cursor = context.getContentResolver().query(
				CONTENT_URI, SCENE_QUERY_COLUMNS,
				"type=? ", new String[]{"1"}, "additional ASC"
                );
		String[] rules;
		if (cursor == null) {
			rules = new String[]{regularListString};
			return rules;
		}
		if(cursor.getCount() == 0) {
			cursor.close(); // Close the cursor
			rules = new String[]{regularListString};
			return rules;
		} else {
			// One more slot than there are rows, because slot 0 is already taken by the
			// regular-list entry.
			rules = new String[cursor.getCount()+1];
			rules[0] = regularListString;
		}
		
		if ((cursor.getCount() > 0)) {
			cursor.moveToFirst();
			// Slot i holds cursor row i-1. The loop stops early when moveToNext reports no further
			// row.
			for(int i=1; i<=cursor.getCount(); i++){
				int id = cursor.getInt(SceneColumns.SCENE_ID_INDEX);	
				int duration = cursor.getInt(SceneColumns.DURATION_INDEX);
				String content = cursor.getString(SceneColumns.ADDITIONAL_INDEX);
				// Duration is split into hours and minutes: a duration of 90 gives
				// formatDuration(1, 30).
				rules[i] = String.valueOf(id) + "#"
						   + content +"\n"
						   + SceneLineView.formatDuration(duration/60,duration%60);
				if(!cursor.moveToNext())
					break;
			}
		}
		cursor.close(); // Close the cursor
		return rules;
	}

	/**
	 * Clears the enabled flag of every manual rule (type "1") in one update; regular rules are not
	 * touched.
	 */
	public static void disableAllManualRules(Context context){
		ContentValues values = new ContentValues(1);
		// The text "0" goes into an INTEGER column, where SQLite's type affinity stores it as the
		// integer 0.
		values.put(SceneColumns.ENABLED, "0");

		context.getContentResolver().update(
                SceneColumns.CONTENT_URI, values,
                "type=?", new String[]{"1"});
	}
	
	/**
     * Describes the rule with the given ID as readable text.
     */
public static String toString(int ruleID){
		
	    // Reads the row through the application context and builds one "name: value" line for each
	    // field. Negative ids and unknown ids return a message rather than throwing.
	    String result;
		if(ruleID < 0) {
			result = "Invalid rule ID "+ruleID;
			return result;
		}

		final ContentResolver contentResolver = AFirewallApp.mContext.getApplicationContext().getContentResolver();
		Uri contentUri = ContentUris.withAppendedId(CONTENT_URI, ruleID);
		final Cursor cursor = contentResolver.query(
			contentUri, SCENE_QUERY_COLUMNS,
            null, null, SceneColumns.DEFAULT_SORT_ORDER
            );
		if(cursor.getCount() <= 0){
			result = "This rule ID does not exist "+ruleID;
			cursor.close();
			return result;
		}
		
		cursor.moveToFirst();
		// Both block modes are group bit masks, passed to Utils.getString to describe the blocking
		// mode for calls and for messages.
		int callGroupID = cursor.getInt(SCENE_BLOCK_MODE_INDEX);
		int msgGroupID = cursor.getInt(SMS_BLOCK_MODE_INDEX);
		result = "Start time: " + cursor.getInt(SCENE_HOUR_INDEX) + ":"+cursor.getInt(SCENE_MINUTES_INDEX)+"\n";
		result += "End time: " + cursor.getInt(SCENES_END_HOURS_INDEX) + ":"+cursor.getInt(SCENES_END_MINUTES_INDEX)+"\n";
		result += "Days of week: " + new DaysOfWeek(cursor.getInt(SCENE_DAYS_OF_WEEK_INDEX)).toString(AFirewallApp.mContext, false)+"\n";
		// Only a stored value of exactly 1 prints true; any other value prints false.
		result += "Is the rule enabled? "+(cursor.getInt(SCENE_ENABLED_INDEX)==1?true:false)+"\n";
		result += "Call Sms response setup: "+(cursor.getInt(SMS_RESPONSE_SETUP_INDEX))+"\n";
		result += "Call Sms response content: "+(cursor.getString(SMS_RESPONSE_CONTENT_INDEX))+"\n";
		result += "Call Sms response people: "+(cursor.getInt(SMS_RESPONSE_PEOPLE_INDEX))+"\n";
		result += "Sms Sms reponse setup: "+(cursor.getInt(SMS_SMS_RESPONSE_SETUP_INDEX))+"\n";
		result += "Sms Sms repsonse content: "+(cursor.getString(SMS_SMS_RESPONSE_CONTENT_INDEX))+"\n";
		result += "Sms Sms response people: "+(cursor.getInt(SMS_SMS_RESPONSE_PEOPLE_INDEX))+"\n";
		int duration = cursor.getInt(SceneColumns.DURATION_INDEX);
		// Duration is shown as hours:minutes without zero padding, so 65 prints as 1:5.
		int minutes = duration%60;
		int hour = duration/60;
		result += "Manual duration: " + hour+ ":"+minutes+"\n";
		result += "Is system default rule:"+cursor.getInt(SceneColumns.SYSTEM_DEFAULT_INDEX)+"\n";
		result += "Rule label is: "+cursor.getString(SceneColumns.ADDITIONAL_INDEX)+"\n";
		result += "Rule type is:"+("0".equals(cursor.getString(SceneColumns.TYPE_INDEX))?"Regular rule":"Manual rule")+"\n";
		result += "Hangup mode is :"+cursor.getInt(SceneColumns.SCENE_HANGUP_MODE_INDEX)+"\n";
		result += "Ring time is : "+cursor.getInt(SceneColumns.RING_TIME_BEFORE_HANGUP_INDEX)+"\n";
		// The call line and the SMS line pass the same hangup mode and differ only in the group
		// mask.
		result += "Call blocking mode: " + Utils.getString(cursor.getInt(SCENE_HANGUP_MODE_INDEX), callGroupID, true) + "\n";
		result += "Sms blocking mode: "+Utils.getString(cursor.getInt(SCENE_HANGUP_MODE_INDEX), msgGroupID, true) + "\n";

		cursor.close();

		return result;
	}

/**
 * Exports all rules to rules.xml. A non-null statusInterface receives onStartReadDatabase, then
 * either onFinishToExport at once when the table is empty, or onStartToExport(count), onAddRate
 * for each rule and onFinishToExport at the end. When there are no rules, nothing is written and
 * any earlier rules.xml is kept.
 */
public static void backupRules(ExportStatusInterface statusInterface){
		if(statusInterface != null)
			statusInterface.onStartReadDatabase(AFirewallApp.mContext.getResources().getString(R.string.rules));
		Cursor cursor = AFirewallApp.mContext.getContentResolver().query(
				SceneColumns.CONTENT_URI, 
				SCENE_QUERY_COLUMNS,
				null, null, 
				DEFAULT_SORT_ORDER);
		if(cursor.getCount() <= 0){
			cursor.close();
			if(statusInterface != null)
				statusInterface.onFinishToExport();
			return;
		}
		
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			if(statusInterface != null)
				statusInterface.onStartToExport(cursor.getCount());
			// Turns on the XmlPull indent feature so that the file gets line breaks and
			// indentation.
			serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", "rules");
			// The root element records the rule count and the app version code used to write the
			// file.
			serializer.attribute("", "number", String.valueOf(cursor.getCount()));
			serializer.attribute("", "versionCode", String.valueOf(AFirewallApp.getVersionCode()));
			
			// A fresh cursor sits before the first row, so moveToNext visits every row, starting
			// with the first.
			while(cursor.moveToNext()){
				serializer.startTag("", "rule");
				serializer.startTag("", "hour");
					serializer.text(String.valueOf(cursor.getInt(SceneColumns.SCENE_HOUR_INDEX)));//hour
				serializer.endTag("", "hour");
				
				serializer.startTag("", "minutes");
					serializer.text(String.valueOf(cursor.getInt(SceneColumns.SCENE_MINUTES_INDEX)));//minutes
				serializer.endTag("", "minutes");
				
				serializer.startTag("", "daysofweek");
					serializer.text(String.valueOf(cursor.getInt(SceneColumns.SCENE_DAYS_OF_WEEK_INDEX)));//daysofweek
				serializer.endTag("", "daysofweek");
				
				serializer.startTag("", "enabled");
					// Written as "true" or "false", not as the stored 1 or 0.
					serializer.text(String.valueOf(cursor.getInt(SceneColumns.SCENE_ENABLED_INDEX)==1));//enabled
				serializer.endTag("", "enabled");
				
				serializer.startTag("", "blockmode");
					serializer.text(String.valueOf(cursor.getInt(SceneColumns.SCENE_BLOCK_MODE_INDEX)));//blockmode
				serializer.endTag("", "blockmode");
				
				serializer.startTag("", "hangupmode");
					serializer.text(String.valueOf(cursor.getInt(SceneColumns.SCENE_HANGUP_MODE_INDEX)));//hangupmode
				serializer.endTag("", "hangupmode");
				
				serializer.startTag("", "systemdefault");
					serializer.text(String.valueOf(cursor.getInt(SceneColumns.SYSTEM_DEFAULT_INDEX)));//systemdefault
				serializer.endTag("", "systemdefault");
				
				serializer.startTag("", "sceneendhours");
					serializer.text(String.valueOf(cursor.getInt(SceneColumns.SCENES_END_HOURS_INDEX)));//sceneendhours
				serializer.endTag("", "sceneendhours");
				
				serializer.startTag("", "sceneendminutes");
					serializer.text(String.valueOf(cursor.getInt(SceneColumns.SCENES_END_MINUTES_INDEX)));//sceneendminutes
				serializer.endTag("", "sceneendminutes");
				
				serializer.startTag("", "smsblockmode");
					serializer.text(String.valueOf(cursor.getInt(SceneColumns.SMS_BLOCK_MODE_INDEX)));//smsblockmode
				serializer.endTag("", "smsblockmode");
				
				serializer.startTag("", "smsresponsesetup");
					serializer.text(String.valueOf(cursor.getInt(SceneColumns.SMS_RESPONSE_SETUP_INDEX)));//smsresponsesetup
				serializer.endTag("", "smsresponsesetup");
				
				serializer.startTag("", "smsresponsecontent");
					// getString returns null for an empty column, and String.valueOf then writes
					// the text "null".
					serializer.text(String.valueOf(cursor.getString(SceneColumns.SMS_RESPONSE_CONTENT_INDEX)));//smsresponsecontent
				serializer.endTag("", "smsresponsecontent");
				
				serializer.startTag("", "smsresponsepeople");
					serializer.text(String.valueOf(cursor.getInt(SceneColumns.SMS_RESPONSE_PEOPLE_INDEX)));//smsresponsepeople
				serializer.endTag("", "smsresponsepeople");
				
				serializer.startTag("", "smssmsresponsesetup");
					serializer.text(String.valueOf(cursor.getInt(SceneColumns.SMS_SMS_RESPONSE_SETUP_INDEX)));//smssmsresponsesetup
				serializer.endTag("", "smssmsresponsesetup");
				
				serializer.startTag("", "smssmsresponsecontent");
					serializer.text(String.valueOf(cursor.getString(SceneColumns.SMS_SMS_RESPONSE_CONTENT_INDEX)));//smssmsresponsecontent
				serializer.endTag("", "smssmsresponsecontent");
				
				serializer.startTag("", "smssmsresponsepeople");
					serializer.text(String.valueOf(cursor.getInt(SceneColumns.SMS_SMS_RESPONSE_PEOPLE_INDEX)));//smssmsresponsepeople
				serializer.endTag("", "smssmsresponsepeople");
				
				serializer.startTag("", "additional");
					serializer.text(String.valueOf(cursor.getString(SceneColumns.ADDITIONAL_INDEX)));//additional
				serializer.endTag("", "additional");
				
				serializer.startTag("", "duration");
					serializer.text(String.valueOf(cursor.getInt(SceneColumns.DURATION_INDEX)));//duration
				serializer.endTag("", "duration");
				
				serializer.startTag("", "ringtime");
					serializer.text(String.valueOf(cursor.getInt(SceneColumns.RING_TIME_BEFORE_HANGUP_INDEX)));//ring time
				serializer.endTag("", "ringtime");
				
				serializer.startTag("", "type");
					serializer.text(String.valueOf(cursor.getString(SceneColumns.TYPE_INDEX)));//type
				serializer.endTag("", "type");
				
				// Two readable descriptions of the call and message blocking modes are written
				// after the raw columns; they come from Utils.getString with the hangup mode and
				// each group mask.
				serializer.startTag("", "CallBlockingModeTranslation");
					serializer.text(
						Utils.getString(
								cursor.getInt(SceneColumns.SCENE_HANGUP_MODE_INDEX),
								cursor.getInt(SceneColumns.SCENE_BLOCK_MODE_INDEX), true));
				serializer.endTag("", "CallBlockingModeTranslation");
				
				serializer.startTag("", "MessageBlockingModeTranslation");
					serializer.text(
						Utils.getString(
								cursor.getInt(SceneColumns.SCENE_HANGUP_MODE_INDEX),
								cursor.getInt(SceneColumns.SMS_BLOCK_MODE_INDEX), true));
				serializer.endTag("", "MessageBlockingModeTranslation");
				
				serializer.endTag("", "rule");
				
				// getPosition is zero-based, so progress runs from 0 to count-1, while
				// restoreRules reports 1 to count.
				if(statusInterface != null)
					statusInterface.onAddRate(cursor.getPosition());
			}
			serializer.endTag("", "rules");
			serializer.endDocument();
			// The cursor is closed before the file is written, since every row has already been
			// serialised into the StringWriter.
			cursor.close();

			// The whole document is built in memory first, so a failure while serialising leaves
			// no partial file.
			BackupAndRestore.writeStringToFile("rules.xml", writer.toString());
		} catch (Exception e) {
			cursor.close();
			// Any failure in the block ends the export with a RuntimeException; onFinishToExport
			// is not called in that case.
			throw new RuntimeException(e);
		}
		if(statusInterface != null)
			statusInterface.onFinishToExport();
	}
	
	/**
	 * Reads rules.xml and merges it into the table, returning the number of rules in the file, or
	 * -1 when reading or parsing fails. statusInterface is used without a null check, so callers
	 * must pass one. A parsed rule whose label matches a stored row overwrites that row; any other
	 * rule is added as a new row.
	 */
	public static int restoreRules(ImportStatusInterface statusInterface){
		int restoreCount = -1;
		ArrayList<Rule> rules = new ArrayList<Rule>();
		SAXParserFactory factory = SAXParserFactory.newInstance();
		try {
			// Disables external entity loading so that a backup file cannot pull in outside
			// content while it is parsed.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
			// The parser does not support switching these features
		}
		try {
			statusInterface.onStartReadFile("rules.xml");
			SAXParser parser = factory.newSAXParser();
			RuleSaxParserHandler handler = new RuleSaxParserHandler();
			parser.parse(
					new FileInputStream(new File(BackupAndRestore.getBackupFilePath("rules.xml"))), 
					handler);
			rules = handler.getRules();
			if(rules != null)
				statusInterface.onStartToAdd(rules.size());
		} catch (Exception e) {
			// Any failure while opening or parsing the file returns -1 before any row is inserted
			// or updated.
			return restoreCount;
		}
		if(rules == null) return restoreCount;
		int i = 0;
		for(Rule r:rules){
			int sameWithOne = -1;
			// Matching is by label only. If the file holds two rules with the same label that is
			// not yet stored, the first is inserted and the second then matches it and overwrites
			// it.
			if((sameWithOne = isSameAsOneOfDB(r)) == -1){
				AFirewallApp.mContext.getContentResolver().insert(
						CONTENT_URI, r.toContentValues());
			}else{//update existing rule
				AFirewallApp.mContext.getContentResolver().update(
						ContentUris.withAppendedId(
								CONTENT_URI, 
								sameWithOne), 
						r.toContentValues(), null, null);
			}
			i++;
			// Progress is reported after each rule, counting from 1.
			statusInterface.onAddRate(i);
		}
		statusInterface.onFinishToAdd();
		// The count includes rules that updated an existing row as well as rules that were
		// inserted.
		restoreCount = rules.size();
		
		return restoreCount;
	}
	
	/**
	 * Looks for a stored rule with the same label.
	 * @return rule ID or -1
	 */
	public static int isSameAsOneOfDB(Rule rule){
		// Scans the whole table on every call and returns the id of the first row, in label order,
		// whose label equals the rule's label. restoreRules therefore performs one full scan for
		// each restored rule.
		int result = -1;
		// Only the label of curRule is filled, because compareTo looks at nothing else.
		Rule curRule = new Rule();
		Cursor cursor = AFirewallApp.mContext.getContentResolver().query(
				SceneColumns.CONTENT_URI, 
				SCENE_QUERY_COLUMNS, 
				null, null, 
				DEFAULT_SORT_ORDER);
		if(cursor.getCount() > 0){
			while (cursor.moveToNext()) {
				int id = cursor.getInt(SceneColumns.SCENE_ID_INDEX);
				curRule.mAdditional = cursor.getString(SceneColumns.ADDITIONAL_INDEX);
				if(rule.compareTo(curRule) == 1){
					result = id;
					break;
				}
			}
			cursor.close();
		}else
			cursor.close();
		return result;
	}
	
	/**
	 * A rule read from a backup file.
	 */
	public static class Rule implements Comparable<Rule>{
		/**
		 * Fields mirror the table columns. mEnabled and mSystemDefault are not put by
		 * toContentValues, so a restored rule never changes those two columns.
		 */
		boolean mEnabled;
		int mStartHour;
		int mStartMinute;
		int mEndHour;
		int mEndMinute;
		int mDaysOfWeek;
		int mHangupMode;
		int mSystemDefault;
		int mRingTime;
		int mBlockMode;
		int mSmsBlockMode;
		int mCallSmsResponseSetup;
		String mCallSmsResponseContent;
		int mCallSmsResponsePeople;
		int mSmsSmsResponseSetup;
		String mSmsSmsResponseContent;
		int mSmsSmsResponsePeople;
		/**
		 * Starts as the empty string, so compareTo has a non-null label to call equals on when
		 * this object was given no label.
		 */
		String mAdditional = "";
		int mDuration;
		String mType;
		/**
		 * Returns 1 when both labels are equal, otherwise 0.
		 */
		public int compareTo(Rule another){
			// Exact, case-sensitive match: "Work" and "work" count as different rules. Callers
			// test for the value 1 rather than for 0.
			if(this.mAdditional.equals(another.mAdditional))
				return 1;
			return 0;
		}
		
		/**
		 * Maps the fields onto column names for an insert or update. _id is not set, so an insert
		 * gets a new id from the provider and an update keeps the row's id.
		 */
		public ContentValues toContentValues(){
    		ContentValues result = new ContentValues();
			result.put(SceneColumns.HOUR,    mStartHour);
			result.put(SceneColumns.MINUTES, mStartMinute);
			
			result.put(SceneColumns.SCENE_END_HOURS,    mEndHour);
			result.put(SceneColumns.SCENE_END_MINUTES, mEndMinute);
			
			result.put(SceneColumns.DAYS_OF_WEEK, mDaysOfWeek);
			result.put(SceneColumns.BLOCK_MODE,   mBlockMode);
			result.put(SceneColumns.HANGUP_MODE,   mHangupMode);
			result.put(SceneColumns.SMS_BLOCK_MODE, mSmsBlockMode);
			result.put(SMS_RESPONSE_SETUP, mCallSmsResponseSetup);		
			result.put(SMS_RESPONSE_CONTENT, mCallSmsResponseContent);
			result.put(SMS_RESPONSE_PEOPLE, mCallSmsResponsePeople);
	        result.put(SMS_SMS_RESPONSE_SETUP, mSmsSmsResponseSetup);
	        result.put(SMS_SMS_RESPONSE_CONTENT, mSmsSmsResponseContent);		
	        result.put(SMS_SMS_RESPONSE_PEOPLE, mSmsSmsResponsePeople);	
	        result.put(ADDITIONAL, mAdditional);
	        result.put(DURATION, mDuration);
			// The type text from the backup is stored as read, so a value other than "0" or "1" is
			// stored unchanged.
			result.put(TYPE, mType);
			result.put(RING_TIME_BEFORE_HANGUP, mRingTime);
    		return result;
		}
	} 
}
