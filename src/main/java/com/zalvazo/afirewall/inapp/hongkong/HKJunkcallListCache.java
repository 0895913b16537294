/*
 * Holds an in-memory map from E.164-formatted numbers to their level and category codes, loaded
 * from the list content provider, and answers whether a number should be blocked. init builds a
 * new map on a background thread, swaps it in and then sets mIsInitialized. A lookup made while
 * the flag is false starts a load and answers false. A match also needs the level filter and the
 * user's call-type and industry selections, which the app object holds as strings of '1' flags
 * indexed by category.
 */
package com.zalvazo.afirewall.inapp.hongkong;

import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.zalvazo.afirewall.inapp.AFirewallApp;
import com.zalvazo.afirewall.inapp.kernel.MccTable;

import java.util.HashMap;

public class HKJunkcallListCache {
	
	public static class HKJunkcallNumber {
		public String mNumber;
		public int mLevel;
		public int mCat;
		public int mCCat;
	}
	
	/**
	 * init replaces the whole map rather than changing it in place, so a reader sees either the
	 * old map or the new one.
	 */
	private static HashMap<String, HKJunkcallNumber> sHKJunkcallListMap = new HashMap<String, HKJunkcallNumber>();
	public static boolean mIsInitialized = false;
	
	public static boolean isInHKJunkcallList(String number, int level) {
		if (!mIsInitialized) {
			// The list is not loaded yet, so this call starts a load and answers false.
			init();
			return false;
		}
		
		if (TextUtils.isEmpty(number))
			return false;
			
		// Normalized to the same E.164 form that init uses for the map keys.
		String e164Number = MccTable.formatNumberToE164(number);
		HKJunkcallNumber ref = sHKJunkcallListMap.get(e164Number);
		if (ref != null) {
			// A level of -1 matches any stored level. Any other value must equal the record's
			// level, so level 2 matches only records stored with level 2.
			if ((ref.mLevel == level || level == -1) && getCallTypeSelection(ref.mCat) && getIndustriesSelection(ref.mCCat)) {
				return true;
			}
		}
		
		return false;
	}
	
	public static boolean getIndustriesSelection(int ccat) {
		// Maps the industry code to a position in the selection string; a position past the end
		// counts as selected. For example, index 3 in "1101" reads '1', so that industry is
		// blocked.
		int index = DatabaseHandler.sCompanyTypeToStringIdMap.get(ccat);
		if (index < AFirewallApp.mHKJunkCallIndustriesSelection.length())
			return "1".equals(AFirewallApp.mHKJunkCallIndustriesSelection.substring(index, index + 1));
		else
			return true;
	}
	
	public static boolean getCallTypeSelection(int cat) {
		// Same lookup as getIndustriesSelection, but for call-type codes and the call-type
		// selection string.
		int index = DatabaseHandler.sResponseTypeToStringIdMap.get(cat);
		if (index < AFirewallApp.mHKJunkCallCallTypeSelection.length())
			return "1".equals(AFirewallApp.mHKJunkCallCallTypeSelection.substring(index, index + 1));
		else
			return true;
	}
	
	public static void init() {
		Log.i("aFirewall", "HKJunkcall list init...");
		// Cleared so that lookups made during the reload answer false.
		mIsInitialized = false;
		
	    new Thread(new Runnable() {
	        @Override
			public void run() {
	    		HashMap<String, HKJunkcallNumber> map = new HashMap<String, HKJunkcallNumber>();
	    		Cursor qCursor = AFirewallApp.mContext.getContentResolver().query(DatabaseHandler.CONTENT_URI, null, null, null, null);
	    		if (qCursor != null) {
					while (qCursor.moveToNext()) {
						HKJunkcallNumber number = new HKJunkcallNumber();
						// Column 2 holds the number, 3 the call-type code, 4 the level and 5 the
						// industry code. If a number appears twice, the last row read wins.
						number.mNumber = MccTable.formatNumberToE164(qCursor.getString(2));
						number.mLevel = qCursor.getInt(4);
						number.mCat = qCursor.getInt(3);
						number.mCCat = qCursor.getInt(5);
						map.put(number.mNumber, number);
					}
		
					qCursor.close();
	    		}
	
	    		// The map is published only once it is complete, and the ready flag is set after
	    		// it.
	    		sHKJunkcallListMap = map;
	    		mIsInitialized = true;
	    		Log.i("aFirewall", "HKJunkcall list init done...");
	    	}
	    }).start();
	}

}
