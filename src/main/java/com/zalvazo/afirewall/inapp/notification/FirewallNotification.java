/*
 * Shared base for the four firewall notification types: it holds the display state that subclass
 * constructors fill in and posts a single notification from it. A subclass constructor calls this
 * constructor first, which records the ringer mode and creates the static notification manager and
 * preference handles. The subclass then sets the type-specific fields and calls countNumber, and
 * deliveryNotification builds and shows the notification last. The helpers resolve icon positions,
 * vibration settings and caller names, and keep a per-type counter in ParameterHelper that drives
 * the badge number and the plural strings.
 */
package com.zalvazo.afirewall.inapp.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.zalvazo.afirewall.inapp.AFirewallApp;
import com.zalvazo.afirewall.inapp.R;
import com.zalvazo.afirewall.inapp.cache.ContactsCache;
import com.zalvazo.afirewall.inapp.cache.NumberListCache;
import com.zalvazo.afirewall.inapp.contacts.Contact;
import com.zalvazo.afirewall.inapp.contentproviderhelper.ParameterHelper;
import com.zalvazo.afirewall.inapp.ui.activity.HomeActivity;
import com.zalvazo.afirewall.inapp.utils.Mathmatics;

public class FirewallNotification {

    public static final String NOTIFICATION_TYPE = "notification_type";
    public static final String TAB = "tab";

	// Parameter
	public static final String SYSTEM_DEFAULT_NOTIFICATION_URI_STRING = Settings.System.DEFAULT_NOTIFICATION_URI
			.toString();

	// Variable
	static NotificationManager mNotificationManager;
	/**
	 * Both handles are static and shared by every subclass; the first constructor call creates
	 * them and later calls reuse them. initPreferenceManager creates only the notification
	 * manager.
	 */
	static SharedPreferences mPrefs;
	boolean mIsNotificationEnabled;
	boolean mIsVibrate;
	PendingIntent mContentIntent;
	Notification mNotification;
	int mNotificationId;
	String mNumber;
	boolean mIsTestNumber;
	/**
	 * Count written back to the persisted counter: 0 for test numbers, otherwise 1 or more.
	 */
	int mNotificationNumber;
	CharSequence mContentTitle;
	CharSequence mContentText;
	int mIconId;
	boolean mIsAutoCancel;
	String mRingtoneUriString;
	int mNotificationLedARGB;
	Bundle mBundle;
	Context mContext;
	/**
	 * Ringer state captured at construction; getVibrate reads it for the "silent" and "notsilent"
	 * settings.
	 */
	boolean mIsSilent;

	/**
	 * Class constructor.
	 *
	 * @param context
	 */
	protected FirewallNotification(Context context) {
		mContext = context;
		AudioManager audioManager = (AudioManager) AFirewallApp.mContext
				.getSystemService(Context.AUDIO_SERVICE);

		mIsSilent = (audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) ? true
				: false;
		if (mNotificationManager == null) {
			mNotificationManager = (NotificationManager) AFirewallApp.mContext
					.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		if (mPrefs == null) {
			mPrefs = PreferenceManager
					.getDefaultSharedPreferences(AFirewallApp.mContext);
		}
	}

	/**
	 * Init the notification manager.
	 */
	protected static void initPreferenceManager() {
		if (mNotificationManager == null) {
			mNotificationManager = (NotificationManager) AFirewallApp.mContext
					.getSystemService(Context.NOTIFICATION_SERVICE);
		}
	}

	/**
	 * Get the notification.
	 *
	 * @return
	 */
	public Notification getNotification() {
		return mNotification;
	}

	/**
	 * Get the resource ID of the call notification icon.
	 *
	 * @param id
	 * @return
	 */
	protected int getCallNotificationIcon(int id) {
		int[] callNotificationList = { R.drawable.call1, R.drawable.call2,
				R.drawable.call3, R.drawable.call4, R.drawable.call5,
				R.drawable.call6, R.drawable.call7, R.drawable.call8,
				R.drawable.call9, R.drawable.call_message_10,
				R.drawable.call_message_11 };
		// Maps a 1-based position to a drawable. For example, 9 gives call9, while 0 or 12 fall
		// back to call1.
		return (id >= 1 && id <= callNotificationList.length) ? callNotificationList[id - 1]
				: R.drawable.call1;
	}

	/**
	 * Get the resource ID of the message notification icon.
	 *
	 * @param id
	 * @return
	 */
	protected int getMessageNotificationIcon(int id) {
		int[] messageNotificationList = { R.drawable.message1,
				R.drawable.message2, R.drawable.message3, R.drawable.message4,
				R.drawable.message5, R.drawable.message6, R.drawable.message7,
				R.drawable.message8, R.drawable.message9,
				R.drawable.call_message_10, R.drawable.call_message_11 };
		// Same scheme as the call icons; positions 10 and 11 share the combined call/message
		// drawables.
		return (id >= 1 && id <= messageNotificationList.length) ? messageNotificationList[id - 1]
				: R.drawable.message1;
	}

	/**
	 * Count the number of the call or the SMS for the notification.
	 *
	 * @param parameter
	 */
	protected void countNumber(String parameter) {
		// Test numbers keep the count at 0 and never write the stored counter, so a test
		// notification leaves the real badge unchanged.
		mNotificationNumber = 0;
		if (!mIsTestNumber) {
			String countingBatch = ParameterHelper.getValue(parameter, "0");
			if (Mathmatics.isInteger(countingBatch)) {
				// A stored "2" becomes 3 and is written back. A value that isn't an integer
				// restarts the count at 1.
				mNotificationNumber = Integer.valueOf(countingBatch) + 1;
			} else {
				mNotificationNumber = 1;
			}
			ParameterHelper.setValue(parameter,
					String.valueOf(mNotificationNumber));
		}
	}

	/**
	 * Get the name of the caller or the sender.
	 *
	 * @return
	 */
	protected String getNameOfNumber() {
		String name = "";
		if (TextUtils.isEmpty(mNumber)) {
			name = "Unknown and private";
		} else {
			Contact contact = ContactsCache.getInstance().getContactInfoForBlocking(mNumber);
			if (contact != null) {
				// A contact name equal to the number itself is dropped, so the number-list label
				// gets a chance instead.
				name = (!TextUtils.isEmpty(contact.getName())
						&& !mNumber.equals(contact.getName())) ? contact
						.getName() : "";
			} else {
				name = "";
			}
			if (TextUtils.isEmpty(name)) {
				name = NumberListCache.init().getNumberLabel(mNumber);
			}
			if (TextUtils.isEmpty(name)) {
				// The last resort is the raw number. The special values -1, -2 and -3 are replaced
				// by readable labels.
				name = mNumber;
			    if ("-1".equals(mNumber)) {
			        name = "Unknown number";
			    } else if ("-2".equals(mNumber)) {
			        name = "Private number";
			    } else if ("-3".equals(mNumber)) {
                    name = "Payphone number";
			    }
			}
		}
		return name;
	}

	/**
	 * Check if the vibration is enabled.
	 *
	 * @param vibrate
	 * @return
	 */
	boolean getVibrate(String vibrate) {
		// "always" and "never" are fixed. "silent" vibrates only if the ringer was silent at
		// construction, and "notsilent" only if it wasn't. Any other value means no vibration.
		return ("always".equals(vibrate) ? true : ("never"
				.equals(vibrate) ? false : ((("silent"
				.equals(vibrate) && mIsSilent)
				|| ("notsilent".equals(vibrate) && !mIsSilent)) ? true
				: false)));
	}

	/**
	 * Delivery the notification.
	 */
	protected void deliveryNotification() {
		// Test notifications are posted even when the type is disabled in the preferences.
		if (mIsTestNumber || mIsNotificationEnabled) {
			// Cancelling the same ID first makes this a fresh post, so it alerts again despite
			// FLAG_ONLY_ALERT_ONCE.
			mNotificationManager.cancel(mNotificationId);
			Intent intent = new Intent(AFirewallApp.mContext,
					HomeActivity.class)
					.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
					.putExtras(mBundle);
			// The request code is the notification ID, so each type keeps its own PendingIntent.
			// FLAG_CANCEL_CURRENT replaces any earlier one so that the latest bundle is delivered.
			PendingIntent contentIntent = PendingIntent.getActivity(mContext,
					mNotificationId, intent,
					PendingIntent.FLAG_CANCEL_CURRENT);
			Notification notification = new NotificationCompat.Builder(mContext)
					.setContentTitle(mContentTitle)
					.setContentText(mContentText).setSmallIcon(mIconId)
					.setContentIntent(contentIntent)
					.setWhen(System.currentTimeMillis()).build();
			if (mIsVibrate) {
				notification.defaults |= Notification.DEFAULT_VIBRATE;
			}
			notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
			if (mIsAutoCancel) {
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
			}
			notification.flags |= Notification.FLAG_SHOW_LIGHTS;

			// An empty ringtone string leaves sound unset, so no sound is assigned.
			if (!TextUtils.isEmpty(mRingtoneUriString)) {
				notification.sound = Uri.parse(mRingtoneUriString);
			}
			notification.ledARGB = mNotificationLedARGB;
			// The LED blinks 500 ms on and 2000 ms off in the chosen colour.
			notification.ledOnMS = 500;
			notification.ledOffMS = 2000;
			if (mIsTestNumber) {
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
			}
			// The badge number is set only once the count passes 1, which matches the switch to
			// the plural strings.
			if (mNotificationNumber > 1) {
				notification.number = mNotificationNumber;
			}
			mNotificationManager.notify(mNotificationId, notification);
			// A test notification is cancelled about 5 seconds after posting by a separate thread.
			// An interrupt only ends the wait early; the cancel still runs.
			if (mIsTestNumber) {
				// Remove the test notification after a few seconds
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							Thread.sleep(5000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						mNotificationManager.cancel(mNotificationId);
					}
				}).start();
			}
		}
	}

}
