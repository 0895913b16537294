/*
 * Builds and posts an Android status-bar notification for one blocked or protected call or
 * message, choosing among four kinds, each with its own notification id, persisted counter,
 * enabling preference and settings helper. The constructor does all the work in a fixed order. It
 * reads the ringer mode, classifies the event into a From kind, bumps that kind's stored counter
 * through countNumber, and then calls the matching delivery method. Each delivery method cancels
 * the kind's previous notification and fills in title and text from buildUpNotificationTitle and
 * buildUpNotificationContentText, which read the counter just updated. The static clearNumber
 * removes a kind's notification and resets its counter to "0", sharing the static
 * NotificationManager with every instance.
 */
package com.zalvazo.afirewall.inapp.kernel;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.zalvazo.afirewall.inapp.AFirewallApp;
import com.zalvazo.afirewall.inapp.R;
import com.zalvazo.afirewall.inapp.apicontroller.ApiController;
import com.zalvazo.afirewall.inapp.contacts.Contact;
import com.zalvazo.afirewall.inapp.provider.ParameterColumns;
import com.zalvazo.afirewall.inapp.settings.BlockedCallNotificationSettingsUtils;
import com.zalvazo.afirewall.inapp.settings.BlockedMessageNotificationSettingsUtils;
import com.zalvazo.afirewall.inapp.settings.ProtectedCallNotificationSettingsUtils;
import com.zalvazo.afirewall.inapp.settings.ProtectedMessageNotificationSettingsUtils;
import com.zalvazo.afirewall.inapp.ui.activity.HomeActivity;
import com.zalvazo.afirewall.inapp.utils.Mathmatics;

public class AFirewallNotification {
	public static final String SYSTEM_DEFAULT_NOTIFICATION_URI_STRING = Settings.System.DEFAULT_NOTIFICATION_URI.toString();
	/**
	 * Fixed notification ids, one per From kind, so each new notification of a kind replaces the
	 * previous one; clearNumber repeats these values as literals, so a change here must be matched
	 * there.
	 */
	public static final int mAFirewallBlockedCallNotificationId = 0x00FFFFFA;
	public static final int mAFirewallProtectedCallNotificationId = 0x00FFFFFB;
	public static final int mAFirewallBlockedMessageNotificationId = 0x00FFFFFC;
	public static final int mAFirewallProtectedMessageNotificationId = 0x00FFFFFD;
	/**
	 * Keys under which ParameterColumns stores each kind's running count as a decimal string;
	 * countNumber increments them and clearNumber writes "0".
	 */
	public static final String BLOCKED_MESSAGE_NUMBER = "blocked_message_number";
	public static final String BLOCKED_CALL_NUMBER = "blocked_call_number";
	public static final String PROTECTED_CALL_NUMBER = "protected_call_number";
	public static final String PROTECTED_MESSAGE_NUMBER = "protected_message_number";
	/**
	 * Intent extra key for the HomeActivity tab; the delivery methods put 1, 2, 4 or 5 here and
	 * also use that number, as a string, for the intent type.
	 */
	public static final String TAB = "tab";
	/**
	 * Filled by getNameOfNumber and kept on the instance, so a later call within the same instance
	 * starts from the earlier value.
	 */
	private String mNameOfNumber;
	private String mNumber;
	/**
	 * Set by the constructor; true selects the PROTECTED_* kinds, false the BLOCKED_* kinds.
	 */
	boolean mIsPrivateNumber;
	boolean mIsTest = false;
	/**
	 * Snapshot of whether the ringer was silent at construction, read by getVibrate for the
	 * "silent" and "notsilent" modes.
	 */
	boolean mIsSilent = false;
	/**
	 * The constructor compares against the literal "111111", which equals this constant, so that
	 * number is always treated as protected.
	 */
	public static final String PROTECTED_TEST_NUMBER = "111111";
	public static final String BLOCKED_TEST_NUMBER = "000000";
	CharSequence mContentTitle;
	CharSequence mContentText;
	SharedPreferences mPrefs;
	Notification mNotification;
	/**
	 * Static and created lazily by either the constructor or clearNumber, so all instances and the
	 * static method cancel and post through the same manager.
	 */
	private static NotificationManager mNM;

	/**
	 * The kind of event; it selects the id, counter key, preference key, settings helper, icon
	 * list and LED colour used everywhere below.
	 */
	public static enum From {
		BLOCKED_CALL, BLOCKED_MESSAGE, PROTECTED_CALL, PROTECTED_MESSAGE
	};

	From mFrom;
	/**
	 * Only the counter matching mFrom is set, by countNumber, and it includes the current event;
	 * the other three stay 0, as does every counter for a test notification.
	 */
	int mBlockedCallNumber;
	int mBlockedMessageNumber;
	int mProtectedCallNumber;
	int mProtectedMessageNumber;
	/**
	 * LED colour per kind, copied into notification.ledARGB by the matching delivery method.
	 */
	private int mNotificationLedARGBForBlockedCall = 0xFF00FF;
	private int mNotificationLedARGBForBlockedMessage = 0xFF00FF00;
	private int mNotificationLedARGBForProtectedMessage = 0x00FFFF00;
	private int mNotificationLedARGBForProtectedCall = 0x0000FFFF;

	/**
	 * Shown as the content text of a single message notification when privacy mode is off; call
	 * notifications ignore it.
	 */
	String mMessageSubject;

	/**
	 * constructor.
	 * 
	 * @param number
	 *            number.
	 * @param isCallNotification
	 *            Is call notification.
	 * @param messageSubject
	 *            message subject.
	 * @param isTest
	 *            Is test notification.
	 */
	public AFirewallNotification(String number, boolean isCallNotification, String messageSubject, boolean isTest) {
		// Uses the application-wide context held in AFirewallApp.mContext, which must already be
		// set before any notification is built.
		AudioManager audioManager = (AudioManager) AFirewallApp.mContext.getSystemService(Context.AUDIO_SERVICE);
		mIsSilent = (audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT);

		if (mNM == null)
			mNM = (NotificationManager) AFirewallApp.mContext.getSystemService(Context.NOTIFICATION_SERVICE);

		// The delivery methods post a separate Notification built by ApiController; this field
		// only holds a fresh instance.
		mNotification = new Notification();

		mNumber = number;
		mIsPrivateNumber = false;
		// A number counts as protected if NumberProcess.isProtected says so or it is the protected
		// test number; the blocked test number "000000" has no such check and relies on
		// isProtected alone.
		if (NumberProcess.isProtected(number) || "111111".equals(number))
			mIsPrivateNumber = true;
		mIsTest = isTest;

		// GET DATA
		if (isCallNotification) {
			// Example: isCallNotification true with a protected number gives PROTECTED_CALL; false
			// with an ordinary number gives BLOCKED_MESSAGE.
			if (mIsPrivateNumber) {
				mFrom = From.PROTECTED_CALL;
			} else {
				mFrom = From.BLOCKED_CALL;
			}
		} else {
			if (mIsPrivateNumber) {
				mFrom = From.PROTECTED_MESSAGE;
			} else {
				mFrom = From.BLOCKED_MESSAGE;
			}
		}

		mMessageSubject = messageSubject;

		// The preferences and the countNumber call that follows must both be in place before
		// dispatch, because the builders pick single or multiple wording from the updated counter
		// and the delivery methods read preferences.
		mPrefs = PreferenceManager.getDefaultSharedPreferences(AFirewallApp.mContext);

		// 计数值
		countNumber();

		// 通知提示
		if (mFrom == From.BLOCKED_CALL) {
			deliveryNotificationForBlockedCall();
		} else if (mFrom == From.BLOCKED_MESSAGE) {
			deliveryNotificationForBlockedMessage();
		} else if (mFrom == From.PROTECTED_CALL) {
			deliveryNotificationForProtectedCall();
		} else if (mFrom == From.PROTECTED_MESSAGE) {
			deliveryNotificationForProtectedMessage();
		}
	}

	/**
	 * Deal with Notification of blocked call.
	 */
	private void deliveryNotificationForBlockedCall() {
		// Shown for a test, or when the blocked-call preference is on, which defaults to off;
		// cancelling first removes any earlier blocked-call notification before the new one is
		// posted under the same id.
		if (mIsTest || mPrefs.getBoolean("blocked_call_notification_checkbox_preference", false)) {
			// 1. 取消之前的通知
			/* Remove notification immediately, need not use 'flag'. */
			mNM.cancel(mAFirewallBlockedCallNotificationId);

			// 2. 定义通知点击intent
			PendingIntent contentIntent = PendingIntent.getActivity(
					AFirewallApp.mContext,
					0,
					new Intent(AFirewallApp.mContext, HomeActivity.class).setFlags(
							Intent.FLAG_ACTIVITY_NEW_TASK).setType(String.valueOf(1)).putExtra(TAB, 1)
							.putExtras(HomeActivity.getArguments(HomeActivity.SubActivityType.CALL_LOG)), 0);

			// 3. 设置属性值
			Notification notification = ApiController.buildNotification(
					this.getCallNotificationIcon(BlockedCallNotificationSettingsUtils.getNotificationIcon()),
					contentIntent, buildUpNotificationTitle(), buildUpNotificationContentText());

			// Enable/Disable vibration.
			if (getVibrate()) {
				// getVibrate turns the kind's vibrate mode and the ringer snapshot into a yes or
				// no; only the DEFAULT_VIBRATE bit is added, so other defaults set by
				// ApiController stay.
				notification.defaults |= Notification.DEFAULT_VIBRATE;
			}
			// Flags are ORed in, so flags already set by ApiController.buildNotification are kept.
			notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
			// Enable/Disable show until being opened.
			if (BlockedCallNotificationSettingsUtils.getNotificationAutoCancel()) {
				// Auto-cancel comes from the kind's setting here; test notifications get it below
				// regardless.
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
			}
			// Enable LED lights.
			notification.flags |= Notification.FLAG_SHOW_LIGHTS;

			// A null ringtone URI leaves whatever sound buildNotification set.
			if (BlockedCallNotificationSettingsUtils.getRingtoneUri() != null) {
				notification.sound = BlockedCallNotificationSettingsUtils.getRingtoneUri();
			}

			// With FLAG_SHOW_LIGHTS set, the LED blinks 500 ms on and 2000 ms off.
			notification.ledARGB = mNotificationLedARGBForBlockedCall;
			notification.ledOnMS = 500;
			notification.ledOffMS = 2000;

			// 4. 发出提示
			if(mIsTest)
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
			// The count badge is set only from the second event on; for the first event (count 1)
			// or a test (count 0) the number stays unset.
			if (mBlockedCallNumber > 1)
				notification.number = mBlockedCallNumber;
			mNM.notify(mAFirewallBlockedCallNotificationId, notification);
			// For a test, a background thread waits five seconds and cancels by id, which removes
			// whatever notification holds that id at that moment.
			if (mIsTest) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(5 * 1000);
						} catch (InterruptedException e) {
							// On interruption the stack trace is printed and the cancel still
							// runs, just earlier.
							e.printStackTrace();
						}
						mNM.cancel(mAFirewallBlockedCallNotificationId);
					}
				}).start();
			}
		}
	}

	/**
	 * Deal with Notification of blocked message.
	 */
	private void deliveryNotificationForBlockedMessage() {
		// Same sequence as the blocked-call case, but the preference is the blocked-SMS one
		// (default off), the intent carries tab and type 2 with the MESSAGE sub-activity, and the
		// icon comes from the message list.
		if (mIsTest || mPrefs.getBoolean("blocked_sms_notification_checkbox_preference", false)) {
			// 1. 取消之前的通知
			/* Remove notification immediately, need not use 'flag'. */
			mNM.cancel(mAFirewallBlockedMessageNotificationId);

			// 2. 定义通知点击intent
			PendingIntent contentIntent = PendingIntent.getActivity(
					AFirewallApp.mContext,
					0,
					new Intent(AFirewallApp.mContext, HomeActivity.class).setFlags(
							Intent.FLAG_ACTIVITY_NEW_TASK).setType(String.valueOf(2)).putExtra(TAB, 2)
							.putExtras(HomeActivity.getArguments(HomeActivity.SubActivityType.MESSAGE)), 0);

			// 3. 设置属性值
			Notification notification = ApiController.buildNotification(
					this.getMessageNotificationIcon(BlockedMessageNotificationSettingsUtils.getNotificationIcon()),
					contentIntent, buildUpNotificationTitle(), buildUpNotificationContentText());

			// Enable/Disable vibration.
			if (getVibrate()) {
				notification.defaults |= Notification.DEFAULT_VIBRATE;
			}
			// Here the sound is set before the flags; all of these are plain field writes read
			// only at notify, so their order does not matter.
			if (BlockedMessageNotificationSettingsUtils.getRingtoneUri() != null) {
				notification.sound = BlockedMessageNotificationSettingsUtils.getRingtoneUri();
			}

			notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
			// Enable/Disable show until being opened.
			if (BlockedMessageNotificationSettingsUtils.getNotificationAutoCancel()) {
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
			}
			// Enable LED lights.
			notification.flags |= Notification.FLAG_SHOW_LIGHTS;

			notification.ledARGB = mNotificationLedARGBForBlockedMessage;
			notification.ledOnMS = 500;
			notification.ledOffMS = 2000;

			// 4. 发出提示
			if(mIsTest)
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
			// Badge number appears only when the stored count exceeds one.
			if (mBlockedMessageNumber > 1)
				notification.number = mBlockedMessageNumber;
			mNM.notify(mAFirewallBlockedMessageNotificationId, notification);
			if (mIsTest) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(5 * 1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						mNM.cancel(mAFirewallBlockedMessageNotificationId);
					}
				}).start();
			}
		}
	}

	/**
	 * Deal with Notification of protected call.
	 */
	private void deliveryNotificationForProtectedCall() {
		// Unlike the blocked kinds, this preference defaults to on, so protected-call
		// notifications show unless the user turns them off; the intent uses tab and type 4 with
		// the CALL_LOG sub-activity.
		if (mIsTest || mPrefs.getBoolean("protected_call_notification_checkbox_preference", true)) {
			// 1. 取消之前的通知
			/* Remove notification immediately, need not use 'flag'. */
			mNM.cancel(mAFirewallProtectedCallNotificationId);

			// 2. 定义通知点击intent
			PendingIntent contentIntent = PendingIntent.getActivity(
					AFirewallApp.mContext,
					0,
					new Intent(AFirewallApp.mContext, HomeActivity.class).setFlags(
							Intent.FLAG_ACTIVITY_NEW_TASK).setType(String.valueOf(4)).putExtra(TAB, 4)
							.putExtras(HomeActivity.getArguments(HomeActivity.SubActivityType.CALL_LOG)), 0);

			// 3. 设置属性值
			Notification notification = ApiController.buildNotification(
					this.getCallNotificationIcon(ProtectedCallNotificationSettingsUtils.getNotificationIcon()),
					contentIntent, buildUpNotificationTitle(), buildUpNotificationContentText());

			if (ProtectedCallNotificationSettingsUtils.getRingtoneUri() != null) {
				notification.sound = ProtectedCallNotificationSettingsUtils.getRingtoneUri();
			}
			// Enable/Disable vibration.
			if (getVibrate()) {
				notification.defaults |= Notification.DEFAULT_VIBRATE;
			}
			notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
			// Enable/Disable show until being opened.
			if (ProtectedCallNotificationSettingsUtils.getNotificationAutoCancel()) {
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
			}
			// Enable LED lights.
			notification.flags |= Notification.FLAG_SHOW_LIGHTS;

			// ledOffMS is assigned further down, after the badge number; the result is the same
			// 500 ms on, 2000 ms off blink as the blocked kinds.
			notification.ledARGB = mNotificationLedARGBForProtectedCall;
			notification.ledOnMS = 500;

			// 4. 发出提示
			if(mIsTest)
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
			if (mProtectedCallNumber > 1)
				notification.number = mProtectedCallNumber;
			notification.ledOffMS = 2000;
			mNM.notify(mAFirewallProtectedCallNotificationId, notification);
			// Test notifications are removed after five seconds, as in the blocked cases.
			if (mIsTest) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(5 * 1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						mNM.cancel(mAFirewallProtectedCallNotificationId);
					}
				}).start();
			}
		}
	}

	/**
	 * Deal with Notification of protected message.
	 */
	private void deliveryNotificationForProtectedMessage() {
		// This preference also defaults to on; the intent uses tab and type 5 with the MESSAGE
		// sub-activity.
		if (mIsTest || mPrefs.getBoolean("protected_sms_notification_checkbox_preference", true)) {
			// 1. 取消之前的通知
			/* Remove notification immediately, need not use 'flag'. */
			mNM.cancel(mAFirewallProtectedMessageNotificationId);

			// 2. 定义通知点击intent
			PendingIntent contentIntent = PendingIntent.getActivity(
					AFirewallApp.mContext,
					0,
					new Intent(AFirewallApp.mContext, HomeActivity.class).setFlags(
							Intent.FLAG_ACTIVITY_NEW_TASK).setType(String.valueOf(5)).putExtra(TAB, 5)
							.putExtras(HomeActivity.getArguments(HomeActivity.SubActivityType.MESSAGE)), 0);

			// 3. 设置属性值
			Notification notification = ApiController.buildNotification(
					this.getMessageNotificationIcon(ProtectedMessageNotificationSettingsUtils.getNotificationIcon()),
					contentIntent, buildUpNotificationTitle(), buildUpNotificationContentText());

			if (ProtectedMessageNotificationSettingsUtils.getRingtoneUri() != null) {
				notification.sound = ProtectedMessageNotificationSettingsUtils.getRingtoneUri();
			}
			// Enable/Disable vibration.
			if (getVibrate()) {
				notification.defaults |= Notification.DEFAULT_VIBRATE;
			}
			notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
			// Enable LED lights.
			notification.flags |= Notification.FLAG_SHOW_LIGHTS;

			// Enable/Disable show until being opened.
			if (ProtectedMessageNotificationSettingsUtils.getNotificationAutoCancel()) {
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
			}
			// LED timing is completed further down, before notify.
			notification.ledARGB = mNotificationLedARGBForProtectedMessage;
			notification.ledOnMS = 500;

			// 4. 发出提示
			if(mIsTest)
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
			if (mProtectedMessageNumber > 1)
				notification.number = mProtectedMessageNumber;
			notification.ledOffMS = 2000;
			mNM.notify(mAFirewallProtectedMessageNotificationId, notification);
			if (mIsTest) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(5 * 1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						mNM.cancel(mAFirewallProtectedMessageNotificationId);
					}
				}).start();
			}
		}
	}

	/**
	 * Clear notification.
	 * 
	 * @param from
	 *            From.
	 */
	public static void clearNumber(Context context, From from) {
		// Static, so it cannot rely on a constructor having run; it creates the shared manager
		// from the given context when needed.
		if (mNM == null)
			mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (from == From.BLOCKED_CALL) {
			// These literals equal the id constants for the same kind; resetting the stored count
			// to "0" makes the next event count as 1.
			mNM.cancel(0x00FFFFFA);
			// 清空通知数值
			ParameterColumns.setValue(AFirewallNotification.BLOCKED_CALL_NUMBER, "0");
		} else if (from == From.BLOCKED_MESSAGE) {
			mNM.cancel(0x00FFFFFC);
			// 清空通知数值
			ParameterColumns.setValue(AFirewallNotification.BLOCKED_MESSAGE_NUMBER, "0");
		} else if (from == From.PROTECTED_CALL) {
			mNM.cancel(0x00FFFFFB);
			// 清空通知数值
			ParameterColumns.setValue(AFirewallNotification.PROTECTED_CALL_NUMBER, "0");
		} else if (from == From.PROTECTED_MESSAGE) {
			mNM.cancel(0x00FFFFFD);
			// 清空通知数值
			ParameterColumns.setValue(AFirewallNotification.PROTECTED_MESSAGE_NUMBER, "0");
		}

	}

	/**
	 * Notification message count.
	 */
	private void countNumber() {
		// Test notifications skip counting, so persisted counts are untouched and the instance
		// counters stay 0.
		if (!mIsTest) {
			// 计数值
			if (mFrom == From.BLOCKED_CALL) {
				// Read, increment and write back: a stored "3" becomes 4 and "4" is saved; a
				// missing key reads as "0" and gives 1; any value that Mathmatics.isInteger
				// rejects restarts the count at 1.
				String curNumber = ParameterColumns.getValue(BLOCKED_CALL_NUMBER, "0");

				if (Mathmatics.isInteger(curNumber)) {
					mBlockedCallNumber = Integer.valueOf(curNumber) + 1;
				} else {
					mBlockedCallNumber = 1;
				}

				ParameterColumns.setValue(BLOCKED_CALL_NUMBER, String.valueOf(mBlockedCallNumber));
			} else if (mFrom == From.BLOCKED_MESSAGE) {
				String curNumber = ParameterColumns.getValue(BLOCKED_MESSAGE_NUMBER, "0");

				if (Mathmatics.isInteger(curNumber)) {
					mBlockedMessageNumber = Integer.valueOf(curNumber) + 1;
				} else {
					mBlockedMessageNumber = 1;
				}

				ParameterColumns.setValue(BLOCKED_MESSAGE_NUMBER, String.valueOf(mBlockedMessageNumber));
			} else if (mFrom == From.PROTECTED_CALL) {
				String curNumber = ParameterColumns.getValue(PROTECTED_CALL_NUMBER, "0");

				if (Mathmatics.isInteger(curNumber)) {
					mProtectedCallNumber = Integer.valueOf(curNumber) + 1;
				} else {
					mProtectedCallNumber = 1;
				}

				ParameterColumns.setValue(PROTECTED_CALL_NUMBER, String.valueOf(mProtectedCallNumber));
			} else if (mFrom == From.PROTECTED_MESSAGE) {
				String curNumber = ParameterColumns.getValue(PROTECTED_MESSAGE_NUMBER, "0");

				if (Mathmatics.isInteger(curNumber)) {
					mProtectedMessageNumber = Integer.valueOf(curNumber) + 1;
				} else {
					mProtectedMessageNumber = 1;
				}

				ParameterColumns.setValue(PROTECTED_MESSAGE_NUMBER, String.valueOf(mProtectedMessageNumber));
			}
		}
	}

	/**
	 * Build up notification title.
	 * 
	 * @return Notification title.
	 */
	private String buildUpNotificationTitle() {
		// For each kind, a non-empty custom title from its settings helper wins; otherwise the
		// multiple-event title is used when the count exceeds one, else a single-event title. A
		// test has count 0, so it takes the single-event branch.
		String strTitle = "";
		if (mFrom == From.BLOCKED_CALL) {
			if (!TextUtils.isEmpty(BlockedCallNotificationSettingsUtils.getNotificationTitle())) {
				strTitle = BlockedCallNotificationSettingsUtils.getNotificationTitle();
			} else {
				if (mBlockedCallNumber > 1) {
					strTitle = AFirewallApp.mContext.getResources().getString(R.string.multiple_blocked_call_title);
				} else {
					strTitle = AFirewallApp.mContext.getResources().getString(
							R.string.single_blocked_call_title_for_privacy);
				}
			}
		} else if (mFrom == From.BLOCKED_MESSAGE) {
			if (!TextUtils.isEmpty(BlockedMessageNotificationSettingsUtils.getNotificationTitle())) {
				strTitle = BlockedMessageNotificationSettingsUtils.getNotificationTitle();
			} else {
				if (mBlockedMessageNumber > 1) {
					strTitle = AFirewallApp.mContext.getResources().getString(R.string.multiple_blocked_messages_title);
				} else {
					// A single message shows the sender's resolved name unless the blocked-SMS
					// privacy mode is on, in which case a fixed privacy title is used.
					if (!mPrefs.getBoolean("blocked_sms_privacy_mode", false)) {
						strTitle = getNameOfNumber();
					} else {
						strTitle = AFirewallApp.mContext.getResources().getString(
								R.string.single_blocked_message_title_for_privacy);
					}
				}
			}
		} else if (mFrom == From.PROTECTED_CALL) {
			if (!TextUtils.isEmpty(ProtectedCallNotificationSettingsUtils.getNotificationTitle())) {
				strTitle = ProtectedCallNotificationSettingsUtils.getNotificationTitle();
			} else {
				if (mProtectedCallNumber > 1) {
					strTitle = AFirewallApp.mContext.getResources().getString(R.string.multiple_protected_call_title);
				} else {
					// Single calls always get the privacy title; only message kinds show the
					// sender's name in the title.
					strTitle = AFirewallApp.mContext.getResources().getString(
							R.string.single_protected_call_title_for_privacy);
				}
			}
		} else if (mFrom == From.PROTECTED_MESSAGE) {
			if (!TextUtils.isEmpty(ProtectedMessageNotificationSettingsUtils.getNotificationTitle())) {
				strTitle = ProtectedMessageNotificationSettingsUtils.getNotificationTitle();
			} else {
				if (mProtectedMessageNumber > 1) {
					strTitle = AFirewallApp.mContext.getResources().getString(R.string.multiple_protected_message_title);
				} else {
					// Same rule as for blocked messages, but governed by the protected-SMS privacy
					// mode.
					if (!mPrefs.getBoolean("protected_sms_privacy_mode", false)) {
						strTitle = getNameOfNumber();
					} else {
						strTitle = AFirewallApp.mContext.getResources().getString(
								R.string.single_protected_message_title_for_privacy);
					}
				}
			}
		} else {
			Log.e("aFirewall/notification", "Invalidate from type");
		}

		return strTitle;
	}

	/**
	 * Build up notification content text.
	 * 
	 * @return Notification content text.
	 */
	private String buildUpNotificationContentText() {
		// Priority matches the title builder: custom content first, then a count-prefixed string,
		// then a single-event text. Example: a fourth blocked call gives "4" followed by the
		// multiple_blocked_call_content resource text.
		String strText = "";

		if (mFrom == From.BLOCKED_CALL) {
			if (!TextUtils.isEmpty(BlockedCallNotificationSettingsUtils.getNotificationContent())) {
				strText = BlockedCallNotificationSettingsUtils.getNotificationContent();
			} else {
				if (mBlockedCallNumber > 1) {
					strText = mBlockedCallNumber
							+ AFirewallApp.mContext.getResources().getString(R.string.multiple_blocked_call_content);
				} else {
					// A single blocked call shows a privacy text when the blocked-SMS privacy
					// preference is on, otherwise the caller's resolved name.
					if (mPrefs.getBoolean("blocked_sms_privacy_mode", false)) {
						strText = AFirewallApp.mContext.getResources().getString(
								R.string.single_blocked_call_content_for_privacy);
					} else {
						strText = getNameOfNumber();
					}
				}
			}
		} else if (mFrom == From.BLOCKED_MESSAGE) {
			if (!TextUtils.isEmpty(BlockedMessageNotificationSettingsUtils.getNotificationContent())) {
				strText = BlockedMessageNotificationSettingsUtils.getNotificationContent();
			} else {
				if (mBlockedMessageNumber > 1) {
					strText = mBlockedMessageNumber
							+ AFirewallApp.mContext.getResources().getString(R.string.multiple_blocked_message_content);
				} else if (!mPrefs.getBoolean("blocked_sms_privacy_mode", false)) {
					// A single message with privacy mode off shows the subject passed to the
					// constructor.
					strText = mMessageSubject;
				} else {
					strText = AFirewallApp.mContext.getResources().getString(
							R.string.single_blocked_message_content_for_privacy);
				}
			}
		} else if (mFrom == From.PROTECTED_CALL) {
			if (!TextUtils.isEmpty(ProtectedCallNotificationSettingsUtils.getNotificationContent())) {
				strText = ProtectedCallNotificationSettingsUtils.getNotificationContent();
			} else {
				if (mProtectedCallNumber > 1) {
					strText = mProtectedCallNumber
							+ AFirewallApp.mContext.getResources().getString(R.string.multiple_protected_call_content);
				} else {
					// A single protected call is governed by the protected-SMS privacy preference
					// and uses the protected-message privacy text.
					if (mPrefs.getBoolean("protected_sms_privacy_mode", false)) {
						strText = AFirewallApp.mContext.getResources().getString(
								R.string.single_protected_message_content_for_privacy);
					} else {
						strText = getNameOfNumber();
					}
				}
			}
		} else if (mFrom == From.PROTECTED_MESSAGE) {
			if (!TextUtils.isEmpty(ProtectedMessageNotificationSettingsUtils.getNotificationContent())) {
				strText = ProtectedMessageNotificationSettingsUtils.getNotificationContent();
			} else {
				if (mProtectedMessageNumber > 1) {
					strText = mProtectedMessageNumber
							+ AFirewallApp.mContext.getResources().getString(R.string.multiple_protected_message_content);
				} else {
					if (!mPrefs.getBoolean("protected_sms_privacy_mode", false)) {
						strText = mMessageSubject;
					} else {
						strText = AFirewallApp.mContext.getResources().getString(
								R.string.single_protected_message_content_for_privacy);
					}
				}
			}
		} else {
			Log.e("aFirewall/notification", "Invalidate from type");
		}

		return strText;
	}

	/**
	 * Get name of number.
	 * 
	 * @return Name of number.
	 */
	private String getNameOfNumber() {
		// Null or empty numbers get a fixed English label without any lookup.
		if (TextUtils.isEmpty(mNumber)) {
			/* No caller-id */
			return "Unknown and private";
		} else {
			// Resolution order is contact name, then a label from NumberProcess's number list,
			// then the raw number; a contact name equal to the number itself is not taken.
			Contact mContact = NumberProcess.getContactInfoForBlocking(mNumber);
			if (mContact != null) {
				if (!TextUtils.isEmpty(mContact.getName()) && !mNumber.equals(mContact.getName()))
					mNameOfNumber = mContact.getName();
			} else {
				// With no contact match the cached name is cleared so the list label and
				// raw-number fallbacks apply.
				mNameOfNumber = "";
			}

			if (TextUtils.isEmpty(mNameOfNumber)) {
				mNameOfNumber = NumberProcess.getNumberLabelFromNumberList(mNumber);
			}

			if (TextUtils.isEmpty(mNameOfNumber)) {
				mNameOfNumber = mNumber;
				// The special numbers "-1", "-2" and "-3" are replaced only when nothing else
				// resolved, giving the fixed English labels shown.
				if ("-1".equals(mNumber)) { /* No-caller-id */
					mNameOfNumber = "Unknown number";
				} else if ("-2".equals(mNumber)) { /* Private number */
					mNameOfNumber = "Private number";
				} else if ("-3".equals(mNumber)) { /* Payphone */
					mNameOfNumber = "Payphone number";
				}
			}

			return mNameOfNumber;
		}
	}

	/**
	 * Get vibrate.
	 * 
	 * @return True if vibrate enabled, false otherwise.
	 */
	boolean getVibrate() {
		// Returns true for "always", false for "never", follows the ringer snapshot for "silent"
		// (vibrate only if silent) and "notsilent" (vibrate only if not silent); any other value,
		// including an empty one, gives false.
		String notificationVibrateMode = "";
		boolean result = false;
		if (mFrom == From.BLOCKED_CALL) {
			notificationVibrateMode = BlockedCallNotificationSettingsUtils.getNotificationVibrate();
		} else if (mFrom == From.BLOCKED_MESSAGE) {
			notificationVibrateMode = BlockedMessageNotificationSettingsUtils.getNotificationVibrate();
		} else if (mFrom == From.PROTECTED_CALL) {
			notificationVibrateMode = ProtectedCallNotificationSettingsUtils.getNotificationVibrate();
		} else if (mFrom == From.PROTECTED_MESSAGE) {
			notificationVibrateMode = ProtectedMessageNotificationSettingsUtils.getNotificationVibrate();
		} else {
			Log.e("aFirewall/notification", "Invalidate from type");
			// mFrom is always set by the constructor, so this branch only guards a missing kind.
			return false;
		}

		if ("always".equals(notificationVibrateMode)) {
			result = true;
		} else if ("never".equals(notificationVibrateMode)) {
			result = false;
		} else if ("silent".equals(notificationVibrateMode)) {
			if (mIsSilent)
				result = true;
			else
				result = false;
		} else if ("notsilent".equals(notificationVibrateMode)) {
			if (!mIsSilent)
				result = true;
			else
				result = false;
		}
		return result;
	}

	/**
	 * Get call notification icon at index.
	 * 
	 * @param index
	 *            Index.
	 * @return Call notification icon at index.
	 */
	private int getCallNotificationIcon(int index) {
		// The index is 1-based over these 11 drawables; anything below 1 or above 11 falls back to
		// call1. Example: 10 gives call_message_10, while 0 or 12 give call1.
		int callNotificationList[] = { R.drawable.call1, R.drawable.call2, R.drawable.call3, R.drawable.call4,
				R.drawable.call5, R.drawable.call6, R.drawable.call7, R.drawable.call8, R.drawable.call9,
				R.drawable.call_message_10, R.drawable.call_message_11 };
		return ((index < 1 || index > callNotificationList.length) ? R.drawable.call1
				: callNotificationList[index - 1]);
	}

	/**
	 * Get message notification icon at index.
	 * 
	 * @param index
	 *            Index.
	 * @return Message notification icon at index.
	 */
	private int getMessageNotificationIcon(int index) {
		// Same 1-based lookup for messages; the last two entries are shared with the call list,
		// and out-of-range indexes give message1.
		int messageNotificationList[] = { R.drawable.message1, R.drawable.message2, R.drawable.message3,
				R.drawable.message4, R.drawable.message5, R.drawable.message6, R.drawable.message7, R.drawable.message8,
				R.drawable.message9, R.drawable.call_message_10, R.drawable.call_message_11 };
		return ((index < 1 || index > messageNotificationList.length) ? R.drawable.message1
				: messageNotificationList[index - 1]);
	}
}
