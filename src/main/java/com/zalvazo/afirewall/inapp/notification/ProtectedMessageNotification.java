/*
 * Builds and posts the notification for a text message from a protected number, carrying the
 * message subject. It is enabled by default and defaults to the second message icon. The
 * constructor reads the type's preferences, increments the persisted counter, and derives title
 * and text from that count before posting through deliveryNotification. With privacy mode off, a
 * single message shows the sender's resolved name as title and the subject as text; from the
 * second message on, count-based strings replace both. clearNumber cancels the notification and
 * resets the counter.
 */
package com.zalvazo.afirewall.inapp.notification;

import android.content.Context;
import android.text.TextUtils;

import com.zalvazo.afirewall.inapp.AFirewallApp;
import com.zalvazo.afirewall.inapp.R;
import com.zalvazo.afirewall.inapp.contentproviderhelper.ParameterHelper;
import com.zalvazo.afirewall.inapp.ui.activity.HomeActivity;

public class ProtectedMessageNotification extends FirewallNotification {

	// Parameter
	public static final String IS_MESSAGE_NOTIFICATION_ENABLED = "protected_sms_notification_checkbox_preference";
	public static final String NOTIFICATION_ICON = "protectedMessageNotificationIconList";
	public static final String NOTIFICATION_COLOR = "protectedMessageNotificationColorList";
	public static final String NOTIFICATION_AUTO_CANCEL = "protected_message_auto_cancel";
	public static final String NOTIFICATION_RINGTONE = "protected_message_ringtone";
	public static final String NOTIFICATION_VIBRATE = "protected_message_vibrate";
	public static final String PRIVACY_MODE = "protected_sms_privacy_mode";
	public static final String NOTIFICATION_TITLE = "protected_message_notification_title";
	public static final String NOTIFICATION_CONTENT = "protected_message_notification_content";

	// Parameter
	public static final String PROTECTED_MESSAGE_NUMBER = "protected_message_number";
	public static final String TEST_PROTECTED_MESSAGE_NOTIFICATION = "test_protected_message_notification";
	/**
	 * Fixed ID for this type, so successive protected messages update a single notification.
	 */
	private static final int PROTECTED_MESSAGE_NOTIFICATION_ID = 16777213;
	public static final String TEST_NUMBER = "4444";
	/**
	 * Subject passed in by the caller; it becomes the text of a single notification when privacy
	 * mode is off.
	 */
	String mMessageSubject;

	/**
	 * Class constructor.
	 * 
	 * @param context
	 * @param number
	 */
	public ProtectedMessageNotification(Context context, String number, String messageSubject) {
		super(context);
		mMessageSubject = messageSubject;
		mNumber = number;
		mNotificationId = PROTECTED_MESSAGE_NOTIFICATION_ID;
		// The default 0x00ffff00 gains full alpha and becomes 0xFFFFFF00.
		mNotificationLedARGB = 0xFF000000
				+ Integer.decode(mPrefs.getString(NOTIFICATION_COLOR, "0x00ffff00"));
		// Must be set before countNumber, so that the test number "4444" leaves the stored counter
		// unchanged.
		mIsTestNumber = TEST_NUMBER.equals(number) ? true : false;
		// Enabled by default, unlike the blocked types, which default to off.
		mIsNotificationEnabled = mPrefs.getBoolean(IS_MESSAGE_NOTIFICATION_ENABLED, true);
		mIconId = getMessageNotificationIcon(Integer.valueOf(mPrefs.getString(NOTIFICATION_ICON, "2")));
		countNumber(PROTECTED_MESSAGE_NUMBER);
		mIsVibrate = getVibrate(mPrefs.getString(NOTIFICATION_VIBRATE, "always"));
		mIsAutoCancel = mPrefs.getBoolean(NOTIFICATION_AUTO_CANCEL, true);
		mRingtoneUriString = mPrefs
				.getString(NOTIFICATION_RINGTONE, FirewallNotification.SYSTEM_DEFAULT_NOTIFICATION_URI_STRING);
		mBundle = HomeActivity.getArguments(HomeActivity.SubActivityType.MESSAGE);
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
		if (!TextUtils.isEmpty(mPrefs.getString(NOTIFICATION_TITLE, ""))) {
			title = mPrefs.getString(NOTIFICATION_TITLE, "");
		} else if (mNotificationNumber > 1) {
			title = AFirewallApp.mContext.getResources().getString(R.string.multiple_protected_message_title);
		} else if (!mPrefs.getBoolean(PRIVACY_MODE, false)) {
			title = getNameOfNumber();
		} else {
			title = mContext.getResources().getString(R.string.single_protected_message_title_for_privacy);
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
			// With a count of 5 the text is "5" directly followed by the resource string.
			text = mNotificationNumber + mContext.getString(R.string.multiple_protected_message_content);
		} else if (!mPrefs.getBoolean(PRIVACY_MODE, false)) {
			text = mMessageSubject;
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
		mNotificationManager.cancel(PROTECTED_MESSAGE_NOTIFICATION_ID);
		ParameterHelper.setValue(PROTECTED_MESSAGE_NUMBER, "0");
	}

}
