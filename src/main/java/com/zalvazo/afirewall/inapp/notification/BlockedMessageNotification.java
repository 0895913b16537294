/*
 * Builds and posts the notification for a blocked text message, keyed by its own preference names
 * and carrying the message subject. The constructor fills the inherited fields from preferences,
 * increments the persisted blocked-message counter, derives title and text, and posts through
 * deliveryNotification. Title and text come last because both branch on the count. With privacy
 * mode off, a single message shows the sender's resolved name and its subject. clearNumber cancels
 * the notification and resets the counter.
 */
package com.zalvazo.afirewall.inapp.notification;

import android.content.Context;
import android.text.TextUtils;

import com.zalvazo.afirewall.inapp.R;
import com.zalvazo.afirewall.inapp.contentproviderhelper.ParameterHelper;
import com.zalvazo.afirewall.inapp.ui.activity.HomeActivity;

public class BlockedMessageNotification extends FirewallNotification {

	// Parameter
	public static final String IS_MESSAGE_NOTIFICATION_ENABLED = "blocked_sms_notification_checkbox_preference";
	public static final String NOTIFICATION_ICON = "blockedMessageNotificationIconList";
	public static final String NOTIFICATION_COLOR = "blockedMessageNotificationColorList";
	public static final String NOTIFICATION_VIBRATE = "blocked_message_vibrate";
	public static final String NOTIFICATION_AUTO_CANCEL = "blocked_message_auto_cancel";
	public static final String NOTIFICATION_RINGTONE = "blocked_message_ringtone";
	public static final String PRIVACY_MODE = "blocked_sms_privacy_mode";
	public static final String NOTIFICATION_TITLE = "blocked_message_notification_title";
	public static final String NOTIFICATION_CONTENT = "blocked_message_notification_content";

	// Parameter
	public static final String BLOCKED_MESSAGE_NUMBER = "blocked_message_number";
	public static final String TEST_BLOCKED_MESSAGE_NOTIFICATION = "test_blocked_message_notification";
	/**
	 * Fixed ID for this type, so a new blocked message replaces the previous notification instead
	 * of stacking.
	 */
	private static final int BLOCKED_MESSAGE_NOTIFICATION_ID = 16777212;
	public static final String TEST_NUMBER = "2222";
	/**
	 * Subject passed in by the caller; it becomes the text of a single notification when privacy
	 * mode is off.
	 */
	private String mMessageSubject;

	/**
	 * Class constructor.
	 */
	public BlockedMessageNotification(Context context, String number, String messageSubject) {
		super(context);
		mNumber = number;
		mMessageSubject = messageSubject;
		mNotificationId = BLOCKED_MESSAGE_NOTIFICATION_ID;
		// The default 0x0000ff00 gains full alpha and becomes 0xFF00FF00.
		mNotificationLedARGB = 0xFF000000
				+ Integer.decode(mPrefs.getString(NOTIFICATION_COLOR, "0x0000ff00"));
		// Must be set before countNumber, so that sending the test number "2222" doesn't touch the
		// real counter.
		mIsTestNumber = TEST_NUMBER.equals(number) ? true : false;
		mIsNotificationEnabled = mPrefs.getBoolean(IS_MESSAGE_NOTIFICATION_ENABLED, false);
		mIconId = getMessageNotificationIcon(Integer.valueOf(mPrefs.getString(NOTIFICATION_ICON, "1")));
		countNumber(BLOCKED_MESSAGE_NUMBER);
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
			title = mContext.getResources().getString(R.string.multiple_blocked_messages_title);
		} else if (!mPrefs.getBoolean(PRIVACY_MODE, false)) {
			title = getNameOfNumber();
		} else {
			title = mContext.getResources().getString(R.string.single_blocked_message_title_for_privacy);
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
			// With a count of 3 the text is "3" directly followed by the resource string, with no
			// separator added here.
			text = mNotificationNumber + mContext.getResources().getString(R.string.multiple_blocked_message_content);
		} else if (!mPrefs.getBoolean(PRIVACY_MODE, false)) {
			text = mMessageSubject;
		} else {
			text = mContext.getResources().getString(R.string.single_blocked_message_content_for_privacy);
		}
		return text;
	}

	/**
	 * Clear up all the notifications and reset the counter.
	 */
	public static void clearNumber() {
		initPreferenceManager();
		mNotificationManager.cancel(BLOCKED_MESSAGE_NOTIFICATION_ID);
		ParameterHelper.setValue(BLOCKED_MESSAGE_NUMBER, "0");
	}

}
