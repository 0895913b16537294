/*
 * Reads the blocked-message notification settings from the app's default shared preferences and
 * writes them, along with a privacy-mode flag, to an XML backup. Each getter opens the preferences
 * through AFirewallApp.mContext on every call, so it sees the last saved value and needs that
 * context to be set first. The key constants are shared by the getters, backupSettings and the
 * settings screens. The default in each getter matches the one backupSettings writes, so a missing
 * key reads and backs up the same way.
 */
package com.zalvazo.afirewall.inapp.settings;

import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.zalvazo.afirewall.inapp.AFirewallApp;
import com.zalvazo.afirewall.inapp.kernel.AFirewallNotification;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class BlockedMessageNotificationSettingsUtils {
	
	/**
	 * Written by backupSettings but read by no getter here.
	 */
	public static final String PRIVACY_MODE = "blocked_sms_privacy_mode";
	
	public static final String NOTIFICATION_ICON = "blockedMessageNotificationIconList";
	public static final String NOTIFICATION_TITLE = "blocked_message_notification_title";
	public static final String NOTIFICATION_CONTENT = "blocked_message_notification_content";
	public static final String NOTIFICATION_VIBRATE = "blocked_message_vibrate";
	public static final String NOTIFICATION_RINGTONE = "blocked_message_ringtone";
	public static final String NOTIFICATION_AUTO_CANCEL = "blocked_message_auto_cancel";

	/**
	 * Key of the test entry that a settings screen can listen to in order to show a sample
	 * notification.
	 */
	public static final String TEST_BLOCKED_MESSAGE_NOTIFICATION = "test_blocked_message_notification";

	public static String getNotificationTitle() {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(AFirewallApp.mContext);
		String result = prefs.getString(BlockedMessageNotificationSettingsUtils.NOTIFICATION_TITLE,
				"");
		return result;
	}

	public static String getNotificationContent() {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(AFirewallApp.mContext);
		String result = prefs.getString(BlockedMessageNotificationSettingsUtils.NOTIFICATION_CONTENT,
				"");
		return result;
	}

	public static String getNotificationVibrate() {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(AFirewallApp.mContext);
		// Unset reads as "always"; backupSettings writes the same default, so the two must change
		// together.
		String result = prefs.getString(BlockedMessageNotificationSettingsUtils.NOTIFICATION_VIBRATE,
				"always");
		return result;
	}

	public static Uri getRingtoneUri() {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(AFirewallApp.mContext);
		String uriString = prefs.getString(BlockedMessageNotificationSettingsUtils.NOTIFICATION_RINGTONE,
				AFirewallNotification.SYSTEM_DEFAULT_NOTIFICATION_URI_STRING);
		// A stored empty string yields null rather than an empty Uri, while an unset key falls
		// back to the default constant, which is then parsed.
		if ("".equals(uriString)) {
			return null;
		} else {
			return Uri.parse(uriString);
		}
	}

	public static boolean getNotificationAutoCancel() {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(AFirewallApp.mContext);
		boolean value = prefs.getBoolean(BlockedMessageNotificationSettingsUtils.NOTIFICATION_AUTO_CANCEL, false);
		return value;
	}

	public static int getNotificationIcon() {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(AFirewallApp.mContext);
		// The icon is stored as text: unset gives "1" and so 1, and a stored "3" gives 3. Text
		// that is not a decimal integer makes Integer.valueOf throw NumberFormatException to the
		// caller.
		String result = prefs.getString(BlockedMessageNotificationSettingsUtils.NOTIFICATION_ICON, "1");
		return Integer.valueOf(result);
	}
	
	
	
	/**
	 * Writes seven elements in a fixed order, each named after its preference key with an empty
	 * namespace and holding the stored value as text. Values come from the prefs passed in, not
	 * the default ones. Serializer exceptions are printed and swallowed, so the caller gets no
	 * signal if writing stops partway.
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
			serializer.text(String.valueOf(prefs.getString(
					NOTIFICATION_ICON, "1")));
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
					NOTIFICATION_RINGTONE, AFirewallNotification.SYSTEM_DEFAULT_NOTIFICATION_URI_STRING)));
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
