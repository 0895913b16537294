/*
 * Three telephony actions: ending a call, clearing the missed-call notification and answering a
 * ringing call. Each first tries a cached ITelephony looked up lazily from ServiceManager, then
 * falls back to a fresh instance from TelephonyManager's private getITelephony method, reached
 * through reflection. All three share the static cache. Failures are written to Tracker, and the
 * answer path finally simulates headset button presses.
 */
package com.zalvazo.afirewall.inapp.call.firewall;

import android.content.Context;
import android.content.Intent;
import android.os.ServiceManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;

import com.android.internal.telephony.ITelephony;
import com.zalvazo.afirewall.inapp.AFirewallApp;
import com.zalvazo.afirewall.inapp.tracker.SanityTest;
import com.zalvazo.afirewall.inapp.tracker.Tracker;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PhoneUtils {
	/**
	 * Set on first use by any of the three methods and never reset here. If the lookup yields
	 * null, the call on it throws NullPointerException, which sends control to the reflection
	 * fallback, and the lookup is retried on the next call.
	 */
	private static ITelephony phone = null;
	private static String PHONE_UTILS = "PhoneUtils:";

	/**
	 * Returns true when the cached binder call does not throw an Exception. After a
	 * NoSuchMethodError on that call the reflection fallback is tried. It returns false when the
	 * reflection fallback also fails.
	 */
	public static boolean endCall() {
		if (phone == null) {
			phone = ITelephony.Stub.asInterface(ServiceManager.getService(Context.TELEPHONY_SERVICE));
		}
		try {
			// NoSuchMethodError is an Error, not an Exception, so it is rewrapped as
			// IllegalStateException to reach the outer handler and its reflection fallback.
			try {
				phone.endCall();
			} catch (NoSuchMethodError e) {
				Log.i("NoSuchMethodError", "endCall");
				throw new IllegalStateException(e);
			}
		} catch (Exception e) {
			try {
				// If getITelephony returns null, this throws NullPointerException, which lands in
				// the generic branch below and yields false.
				return getITelephony().endCall();
			} catch (NoSuchMethodError e1) {
				Log.i("NoSuchMethodError", "endCall");
				return false;
			} catch (Exception e1) {
				// FAILURE is recorded only here; the NoSuchMethodError branch above returns false
				// without touching the sanity test.
				if (SanityTest.isSanityTestEnabled) {
					SanityTest.setEndCallSanityTestResult(SanityTest.SanityTestResult.FAILURE);
				}
				if (Tracker.isAfirewallLogEnabled()) {
					String toastString =
							"Some API can't be called successfull in your phone, please try to restart your phone to fix it, otherwise, please send email to me. Thanks.";
					Tracker.addALine(PHONE_UTILS + toastString);
					StackTraceElement[] traceElements = e1.getStackTrace();
					for (int i = 0; i < traceElements.length; i++) {
						Tracker.addALine(PHONE_UTILS + e1.getStackTrace()[i].toString());
					}
				}
				// Runs even when logging is disabled, unlike cancelMissedCallsNotification, which
				// flushes only inside its logging check.
				Tracker.writeToFile();
				return false;
			}

		}
		// SUCCESS is recorded only when the cached binder call succeeded; a successful fallback
		// returns earlier without recording anything.
		if (SanityTest.isSanityTestEnabled) {
			SanityTest.setEndCallSanityTestResult(SanityTest.SanityTestResult.SUCCESS);
		}

		return true;
	}

	public static void cancelMissedCallsNotification() {
		if (phone == null) {
			phone = ITelephony.Stub.asInterface(ServiceManager.getService(Context.TELEPHONY_SERVICE));
		}
		try {
			phone.cancelMissedCallsNotification();
		} catch (NoSuchMethodError e) {
			// Unlike endCall, a NoSuchMethodError on the cached call ends the method here with no
			// reflection fallback.
			Log.i("NoSuchMethodError", "cancelMissedCallsNotification");
			return;
		} catch (Exception e) {
			try {
				getITelephony().cancelMissedCallsNotification();
			} catch (NoSuchMethodError e1) {
				Log.i("NoSuchMethodError", "cancelMissedCallsNotification");
			} catch (Exception e1) {
				if (Tracker.isAfirewallLogEnabled()) {
					String toastString =
							"Some API can't be called successfull in your phone, please try to restart your phone to fix it, otherwise, please send email to me. Thanks.";
					Tracker.addALine(PHONE_UTILS + toastString);
					StackTraceElement[] traceElements = e1.getStackTrace();
					for (int i = 0; i < traceElements.length; i++) {
						Tracker.addALine(PHONE_UTILS + e1.getStackTrace()[i].toString());
					}
					Tracker.writeToFile();
				}
			}
		}
	}

	public static void answerRingingCall() {
		if (phone == null) {
			phone = ITelephony.Stub.asInterface(ServiceManager.getService(Context.TELEPHONY_SERVICE));
		}
		try {
			phone.answerRingingCall();
		} catch (NoSuchMethodError e) {
			// As in cancelMissedCallsNotification, a NoSuchMethodError here skips both fallbacks.
			Log.i("NoSuchMethodError", "answerRingingCall");
		} catch (Exception e) {
			try {
				getITelephony().answerRingingCall();
			} catch (NoSuchMethodError e1) {
				Log.i("NoSuchMethodError", "answerRingingCall");
			} catch (Exception e1) {// 有真正的没有其方法的发生，模拟摘机
				// Sends a press and then a release of the headset-hook key, each as an ordered
				// broadcast that only receivers holding CALL_PRIVILEGED get.
				Intent meidiaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
				KeyEvent meidiaButtonEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK);
				meidiaButtonIntent.putExtra(Intent.EXTRA_KEY_EVENT, meidiaButtonEvent);
				AFirewallApp.mContext.sendOrderedBroadcast(meidiaButtonIntent, "android.permission.CALL_PRIVILEGED");
				meidiaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
				meidiaButtonEvent = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK);
				meidiaButtonIntent.putExtra(Intent.EXTRA_KEY_EVENT, meidiaButtonEvent);
				AFirewallApp.mContext.sendOrderedBroadcast(meidiaButtonIntent, "android.permission.CALL_PRIVILEGED");

				// 发送拔掉耳机的广播
				Intent headSetUnPluggedintent = new Intent(Intent.ACTION_HEADSET_PLUG);

				// Only receivers registered at runtime get this broadcast; receivers declared in a
				// manifest are skipped.
				headSetUnPluggedintent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
				headSetUnPluggedintent.putExtra("state", 0); // 拔出状态

				headSetUnPluggedintent.putExtra("name", "Headset"); // 目前耳机名称未知

				AFirewallApp.mContext.sendOrderedBroadcast(headSetUnPluggedintent, null);
				if (Tracker.isAfirewallLogEnabled()) {
					String toastString =
							"Some API can't be called successfull in your phone, please try to restart your phone to fix it, otherwise, please send email to me. Thanks.";
					Tracker.addALine(PHONE_UTILS + toastString);
					StackTraceElement[] traceElements = e1.getStackTrace();
					for (int i = 0; i < traceElements.length; i++) {
						Tracker.addALine(PHONE_UTILS + e1.getStackTrace()[i].toString());
					}
					Tracker.writeToFile();
				}
			}
		}
	}

	/**
	 * Finds the private method, makes it accessible and invokes it on the TelephonyManager
	 * service. Each caught failure is logged and null is returned. If getDeclaredMethod failed,
	 * the method stays null and invoke throws NullPointerException, which is not caught here and
	 * goes up to the caller's generic Exception branch.
	 */
	public static ITelephony getITelephony() {
		TelephonyManager telMgr = (TelephonyManager) AFirewallApp.mContext.getSystemService(Context.TELEPHONY_SERVICE);
		Class<TelephonyManager> c = TelephonyManager.class;
		Method getITelephonyMethod = null;
		try {
			// 反射
			getITelephonyMethod = c.getDeclaredMethod("getITelephony", (Class[]) null);
			getITelephonyMethod.setAccessible(true);// 私有化函数也能使用
		} catch (NoSuchMethodError e) {
			Log.i("NoSuchMethodError", "getITelephony getDeclaredMethod");
		} catch (SecurityException e) {
			// These lines are added whether or not Tracker logging is enabled.
			Tracker.addALine(PHONE_UTILS + "SecurityException");
			StackTraceElement[] traceElements = e.getStackTrace();
			for (int i = 0; i < traceElements.length; i++) {
				Tracker.addALine(PHONE_UTILS + e.getStackTrace()[i].toString());
			}
		} catch (NoSuchMethodException e) {
			Tracker.addALine(PHONE_UTILS + "NoSuchMethodException");
			StackTraceElement[] traceElements = e.getStackTrace();
			for (int i = 0; i < traceElements.length; i++) {
				Tracker.addALine(PHONE_UTILS + e.getStackTrace()[i].toString());
			}
		}
		try {
			return (ITelephony) getITelephonyMethod.invoke(telMgr, (Object[]) null);// 获取实例
		} catch (NoSuchMethodError e) {
			Log.i("NoSuchMethodError", "getITelephony invoke");
		} catch (IllegalArgumentException e) {
			Tracker.addALine(PHONE_UTILS + "IllegalArgumentException");
			StackTraceElement[] traceElements = e.getStackTrace();
			for (int i = 0; i < traceElements.length; i++) {
				Tracker.addALine(PHONE_UTILS + e.getStackTrace()[i].toString());
			}
		} catch (IllegalAccessException e) {
			Tracker.addALine(PHONE_UTILS + "IllegalAccessException");
			StackTraceElement[] traceElements = e.getStackTrace();
			for (int i = 0; i < traceElements.length; i++) {
				Tracker.addALine(PHONE_UTILS + e.getStackTrace()[i].toString());
			}
		} catch (InvocationTargetException e) {
			Tracker.addALine(PHONE_UTILS + "InvocationTargetException");
			StackTraceElement[] traceElements = e.getStackTrace();
			for (int i = 0; i < traceElements.length; i++) {
				Tracker.addALine(PHONE_UTILS + e.getStackTrace()[i].toString());
			}
		}
		// Reached only after a caught invoke failure, since a successful invoke returns above.
		Tracker.writeToFile();
		return null;
	}
}
