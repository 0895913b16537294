/*
 * Reacts to the phone's ringing, off-hook and idle states for a call firewall. When a blocked
 * number rings it saves the ringer and vibrate settings, silences the phone, and applies the
 * current rule's hang-up mode: hang up after the ring time on a background thread, answer and then
 * hang up once off-hook, stay silent until idle, or end the call at once. Sound comes back through
 * restoreSound, which schedules PostProcess with the saved settings via AlarmManager. On idle, an
 * incoming call that was neither protected nor blocked can trigger the new-caller action, and the
 * per-call flags are reset.
 */
package com.zalvazo.afirewall.inapp.call.firewall;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.zalvazo.afirewall.inapp.AFirewallApp;
import com.zalvazo.afirewall.inapp.cache.NumberListCache;
import com.zalvazo.afirewall.inapp.contentproviderhelper.SceneHelper;
import com.zalvazo.afirewall.inapp.kernel.ActionForNonContacts;
import com.zalvazo.afirewall.inapp.kernel.Controller;
import com.zalvazo.afirewall.inapp.settings.AFirewallSettingsUtils;
import com.zalvazo.afirewall.inapp.tracker.SanityTest;
import com.zalvazo.afirewall.inapp.tracker.Tracker;

public class FirewallPhoneStateListener extends PhoneStateListener {

	/**
	 * Set when a blocked call is answered and has to be hung up once off-hook.
	 */
	private boolean sIsHangupInOffhook = false;
	private static final String CALL_PROCESS = "IncomingCall:";
	/**
	 * Starts at -1, which matches no TelephonyManager state, until the first ringing, off-hook or
	 * idle event arrives.
	 */
	private int mCallState = -1;
	/**
	 * When restoreSound last scheduled a restore; the next ringing uses it to detect a restore
	 * that is still pending.
	 */
	private long mRingModeSetTime = 0;
	private boolean mIsToBeSilent = false;
	private boolean isIncoming = false;// Whether the current call is incoming
	private boolean mIsBlocked = false;

	public static final String SYSTEM_RINGER_VIBRATE = "system_ringer_vibrate";
	public static final String SYSTEM_NOTIFICATION_VIBRATE = "system_notification_vibrate";

	private String mIncomingNumber = "";

	/**
	 * Ringer mode and vibrate settings saved when a blocked call rings and handed to PostProcess
	 * by restoreSound; isRestoreSound is true only when the saved mode was not silent.
	 */
	int systemRingerVibrate;
	int systemNotificationVibrate;
	int systemRingMode;
	boolean isRestoreSound;

	AudioManager audioManager = (AudioManager) AFirewallApp.mContext
			.getSystemService(Context.AUDIO_SERVICE);
	AlarmManager alarmManager = (AlarmManager) AFirewallApp.mContext
			.getSystemService(Context.ALARM_SERVICE);

	/**
	 * Synchronized, so state events are handled one at a time; the hang-up threads started here
	 * run outside this lock.
	 */
	@Override
	public synchronized void onCallStateChanged(int state,
			String incomingNumber) {
		// Incoming call while ringing
		if (state == TelephonyManager.CALL_STATE_RINGING) {
			mIncomingNumber = incomingNumber;
			isIncoming = true;
			
			// A second call ringing during an off-hook call is ignored entirely when blocking
			// during calls is off; otherwise a blocked one is ended at once without touching sound
			// or the state fields, and an allowed one falls through.
			if (mCallState == TelephonyManager.CALL_STATE_OFFHOOK) {
				if(!AFirewallApp.isBlockCallDuringACall){
					Tracker.addALine(CALL_PROCESS+"A new call is incoming while another call is ongoing; return;");
					return;
				}else if( Controller.isBlock(incomingNumber, Controller.SupportedBlockType.CALL,null)){
					PhoneUtils.endCall();
					return;
				}
			}
			
			mCallState = TelephonyManager.CALL_STATE_RINGING;

			Tracker.addALine(CALL_PROCESS + "Ringing number is:"
					+ incomingNumber);
			if (Controller.isBlock(incomingNumber, Controller.SupportedBlockType.CALL,
					null)) {
				mIsBlocked = true;
				Tracker.addALine(CALL_PROCESS
						+ "This call is needed to block:" + incomingNumber);
				systemRingMode = audioManager.getRingerMode();
				systemRingerVibrate = audioManager
						.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER);
				systemNotificationVibrate = audioManager
						.getVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION);
				isRestoreSound = false;

				if (systemRingMode != AudioManager.RINGER_MODE_SILENT) {
					isRestoreSound = true;
					Tracker.addALine(CALL_PROCESS
							+ "Phone is not in silent mode.");
				}

				// Silencing happens before the mode is chosen, so in ring-and-hangup mode the call
				// rings without sound or vibration for the rule's ring time.
				audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
				audioManager
						.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER,
								AudioManager.VIBRATE_SETTING_OFF);
				// Keeps notifications from vibrating during the blocked call
				audioManager
						.setVibrateSetting(
								AudioManager.VIBRATE_TYPE_NOTIFICATION,
								AudioManager.VIBRATE_SETTING_OFF);
				try {
					if (AFirewallApp.sCurrentAppliedRule.getHangupMode() == SceneHelper.HangupMode.RING_AND_HANGUP) {

						Tracker.addALine(CALL_PROCESS
								+ "Hangup mode is Ring and hangup");
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									// Waits the rule's ring time in milliseconds; if the call was
									// answered meanwhile, mCallState is OFFHOOK and the call is
									// left alone.
									Thread.sleep(AFirewallApp.sCurrentAppliedRule
											.getRingTime());
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								// The mCallState may be changed before control
								if (mCallState != TelephonyManager.CALL_STATE_OFFHOOK) {
									PhoneUtils.endCall();
								}
								if (isRestoreSound) {
									restoreSound(5000);
								}
							}
						}).start();
					} else if (AFirewallApp.sCurrentAppliedRule.getHangupMode() == SceneHelper.HangupMode.ACCEPT_AND_HANGUP) {
						// For Accept and Hangup mode
						Tracker.addALine(CALL_PROCESS
								+ "Hangup mode is Accept and hangup");
						// Only answers here; the hang-up itself runs in the off-hook branch once
						// the phone reports OFFHOOK.
						sIsHangupInOffhook = true;
						PhoneUtils.answerRingingCall();
						if (isRestoreSound) {
							restoreSound(5000);
						}
					} else if (AFirewallApp.sCurrentAppliedRule.getHangupMode() == SceneHelper.HangupMode.BE_SILENT) {
						// For Be silent mode
						Tracker.addALine(CALL_PROCESS
								+ "Hangup mode is to be silent");
						// Sound stays off until the idle event, which restores it 100 ms later.
						mIsToBeSilent = true;
					} else {

						Tracker.addALine(CALL_PROCESS
								+ "Hangup mode is Hangup directly");
						PhoneUtils.endCall();
						sIsHangupInOffhook = false;
						
						if(isRestoreSound)	
							restoreSound(5000);
					}
					Log.i("aFirewall", "Be ready to test. " + incomingNumber);
				} catch (Exception e) {
					// Restore
					audioManager.setRingerMode(systemRingMode);
					if (Tracker.isAfirewallLogEnabled()) {
						String toastString = "Some API can't be called successfull in your phone, "
								+ "please try to restart your phone to fix it, otherwise, please send email to me. Thanks.";
						Tracker.addALine(CALL_PROCESS + toastString);
						StackTraceElement[] traceElements = e.getStackTrace();
						for (int i = 0; i < traceElements.length; i++) {
							Tracker.addALine(CALL_PROCESS
									+ e.getStackTrace()[i].toString());
						}
					}

					AFirewallApp.mContext.startActivity(new Intent(
							AFirewallApp.mContext, ShowTipsForSystemIssue.class)
							.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				}
			} else {
				// For an allowed call: a silent ringer with a restore scheduled under 5000 ms ago
				// means the alarm has not fired yet, so the saved mode is set now. Example:
				// restore scheduled at t, new call at t+3000, ringer restored at once.
				if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT
						&& System.currentTimeMillis() - mRingModeSetTime < 5000) {
					Tracker.addALine(CALL_PROCESS
							+ "Restore the ringer mode right now as a new call is incoming before alarmManager restore it.");
					audioManager.setRingerMode(systemRingMode);
				}
			}
		}

		// When answer the call
		if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
			// With the sanity test on, any off-hook state ends the call and returns before
			// mCallState is updated.
			if (SanityTest.isSanityTestEnabled) {
				Tracker.addALine("Try to hangup Sanity test call.");
				PhoneUtils.endCall();
				Tracker.writeToFile();
				return;
			}

			Tracker.addALine(CALL_PROCESS + "The phone is OffHook now."
					+ incomingNumber);
			mCallState = TelephonyManager.CALL_STATE_OFFHOOK;

			// For Accept and Hangup mode
			if (sIsHangupInOffhook) {
				// Holds the answered call for mDefaultAnswerHoldTime ms before ending it; the flag
				// is cleared so later off-hook events are not hung up.
				Tracker.addALine(CALL_PROCESS + "Answer and hangup"
						+ incomingNumber);

				// Hold the answered call for a while, then end it
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(AFirewallApp.mDefaultAnswerHoldTime);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						PhoneUtils.endCall();
					}
				}).start();
				sIsHangupInOffhook = false;
			}

		}
		// When finish the call
		if (state == TelephonyManager.CALL_STATE_IDLE) {
			Tracker.addALine(CALL_PROCESS + "The phone is idle now."
					+ incomingNumber);
			Tracker.writeToFile();
			mCallState = TelephonyManager.CALL_STATE_IDLE;

			if (mIsToBeSilent && isRestoreSound)
			{
				// Only the be-silent mode restores on idle; the other modes scheduled their own
				// restore when they acted.
				restoreSound(100);
			}

			// The new-caller action runs only for a finished incoming call that was neither
			// protected nor blocked and only when the setting is "1".
			if (!NumberListCache.init().isProtected(mIncomingNumber)
					&& !mIsBlocked && isIncoming) {
				if ("1".equals(AFirewallSettingsUtils.getNewCallerAction())) {
					ActionForNonContacts.isStartAction(mIncomingNumber);
				}
			}
			
			// Per-call flags are cleared so the next call starts fresh; mIncomingNumber stays
			// until the next ringing.
			mIsBlocked = false;
			isIncoming = false;
			mIsToBeSilent = false;
		}
	}

	/**
	 * Puts the saved ringer mode into the intent's type and the vibrate settings into extras, then
	 * sets a wall-clock RTC alarm that starts PostProcess timeInMilliseconds from now. An equal
	 * PendingIntent from an earlier call, for the same ring mode, is replaced rather than added.
	 */
	void restoreSound(int timeInMilliseconds) {
		Log.i("aFirewall", "Go into sound" + String.valueOf(systemRingMode));
		mRingModeSetTime = System.currentTimeMillis();
		Intent callNumberShowIntent = new Intent(AFirewallApp.mContext,
				PostProcess.class);
		callNumberShowIntent.putExtra(SYSTEM_RINGER_VIBRATE, systemRingerVibrate);
		callNumberShowIntent.putExtra(SYSTEM_NOTIFICATION_VIBRATE,
				systemNotificationVibrate);
		
		PendingIntent mAlarmSender = PendingIntent.getService(
				AFirewallApp.mContext, 0, callNumberShowIntent.setType(String
						.valueOf(systemRingMode)), 0);
		
		alarmManager.set(
				AlarmManager.RTC,
				mRingModeSetTime + timeInMilliseconds, mAlarmSender);
	}
}
