/*
 * Reads the protected-call notification settings from the app's default shared preferences and
 * writes them, with a privacy-mode flag, to an XML backup. Getters open the preferences through
 * AFirewallApp.mContext on each call, so they reflect the last saved value and need that context
 * to be set first. The key constants tie the getters, backupSettings and the settings screen
 * together. Each getter's default matches the one backupSettings writes for a missing key.
 */
package com.zalvazo.afirewall.inapp.settings;

import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.zalvazo.afirewall.inapp.AFirewallApp;
import com.zalvazo.afirewall.inapp.kernel.AFirewallNotification;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class ProtectedCallNotificationSettingsUtils {
	
	/**
	 * Only backupSettings uses this key here; no getter reads it.
	 */
	public static final String PRIVACY_MODE = "protected_call_privacy_mode";
	
	public static final String NOTIFICATION_ICON = "protectedCallNotificationIconList";
	public static final String NOTIFICATION_TITLE = "protected_call_notification_title";
	public static final String NOTIFICATION_CONTENT = "protected_call_notification_content";
	public static final String NOTIFICATION_VIBRATE = "protected_call_vibrate";
	public static final String NOTIFICATION_RINGTONE = "protected_call_ringtone";
	public static final String NOTIFICATION_AUTO_CANCEL = "protected_call_auto_cancel";

	/**
	 * Key of the test entry that ProtectedCallNotificationSettingsOld listens to in order to show
	 * a sample notification.
	 */
	public static final String TEST_PROTECTED_CALL_NOTIFICATION = "test_protected_call_notification";
	
	public static String getNotificationTitle() {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(AFirewallApp.mContext);
		String result = prefs.getString(ProtectedCallNotificationSettingsUtils.NOTIFICATION_TITLE,
				"");
		return result;
	}

	public static String getNotificationContent() {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(AFirewallApp.mContext);
		String result = prefs.getString(ProtectedCallNotificationSettingsUtils.NOTIFICATION_CONTENT,
				"");
		return result;
	}

	public static String getNotificationVibrate() {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(AFirewallApp.mContext);
		// Unset reads as "always", the same default that backupSettings writes.
		String result = prefs.getString(ProtectedCallNotificationSettingsUtils.NOTIFICATION_VIBRATE,
				"always");
		return result;
	}

	public static Uri getRingtoneUri() {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(AFirewallApp.mContext);
		String uriString = prefs.getString(ProtectedCallNotificationSettingsUtils.NOTIFICATION_RINGTONE,
				AFirewallNotification.SYSTEM_DEFAULT_NOTIFICATION_URI_STRING);
		// A stored empty string returns null, while a missing key parses the default constant
		// instead.
		if ("".equals(uriString)) {
			return null;
		} else {
			return Uri.parse(uriString);
		}
	}

	public static boolean getNotificationAutoCancel() {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(AFirewallApp.mContext);
		boolean value = prefs.getBoolean(ProtectedCallNotificationSettingsUtils.NOTIFICATION_AUTO_CANCEL, 
			false);
		return value;
	}

	public static int getNotificationIcon() {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(AFirewallApp.mContext);
		// The icon is stored as text: unset gives "9" and so 9, and a stored "4" gives 4.
		// Non-numeric text makes Integer.valueOf throw NumberFormatException, which is not caught
		// here.
		String result = prefs.getString(ProtectedCallNotificationSettingsUtils.NOTIFICATION_ICON, "9");
		return Integer.valueOf(result);
	}
	
	/**
	 * Emits seven elements in a fixed order, privacy mode first and auto-cancel last. Each is
	 * named by its key with an empty namespace and carries the value from the passed prefs as
	 * text, with booleans written as "true" or "false". Any serializer exception is printed and
	 * swallowed, so a partial backup still returns normally.
	 */
	public static void backupSettings(SharedPreferences prefs,
			XmlSerializer serializer) {
		try {
			serializer.startTag("", PRIVACY_MODE);
			serializer.text(String.valueOf(prefs.getBoolean(
					PRIVACY_MODE, false)));
			serializer.endTag("", PRIVACY_MODE);
			/**
			 * notification
			 */
			serializer.startTag("", NOTIFICATION_ICON);
			// An unset icon key is written as "9" here, as the notification reads it.
			serializer.text(String.valueOf(prefs.getString(
					NOTIFICATION_ICON, "9")));
			serializer.endTag("", NOTIFICATION_ICON);

			serializer.startTag("", NOTIFICATION_TITLE);
			serializer.text(String.valueOf(prefs.getString(
					NOTIFICATION_TITLE, "")));
			serializer.endTag("", NOTIFICATION_TITLE);

			serializer.startTag("", NOTIFICATION_CONTENT);
			serializer.text(String.valueOf(prefs.getString(
					NOTIFICATION_CONTENT, "")));
			serializer.endTag("", NOTIFICATION_CONTENT);

			serializer.startTag("", NOTIFICATION_VIBRATE);
			serializer.text(String.valueOf(prefs.getString(
					NOTIFICATION_VIBRATE, "always")));
			serializer.endTag("", NOTIFICATION_VIBRATE);

			serializer.startTag("", NOTIFICATION_RINGTONE);
			serializer.text(String.valueOf(prefs.getString(
					NOTIFICATION_RINGTONE, 
					AFirewallNotification.SYSTEM_DEFAULT_NOTIFICATION_URI_STRING)));
			serializer.endTag("", NOTIFICATION_RINGTONE);

			serializer.startTag("", NOTIFICATION_AUTO_CANCEL);
			serializer.text(String.valueOf(prefs.getBoolean(
					NOTIFICATION_AUTO_CANCEL, false)));
			serializer.endTag("", NOTIFICATION_AUTO_CANCEL);

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
