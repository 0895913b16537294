/*
 * Scans the newest call log entries each time refreshMaps runs and moves the entries of protected,
 * sanity-test or blocked numbers out of the system call log into the app's own call records. Each
 * row is read into static fields that every later step shares. The row is then deleted from the
 * system log and, depending on settings, copied through CallsHelper and broadcast for backup.
 * Follow-up actions run after that: opening the call list, a protected or delayed blocked-call
 * notification, Controller's response hook, and zeroing the contact's contacted count. The
 * singleton registers an AFirewallObserver on the call log URI when it is first built.
 */
package com.zalvazo.afirewall.inapp.call.firewall;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import com.zalvazo.afirewall.inapp.AFirewallApp;
import com.zalvazo.afirewall.inapp.R;
import com.zalvazo.afirewall.inapp.cache.CacheBase;
import com.zalvazo.afirewall.inapp.cache.ContactsCache;
import com.zalvazo.afirewall.inapp.cache.NumberListCache;
import com.zalvazo.afirewall.inapp.contacts.Contact;
import com.zalvazo.afirewall.inapp.contentproviderhelper.CallsHelper;
import com.zalvazo.afirewall.inapp.kernel.Controller;
import com.zalvazo.afirewall.inapp.kernel.UtilsForFrequentlyCalled;
import com.zalvazo.afirewall.inapp.notification.BlockedCallNotification;
import com.zalvazo.afirewall.inapp.notification.ProtectedCallNotification;
import com.zalvazo.afirewall.inapp.settings.BlockedConversationSettingsUtils;
import com.zalvazo.afirewall.inapp.settings.ProtectedConversationSettingsUtils;
import com.zalvazo.afirewall.inapp.tracker.SanityTest;
import com.zalvazo.afirewall.inapp.tracker.Tracker;
import com.zalvazo.afirewall.inapp.utils.BackupAndRestore;

import java.util.Timer;
import java.util.TimerTask;

public class CallLogReceiver extends CacheBase {

	/**
	 * Set only by the first getInstance call; the constructor reads it, so it has to be assigned
	 * before the instance is created.
	 */
	private static Context mContext;
	private static CallLogReceiver sInstance = null;

	/**
	 * Fields for the row being processed; each row overwrites them, and the helpers below read
	 * these shared values rather than their own copies.
	 */
	static String number = ""; // Phone number
	static long time = System.currentTimeMillis(); // Time of the call
	static long mIdOfCallLog;
	static int duration = 0; // Call duration
	static int type = 2; // type:incoming, outgoing, missing call
	static String name;
	static int numberType;
	static String numberLabel;
	private static final String CALL_LOG_PROCESS = "CallProcess:";
	/**
	 * Pause taken after a fallback delete inside the retry loop in refreshMaps.
	 */
	protected static final long DELAY_BETWEEN_ATTEMPTS = 500L;
	protected static final int MAX_ATTEMPTS = 5;

	/**
	 * Read by the delayed notification task when it fires, not when it is scheduled, so it reports
	 * whatever blocked number was stored last by that moment.
	 */
	static String mLatestBlockedCallNumber = null;

	/**
	 * Rows are read by column name, so the index numbers in the trailing comments are only a guide
	 * to the order of the query.
	 */
	final static String[] CALL_LOG_PROJECTION = new String[] { "_id", // 0
			"number", // 1
			"date", // 2
			"duration", // 3
			"type", // 4
			"name", // 5
			"numbertype", // 6
			"numberlabel"}; // 7

	/**
	 * Later calls return the existing instance and ignore their context argument.
	 */
	public static CallLogReceiver getInstance(Context context) {
		if (sInstance == null) {
			mContext = context;
			sInstance = new CallLogReceiver();
		}

		return sInstance;
	}

	private CallLogReceiver() {
		mTableName = mContext.getString(R.string.call);
		AFirewallApp.mContext.getContentResolver().registerContentObserver(
				CallLog.Calls.CONTENT_URI, true, new AFirewallObserver(null));
	}

	@Override
	public void refreshMaps() {
		// While the firewall is disabled no entry is examined, moved or deleted.
		if (!AFirewallApp.mAFirewallEnable) {
			return;
		}

		// "limit 5" appended to the sort order caps each pass at the five newest rows.
		Cursor cur = AFirewallApp.mContext.getContentResolver().query(
				CallLog.Calls.CONTENT_URI, CALL_LOG_PROJECTION, null, null,
				"date DESC limit 5");
		if (cur == null || cur.getCount() == 0) {
			if (cur != null) {
				cur.close();
			}
			return;
		}

		boolean isPrivateNumber;
		while (cur.moveToNext()) {
			try {
				Tracker.addALine(CALL_LOG_PROCESS + "A call was generated.");
				try {
					mIdOfCallLog = cur.getLong(cur
							.getColumnIndex("_id"));
					number = cur.getString(cur
							.getColumnIndex("number"));
					time = cur.getLong(cur.getColumnIndex("date"));
					duration = cur.getInt(cur
							.getColumnIndex("duration"));
					type = cur.getInt(cur.getColumnIndex("type"));
					name = cur.getString(cur.getColumnIndex("name"));
					numberType = cur.getInt(cur
							.getColumnIndex("numbertype"));
					numberLabel = cur.getString(cur
							.getColumnIndex("numberlabel"));
				} catch (Exception e) {
					// A failure reading any column ends the whole pass: the cursor is closed and
					// no later row is processed.
					if (SanityTest.isSanityTestEnabled) {
						SanityTest
								.setMoveCallLogSanityTestResult(SanityTest.SanityTestResult.FAILURE);
					}

					if (Tracker.isAfirewallLogEnabled()) {
						StackTraceElement[] traceElements = e.getStackTrace();
						Tracker.addALine(CALL_LOG_PROCESS + e.getCause());
						for (int i = 0; i < traceElements.length; i++) {
							Tracker.addALine(CALL_LOG_PROCESS + e.getStackTrace()[i].toString());
						}

						String columnNames = "";
						if (cur != null) {
							String[] temp = cur.getColumnNames();
							for (int i = 0; i < temp.length; i++) {
								columnNames = columnNames + "; " + temp[i];
							}
						}

						Tracker.addALine(CALL_LOG_PROCESS + "Failed to get call log entry, its column names is: " + columnNames);
						Tracker.writeToFile();
					}
					cur.close();
					return;
				}

				Long currentTime = System.currentTimeMillis();
				// 9000000 ms is 150 minutes. Rows arrive newest first, so once one row is older
				// than that, every remaining row is too, and the pass ends there.
				if (currentTime - time > 9000000L) {
					// Entries older than 9000000 ms are left alone
					cur.close();
					return;
				}
				Tracker.addALine(CALL_LOG_PROCESS + "Within 9000000, go to check." + number);
				// This flag decides both whether the row must move and which app log,
				// "private_log" or "blocked_log", receives it.
				isPrivateNumber = NumberListCache.init().isProtected(number);
				if (isNeedToMoveCallLog(number, type, isPrivateNumber)) {
					Tracker.addALine(CALL_LOG_PROCESS + "This log is need to move." + number);
					PhoneUtils.cancelMissedCallsNotification();

					Tracker.addALine(CALL_LOG_PROCESS + "Remove it from call log." + number);
					StringBuilder callLogIdStr = new StringBuilder();
					callLogIdStr.append(mIdOfCallLog);

					// Runs the delete five times; the _id match removes the row on the first
					// success and later passes match nothing. After an SQLiteException it deletes
					// by number and exact date instead, then waits DELAY_BETWEEN_ATTEMPTS before
					// the next pass.
					for (int i = 0; i < 5; i++) {
						try {
							AFirewallApp.mContext
									.getContentResolver()
									.delete(CallLog.Calls.CONTENT_URI,
											"_id IN ("
													+ callLogIdStr + ")", null);

						} catch (SQLiteException e) {
							Log.e("aFirewall/Sleep", "Database exception. Will retry in 500ms", e);

							// Fall back to deleting by number and date
							try {
								String where = "number=? and date=? ";

								AFirewallApp.mContext.getContentResolver().delete(
										CallLog.Calls.CONTENT_URI, where,
										new String[] { number, String.valueOf(time) });

								Thread.sleep(DELAY_BETWEEN_ATTEMPTS);
							} catch (InterruptedException e2) {
								Log.i("aFirewall", "Exception when tried to apply the second solution.");
							}
						}
					}

					// Protected and sanity numbers are always copied to the app's log, blocked
					// ones only when recording is on; otherwise the row is just removed.
					if (isPrivateNumber || AFirewallApp.isRecordBlockingLog || SanityTest.isSanityNumber(number)) {
						Tracker.addALine(CALL_LOG_PROCESS + "Add to aFirewall log." + number);
						// Falls back to the label kept in NumberListCache when the call log holds
						// no cached name.
						if (TextUtils.isEmpty(name)) {
							name = NumberListCache.init().getNumberLabel(number);
						}

						CallsHelper.addCall(
								number, time, duration, type, 0, name,
								numberType, numberLabel,
								isPrivateNumber ? "private_log" : "blocked_log");

						// The backup setting is read from the protected or the blocked settings,
						// matching the kind of number.
						if ((!isPrivateNumber && BlockedConversationSettingsUtils
								.getBackupBlockedLogToEmail())
								|| (isPrivateNumber && ProtectedConversationSettingsUtils
										.getBackupBlockedLogToEmail())) {
							sendBackupToGmailBroadcast(isPrivateNumber,
									number, time, duration, type, name);
						}

                        // Only for Test
						if (SanityTest.isSanityTestEnabled && SanityTest.isSanityNumber(number)) {
							// A sanity-test number ends the pass here, so no notification,
							// response or contact update follows for it.
							SanityTest.setMoveCallLogSanityTestResult(SanityTest.SanityTestResult.SUCCESS);
							Tracker.writeToFile();
							cur.close();
							return;
						}
					}

					// whether to avoid the missed call notification
					if (BlockedConversationSettingsUtils.getAvoidMissedCallNotification()) {
						// Tries three launches in turn (the call list, the RECENT_CALLS action,
						// then the launcher main intent); each runs only if the previous one
						// threw.
						try {
							Intent callLogIntent = new Intent();
							callLogIntent.setAction(Intent.ACTION_VIEW);
							callLogIntent.setType("vnd.android.cursor.dir/calls");
							callLogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
									| Intent.FLAG_ACTIVITY_SINGLE_TOP
									| Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
							AFirewallApp.mContext.startActivity(callLogIntent);
						} catch (Exception se) {
							Tracker.addALine("vnd.android.cursor.dir/calls does not work.");
							try {
								AFirewallApp.mContext
										.startActivity(new Intent()
												.setAction(
														"com.android.phone.action.RECENT_CALLS")
												.setFlags(
														Intent.FLAG_ACTIVITY_NEW_TASK
																| Intent.FLAG_ACTIVITY_SINGLE_TOP
																| Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT));
							} catch (Exception e) {
								try {
									AFirewallApp.mContext
											.startActivity(new Intent()
													.setAction(
															Intent.ACTION_MAIN)
													.addCategory(
															Intent.CATEGORY_LAUNCHER)
													.setFlags(
															Intent.FLAG_ACTIVITY_NEW_TASK
																	| Intent.FLAG_ACTIVITY_SINGLE_TOP
																	| Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT));
								} catch (Exception se2) {
									Tracker.addALine("com.android.phone.action.RECENT_CALLS does not work.");
								}
							}
						}
					}

					// The aFirewall will notify user that there is a
					// call under specific conditions
					if ((isPrivateNumber && type == CallLog.Calls.MISSED_TYPE) ||
						(!isPrivateNumber && type != CallLog.Calls.OUTGOING_TYPE)) {

						// Protected numbers notify only for missed calls, other moved numbers for
						// every type except outgoing; moved outgoing calls never notify.
						Tracker.addALine(CALL_LOG_PROCESS + "Notification call.");

						if (isPrivateNumber) {
							new ProtectedCallNotification(AFirewallApp.mContext, number);
						} else {
							// "5000" means 5 seconds delay
							mLatestBlockedCallNumber = number;
							// The blocked-call notification is posted from a one-shot Timer 5000
							// ms later; the task cancels its own Timer so the timer thread ends.
							final Timer timer = new Timer();
							timer.schedule(new TimerTask() {
								@Override
								public void run() {
									new BlockedCallNotification(AFirewallApp.mContext, mLatestBlockedCallNumber);
									timer.cancel();
								}
							}, 5000);
						}
					}

					// Same non-outgoing rule without the protected case: Controller.isResponseSms
					// runs for blocked incoming, missed and other non-outgoing calls.
					if (!isPrivateNumber && type != CallLog.Calls.OUTGOING_TYPE) {
						Controller.isResponseSms(number, true);
						Tracker.addALine(CALL_LOG_PROCESS + "Response call.");
					}

					// For a number that belongs to a contact, removes it from the
					// frequently-called list and sets TIMES_CONTACTED to 0 on the contact row
					// found by getPersonId.
					Contact c = ContactsCache.getInstance().getContactInfoForBlocking(number);
					if (c != null) {
						UtilsForFrequentlyCalled.clearNumberFromFrequentlyCalled(number);

						ContentValues values = new ContentValues();
						values.put(ContactsContract.Contacts.TIMES_CONTACTED, 0);
						AFirewallApp.mContext.getContentResolver().update(
							ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, c.getPersonId()),
							values, null, null);
					}
				}
				// The log is flushed once per row, whether or not the row was moved.
				Tracker.writeToFile();

				String columnNames = "";
				if (cur != null) {
					String[] temp = cur.getColumnNames();
					for (int i = 0; i < temp.length; i++) {
						columnNames = columnNames + "; " + temp[i];
					}
				}
				// Appends the cursor's column names to SanityTest.txt for every row that gets this
				// far, e.g. "; _id; number; date; duration; type; name; numbertype; numberlabel".
				BackupAndRestore.addStringToFile("Log", "SanityTest.txt", columnNames + "\n" );
			} catch (Exception e) {
				// Any other failure is logged and the loop goes on to the next row, unlike a
				// column-read failure, which ends the pass.
				Log.e("aFirewall", CALL_LOG_PROCESS + "Failed to process call log entry.", e);
			}
		}
		cur.close();
	}

	/**
	 * Protected or sanity numbers return true whatever the direction. Otherwise only numbers
	 * Controller blocks qualify: non-outgoing calls always, outgoing ones only when
	 * getBlacklistOutgoingCallLog is on. Example: a blocked number dialled out with that setting
	 * off stays in the system log.
	 */
	private static boolean isNeedToMoveCallLog(String number, int callType,
			boolean isPrivateNumber) {
		boolean r = false;
		// If it is protected number, we have to move the entry
		if (isPrivateNumber || SanityTest.isSanityNumber(number)) {
			r = true;
			Log.i("aFirewall", "Call:Private ");
		} else {
			// For black list, always block no matter incoming call or
			// outgoing call
			if (Controller.isBlock(number, Controller.SupportedBlockType.CALL, null)) {
				// If it is outgoing call, whether to record the following is
				// controlled by user configuration
				if (CallLog.Calls.OUTGOING_TYPE == callType) {
					if (BlockedConversationSettingsUtils
							.getBlacklistOutgoingCallLog()) {
						r = true;
						Log.i("aFirewall", "Call:B&O ");
					}
				} else {
					r = true;
					Log.i("aFirewall", "Call:R.isBlock ");
				}
			}
		}

		return r;
	}

	/**
	 * Builds "type=3 AND new=1" and writes new=0, marking every unseen missed call as seen; other
	 * call types and already-seen entries are untouched.
	 */
	public static void resetNewCallsFlag() {
		StringBuilder where = new StringBuilder("type=");
		where.append(CallLog.Calls.MISSED_TYPE);
		where.append(" AND new=1");

		ContentValues values = new ContentValues(1);
		values.put(CallLog.Calls.NEW, "0");

		AFirewallApp.mContext.getContentResolver().update(
				CallLog.Calls.CONTENT_URI, values, where.toString(), null);
	}

	/**
	 * Sends each field as a string extra under the action "com.backup.to.gmail", with "type" fixed
	 * at "0" and the folder name taken from the protected or the rejection string; a null name
	 * arrives as the text "null".
	 */
	private static void sendBackupToGmailBroadcast(boolean isPrivateNumber,
			String callNumber, long callDate, int callDuration, int callType,
			String callName) {

		Intent notifyIntent = new Intent();
		notifyIntent.setAction("com.backup.to.gmail");
		notifyIntent.putExtra("type",
				String.valueOf(0));
		notifyIntent.putExtra(
				"folderName",
				AFirewallApp.mContext
						.getString(isPrivateNumber ? R.string.protected_calls
								: R.string.call_rejection_record));
		notifyIntent.putExtra("callNumber",
				String.valueOf(callNumber));
		notifyIntent.putExtra("callDate",
				String.valueOf(callDate));
		notifyIntent.putExtra("callDuration",
				String.valueOf(callDuration));
		notifyIntent.putExtra("callType",
				String.valueOf(callType));
		notifyIntent
				.putExtra("callName", String.valueOf(callName));

		AFirewallApp.mContext.sendBroadcast(notifyIntent);
	}
}
