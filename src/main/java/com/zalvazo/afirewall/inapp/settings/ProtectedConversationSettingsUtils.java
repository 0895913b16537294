/*
 * Defines the key names for the protected-conversation settings, reads two of them as booleans
 * from the default SharedPreferences, and writes four settings into a caller's XmlSerializer for
 * backup. Each getter looks up the preferences through AFirewallApp.mContext on every call and
 * returns false when its key is unset.
 */
package com.zalvazo.afirewall.inapp.settings;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zalvazo.afirewall.inapp.AFirewallApp;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

/**
 * 
 * The class is for getting or setting the protected conversation settings.
 *
 */
public class ProtectedConversationSettingsUtils {
	public static final String BACKUP_PROTECTED_LOG_TO_EMAIL = "backup_protected_log_to_email";
	public static final String KEY_FOR_PROTECTED_CALL_NOTIFICATION_SETTINGS = "protected_call_notification_settings";
	public static final String KEY_FOR_PROTECTED_SMS_NOTIFICATION_SETTINGS = "protected_sms_notification_settings";
	public static final String PROTECTED_SMS_DELIVERY_REPORTS = "pref_key_protected_sms_delivery_reports";
	
	/**
	 * Reads BACKUP_PROTECTED_LOG_TO_EMAIL, the same key that the backup checkbox in
	 * ProtectedConversationSettings stores.
	 */
	static public boolean getBackupBlockedLogToEmail()
	{
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences( AFirewallApp.mContext );
		return sharedPrefs.getBoolean(BACKUP_PROTECTED_LOG_TO_EMAIL, false);
	}
	
	static public boolean getDeliveryReport()
	{
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences( AFirewallApp.mContext );
		return sharedPrefs.getBoolean(PROTECTED_SMS_DELIVERY_REPORTS, false);
	}
	
    /**
     * Writes each boolean setting as an element named after its key, with text "true" or "false",
     * and an unset key gives "false". For example, a delivery-report setting that was switched off
     * gives
     * <pref_key_protected_sms_delivery_reports>false</pref_key_protected_sms_delivery_reports>.
     * The serializer must already accept a start tag, and the caller closes any enclosing element.
     */
    static public void backupSettings(final SharedPreferences sharedPrefs, final XmlSerializer serializer)
    {
		// Backup the settings and their SharedPreference value. 
		try {  
		    serializer.startTag("", "backup_protected_log_to_email");
		    // The first element uses the same key that getBackupBlockedLogToEmail reads.
		    serializer.text(String.valueOf(sharedPrefs.getBoolean("backup_protected_log_to_email", false)));
		    serializer.endTag("", "backup_protected_log_to_email");

		    serializer.startTag("", "protected_call_notification_checkbox_preference");
		    serializer.text(String.valueOf(sharedPrefs.getBoolean("protected_call_notification_checkbox_preference", false)));
		    serializer.endTag("", "protected_call_notification_checkbox_preference");

		    // Message settings.
		    serializer.startTag("", "protected_sms_notification_checkbox_preference");
		    serializer.text(String.valueOf(sharedPrefs.getBoolean("protected_sms_notification_checkbox_preference", false)));
		    serializer.endTag("", "protected_sms_notification_checkbox_preference");

		    serializer.startTag("", "pref_key_protected_sms_delivery_reports");
		    serializer.text(String.valueOf(sharedPrefs.getBoolean("pref_key_protected_sms_delivery_reports", false)));
		    serializer.endTag("", "pref_key_protected_sms_delivery_reports");
		}  catch (IllegalArgumentException e) {  
		    // A failure prints the trace and ends the method. Later elements are skipped and the
		    // exception is passed on to the caller.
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
