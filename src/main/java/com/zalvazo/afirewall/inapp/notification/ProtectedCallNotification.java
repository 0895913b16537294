/*
 * Builds and posts the notification for a call from a protected number, using this type's own
 * preference keys and counter. Unlike the blocked types, it is enabled by default and defaults to
 * the ninth call icon. The constructor fills the inherited fields, increments the persisted
 * counter, then derives title and text from the count before posting through deliveryNotification.
 * Calling countNumber after mIsTestNumber is set keeps the test number "3333" from changing the
 * stored count. clearNumber cancels the notification and resets the counter to "0".
 */
package com.zalvazo.afirewall.inapp.notification;

import android.content.Context;
import android.text.TextUtils;

import com.zalvazo.afirewall.inapp.R;
import com.zalvazo.afirewall.inapp.contentproviderhelper.ParameterHelper;
import com.zalvazo.afirewall.inapp.ui.activity.HomeActivity;

public class ProtectedCallNotification extends FirewallNotification {

	// Parameter
	public static final String IS_CALL_NOTIFICATION_ENABLED = "protected_call_notification_checkbox_preference";
	public static final String NOTIFICATION_ICON = "protectedCallNotificationIconList";
	public static final String NOTIFICATION_COLOR = "protectedCallNotificationColorList";
	public static final String PRIVACY_MODE = "protected_call_privacy_mode";
	public static final String NOTIFICATION_TITLE = "protected_call_notification_title";
	public static final String NOTIFICATION_CONTENT = "protected_call_notification_content";
	public static final String NOTIFICATION_VIBRATE = "protected_call_vibrate";
	public static final String NOTIFICATION_AUTO_CANCEL = "protected_call_auto_cancel";
	public static final String NOTIFICATION_RINGTONE = "protected_call_ringtone";

	// Parameter
	public static final String PROTECTED_CALL_NUMBER = "protected_call_number";
	public static final String TEST_PROTECTED_CALL_NOTIFICATION = "test_protected_call_notification";
	/**
	 * Fixed ID for this type, so each protected call replaces the previous notification of the
	 * same type.
	 */
	private static final int PROTECTED_CALL_NOTIFICATION_ID = 16777211;
	public static final String TEST_NUMBER = "3333";

	/**
	 * Class constructor.
	 * 
	 * @param number
	 * @param context
	 */
	public ProtectedCallNotification(Context context, String number) {
		super(context);
		mNotificationId = PROTECTED_CALL_NOTIFICATION_ID;
		mNumber = number;
		// The default 0x0000ffff gains full alpha and becomes 0xFF00FFFF.
		mNotificationLedARGB = 0xFF000000
				+ Integer.decode(mPrefs.getString(NOTIFICATION_COLOR, "0x0000ffff"));
		mIsTestNumber = "3333".equals(number) ? true : false;
		// Enabled by default, unlike the blocked types, which default to off.
		mIsNotificationEnabled = mPrefs.getBoolean(IS_CALL_NOTIFICATION_ENABLED, true);
		mIconId = getCallNotificationIcon(Integer.valueOf(mPrefs.getString(NOTIFICATION_ICON, "9")));
		countNumber(PROTECTED_CALL_NUMBER);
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
		// A non-empty custom title wins. Otherwise only the count selects the title, and privacy
		// mode is not consulted.
		if (!TextUtils.isEmpty(mPrefs.getString(NOTIFICATION_TITLE, ""))) {
			title = mPrefs.getString(NOTIFICATION_TITLE, "");
		} else if (mNotificationNumber > 1) {
			title = mContext.getResources().getString(R.string.multiple_protected_call_title);
		} else {
			title = mContext.getResources().getString(R.string.single_protected_call_title_for_privacy);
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
			// With a count of 2 the text is "2" directly followed by the resource string.
			text = mNotificationNumber + mContext.getString(R.string.multiple_protected_call_content);
		} else if (!mPrefs.getBoolean(PRIVACY_MODE, false)) {
			// With privacy mode off, a single call shows the resolved contact name, number label
			// or raw number.
			text = getNameOfNumber();
		} else {
			text = mContext.getString(R.string.single_protected_message_content_for_privacy);
		}
		return text;
	}

	/**
	 * Clear up all the notifications and reset the counter.
	 */
	public static void clearNumber() {
		initPreferenceManager();
		mNotificationManager.cancel(PROTECTED_CALL_NOTIFICATION_ID);
		ParameterHelper.setValue(PROTECTED_CALL_NUMBER, "0");
	}

}
