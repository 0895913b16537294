/*
 * Reads the blocked-call notification settings from the app's default shared preferences and
 * writes them out as XML elements for backup. Each getter supplies its own default when a key is
 * unset, and all getters need AFirewallApp.mContext to be set. The preference keys double as the
 * XML tag names. For each key that has a getter, backupSettings uses the same default, so an unset
 * value is backed up as the value the app would read.
 */
package com.zalvazo.afirewall.inapp.settings;

import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.zalvazo.afirewall.inapp.AFirewallApp;
import com.zalvazo.afirewall.inapp.kernel.AFirewallNotification;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class BlockedCallNotificationSettingsUtils {
	
	public final static String NOTIFICATION_CONTENT = "blocked_call_notification_content"; 
	public final static String NOTIFICATION_ICON = "blockedCallNotificationIconList"; 
	public final static String NOTIFICATION_TITLE = "blocked_call_notification_title"; 
	public final static String NOTIFICATION_VIBRATE = "blocked_call_vibrate"; 
	public final static String NOTIFICATION_AUTO_CANCEL = "blocked_call_auto_cancel"; 
	public final static String TEST_BLOCKED_CALL_NOTIFICATION = "test_blocked_call_notification";
	public final static String NOTIFICATION_RINGTONE = "blocked_call_ringtone";
	public final static String PRIVACY_MODE = "blocked_call_privacy_mode";
	
	
	public static String getNotificationTitle(){
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(AFirewallApp.mContext);
		
		return pref.getString(NOTIFICATION_TITLE, "");
	}
	
	public static String getNotificationContent(){
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(AFirewallApp.mContext);
		
		return pref.getString(NOTIFICATION_CONTENT, "");
	}
	
	public static String getNotificationVibrate(){
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(AFirewallApp.mContext);
		
		return pref.getString(NOTIFICATION_VIBRATE, "always");
	}
	
	public static Uri getRingtoneUri(){
		
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(AFirewallApp.mContext);
		
		String strUri = pref.getString(NOTIFICATION_RINGTONE, AFirewallNotification.SYSTEM_DEFAULT_NOTIFICATION_URI_STRING);
		
		// An unset key yields the system default notification URI, while a stored empty string
		// yields null rather than a parsed Uri.
		return "".equals(strUri) ? null : Uri.parse(strUri);
	}
	
	public static boolean getNotificationAutoCancel(){
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(AFirewallApp.mContext);
		
		return pref.getBoolean(NOTIFICATION_AUTO_CANCEL, false);
	}
	
	public static int getNotificationIcon(){
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(AFirewallApp.mContext);
		
		// The icon choice is stored as a string, so "3" returns 3; the value must be a decimal
		// integer or Integer.valueOf throws NumberFormatException.
		return Integer.valueOf(pref.getString(NOTIFICATION_ICON, "1"));
	}
	
	/**
	 * Writes seven elements in a fixed order with no namespace into a serializer the caller
	 * supplies. Any serializer exception is printed and swallowed. Elements written before the
	 * failure stay in the output, and the caller is not told.
	 */
	public static void backupSettings(SharedPreferences pref, XmlSerializer xml){
		try {
			xml.startTag("", PRIVACY_MODE);
			// Booleans and strings alike are written as text through String.valueOf, such as
			// "false" or "1".
			xml.text(String.valueOf(pref.getBoolean(PRIVACY_MODE, false)));
			xml.endTag("", PRIVACY_MODE);
			
			
			xml.startTag("", NOTIFICATION_ICON);
			xml.text(String.valueOf(pref.getString(NOTIFICATION_ICON, "1")));
			xml.endTag("", NOTIFICATION_ICON);
			
			xml.startTag("", NOTIFICATION_TITLE);
			xml.text(String.valueOf(pref.getString(NOTIFICATION_TITLE, "")));
			xml.endTag("", NOTIFICATION_TITLE);
			
			xml.startTag("", NOTIFICATION_CONTENT);
			xml.text(String.valueOf(pref.getString(NOTIFICATION_CONTENT, "")));
			xml.endTag("", NOTIFICATION_CONTENT);

			xml.startTag("", NOTIFICATION_VIBRATE);
			xml.text(String.valueOf(pref.getString(NOTIFICATION_VIBRATE, "always")));
			xml.endTag("", NOTIFICATION_VIBRATE);
			
			xml.startTag("", NOTIFICATION_RINGTONE);
			xml.text(String.valueOf(pref.getString(NOTIFICATION_RINGTONE, AFirewallNotification.SYSTEM_DEFAULT_NOTIFICATION_URI_STRING)));
			xml.endTag("", NOTIFICATION_RINGTONE);
			
			xml.startTag("", NOTIFICATION_AUTO_CANCEL);
			xml.text(String.valueOf(pref.getBoolean(NOTIFICATION_AUTO_CANCEL, false)));
			xml.endTag("", NOTIFICATION_AUTO_CANCEL);
			
		
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}

}
