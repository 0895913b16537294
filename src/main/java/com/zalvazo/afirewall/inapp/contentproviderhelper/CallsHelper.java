package com.zalvazo.afirewall.inapp.contentproviderhelper;

import android.net.Uri;

import com.zalvazo.afirewall.inapp.AFirewallApp;
import com.zalvazo.afirewall.inapp.provider.Calls;
import com.zalvazo.afirewall.inapp.provider.calls.CallsCursor;
import com.zalvazo.afirewall.inapp.provider.calls.CallsSelection;

/**
 * Static helpers over the calls content provider: the log of blocked ("blocked_log") and
 * protected ("private_log") calls.
 */
public class CallsHelper {

	/**
	 * Calls.addCall: inserts the call, keeps the newest 500 rows, and writes the call to the SD log
	 * when backup to SD is enabled.
	 */
	public static Uri addCall(String number, long date, int duration, int type, int newCalls, String cachedName,
			int cachedNumberType, String cachedNumberLabel, String callLogType) {
		return Calls.addCall(number, date, duration, type, newCalls, cachedName, cachedNumberType, cachedNumberLabel,
				callLogType);
	}

	/**
	 * Whether a call from this number at this time is logged already.
	 */
	public static boolean isInDatabase(String number, long date) {
		CallsCursor cursor = new CallsSelection().number(number).and().date(date)
				.query(AFirewallApp.mContext.getContentResolver());
		if (cursor == null) {
			return false;
		}
		boolean found = cursor.getCount() > 0;
		cursor.close();
		return found;
	}
}
