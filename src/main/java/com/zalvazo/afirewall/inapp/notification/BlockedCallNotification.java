/*
 * Builds and posts the notification for a blocked call, taking every display option from the
 * shared preferences under this class's own keys. The constructor does all the work. After the
 * base constructor sets up the shared handles, it fills the inherited fields, bumps the persisted
 * blocked-call counter, derives title and text from that count, and posts through
 * deliveryNotification. The order matters: countNumber reads mIsTestNumber, and the title and text
 * read the count it produces. clearNumber undoes this by cancelling the notification and setting
 * the counter back to zero.
 */
package com.zalvazo.afirewall.inapp.notification;

import android.content.Context;
import android.text.TextUtils;

import com.zalvazo.afirewall.inapp.AFirewallApp;
import com.zalvazo.afirewall.inapp.R;
import com.zalvazo.afirewall.inapp.contentproviderhelper.ParameterHelper;
import com.zalvazo.afirewall.inapp.ui.activity.HomeActivity;

public class BlockedCallNotification extends FirewallNotification {

	// Parameter
	public static final String IS_CALL_NOTIFICATION_ENABLED = "blocked_call_notification_checkbox_preference";
	public static final String NOTIFICATION_ICON = "blockedCallNotificationIconList";
	public static final String NOTIFICATION_COLOR = "blockedCallNotificationColorList";
	public static final String PRIVACY_MODE = "blocked_call_privacy_mode";
	public static final String NOTIFICATION_TITLE = "blocked_call_notification_title";
	public static final String NOTIFICATION_CONTENT = "blocked_call_notification_content";
	public static final String NOTIFICATION_VIBRATE = "blocked_call_vibrate";
	public static final String NOTIFICATION_AUTO_CANCEL = "blocked_call_auto_cancel";
	public static final String NOTIFICATION_RINGTONE = "blocked_call_ringtone";

	// Parameter
	public static final String BLOCKED_CALL_NUMBER = "blocked_call_number";
	public static final String TEST_BLOCKED_CALL_NOTIFICATION = "test_blocked_call_notification";
	/**
	 * Fixed ID for every blocked-call notification, so each new one replaces the previous one; it
	 * is also used as the PendingIntent request code.
	 */
	public static final int BLOCKED_CALL_NOTIFICATION_ID = 16777210;
	public static final String TEST_NUMBER = "1111";

	/**
	 * Class constructor.
	 * 
	 * @param number
	 * @param context
	 */
	public BlockedCallNotification(Context context, String number) {
		super(context);
		mNumber = number;
		mNotificationId = BLOCKED_CALL_NOTIFICATION_ID;
		// Adds full alpha to the stored RGB value, so the default 0x00ff00ff becomes 0xFFFF00FF. A
		// stored value that Integer.decode can't parse makes the constructor throw
		// NumberFormatException.
		mNotificationLedARGB = 0xFF000000
				+ Integer.decode(mPrefs.getString(NOTIFICATION_COLOR, "0x00ff00ff"));
		// Same value as TEST_NUMBER. It has to be set before countNumber, which leaves the stored
		// counter alone for test numbers.
		mIsTestNumber = "1111".equals(number) ? true : false;
		mIsNotificationEnabled = mPrefs.getBoolean(IS_CALL_NOTIFICATION_ENABLED, false);
		// The stored icon choice is a 1-based position, so "1" selects the first call icon.
		mIconId = getCallNotificationIcon(Integer.valueOf(mPrefs.getString(NOTIFICATION_ICON, "1")));
		countNumber(BLOCKED_CALL_NUMBER);
		mIsVibrate = getVibrate(mPrefs.getString(NOTIFICATION_VIBRATE, "always"));
		mIsAutoCancel = mPrefs.getBoolean(NOTIFICATION_AUTO_CANCEL, true);
		mRingtoneUriString = mPrefs
				.getString(NOTIFICATION_RINGTONE, FirewallNotification.SYSTEM_DEFAULT_NOTIFICATION_URI_STRING);
		mBundle = HomeActivity.getArguments(HomeActivity.SubActivityType.CALL_LOG);
		mContentTitle = buildUpContentTitle();
		mContentText = buildUpContentText();
		deliveryNotification();
	}

	/**
	 * Build up the content title.
	 * 
	 * @return
	 */
	private String buildUpContentTitle() {
		String title;
		// A non-empty custom title always wins. Otherwise the title depends only on the count, and
		// privacy mode is not consulted here.
		if (!TextUtils.isEmpty(mPrefs.getString(NOTIFICATION_TITLE, ""))) {
			title = mPrefs.getString(NOTIFICATION_TITLE, "");
		} else if (mNotificationNumber > 1) {
			title = AFirewallApp.mContext.getResources().getString(R.string.multiple_blocked_call_title);
		} else {
			title = AFirewallApp.mContext.getResources().getString(R.string.single_blocked_call_title_for_privacy);
		}
		return title;
	}

	/**
	 * Build up the content text.
	 * 
	 * @return
	 */
	private String buildUpContentText() {
		String text;
		if (!TextUtils.isEmpty(mPrefs.getString(NOTIFICATION_CONTENT, ""))) {
			text = mPrefs.getString(NOTIFICATION_CONTENT, "");
		} else if (mNotificationNumber > 1) {
			// The count is prefixed to the resource string, so on the fourth blocked call the text
			// starts with 4.
			text = mNotificationNumber
					+ AFirewallApp.mContext.getResources().getString(R.string.multiple_blocked_call_content);
		} else if (mPrefs.getBoolean(PRIVACY_MODE, false)) {
			text = mContext.getResources().getString(R.string.single_blocked_call_content_for_privacy);
		} else {
			text = getNameOfNumber();
		}
		return text;
	}

	/**
	 * Clear up all the notifications and reset the counter.
	 */
	public static void clearNumber() {
		initPreferenceManager();
		mNotificationManager.cancel(BLOCKED_CALL_NOTIFICATION_ID);
		ParameterHelper.setValue(BLOCKED_CALL_NUMBER, "0");
	}

}
