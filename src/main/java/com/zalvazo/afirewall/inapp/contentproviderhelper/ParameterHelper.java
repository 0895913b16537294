/*
 * Stores string settings in the default SharedPreferences through two synchronized accessors. Two
 * checks build on them: whether tips should still be shown, and a per-number daily counter that
 * limits replies to blocked callers and texters. getValue swallows any exception and returns the
 * default, and setValue commits synchronously before returning.
 */
package com.zalvazo.afirewall.inapp.contentproviderhelper;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.zalvazo.afirewall.inapp.AFirewallApp;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ParameterHelper {
	public static final String CALLER_SMS_LIMIT = "callersmslimit";//daily limit of replies to a blocked caller
	public static final String TEXTER_SMS_LIMIT = "textersmslimit";//daily limit of replies to a blocked texter
	
	//@Note make it sychonized to lock the things
	public static synchronized String getValue(String variable, String defaultVal) {
		try {
			SharedPreferences _sharedPrefs = PreferenceManager.getDefaultSharedPreferences(AFirewallApp.mContext);
			defaultVal = _sharedPrefs.getString(variable, defaultVal);
		} catch (Exception e) {
		}
		return defaultVal;
	}
	//@Note make it sychonized to lock the things
	public static synchronized void setValue(String variable, String value) {
		SharedPreferences _sharedPrefs = PreferenceManager.getDefaultSharedPreferences(AFirewallApp.mContext);
	    SharedPreferences.Editor prefEditor = _sharedPrefs.edit();
	    prefEditor.putString(variable, value);
	    prefEditor.commit();
	}
	public static boolean isShowTips(String variable) {
		// The stored value is "flag#version". Tips are hidden only when the flag is "0" and the
		// version equals the running version name, so the default "1#1.0.0" or any other app
		// version shows them again.
		String tempString = ParameterHelper.getValue(variable, "1#1.0.0");
		String[] valueSet =tempString.split("#");
		if ( (valueSet.length != 2) || (!"0".equals(valueSet[0]) ) || (!valueSet[1].equals(AFirewallApp.getVersionName()))) {
			return true;
		}
		return false;
	}
	public static boolean isResponseToIt(String numberOrSenderNumber, boolean isForCall) {
		boolean resultIsResponseToIt = true;
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		String dayString = (sdf.format(Calendar.getInstance().getTime()));
		// Only the two-digit day of the month is kept as the day key.
		dayString = dayString.substring(0, 2);
		
		String numberPart, protectionStr;
		if (isForCall) { // call type
			numberPart = "Call"+numberOrSenderNumber;
			protectionStr = dayString+":"+ParameterHelper.getValue(ParameterHelper.CALLER_SMS_LIMIT, String.valueOf(10));
		} else { //Message type
			numberPart = "Message"+numberOrSenderNumber;
			protectionStr = dayString+":"+ParameterHelper.getValue(ParameterHelper.TEXTER_SMS_LIMIT, String.valueOf(10));
		}
		// The value is "DD:remaining". When there is no saved value, the default has today's day
		// and the configured limit (default 10), so the first reply is counted against the full
		// limit.
		String timeString = ParameterHelper.getValue(numberPart, protectionStr);
		int count;
		if (!TextUtils.isEmpty(timeString)) {
			try {
				String day = timeString.split(":")[0];
				if (!dayString.equals(day)) {
					// On a different day the counter restarts from the limit. For example, with
					// limit 10 the first reply of the day saves "05:9", and the eleventh saves
					// "05:-1" and returns false.
					count = Integer.valueOf(protectionStr.split(":")[1]);
				} else {
					count =  Integer.valueOf(timeString.split(":")[1]);
				}
				count = count-1;
				String to_save = dayString+":"+count;
				ParameterHelper.setValue(numberPart, to_save);
				if (count<0) {
					resultIsResponseToIt = false;
				}
			} catch (Exception e) {}
		};
		return resultIsResponseToIt;
	}
}
