/*
 * Holds the key names for the blocked-conversation settings and reads several of them as booleans
 * from the app's default SharedPreferences, which it looks up through AFirewallApp.mContext on
 * every call. The getters cache nothing, so each returns the value stored at call time, or a fixed
 * default when the key is unset. The one setter commits at once, so a getter called after it sees
 * the new value. backupSettings writes a fixed set of these settings into a caller's
 * XmlSerializer, one element per key, with the stored value as its text.
 */
package com.zalvazo.afirewall.inapp.settings;

import android.app.NotificationManager;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zalvazo.afirewall.inapp.AFirewallApp;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

/**
 * 
 * The class is for getting or setting the blocked conversation settings.
 *
 */
public class BlockedConversationSettingsUtils {
	
	static NotificationManager mNM = null;
	public static final String KEY_FOR_BLOCK_CALL_DURING_A_CALL = "block_call_during_a_call";
	public static final String KEY_FOR_BLOCKED_CALL_NOTIFICATION_SETTINGS = "blocked_call_notification_settings";
	public static final String KEY_FOR_BLOCKED_SMS_NOTIFICATION_SETTINGS = "blocked_sms_notification_settings";
	/**
	 * The constant name differs from the stored key: this setting is saved under "hangup_mode",
	 * the same key backupSettings writes first.
	 */
	public static final String FORWARD_WHEN_BUSY = "hangup_mode";
	public static final String CHINA_FORWARD_WHEN_BUSY = "china_forward_when_busy";
	public static final String ANSWER_HOLD_TIME = "answer_hold_time";
	public static final String BLOCK_OUTGOING_CALL = "block_outgoing_call";	
	public static final String APPLY_SMS_KEYWORDS_BLOCKING_FOR_CONTACTS = "apply_sms_keywords_blocking_for_contacts";
	public static final String SMS_BLOCK_KEYWORDS = "sms_block_keywords";
	/**
	 * This and IS_RECORD_BLOCKED_LOG hold the same key, "blocking_record_enable", so either name
	 * reads and writes the same stored value.
	 */
	public static final String IS_ENABLE_RECORD_BLOCKING_LOG = "blocking_record_enable";
	public static final String IS_RECORD_BLOCKED_LOG = "blocking_record_enable";
	public static final String BLOCKED_SMS_DELIVERY_REPORTS = "pref_key_blocked_sms_delivery_reports";
	public static final String MOVE_OUTGOING_MESSAGE="outgoing_sms";
	public static final String MOVE_OUTGOING_CALL_LOG="outgoing_call";
	public static final String BACKUP_BLOCKED_LOG_TO_EMAIL = "backup_blocked_log_to_email";
	public static final String BACKUP_LOG_TO_SD = "backup_log_to_sd";

	
	static public boolean getBlockOutgoingCall()
	{
		
		// AFirewallApp.mContext must be set before any getter here runs, because every call looks
		// up the default preferences from it.
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences( AFirewallApp.mContext );
		return sharedPrefs.getBoolean(BLOCK_OUTGOING_CALL, false);
	}
	
	static public boolean getBlacklistOutgoingCallLog()
	{		
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences( AFirewallApp.mContext );
		// This getter defaults to true, unlike the others here, so it returns true until the key
		// has been stored as false.
		return sharedPrefs.getBoolean(MOVE_OUTGOING_CALL_LOG, true);
	}
	
	static public boolean getBlacklistOutgoingSms()
	{		
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences( AFirewallApp.mContext );
		return sharedPrefs.getBoolean(MOVE_OUTGOING_MESSAGE, false);
	}
	
	public static final String AVOID_MISSED_CALL_NOTIFICATION = "avoid_missed_call_notification";
	static public boolean getAvoidMissedCallNotification()
	{		
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences( AFirewallApp.mContext );
		return sharedPrefs.getBoolean(AVOID_MISSED_CALL_NOTIFICATION, false);
	}
	
	static public boolean getBackupBlockedLogToEmail()
	{
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences( AFirewallApp.mContext );
		return sharedPrefs.getBoolean(BACKUP_BLOCKED_LOG_TO_EMAIL, false);
	}
	
	static public void setBackupBlockedLogToEmail(boolean onOff)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( AFirewallApp.mContext );
	  	SharedPreferences.Editor prefEditor = prefs.edit();
	  	prefEditor.putBoolean(BACKUP_BLOCKED_LOG_TO_EMAIL, onOff);
	    // commit() writes synchronously and returns whether the write succeeded; that result is
	    // dropped here.
	    prefEditor.commit();
	}
	
	static public boolean getDeliveryReport()
	{
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences( AFirewallApp.mContext );
		return sharedPrefs.getBoolean(BLOCKED_SMS_DELIVERY_REPORTS, false);
	}
	
	static public boolean getBackupLogToSd()
	{
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences( AFirewallApp.mContext );
		return sharedPrefs.getBoolean(BACKUP_LOG_TO_SD, false);
	}
	
    /**
     * Writes sibling elements in a fixed order, each named after its preference key, with
     * String.valueOf of the stored value as text. The two list settings are read as strings and
     * the rest as booleans. For example, if outgoing_sms was never stored, the output holds
     * <outgoing_sms>false</outgoing_sms>. The serializer must already be in a state that accepts a
     * start tag, and the caller closes any enclosing element afterward.
     */
    static public void backupSettings(final SharedPreferences sharedPrefs, final XmlSerializer serializer)
    {
		// Backup the settings and their SharedPreference value. 
		try {  
		    // Call settings. 
		    serializer.startTag("", "hangup_mode");
		    // hangup_mode is read with getString, so it must be stored as a string; a value of
		    // another type makes this call throw ClassCastException, which is not caught here, and
		    // the backup stops at that point.
		    serializer.text(String.valueOf(sharedPrefs.getString("hangup_mode", "0")));
		    serializer.endTag("", "hangup_mode");

		    serializer.startTag("", "answer_hold_time");
		    // answer_hold_time is also read as a string, and "50" is written when it is unset.
		    serializer.text(String.valueOf(sharedPrefs.getString("answer_hold_time", "50")));
		    serializer.endTag("", "answer_hold_time");

		    serializer.startTag("", "outgoing_call");
		    serializer.text(String.valueOf(sharedPrefs.getBoolean("outgoing_call", false)));
		    serializer.endTag("", "outgoing_call");

		    // Message settings.
		    serializer.startTag("", "outgoing_sms");
		    serializer.text(String.valueOf(sharedPrefs.getBoolean("outgoing_sms", false)));
		    serializer.endTag("", "outgoing_sms");

		    serializer.startTag("", "apply_sms_keywords_blocking_for_contacts");
		    serializer.text(String.valueOf(sharedPrefs.getBoolean("apply_sms_keywords_blocking_for_contacts", false)));
		    serializer.endTag("", "apply_sms_keywords_blocking_for_contacts");

		    // Others. 
		    serializer.startTag("", "blocking_record_enable");
		    // This key is written as true when unset, while every other boolean in this backup
		    // defaults to false.
		    serializer.text(String.valueOf(sharedPrefs.getBoolean("blocking_record_enable", true)));
		    serializer.endTag("", "blocking_record_enable");

		    serializer.startTag("", "avoid_missed_call_notification");
		    serializer.text(String.valueOf(sharedPrefs.getBoolean("avoid_missed_call_notification", false)));
		    serializer.endTag("", "avoid_missed_call_notification");

		    serializer.startTag("", "backup_blocked_log_to_email");
		    serializer.text(String.valueOf(sharedPrefs.getBoolean("backup_blocked_log_to_email", false)));
		    serializer.endTag("", "backup_blocked_log_to_email");

		    serializer.startTag("", "blocked_call_notification_checkbox_preference");
		    serializer.text(String.valueOf(sharedPrefs.getBoolean("blocked_call_notification_checkbox_preference", false)));
		    serializer.endTag("", "blocked_call_notification_checkbox_preference");

		    serializer.startTag("", "blocked_sms_notification_checkbox_preference");
		    serializer.text(String.valueOf(sharedPrefs.getBoolean("blocked_sms_notification_checkbox_preference", false)));
		    serializer.endTag("", "blocked_sms_notification_checkbox_preference");

		    serializer.startTag("", "pref_key_blocked_sms_delivery_reports");
		    serializer.text(String.valueOf(sharedPrefs.getBoolean("pref_key_blocked_sms_delivery_reports", false)));
		    serializer.endTag("", "pref_key_blocked_sms_delivery_reports");

		    // This is the last element written; its key equals KEY_FOR_BLOCK_CALL_DURING_A_CALL.
		    serializer.startTag("", "block_call_during_a_call");
		    serializer.text(String.valueOf(sharedPrefs.getBoolean("block_call_during_a_call", false)));
		    serializer.endTag("", "block_call_during_a_call");
		    
		}  catch (IllegalArgumentException e) {  
		    // On any serializer failure the trace is printed and the failure is rethrown. Elements
		    // after the failing one are not written, and the caller gets an unchecked exception.
		    e.printStackTrace();
		    throw e;
		}  catch (IllegalStateException e) {  
		    e.printStackTrace();
		    throw e;
		}  catch (IOException e) {  
		    e.printStackTrace();
		    throw new RuntimeException(e);
		}
    }
}
