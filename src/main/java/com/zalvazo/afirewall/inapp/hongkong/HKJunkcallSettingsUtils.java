/*
 * Keeps per-index on/off flags for industries and call types, each stored as a string of '1' and
 * '0' characters under one key in the default SharedPreferences. A getter reads the single
 * character at the index. A setter rebuilds the string with that character replaced and commits it
 * synchronously. Nothing is written until a setter runs, so every index reads as on until it is
 * first changed.
 */
package com.zalvazo.afirewall.inapp.hongkong;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zalvazo.afirewall.inapp.AFirewallApp;

public class HKJunkcallSettingsUtils {
	public final static String BLOCKING_LEVEL = "hkjunkcall_blocking_level";
	public final static String CALL_TYPE_SELECTION_MAP = "call_type_selection_map";
	public final static String BLOCK_HKJUNKCALL_LIST = "block_hkjunkcall_list";
	public final static String INDUSTRIES_SELECTION_MAP = "industries_selection_map";
	/**
	 * Used while nothing has been saved: 13 industry flags and 12 call-type flags, all on. An
	 * index must lie inside the stored string, or substring throws
	 * StringIndexOutOfBoundsException.
	 */
	public static String DEFAULT_INDUSTRIES_SELECTION_MAP = "1111111111111";
	public static String DEFAULT_CALL_TYPE_SELECTION_MAP = "111111111111";
	
	public static boolean getIndustriesSelection(int index) {
		SharedPreferences _sharedPrefs = PreferenceManager.getDefaultSharedPreferences(AFirewallApp.mContext);
		String _map = _sharedPrefs.getString(HKJunkcallSettingsUtils.INDUSTRIES_SELECTION_MAP, DEFAULT_INDUSTRIES_SELECTION_MAP);
		return "1".equals(_map.substring(index,index+1));
	}
	
	public static void setIndustriesSelection(int index, boolean value) {
		SharedPreferences _sharedPrefs = PreferenceManager.getDefaultSharedPreferences(AFirewallApp.mContext);
		SharedPreferences.Editor _prefEditor = _sharedPrefs.edit();
		String _map = _sharedPrefs.getString(HKJunkcallSettingsUtils.INDUSTRIES_SELECTION_MAP, DEFAULT_INDUSTRIES_SELECTION_MAP);
		// The string is split around the index and the new character is put between the two parts:
		// "1111" with index 2 and false gives "11" + "0" + "1" = "1101".
		String _newMap = _map.substring(0, index) + (value?"1":"0") + _map.substring(index + 1);
		_prefEditor.putString(HKJunkcallSettingsUtils.INDUSTRIES_SELECTION_MAP, _newMap);
		_prefEditor.commit();
	}
	
	public static boolean getCallTypeSelection(int index) {
		SharedPreferences _sharedPrefs = PreferenceManager.getDefaultSharedPreferences(AFirewallApp.mContext);
		String _map = _sharedPrefs.getString(HKJunkcallSettingsUtils.CALL_TYPE_SELECTION_MAP, DEFAULT_CALL_TYPE_SELECTION_MAP);
		return "1".equals(_map.substring(index,index+1));
	}
	
	public static void setCallTypeSelection(int index, boolean value) {
		SharedPreferences _sharedPrefs = PreferenceManager.getDefaultSharedPreferences(AFirewallApp.mContext);
		SharedPreferences.Editor _prefEditor = _sharedPrefs.edit();
		String _map = _sharedPrefs.getString(HKJunkcallSettingsUtils.CALL_TYPE_SELECTION_MAP, DEFAULT_CALL_TYPE_SELECTION_MAP);
		String _newMap = _map.substring(0, index) + (value?"1":"0") + _map.substring(index + 1);
		_prefEditor.putString(HKJunkcallSettingsUtils.CALL_TYPE_SELECTION_MAP, _newMap);
		_prefEditor.commit();
	}
}
